/*
 * Lists file handler configurations in a table and lets the user add, open or delete them. The
 * outer panel builds a JavaFX condition pane with a keyword unit and a registration period unit.
 * createRequest turns that pane's current condition into a list request for
 * XfilFileHandlerConfigRMO. The inner table panel keeps the selected row's id in entityId, and the
 * open button, the delete button and double clicks all act on that id, so they depend on
 * tableSelectionChanged having run first.
 */
package jp.co.talrilia.module.xfil.swg;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;

import javax.swing.event.ListSelectionEvent;

import jp.co.talrilia.awt.AwtImageHelper;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.fx.XfilFileConditionSet;
import jp.co.talrilia.module.xfil.fx.XfilFxHelper;
import jp.co.talrilia.module.xfil.model.XfilAnalysisCondition;
import jp.co.talrilia.module.xfil.rmo.XfilFileHandlerConfigRMO;
import jp.co.talrilia.module.xfil.stub.XfilFileHandleConfigStub;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf3.client.ScfSqlClientTask;
import jp.co.talrilia.scf5.swg.IswgAbstractDataViewPanel;
import jp.co.talrilia.scf5.swg.IswgLoadableTablePanel;
import jp.co.talrilia.scf6.swg.JswgAbstractDataViewPanel_FxCondition;
import jp.co.talrilia.swing.SwgButton;
import jp.co.talrilia.swing.SwgOptionPane;
import jp.co.talrilia.swing.SwgTableView;
import jp.co.talrilia.swing.SwgTableViewUtil;
import jp.co.talrilia.swing.SwgUtil;

public class XfilFileHandlerConfigListPanel extends JswgAbstractDataViewPanel_FxCondition {

	public XfilFileHandlerConfigListPanel() throws Exception {
		super(IswgAbstractDataViewPanel.DataViewStyle.Default);

		// No tab index and no previous pane are given, so the condition starts from
		// InnerConditionPane's defaults.
		Parent conditionNode = this.createConditionNode(-1, null);
		this.setConditionNode(conditionNode);
	}

	@Override
	public String getTitle() throws Exception {
		return XfilWords.getInstance().fileHandlerConfigList.toPlain();
	}

	@Override
	protected Parent createConditionNode(int tabIndex, Node preConditionNode) throws Exception {

		InnerConditionPane conditionPane = new InnerConditionPane();
		XfilFileConditionSet conditionSet = conditionPane.fileConditionSet;
		conditionPane.addNodeUnit(conditionSet.keywordUnit);
		conditionPane.addNodeUnit(conditionSet.registrationPeriodUnit);

		// A previous node must be an InnerConditionPane or the cast throws; its condition set is
		// handed to setConditionSet on the new pane.
		if (preConditionNode != null) {
			InnerConditionPane preConditionPane = (InnerConditionPane) preConditionNode;
			conditionSet.setConditionSet(preConditionPane.fileConditionSet);
		}

		FxUtil.defaultInitialize(conditionPane);
		return conditionPane;
	}

	@Override
	protected RmiRequest createRequest() throws Exception {
		// The node set in the constructor is an InnerConditionPane, and createConditionNode only
		// returns that type, so the cast holds for nodes built here.
		InnerConditionPane conditionPane = (InnerConditionPane) this.getConditionNode();
		XfilAnalysisCondition analysisCondition = conditionPane.fileConditionSet.getCondition();

		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XfilFileHandlerConfigRMO.class.getName());
		rmiReq.setMethodName(XfilFileHandlerConfigRMO.Method.list.getMethodName());
		// The analysis condition is the request's only data item, and the method name comes from
		// the RMO's list entry.
		rmiReq.addData(analysisCondition);
		return rmiReq;
	}

	@Override
	public IswgLoadableTablePanel createTablePanel() throws Exception {
		InnerTablePanel tablePanel = new InnerTablePanel();
		return tablePanel;
	}

	@Override
	protected Image getIconImage() throws Exception {
		return AwtImageHelper.getImage("table_view_64x64.png");
	}

	class InnerConditionPane extends FxFlowPane {
		XfilFileConditionSet fileConditionSet = new XfilFileConditionSet();

		public InnerConditionPane() throws Exception {
			super(11);
			// The file check box starts selected in every new pane.
			this.fileConditionSet.fileCheckBox.setSelected(true);
		}
	}

	class InnerTablePanel extends IswgLoadableTablePanel {

		/**
		 * rowList holds the id column of the selected rows and entityId holds the id from the
		 * first of them; both keep their last values when the selection is cleared.
		 */
		List<List> rowList;
		Number entityId;

		SwgButton addButton;
		SwgButton openButton;
		SwgButton deleteButton;

		public InnerTablePanel() throws Exception {
			this.setVisualSaveEnavled(true);

			this.addButton = SwgUtil.createAddButton();
			this.addButton.addActionListener(this.actionListener);
			this.tableControlPanel.addControl3(this.addButton);

			this.openButton = SwgUtil.createOpenButton();
			this.openButton.addActionListener(this.actionListener);
			// Open and delete need a selected row, so they stay disabled until
			// tableSelectionChanged sees one.
			this.openButton.setEnabled(false);
			this.tableControlPanel.addControl3(this.openButton);

			this.deleteButton = SwgUtil.createDeleteButton();
			this.deleteButton.addActionListener(this.actionListener);
			this.deleteButton.setEnabled(false);
			this.tableControlPanel.addControl3(this.deleteButton);
		}

		@Override
		public void tableColumnReceived(ScfSqlClientTask sqlClientTask, List<BcTableColumn> tableColumnList, int rowSize,
				BcTableContext tableContext) throws Exception {
			super.tableColumnReceived(sqlClientTask, tableColumnList, rowSize, tableContext);

			this.addButton.setEnabled(true);
		}

		@Override
		protected SwgTableView createTableView() throws Exception {
			SwgTableView tableView = super.createTableView();
			return tableView;
		}

		@Override
		protected void tableSelectionChanged(ListSelectionEvent ev) throws Exception {
			super.tableSelectionChanged(ev);

			// Only the settled selection is handled, so events fired while a selection is still
			// being adjusted do not update entityId.
			if (ev.getValueIsAdjusting() == false) {
				SwgTableView tableView = this.getTableView();
				if (tableView.getSelectedRows().length > 0) {
					// 行データを取得
					this.rowList = SwgTableViewUtil.getRowList(tableView, tableView.getSelectedRows(),
							new String[] { XfilConstants.xfil_file_handle_config.id.fullName() });
					// Only the id column is requested, so row 0, column 0 is the first selected
					// row's id; with three rows selected, open and delete still act on just that
					// one.
					this.entityId = (Number) this.rowList.get(0).get(0);
					this.openButton.setEnabled(true);
					this.deleteButton.setEnabled(true);

				} else {
					this.openButton.setEnabled(false);
					this.deleteButton.setEnabled(false);
				}
			}
		}

		@Override
		protected void tableMouseClicked(MouseEvent ev) throws Exception {
			super.tableMouseClicked(ev);

			// A double click with a selection opens the editor for entityId; single clicks and
			// double clicks with nothing selected do nothing beyond the base handling.
			if (ev.getClickCount() != 2 || this.getTableView().getSelectedRows().length == 0) {
				return;
			}

			XfilFxHelper.getInstance().openFileHandlerConfigPane(this.entityId.longValue());
		}

		@Override
		protected void actionPerformed2(ActionEvent ev) throws Exception {
			super.actionPerformed2(ev);

			if (ev.getSource() == this.addButton) {
				// Add uses the same opener as the open button, but passes -1L instead of a
				// selected id.
				XfilFxHelper.getInstance().openFileHandlerConfigPane(-1L);
			} else if (ev.getSource() == this.openButton) {
				XfilFxHelper.getInstance().openFileHandlerConfigPane(this.entityId.longValue());
			} else if (ev.getSource() == this.deleteButton) {
				String msg = String.format(BcWords.getInstance().Do_you_want_to_delete);
				// The delete call runs only when the confirmation dialog returns 0; any other
				// return leaves the row untouched.
				if (SwgOptionPane.showConfirmDialog(this, msg, BcWords.getInstance().confirmation,
						0) == 0) {

					BcResult result = XfilFileHandleConfigStub.getInstance().delete(this.entityId.longValue());
					// Errors from the delete are gathered into one message component and shown as
					// a warning; a successful delete shows nothing here.
					if (result.hasError()) {
						Component messageComponent = SwgUtil.createMessageComponent(null, result.getErrorList());
						SwgOptionPane.showMessageDialog(this, messageComponent, BcWords.getInstance().warning,
								2);
					}
				}
			}
		}
	}
}

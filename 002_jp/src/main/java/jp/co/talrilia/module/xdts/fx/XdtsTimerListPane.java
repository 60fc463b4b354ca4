/*
 * Builds a JavaFX list screen that collects file-search conditions and asks the server to list
 * timers matching them. The constructor builds the condition panel. validateCondition copies the
 * panel's values into the analysisCondition field, and createRequest sends that field as the only
 * data of a remote call to XdtsTimerRMO's list method. So validateCondition must run before
 * createRequest. The table's control bar gets extra Add and Open buttons; Add opens a timer pane
 * with id -1L.
 */
package jp.co.talrilia.module.xdts.fx;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.TablePosition;
import javafx.scene.input.MouseEvent;

import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxControlPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.table.FxTableView;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.rmo.XdtsTimerRMO;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.fx.XfilFileConditionSet;
import jp.co.talrilia.module.xfil.model.XfilAnalysisCondition;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf6.fx.JfxAabstractDataViewPane;
import jp.co.talrilia.scf6.fx.JfxTableControlPane2;

public class XdtsTimerListPane extends JfxAabstractDataViewPane {

	/**
	 * Shared between validateCondition, which sets it, and createRequest, which sends it; it stays
	 * null until validateCondition has run once.
	 */
	XfilAnalysisCondition analysisCondition;


	public XdtsTimerListPane() throws Exception {
		// Passing null means there is no earlier panel to copy from, so the panel starts with the
		// defaults set in InnerConditionPane's constructor.
		Node node = createConditionNode(null);
		setConditionNode(node);
	}

	@Override
	public String getTitle() throws Exception {
		return XfilWords.getInstance().indexList.toPlain();
	}

	@Override
	protected Node createConditionNode(Node preConditionNode) throws Exception {
		InnerConditionPane conditionPane = new InnerConditionPane();
		XfilFileConditionSet conditionSet = conditionPane.conditionSet;
		conditionPane.addNodeUnit(conditionSet.indexGroupUnit);
		conditionPane.addNodeUnit(conditionSet.fileExtentionUnit);
		conditionPane.addNodeUnit(conditionSet.keywordUnit);
		conditionPane.addNodeUnit(conditionSet.registrationPeriodUnit);
		conditionPane.addNodeUnit(conditionSet.missingOnlyUnit);
		conditionPane.addNodeUnit(conditionSet.registrationDateTimeColumnUnit);
		conditionPane.addNodeUnit(conditionSet.resolutionColumnUnit);
		conditionPane.addNodeUnit(conditionSet.fileAttributeColumnUnit);

		// A previous node must be an InnerConditionPane or the cast throws ClassCastException; its
		// condition values are copied into the new set so a rebuilt panel keeps what the user
		// entered.
		if (preConditionNode != null) {
			InnerConditionPane preConditionPane = (InnerConditionPane) preConditionNode;
			conditionSet.setConditionSet(preConditionPane.conditionSet);
		}

		FxUtil.defaultInitialize(conditionPane);
		return conditionPane;
	}

	@Override
	public void clearCondition() throws Exception {
		InnerConditionPane conditionPane = (InnerConditionPane) getConditionNode();

	}

	@Override
	protected BcResult validateCondition() throws Exception {
		InnerConditionPane conditionPane = (InnerConditionPane) getConditionNode();

		// Takes a fresh snapshot of the panel on every validation, replacing any condition from an
		// earlier search.
		analysisCondition = conditionPane.conditionSet.getCondition();
		// Nothing is added to this result, so this method never reports a problem with the
		// condition.
		BcResult result = new BcResult();

		return result;
	}

	@Override
	protected RmiRequest createRequest() throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		// The server class and method are named by string; the RMO class name and the list method
		// name must match what the server side dispatches on.
		rmiReq.setClassName(XdtsTimerRMO.class.getName());
		rmiReq.setMethodName(XdtsTimerRMO.Method.list.getMethodName());
		rmiReq.addData(analysisCondition);
		return rmiReq;
	}

	@Override
	protected JfxTableControlPane2 createTableControlPane() throws Exception {
		JfxTableControlPane2 tableOptionPane = new InnerTableControlPaneExt();
		return tableOptionPane;
	}

	@Override
	public void rowSelectionChanged(FxTableView tableView, ObservableList<Integer> rowIdList, int prevRowId, int nextRowId) throws Exception {
		super.rowSelectionChanged(tableView, rowIdList, prevRowId, nextRowId);
	}

	@Override
	public void rowSelected(FxTableView tableView, ObservableList<TablePosition> tablePositionList, MouseEvent ev, boolean doubleClicked) throws Exception {
		super.rowSelected(tableView, tablePositionList, ev, doubleClicked);
	}


	/**
	 * 検索条件ペイン
	 */
	class InnerConditionPane extends FxFlowPane {
		/**
		 * Each panel owns its own condition set; createConditionNode and validateCondition reach
		 * it through this field.
		 */
		XfilFileConditionSet conditionSet = new XfilFileConditionSet();

		public InnerConditionPane() throws Exception {
			super(11);

			// The file check box starts selected in every new panel, before any previous condition
			// is copied over it.
			conditionSet.fileCheckBox.setSelected(true);
			conditionSet.initIndexGroupUnit(true, false);
			conditionSet.initCrawlerUnit(true, null);

		}
	}

 	protected class InnerTableControlPaneExt extends InnerTableControlPane {
		FxButton addButton;
		FxButton openButton;

		public InnerTableControlPaneExt() throws Exception {
			super();
		}

		@Override
		protected void initComponent() throws Exception {
			// super.initComponent runs first so that getControlPane returns the base pane's
			// controls before the two buttons are inserted.
			super.initComponent();
			super.setDisplaySettingButton(true);
			FxControlPane controlPane = getControlPane();
			addButton = new FxButton(BcWords.getInstance().add);
			// Both buttons share actionEventHandler; actionPerformed tells them apart by comparing
			// the event source with each button.
			addButton.setOnAction(actionEventHandler);
			addButton.setGraphic(FxImageHelper.createImageView_icon("add_64x64.png"));
			// Both buttons are passed position 1 of the control pane.
			controlPane.addControl(1, addButton);

			openButton = new FxButton(BcWords.getInstance().open);
			openButton.setOnAction(actionEventHandler);
			openButton.setGraphic(FxImageHelper.createImageView_icon("deep_blue/folder_opened_256x256.png"));
			controlPane.addControl(1, openButton);
		}

		@Override
		protected void actionPerformed(ActionEvent ev) throws Exception {
			// The base class handles its own controls first; the identity checks below then act
			// only when one of the two added buttons fired.
			super.actionPerformed(ev);
			if (ev.getSource() == addButton) {
				// Passes -1L as the id instead of the id of a selected row.
				XdtsFxHelper.getInstance().openTimerPane(-1L);
			} else if (ev.getSource() == openButton) {

			}
		}
	}
}

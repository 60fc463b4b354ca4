/*
 * Builds a fixed-size window that imports logical names from a CSV file into one data source or
 * exports them to a CSV file. The mode given to the constructor decides which rows are built,
 * whether the browse button opens an open or a save dialog, which stub call runs on execute, and
 * which icon the window shows. The outcome of the stub call is shown as an error or information
 * dialog built from the result's message list.
 */
package jp.co.talrilia.module.xdts.fx;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.base.table.BcTableUtil;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxCheckBox;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.stub.XdtsWordStub;
import jp.co.talrilia.module.xsys.fx.XsysStagePane;

public class XdtsLogicalNameImportPane extends XsysStagePane {

	public static enum Mode {
		import_(1),
		export(2),
		;
		/**
		 * Numeric id carried by each mode; the code here compares the Mode values themselves.
		 */
		public final int id;
		private Mode(int id) {
			this.id = id;
		}
	}

	protected Mode mode;
	protected long dataSourceId;

	FxDecoratePane decoratePane = new FxDecoratePane();
	FxFlowPane centerPane = new FxFlowPane(11);

	FxTextField filePathField = new FxTextField();
	FxButton fileBrowsButton = FxUtil.createBrowsButton(null);
	FileChooser fileChooser = new FileChooser();

	FxCheckBox checkBox = new FxCheckBox();

	FxButton executeButton = FxUtil.createExecuteButton();
	FxButton cancelButton = FxUtil.createCancelButton();

	public XdtsLogicalNameImportPane(Mode mode, long dataSourceId) throws Exception {
		this.mode = mode;
		this.dataSourceId = dataSourceId;

		// Import gets a "file" row, the delete existing data check box and the user home directory
		// as the starting path; export gets a "destination" row and a default file named from
		// logical_name.csv in the home directory.
		switch (mode) {
		case import_:
			// The common row is added before the check box, so the path row comes first in the
			// center pane.
			setComponant_common(BcWords.getInstance().file);
			setComponant_import();
			filePathField.setText(BcRuntimeUtil.getUserHomeDir().getPath());
			break;
		case export:
			setComponant_common(BcWords.getInstance().destination);

			File destFile = BcFileUtil.add_yyyyMMdd_HHmmssSSS(
				"logical_name.csv", BcRuntimeUtil.getUserHomeDir());
			filePathField.setText(destFile.getPath());
			break;
		}
		decoratePane.setCenter(centerPane);
		decoratePane.underLineEnabled();

		setParent(decoratePane);

		FxUtil.defaultInitialize(decoratePane);
	}

	protected void setComponant_common(String fileText) throws Exception {
		executeButton.setOnAction(actionEventHandler);
		decoratePane.getControlPane().addControl(executeButton);

		cancelButton.setOnAction(actionEventHandler);
		decoratePane.getControlPane().addControl(cancelButton);

		filePathField.setPrefColumnCount(120);
		FxNodeUnit nodeUnit = new FxNodeUnit(new FxLabel(fileText), filePathField);
		fileBrowsButton.setOnAction(actionEventHandler);
		nodeUnit.addRightNodes(fileBrowsButton);
		centerPane.addNodeUnit(nodeUnit);

		// The filter's description is the uppercased constant name, CSV, and its pattern is "*."
		// followed by the constant's string form.
		fileChooser.getExtensionFilters().addAll(
			new FileChooser.ExtensionFilter(
				BcTableUtil.Extention.csv.name().toUpperCase(),
				new StringBuilder("*.").append(BcTableUtil.Extention.csv).toString()
			)
		);
	}

	protected void setComponant_import() throws Exception {
		checkBox.setText(XdtsWords.getInstance().Delete_existing_data);

		FxNodeUnit nodeUnit = new FxNodeUnit(null, checkBox);
		centerPane.addNodeUnit(nodeUnit);
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

		if (ev.getSource() == fileBrowsButton) {
			// The chooser starts from the path in the field; cancelling the dialog returns null
			// and leaves the field unchanged.
			FxUtil.initFileChooser(fileChooser, filePathField.getText());
			File selectedFile = null;
			if (mode == Mode.import_) {
				selectedFile = fileChooser.showOpenDialog(getStage());
			} else {
				selectedFile = fileChooser.showSaveDialog(getStage());
			}
			if (selectedFile != null) {
				filePathField.setText(selectedFile.getPath());
			}
		} else if (ev.getSource() == executeButton) {
			BcResult result = null;
			// Import passes the check box state to the stub; export ignores the check box, which
			// is not built in that mode.
			if (mode == Mode.import_) {
				result = XdtsWordStub.getInstance().importCsv(
					dataSourceId, filePathField.getText(), checkBox.isSelected());
			} else {
				result = XdtsWordStub.getInstance().exportCsv(
					dataSourceId, filePathField.getText());
			}
			// Errors take priority: when the result has any error, only the error list is shown,
			// otherwise the info list.
			if (result.hasError()) {
				String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
				FxOptionPane.showMessageDialog(getStage(), msg, BcWords.getInstance().error, 0);
			} else {
				String msg = BcMessageCreator.getInstance().createMessage(result.getInfoList());
				FxOptionPane.showMessageDialog(getStage(), msg, BcWords.getInstance().information, 1);
			}
		} else if (ev.getSource() == cancelButton) {
			close();
		}
	}

	@Override
	protected Stage createStage() throws Exception {
		// The stage is fixed at 1040 by 240 and cannot be resized, which fits one path row plus
		// the check box.
		Stage stage = super.createStage();
		stage.setWidth(1040);
		stage.setHeight(240);
		stage.setResizable(false);
		if (mode == Mode.import_) {
			stage.getIcons().add(FxImageHelper.getImage("import_64x64.png"));
		} else {
			stage.getIcons().add(FxImageHelper.getImage("export_64x64.png"));
		}
		return stage;
	}
}

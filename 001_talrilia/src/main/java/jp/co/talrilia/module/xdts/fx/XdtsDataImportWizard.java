/*
 * Imports a UTF-8 CSV file into a table of a chosen data source. The first CSV row gives the
 * column names, and every column becomes VARCHAR, sized to the longest value found in that column.
 * On execute, doImport checks the inputs and builds the table model from the file. If the box is
 * checked it first calls XdtsImportRMO.createTable synchronously, and it then starts
 * XdtsImportRMO.dataImport in a processing pane. Both remote calls carry the same profile and
 * import context.
 */
package jp.co.talrilia.module.xdts.fx;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxCheckBox;
import jp.co.talrilia.fx.control.FxComboBox;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsImportContext;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.rmo.XdtsImportRMO;
import jp.co.talrilia.module.xdts.rmo.XdtsImportTask;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.module.xsys.fx.XsysStagePane;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf4.fx.HfxProcessingPane;
import jp.co.talrilia.sql.SqlWords;

/**
 * CSV ファイルをデータソースのテーブルに取り込む画面。CSV の1行目の見出しをカラム名にし、
 * 「テーブルを作成」なら文字列のカラムでテーブルを作ってから (XdtsImportRMO.createTable)、
 * 行を取り込む (XdtsImportRMO.dataImport、処理中のログを表示する)。
 */
public class XdtsDataImportWizard extends XsysStagePane {

	FxComboBox<XdtsProfile> profileComboBox = new FxComboBox<XdtsProfile>() {
		@Override
		public String toString(XdtsProfile profile) {
			// The combo box shows only the profile name; an empty selection shows null.
			return profile == null ? null : profile.name;
		}
	};
	FxTextField fileField = new FxTextField();
	FxButton browseButton = FxUtil.createBrowsButton(actionEventHandler);
	FxTextField tableNameField = new FxTextField();
	FxCheckBox createTableCheckBox = new FxCheckBox();
	FxButton importButton = FxUtil.createExecuteButton();
	FxButton closeButton = FxUtil.createCloseButton();

	public XdtsDataImportWizard() throws Exception {
		// The profile list is loaded once when the screen is built.
		profileComboBox.getItems().addAll(XdtsProfileStub.getInstance().getProfileList());
		fileField.setPrefColumnCount(40);
		createTableCheckBox.setText(XdtsWords.getInstance().createTable);
		// Creating the table is checked by default, so a plain run also calls createTable.
		createTableCheckBox.setSelected(true);

		FxFlowPane flowPane = new FxFlowPane(11);
		flowPane.addNodeUnit(new FxNodeUnit(new FxLabel(SqlWords.getInstance().dataSource), profileComboBox));
		flowPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().file), fileField, browseButton));
		flowPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().tableName), tableNameField, createTableCheckBox));
		setCenter(flowPane);

		addButton(importButton);
		addButton(closeButton);
		FxUtil.defaultInitialize(this);
	}

	@Override
	protected Stage createStage() throws Exception {
		FxStage stage = new FxStage();
		FxImageHelper.setStageIcon(stage);
		FxUtil.setWindowSize(stage, 720, 240, true);
		return stage;
	}

	/**
	 * 開く。title が null なら XdtsWords.dataImport。
	 */
	@Override
	public void show(Window ownerWindow, String title) throws Exception {
		super.show(ownerWindow, title != null ? title : XdtsWords.getInstance().dataImport);
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		// The picked path replaces the file field. The table name comes from
		// BcFileUtil.getBaseName only while the field is still empty, so a name the user typed is
		// kept.
		if (ev.getSource() == browseButton) {
			FileChooser fileChooser = new FileChooser();
			fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV", "*." + BcCsvUtil.FileExtention.csv));
			// The dialog starts from whatever path is already in the file field.
			FxUtil.initFileChooser(fileChooser, fileField.getText());
			File file = fileChooser.showOpenDialog(getStage());
			if (file != null) {
				fileField.setText(file.getPath());
				if (BcStringUtil.isEmpty(tableNameField.getText())) {
					tableNameField.setText(BcFileUtil.getBaseName(file.getName()));
				}
			}
		} else if (ev.getSource() == importButton) {
			doImport();
		} else if (ev.getSource() == closeButton) {
			close();
		}
	}

	/**
	 * 入力を確かめて取り込む。誤りはメッセージを表示して何もしない。
	 */
	protected void doImport() throws Exception {
		BcWords words = BcWords.getInstance();
		BcMessageCreator messageCreator = BcMessageCreator.getInstance();
		// All problems are collected first and shown together in one dialog; nothing is sent while
		// any problem remains.
		List<String> errorList = new ArrayList<>();
		XdtsProfile profile = profileComboBox.getValue();
		if (profile == null) {
			errorList.add(messageCreator.bindMessage(words.$_is_required, SqlWords.getInstance().dataSource));
		}
		// An empty field becomes File(""), which is not a file, so it reports the "does not exist"
		// message.
		File file = new File(fileField.getText().trim());
		if (!file.isFile()) {
			errorList.add(messageCreator.bindMessage(words.$_does_not_exists, file.getPath()));
		}
		String tableName = tableNameField.getText().trim();
		if (tableName.isEmpty()) {
			errorList.add(messageCreator.bindMessage(words.$_is_required, words.tableName));
		}
		if (!errorList.isEmpty()) {
			FxOptionPane.showMessageDialog(this, messageCreator.createMessage(errorList), words.error, 0);
			return;
		}

		XdtsImportContext importContext = new XdtsImportContext();
		importContext.file = file;
		// The whole CSV is read here, before any remote call; a file with no header row throws and
		// nothing is sent.
		importContext.mmdModel = createModel(file, tableName);

		if (createTableCheckBox.isSelected()) {
			// createTable runs and returns before the import starts; if it throws, the import
			// request is never made.
			ScfClientContainer.getInstance().getAgent().invoke(createRequest(XdtsImportRMO.METHOD_createTable, profile, importContext));
		}
		HfxProcessingPane processingPane = new HfxProcessingPane();
		// The same profile and context are sent again, this time to dataImport, and the pane shows
		// the log while it runs.
		processingPane.setRequest(createRequest(XdtsImportRMO.METHOD_dataImport, profile, importContext));
		processingPane.show(XdtsWords.getInstance().dataImport, getStage());
	}

	private static RmiRequest createRequest(String methodName, XdtsProfile profile, XdtsImportContext importContext) {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsImportRMO.class.getName());
		rmiReq.setMethodName(methodName);
		// The profile is added before the import context, so the request data is always in that
		// order.
		rmiReq.addData(profile);
		rmiReq.addData(importContext);
		return rmiReq;
	}

	/**
	 * CSV の見出しをカラム名にしたテーブル定義。カラムは VARCHAR で、長さはその列のいちばん長い値 (1以上)。
	 */
	static MmdModel createModel(File file, String tableName) throws Exception {
		// The header and the data rows are read through XdtsImportTask.readRow and split by
		// BcCsvUtil.parseCsvRow.
		MmdModel mmdModel = new MmdModel();
		mmdModel.tableName = tableName;
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String row = XdtsImportTask.readRow(reader);
			if (row == null) {
				throw new Exception("No header row. file=" + file);
			}
			for (String columnName : BcCsvUtil.parseCsvRow(row, true)) {
				MmdField field = new MmdField();
				field.tableName = tableName;
				field.columnName = columnName;
				field.sqlTypeId = Types.VARCHAR;
				// Each size starts at 1, so a column whose values are all empty still gets
				// VARCHAR(1).
				field.dataSize = 1;
				mmdModel.addField(field);
			}
			// Values beyond the header's column count are ignored, and a short row leaves the
			// remaining columns' sizes as they were.
			while ((row = XdtsImportTask.readRow(reader)) != null) {
				List<String> values = BcCsvUtil.parseCsvRow(row, false);
				for (int i = 0; i < values.size() && i < mmdModel.getFieldCount(); i++) {
					MmdField field = mmdModel.getField(i);
					// The size counts String.length() characters, not bytes. For example, values
					// "Al" and "Alice" give a size of 5.
					field.dataSize = Math.max(field.dataSize, values.get(i).length());
				}
			}
		}
		return mmdModel;
	}
}

/*
 * Compares the schema of one data source with a chosen other one. setProfile1 must be called
 * before show, because it fills the choice list and show puts profile1's name in the title.
 * profileList and the combo box items are filled in the same order, so the selected index picks
 * the matching profile. compare sends both data IDs to XdtsSchemaStub.compareSchemas and rebuilds
 * the table's columns and rows from the returned model.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.stage.Stage;

import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxComboBox;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.table.FxTableRowList;
import jp.co.talrilia.fx.table.FxTableUtil;
import jp.co.talrilia.fx.table.FxTableView;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.module.xdts.stub.XdtsSchemaStub;
import jp.co.talrilia.sql.SqlWords;

/**
 * スキーマ比較のウィンドウ。1つ目のデータソース (setProfile1) と選んだデータソースのテーブルとカラムを比べ、
 * 違い (片方にしか無いテーブルやカラム、型や NULL 可否の違い) を一覧にする。
 */
public class XdtsSchemaComparePane extends FxDecoratePane {

	/**
	 * Set by setProfile1; null before it.
	 */
	XdtsProfile profile1;
	/** 比べる相手 */
	final FxComboBox<String> profileComboBox = new FxComboBox<String>();
	/**
	 * Parallel to the combo box items: entry i is the profile shown as item i.
	 */
	final List<XdtsProfile> profileList = new ArrayList<XdtsProfile>();
	final FxButton compareButton = new FxButton(XdtsWords.getInstance().compareSchemas.toPlain(), FxImageHelper.createImageView_icon("compare_61x64.png"));
	final FxButton closeButton = FxUtil.createCloseButton();
	final FxLabel messageLabel = new FxLabel("");
	final FxTableView<List<Object>> tableView = new FxTableView<List<Object>>();
	/** 最後の比較結果 */
	BcTableModel resultTableModel;
	Stage stage;

	public XdtsSchemaComparePane() throws Exception {
		FxFlowPane topPane = new FxFlowPane(11);
		topPane.addNodeUnit(new FxNodeUnit(new FxLabel(SqlWords.getInstance().dataSource), profileComboBox, compareButton, messageLabel));
		setTop(topPane);
		setCenter(tableView);
		compareButton.setOnAction(actionEventHandler);
		closeButton.setOnAction(actionEventHandler);
		getControlPane().addControl(closeButton);
		FxUtil.defaultInitialize(this);
	}

	/** 1つ目のデータソース。相手の候補はそれ以外のプロファイル */
	public void setProfile1(XdtsProfile profile1) throws Exception {
		this.profile1 = profile1;
		// Clearing both lists keeps them aligned when setProfile1 is called again.
		profileList.clear();
		profileComboBox.getItems().clear();
		for (XdtsProfile profile : XdtsProfileStub.getInstance().getProfileList()) {
			// Leaves out the first data source itself, compared by data ID.
			if (profile.getDataId() != profile1.getDataId()) {
				profileList.add(profile);
				profileComboBox.getItems().add(XdtsProfilePane.toChoiceName(profile));
			}
		}
		// With no other profile nothing is selected, so compare returns at once.
		if (!profileList.isEmpty()) {
			profileComboBox.getSelectionModel().select(0);
		}
	}

	public void show() throws Exception {
		stage = new FxStage();
		stage.setTitle(XdtsWords.getInstance().compareSchemas.toPlain() + " - " + profile1.name);
		FxImageHelper.setStageIcon(stage);
		stage.setWidth(960);
		stage.setHeight(600);
		stage.setScene(new FxScene(this));
		stage.show();
	}

	/** 選んだデータソースと比べて一覧を作り直す */
	void compare() throws Exception {
		int index = profileComboBox.getSelectionModel().getSelectedIndex();
		// -1 when nothing is selected, for example when no other profile exists.
		if (index < 0) {
			return;
		}
		resultTableModel = XdtsSchemaStub.getInstance().compareSchemas(profile1.getDataId(), profileList.get(index).getDataId());
		// Columns are rebuilt on every compare because two of their headers are the compared data
		// sources' names.
		tableView.getColumns().clear();
		FxTableUtil.createColumn(resultTableModel.getTableColumnModel(), tableView, null);
		tableView.setItems(new FxTableRowList(resultTableModel));
		// The label shows the number of difference rows.
		messageLabel.setText(BcMessageCreator.getInstance().bindMessage(XdtsWords.getInstance().$_differences, resultTableModel.getRowCount()));
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		if (ev.getSource() == compareButton) {
			compare();
		} else if (ev.getSource() == closeButton) {
			stage.close();
		}
	}
}

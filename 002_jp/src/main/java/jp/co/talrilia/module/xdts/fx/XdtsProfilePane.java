/*
 * Opens one window per data source. show2 either brings a registered window to the front, or
 * connects, fetches the SQL context and word manager, builds the pane, registers it in
 * BcInstanceManager and shows it. The stage's hidden handler removes that entry, so a later show2
 * connects again. The layout puts the object tree on the left and tabs on the right, the first tab
 * holding the SQL editor above a reused result table. Button clicks reach actionPerformed through
 * actionEventHandler. Tree helpers call back into openDataView and chooseOtherProfile, and the
 * static refresh methods let other windows reload one branch of an open tree.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.co.talrilia.base.util.BcInstanceManager;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxTabPane;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.stub.XdtsDataViewStub;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.module.xdts.stub.XdtsSchemaStub;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf4.fx.HfxLoadableTablePane;
import jp.co.talrilia.sql.SqlWords;
import jp.co.talrilia.sql.context.SqlContext;

/**
 * 接続したデータソースのウィンドウ。左にオブジェクトツリー (XdtsProfileTreeView)、右にSQLの入力と結果のタブ、
 * テーブルやSQLの行を表示するタブを開く。下のボタンで論理名の取込みと書出し (XdtsLogicalNameImportPane)。
 * データソースごとに1つだけ開く。開くときに接続する (XdtsProfileStub.connect、接続回数を数える)。
 */
public class XdtsProfilePane extends FxDecoratePane {

	/**
	 * Key of the BcInstanceManager entry, and the ID passed to the remote calls this window makes.
	 */
	final long dataSourceId;
	final XdtsProfile profile;
	final SqlContext sqlContext;
	final DtsWordManager wordManager;

	final XdtsProfileTreeView treeView;
	final FxTabPane tabPane = new FxTabPane();
	/** SQLの入力 */
	final XdtsSqlEditPane sqlEditPane;
	/** SQLの結果 */
	final HfxLoadableTablePane resultPane;

	final FxButton executeButton = FxUtil.createExecuteButton();
	final FxButton saveSqlButton = new FxButton(XdtsWords.getInstance().saveSql);
	final FxButton importButton = new FxButton(XdtsWords.getInstance().importLogicalNames, FxImageHelper.createImageView_icon("import_64x64.png"));
	final FxButton exportButton = new FxButton(XdtsWords.getInstance().exportLogicalNames, FxImageHelper.createImageView_icon("export_64x64.png"));
	final FxButton closeButton = FxUtil.createCloseButton();

	/**
	 * Set only by show; the close button, the choice dialog and the logical-name dialog use it as
	 * their window.
	 */
	Stage stage;

	/**
	 * Package-private: windows come from show2, which also registers and shows them. The tree is
	 * built first, and its constructor refreshes every helper from the server, so a failed load
	 * throws out of here before show2 registers anything.
	 */
	XdtsProfilePane(long dataSourceId, XdtsProfile profile, SqlContext sqlContext, DtsWordManager wordManager) throws Exception {
		this.dataSourceId = dataSourceId;
		this.profile = profile;
		this.sqlContext = sqlContext;
		this.wordManager = wordManager;

		treeView = new XdtsProfileTreeView(this, profile, sqlContext, wordManager);

		// SQLタブ: 上にSQL、下に結果
		sqlEditPane = new XdtsSqlEditPane();
		executeButton.setOnAction(actionEventHandler);
		saveSqlButton.setOnAction(actionEventHandler);
		// Inserting at index 0 puts the execute and save buttons above the editor's existing
		// content, with 6 spacing between them.
		sqlEditPane.vBox.getChildren().add(0, new HBox(6, executeButton, saveSqlButton));
		resultPane = new HfxLoadableTablePane();
		SplitPane sqlSplitPane = new SplitPane(sqlEditPane, resultPane);
		sqlSplitPane.setOrientation(Orientation.VERTICAL);
		// A divider at 0.3 gives the SQL editor the top 30% and the results the rest; 0.25 below
		// gives the tree a quarter of the width.
		sqlSplitPane.setDividerPositions(0.3);
		Tab sqlTab = new Tab(SqlWords.getInstance().sql, sqlSplitPane);
		// The SQL tab cannot be closed, so it stays first while data view tabs are added after it.
		sqlTab.setClosable(false);
		tabPane.getTabs().add(sqlTab);

		SplitPane splitPane = new SplitPane(treeView, tabPane);
		splitPane.setDividerPositions(0.25);
		setCenter(splitPane);

		for (FxButton button : new FxButton[] { importButton, exportButton, closeButton }) {
			button.setOnAction(actionEventHandler);
			getControlPane().addControl(button);
		}
		FxUtil.defaultInitialize(this);
	}

	/**
	 * データソースのウィンドウを開く。開いていれば前面に出す。接続していなければ接続する (失敗は例外)。
	 * @param ownerWindow 親 (null 可)
	 */
	public static void show2(long dataSourceId, Window ownerWindow) throws Exception {
		// An open window for this ID is brought to the front instead of connecting a second time.
		XdtsProfilePane profilePane = getPane(dataSourceId);
		if (profilePane != null) {
			profilePane.stage.toFront();
			return;
		}
		// Connects first; if this throws, nothing is built or registered.
		XdtsProfile profile = XdtsProfileStub.getInstance().connect(dataSourceId);
		RmiRespons rmiRes = XdtsSchemaStub.getInstance().getSqlContext(dataSourceId);
		// The response carries the SQL context and then the word manager, in the order
		// XdtsSchemaRMO.getSqlContext adds them, so these two reads must keep this order.
		SqlContext sqlContext = (SqlContext) rmiRes.getData();
		DtsWordManager wordManager = (DtsWordManager) rmiRes.getData();
		profilePane = new XdtsProfilePane(dataSourceId, profile, sqlContext, wordManager);
		// Registered before show, so a second show2 for the same ID finds this window; the hidden
		// handler set in show removes the entry again.
		BcInstanceManager.getInstance().put(dataSourceId, profilePane);
		profilePane.show(ownerWindow);
	}

	/** 開いているデータソースのウィンドウ。無ければ null */
	static XdtsProfilePane getPane(long dataSourceId) {
		return (XdtsProfilePane) BcInstanceManager.getInstance().get(XdtsProfilePane.class, dataSourceId);
	}

	/** 開いていれば、そのデータソースの保存したSQLを読み直す */
	static void refreshCustomSql(long dataSourceId) throws Exception {
		// No-op when no window is open for this data source.
		XdtsProfilePane profilePane = getPane(dataSourceId);
		if (profilePane != null) {
			profilePane.treeView.customSqlTreeItemHelper.refresh();
		}
	}

	/** 開いていれば、そのデータソースの抽出条件を読み直す */
	static void refreshExtractionCondition(long dataSourceId) throws Exception {
		// No-op when no window is open for this data source.
		XdtsProfilePane profilePane = getPane(dataSourceId);
		if (profilePane != null) {
			profilePane.treeView.extractionConditionTreeItemHelper.refresh();
		}
	}

	protected void show(Window ownerWindow) throws Exception {
		stage = new FxStage();
		if (ownerWindow != null) {
			stage.initOwner(ownerWindow);
		}
		stage.setTitle(profile.name);
		FxImageHelper.setStageIcon(stage);
		stage.setWidth(1200);
		stage.setHeight(760);
		stage.setScene(new FxScene(this));
		// Closing the stage, including through the close button, fires this handler and drops the
		// registry entry, so the next show2 reconnects.
		stage.setOnHidden(ev -> BcInstanceManager.getInstance().remove(XdtsProfilePane.class, dataSourceId));
		stage.show();
	}

	/**
	 * SQLを実行して結果を新しいタブに表示する (SELECT文は行、それ以外は件数)。
	 * @return 結果を表示するペイン
	 */
	HfxLoadableTablePane openDataView(String title, String query) throws Exception {
		HfxLoadableTablePane tablePane = new HfxLoadableTablePane();
		Tab tab = new Tab(title, tablePane);
		// Every call adds and selects a new tab before loading, so running the same query twice
		// gives two tabs.
		tabPane.getTabs().add(tab);
		tabPane.getSelectionModel().select(tab);
		tablePane.doLoad(XdtsDataViewStub.getInstance().dataView(dataSourceId, query));
		return tablePane;
	}

	/**
	 * このデータソース以外のプロファイルを選ばせる。
	 * @return 選んだプロファイル。取り消しは null
	 */
	XdtsProfile chooseOtherProfile() throws Exception {
		List<XdtsProfile> profileList = new ArrayList<XdtsProfile>();
		List<String> nameList = new ArrayList<String>();
		for (XdtsProfile profile2 : XdtsProfileStub.getInstance().getProfileList()) {
			// Compared by data ID, so the current data source is left out even if another profile
			// has the same name.
			if (profile2.getDataId() != dataSourceId) {
				profileList.add(profile2);
				nameList.add(toChoiceName(profile2));
			}
		}
		// With no other profile the dialog is skipped and null is returned, the same as a cancel.
		if (nameList.isEmpty()) {
			return null;
		}
		ChoiceDialog<String> dialog = new ChoiceDialog<String>(nameList.get(0), nameList);
		dialog.initOwner(stage);
		dialog.setTitle(SqlWords.getInstance().dataSource);
		dialog.setHeaderText(null);
		Optional<String> result = dialog.showAndWait();
		// Choice names include the data ID, so indexOf maps the chosen text back to its profile:
		// choosing "sales (3)" at index 1 returns profileList.get(1). An empty Optional (cancel)
		// gives null.
		return result.isPresent() ? profileList.get(nameList.indexOf(result.get())) : null;
	}

	/** 選択肢の名前。例: "sales (3)" */
	static String toChoiceName(XdtsProfile profile) {
		// Also used by XdtsSchemaComparePane for its choice list.
		return profile.name + " (" + profile.getDataId() + ")";
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		if (ev.getSource() == executeButton) {
			// The SQL tab's results always replace the single resultPane instead of opening a new
			// tab as openDataView does.
			resultPane.doLoad(XdtsDataViewStub.getInstance().dataView(dataSourceId, sqlEditPane.getSql()));
		} else if (ev.getSource() == saveSqlButton) {
			XdtsFxHelper.getInstance().customSqlPane(dataSourceId, sqlEditPane.getSql());
		} else if (ev.getSource() == importButton || ev.getSource() == exportButton) {
			// One branch serves both buttons; the clicked button's text is passed to the dialog's
			// show.
			XdtsLogicalNameImportPane.Mode mode = ev.getSource() == importButton ? XdtsLogicalNameImportPane.Mode.import_ : XdtsLogicalNameImportPane.Mode.export;
			XdtsLogicalNameImportPane importPane = new XdtsLogicalNameImportPane(mode, dataSourceId);
			importPane.show(stage, ((FxButton) ev.getSource()).getText());
			// 取り込んだ論理名をツリーの表示名にする
			treeView.schemaTreeItemHelper.refresh();
		} else if (ev.getSource() == closeButton) {
			// close hides the stage, which fires the hidden handler set in show.
			stage.close();
		}
	}
}

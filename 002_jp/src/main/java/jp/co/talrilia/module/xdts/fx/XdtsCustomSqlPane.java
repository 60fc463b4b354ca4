/*
 * Edits one saved SQL entry in its own window: name, group, note, and the SQL text held in an
 * XdtsSqlEditPane. setCustomQuery loads an entry into the fields, and show opens a 900 by 560
 * stage. show must run before save or close, because both use the stage field. Save copies the
 * fields into customSql, stores it through XdtsCustomSqlStub, reloads the returned entry, and
 * refreshes the data source's saved-SQL tree. Execute runs the SQL currently in the editor, saved
 * or not, in the data source's window.
 */
package jp.co.talrilia.module.xdts.fx;

import javafx.event.ActionEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.stub.XdtsCustomSqlStub;

/**
 * 保存したSQLの編集: 名前、グループ (a/b の形)、メモ、SQL。保存、実行 (データソースのウィンドウに結果のタブを開く)、閉じる。
 */
public class XdtsCustomSqlPane extends FxDecoratePane {

	/**
	 * Starts as an empty entry so the fields have a target before setCustomQuery; it is replaced
	 * by the stub's result after each save.
	 */
	XdtsCustomSql customSql = new XdtsCustomSql();

	final FxTextField nameField = new FxTextField();
	final FxTextField groupField = new FxTextField();
	final FxTextField noteField = new FxTextField();
	final XdtsSqlEditPane sqlEditPane;
	final FxButton saveButton = new FxButton(XdtsWords.getInstance().saveSql);
	final FxButton executeButton = FxUtil.createExecuteButton();
	final FxButton closeButton = FxUtil.createCloseButton();
	/**
	 * Set by show and null until then.
	 */
	Stage stage;

	public XdtsCustomSqlPane() throws Exception {
		nameField.setPrefColumnCount(30);
		groupField.setPrefColumnCount(30);
		noteField.setPrefColumnCount(60);
		FxFlowPane topPane = new FxFlowPane(11);
		topPane.addNodeUnit(new FxNodeUnit(new FxLabel(XdtsWords.getInstance().customSql), nameField));
		topPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().group), groupField));
		topPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().note), noteField));
		setTop(topPane);
		sqlEditPane = new XdtsSqlEditPane();
		setCenter(sqlEditPane);
		// All three buttons share one handler; actionPerformed tells them apart by event source.
		for (FxButton button : new FxButton[] { saveButton, executeButton, closeButton }) {
			button.setOnAction(actionEventHandler);
			getControlPane().addControl(button);
		}
		FxUtil.defaultInitialize(this);
	}

	/** 編集するSQL (新しいSQLはデータIDが0以下) */
	public void setCustomQuery(XdtsCustomSql customSql) {
		// Keeps the caller's object itself, so storeCustomQuery writes straight into it.
		this.customSql = customSql;
		nameField.setText(customSql.name);
		groupField.setText(customSql.group);
		noteField.setText(customSql.note);
		sqlEditPane.setSql(customSql.sql);
	}

	/** 画面の値をSQLに入れる */
	void storeCustomQuery() {
		// Values are stored exactly as typed, without trimming.
		customSql.name = nameField.getText();
		customSql.group = groupField.getText();
		customSql.note = noteField.getText();
		customSql.sql = sqlEditPane.getSql();
	}

	public void show(Window ownerWindow) throws Exception {
		stage = new FxStage();
		if (ownerWindow != null) {
			stage.initOwner(ownerWindow);
		}
		// The title gets " - name" only when the name is non-empty, so a new entry shows just the
		// SQL word.
		stage.setTitle(XdtsWords.getInstance().customSql + (BcStringUtil.isEmpty(customSql.name) ? "" : " - " + customSql.name));
		FxImageHelper.setStageIcon(stage);
		stage.setWidth(900);
		stage.setHeight(560);
		stage.setScene(new FxScene(this));
		stage.show();
	}

	/**
	 * データソースの新しいSQLとして開く。
	 * @param sql SQLの初期値
	 */
	public static void show3(long dataSourceId, String sql) throws Exception {
		XdtsCustomSql customSql = new XdtsCustomSql();
		// The id is narrowed to int for profileId, the same cast the tree helpers apply to the
		// data source id.
		customSql.profileId = (int) dataSourceId;
		customSql.sql = sql;
		XdtsCustomSqlPane customSqlPane = new XdtsCustomSqlPane();
		customSqlPane.setCustomQuery(customSql);
		// With no owner window, the stage stands on its own.
		customSqlPane.show(null);
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		if (ev.getSource() == saveButton) {
			storeCustomQuery();
			// The stub's returned entry replaces the edited one, so later saves and the title use
			// what was stored.
			setCustomQuery(XdtsCustomSqlStub.getInstance().putEntity(customSql));
			stage.setTitle(XdtsWords.getInstance().customSql + " - " + customSql.name);
			// Reloads the saved-SQL branch of this entry's data source so the new or renamed entry
			// appears there.
			XdtsProfilePane.refreshCustomSql(customSql.profileId);
		} else if (ev.getSource() == executeButton) {
			// show2 makes sure the data source window is open before getPane looks it up;
			// toNotNull guards a null name for the tab.
			XdtsProfilePane.show2(customSql.profileId, null);
			XdtsProfilePane.getPane(customSql.profileId).openDataView(BcStringUtil.toNotNull(nameField.getText()), sqlEditPane.getSql());
		} else if (ev.getSource() == closeButton) {
			stage.close();
		}
	}
}

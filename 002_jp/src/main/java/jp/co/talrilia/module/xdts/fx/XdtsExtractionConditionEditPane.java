/*
 * Edits and runs one extraction condition in its own window. conditionEdit1_L3 loads the
 * condition, builds control widgets through XdtsConditionModelToFx into fxCondition, and fills a
 * column table from the first SELECT context. repaint then makes one tab per SELECT context plus a
 * column tab. Execute, save and search all go through storeCondition, which writes the names,
 * control values and visible columns back into the condition; execute then builds SQL with
 * XdtsQueryCreator and loads the result below. conditionEdit1_L3 and show must run before any
 * button is used, because the handlers read sqlContext, extractionCondition and stage.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.stage.Stage;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTabPane;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsQueryCreator;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectColumn;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectElemet;
import jp.co.talrilia.module.xdts.stub.XdtsDataViewStub;
import jp.co.talrilia.module.xdts.stub.XdtsExtractionConditionStub;
import jp.co.talrilia.scf4.fx.HfxLoadableTablePane;
import jp.co.talrilia.sql.context.SqlContext;

/**
 * 抽出条件の編集と実行。上に名前、グループ、メモ、SELECT文コンテキストごとのコントロールのタブ (XdtsSelectQueryEditPane)
 * と一番外側のSELECTのカラムのタブ (XdtsSelectColumnPane)、下に実行結果。
 * 実行はコントロールの値でSELECT文を作り (XdtsQueryCreator) データソースで検索する。保存は XdtsExtractionConditionStub。
 */
public class XdtsExtractionConditionEditPane extends FxDecoratePane {

	/**
	 * Used by createQuery to build the SELECT.
	 */
	SqlContext sqlContext;
	XdtsExtractionCondition extractionCondition;
	/**
	 * Widgets for every control, keyed by SELECT context id; storeCondition reads the entered
	 * values from here.
	 */
	XdtsFxCondition fxCondition;

	final FxTextField nameField = new FxTextField();
	final FxTextField groupField = new FxTextField();
	final FxTextField noteField = new FxTextField();
	final FxTabPane tabPane = new FxTabPane();
	/** 一番外側のSELECTのカラム */
	XdtsSelectColumnPane selectColumnPane;
	/**
	 * Lower half of the split, loaded on execute.
	 */
	final HfxLoadableTablePane resultPane;
	final FxButton executeButton = FxUtil.createExecuteButton();
	final FxButton saveButton = new FxButton(BcWords.getInstance().completion);
	final FxButton searchFunctionButton = new FxButton(BcWords.getInstance().search);
	final FxButton closeButton = FxUtil.createCloseButton();
	Stage stage;

	public XdtsExtractionConditionEditPane() throws Exception {
		nameField.setPrefColumnCount(30);
		groupField.setPrefColumnCount(30);
		noteField.setPrefColumnCount(50);
		FxFlowPane topPane = new FxFlowPane(11);
		topPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().extractionCondition.toPlain()), nameField));
		topPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().group), groupField));
		topPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().note), noteField));
		setTop(topPane);
		resultPane = new HfxLoadableTablePane();
		SplitPane splitPane = new SplitPane(tabPane, resultPane);
		splitPane.setOrientation(Orientation.VERTICAL);
		// The controls and the results start with equal height.
		splitPane.setDividerPositions(0.5);
		setCenter(splitPane);
		for (FxButton button : new FxButton[] { executeButton, saveButton, searchFunctionButton, closeButton }) {
			button.setOnAction(actionEventHandler);
			getControlPane().addControl(button);
		}
		FxUtil.defaultInitialize(this);
	}

	/**
	 * 編集する抽出条件を画面に出す。
	 * @param sqlContext データソースのSQLコンテキスト (SELECT文の組立てに使う)
	 */
	public void conditionEdit1_L3(SqlContext sqlContext, XdtsExtractionCondition extractionCondition) throws Exception {
		this.sqlContext = sqlContext;
		this.extractionCondition = extractionCondition;
		nameField.setText(extractionCondition.name);
		groupField.setText(extractionCondition.group);
		noteField.setText(extractionCondition.note);
		// Built once per load; repaint passes this same object to every tab.
		fxCondition = XdtsConditionModelToFx.getInstance().createFxCondition(extractionCondition, null);

		selectColumnPane = new XdtsSelectColumnPane();
		// The condition needs at least one SELECT context, since index 0, the outermost SELECT, is
		// read without a check.
		for (XdtsSelectColumn selectColumn : extractionCondition.selectContextList.get(0).selectColumnList) {
			// Each row holds the template text, the alias and the order; storeCondition reads them
			// back as indexes 0, 1 and 2.
			selectColumnPane.tableModel.addRow(Arrays.asList(selectColumn.tableColumnName.template, selectColumn.alias, selectColumn.order));
		}
		selectColumnPane.temp();
		repaint();
	}

	/** コントロールのタブを作り直す (選んでいたタブは残す) */
	void repaint() throws Exception {
		// Clamped to 0, so a pane with no selection (index -1) restores the first tab.
		int selectedIndex = Math.max(tabPane.getSelectionModel().getSelectedIndex(), 0);
		tabPane.getTabs().clear();
		for (XdtsSelectContext selectContext : extractionCondition.selectContextList) {
			XdtsSelectQueryEditPane selectQueryEditPane = new XdtsSelectQueryEditPane(this);
			selectQueryEditPane.setup(selectContext, fxCondition);
			// Tab titles count from 1, so id 0 shows "SELECT 1".
			Tab tab = new Tab("SELECT " + (selectContext.id + 1), selectQueryEditPane);
			tab.setClosable(false);
			tabPane.getTabs().add(tab);
		}
		Tab columnTab = new Tab(BcWords.getInstance().columnName, selectColumnPane);
		columnTab.setClosable(false);
		tabPane.getTabs().add(columnTab);
		// The min keeps the old index valid when there are now fewer tabs: index 4 with 3 tabs
		// selects index 2.
		tabPane.getSelectionModel().select(Math.min(selectedIndex, tabPane.getTabs().size() - 1));
	}

	/**
	 * 画面の値を抽出条件に入れる: 名前など、コントロールの入力値、カラム (表示順が1以上の行を表示順に)。
	 */
	void storeCondition() throws Exception {
		// Only the name is trimmed; group and note are stored as typed.
		extractionCondition.name = BcStringUtil.trim(nameField.getText());
		extractionCondition.group = groupField.getText();
		extractionCondition.note = noteField.getText();
		// Copies the widget values into the condition's controls before the columns are rebuilt.
		XdtsConditionModelToFx.getInstance().storeValue(fxCondition);

		List<XdtsSelectColumn> selectColumnList = new ArrayList<XdtsSelectColumn>();
		for (int i = 0; i < selectColumnPane.tableModel.getRowCount(); i++) {
			List<Object> row = selectColumnPane.tableModel.getRow(i);
			String columnName = BcStringUtil.trim(BcStringUtil.toString(row.get(0)));
			// A non-number order, including null, counts as 0, so the row is dropped.
			int order = row.get(2) instanceof Number ? ((Number) row.get(2)).intValue() : 0;
			// Rows with a blank name or an order of 0 or less are left out, so the list holds only
			// the columns to show.
			if (BcStringUtil.isEmpty(columnName) || order <= 0) {
				continue;
			}
			XdtsSelectColumn selectColumn = new XdtsSelectColumn();
			selectColumn.tableColumnName = new XdtsSelectElemet();
			// orign and template both get the typed text.
			selectColumn.tableColumnName.orign = columnName;
			selectColumn.tableColumnName.template = columnName;
			// A blank alias becomes null.
			selectColumn.alias = BcStringUtil.isEmpty(BcStringUtil.toString(row.get(1))) ? null : BcStringUtil.toString(row.get(1));
			selectColumn.order = order;
			selectColumnList.add(selectColumn);
		}
		// List.sort is stable, so rows with equal order keep their table order. For example,
		// orders 2, 1, 2 give the order-1 row, then the two order-2 rows in table order.
		selectColumnList.sort((c1, c2) -> Integer.compare(c1.order, c2.order));
		// Replaces the column list of the first SELECT context only.
		extractionCondition.selectContextList.get(0).selectColumnList = selectColumnList;
	}

	/** 画面の値でSELECT文を作る */
	String createQuery() throws Exception {
		// Storing first makes the query match what is on screen, even if it has not been saved.
		storeCondition();
		return new XdtsQueryCreator().createSelectQuery(sqlContext, extractionCondition);
	}

	public void show() throws Exception {
		stage = new FxStage();
		// toNotNull guards a null name in the title.
		stage.setTitle(BcWords.getInstance().extractionCondition.toPlain() + " - " + BcStringUtil.toNotNull(extractionCondition.name));
		FxImageHelper.setStageIcon(stage);
		stage.setWidth(1000);
		stage.setHeight(720);
		stage.setScene(new FxScene(this));
		stage.show();
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		if (ev.getSource() == executeButton) {
			// Runs against the condition's own profileId, with SQL built from the current screen
			// values.
			resultPane.doLoad(XdtsDataViewStub.getInstance().dataView(extractionCondition.profileId, createQuery()));
		} else if (ev.getSource() == saveButton) {
			storeCondition();
			// The stub's returned condition replaces the edited one, and the name field and title
			// are refreshed from it.
			extractionCondition = XdtsExtractionConditionStub.getInstance().putEntity(extractionCondition);
			nameField.setText(extractionCondition.name);
			stage.setTitle(BcWords.getInstance().extractionCondition.toPlain() + " - " + extractionCondition.name);
			// Reloads this data source's extraction-condition branch so the saved condition
			// appears there.
			XdtsProfilePane.refreshExtractionCondition(extractionCondition.profileId);
		} else if (ev.getSource() == searchFunctionButton) {
			// 検索条件の名前を付け、定義のファイルに保存する
			storeCondition();
			XdtsSearchFunctionPane searchFunctionPane = new XdtsSearchFunctionPane();
			searchFunctionPane.setData(extractionCondition.profileId, extractionCondition);
			Stage dialog = new FxStage();
			dialog.initOwner(stage);
			dialog.setTitle(BcWords.getInstance().search);
			dialog.setScene(new FxScene(searchFunctionPane));
			// The dialog closes itself through uiEventHandler; showAndWait blocks this handler
			// until it does.
			searchFunctionPane.uiEventHandler = closeEvent -> dialog.close();
			dialog.showAndWait();
			// Only a completed dialog updates the name field, using extractionCondition.name from
			// the object the dialog received through setData.
			if (searchFunctionPane.isCompleted) {
				nameField.setText(extractionCondition.name);
			}
		} else if (ev.getSource() == closeButton) {
			stage.close();
		}
	}
}

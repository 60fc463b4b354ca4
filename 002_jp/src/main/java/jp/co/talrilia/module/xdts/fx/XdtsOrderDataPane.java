/*
 * Shows two non-closable tabs listing the values of one table column, one ordered for the most
 * frequent values and one for the least frequent, each capped at the context's row limit. doLoad
 * must be called after construction to build the tabs. When the completion button is pressed,
 * getValueList gathers the selections of both tabs, they are sent to selectHandlerList, and then
 * closeHandlerList is fired.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.control.Tab;

import jp.co.talrilia.base.event.BcEvent;
import jp.co.talrilia.base.event.BcEventHandlerList;
import jp.co.talrilia.etc.model.EtcQueryCondition;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxTabPane;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsTempContext;
import jp.co.talrilia.module.xsys.common.XsysConstants;

class XdtsOrderDataPane extends FxDecoratePane {

	/**
	 * Listeners in selectHandlerList receive the selected values as the event's user object;
	 * closeHandlerList gets a bare event afterwards.
	 */
	BcEventHandlerList selectHandlerList = new BcEventHandlerList();
	BcEventHandlerList closeHandlerList = new BcEventHandlerList();

	FxTabPane tabPane = new FxTabPane();
	XdtsOptionSelectionPane optionSelectionPane1;
	XdtsOptionSelectionPane optionSelectionPane2;

	FxButton completionButton;

	public XdtsOrderDataPane() throws Exception{
		initComponent();
	}

	protected void initComponent() throws Exception{

		setCenter(tabPane);
		
		{//完了ボタン				
			completionButton = FxUtil.createCompletionButton();
			completionButton.setOnAction(actionEventHandler);
			getControlPane().addControl(completionButton);
		}
		
		FxUtil.defaultInitialize(this);
	}

	/**
	 * Each call appends two more tabs and replaces both pane fields, so getValueList sees only the
	 * panes from the latest call.
	 */
	public void doLoad(XdtsTempContext tempContext,String tableName,String columntName) throws Exception{


		{// 出現頻度上位
			// Both queries share data source, table, column and row limit; they differ only in the
			// ascending flag, false here for the top-frequency tab.
			EtcQueryCondition descendingQueryCondition = new EtcQueryCondition();
			descendingQueryCondition.datasourceName = XsysConstants.createDatasourceName(tempContext.dataSourceId);
			descendingQueryCondition.tableName = tableName;
			descendingQueryCondition.columNameList = new ArrayList<>();
			descendingQueryCondition.columNameList.add(columntName);

			descendingQueryCondition.ascending = false;
			descendingQueryCondition.rowLimit = tempContext.rowLimit;

			optionSelectionPane1 = new XdtsOptionSelectionPane();
			optionSelectionPane1.doLoad(descendingQueryCondition);
	
			Tab frequentTopTab = new Tab();
			// The title is the localized word followed by the row limit and 件; with a limit of 10
			// it ends in "10件".
			frequentTopTab.setText(XdtsWords.getInstance().出現頻度上位+tempContext.rowLimit+"件");
			frequentTopTab.setContent(optionSelectionPane1);
			// The tab cannot be closed, so the user cannot remove either list while choosing
			// values.
			frequentTopTab.closableProperty().set(false);
			
			tabPane.getTabs().add(frequentTopTab);
		}
		
		
		{// 出現頻度下位
			EtcQueryCondition ascendingQueryCondition = new EtcQueryCondition();
			ascendingQueryCondition.datasourceName = XsysConstants.createDatasourceName(tempContext.dataSourceId);
			ascendingQueryCondition.tableName = tableName;
			ascendingQueryCondition.columNameList = new ArrayList<>();
			ascendingQueryCondition.columNameList.add(columntName);

			// true gives the least-frequent ordering for the second tab.
			ascendingQueryCondition.ascending = true;
			ascendingQueryCondition.rowLimit = tempContext.rowLimit;

			optionSelectionPane2 = new XdtsOptionSelectionPane();
			optionSelectionPane2.doLoad(ascendingQueryCondition);

			Tab frequentBottomTab = new Tab();
			frequentBottomTab.setText(XdtsWords.getInstance().出現頻度下位+tempContext.rowLimit+"件");
			frequentBottomTab.setContent(optionSelectionPane2);
			frequentBottomTab.closableProperty().set(false);
			
			tabPane.getTabs().add(frequentBottomTab);
		}

	}



	/**
	 * 選択中の値のリストを返す
	 * @return 選択中の値のリスト
	 * @throws Exception 全てのエラー
	 */
	public List<Object> getValueList() throws Exception{
		List<Object> valueList =new ArrayList<>();
		// The null checks cover calls before doLoad, which return an empty list; otherwise the
		// top-tab selections come first, followed by the bottom-tab ones.
		if(optionSelectionPane1 != null){
			valueList.addAll(optionSelectionPane1.getValueList());
		}
		if(optionSelectionPane2 != null){
			valueList.addAll(optionSelectionPane2.getValueList());
		}
		return valueList;
	}

	/**
	 * アクションが発生した時の処理
	 * @param ev イベントクラス
	 * @throws Exception 不明なエラー
	 */
	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

		if (ev.getSource() == completionButton) {//完了ボタン

			List<Object> valueList = getValueList();
			
			BcEvent selectEvent = new BcEvent(this);
			selectEvent.setUserObject(valueList);
			selectHandlerList.fireEvent(selectEvent);

			// The close event fires only after the select event, so listeners get the values
			// before any close handling runs.
			closeHandlerList.fireEvent(new BcEvent(this));
		}
	}


}

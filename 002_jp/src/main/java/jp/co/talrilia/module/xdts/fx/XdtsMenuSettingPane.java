/*
 * Builds a settings form with a numeric result timeout in seconds and four checkboxes (table,
 * view, SQL, condition), and converts it to and from a string map. setData fills the controls from
 * the map, and storeData writes them back under the same XdtsConstants.HttpServerProperty key
 * names, so the two form a round trip. validate checks the checkbox selection and returns a
 * BcResult whose error list holds any problems found.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.Map;

import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.util.BcInputValidator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxCheckBox;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxNumberField;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.sql.SqlWords;

/**
 * DBメニューの設定
 */
class XdtsMenuSettingPane extends FxBorderPane {
	
	FxFlowPane centerPane = new FxFlowPane(11);
	FxNumberField resultTimeoutField = new FxNumberField();
	FxCheckBox tableCheckBox = new FxCheckBox();
	FxCheckBox viewCheckBox = new FxCheckBox();
	FxCheckBox sqlCheckBox = new FxCheckBox();
	FxCheckBox conditionCheckBox = new FxCheckBox();
	
	public XdtsMenuSettingPane() throws Exception {
		initComponant();
	}

	@Override
	protected void initComponant() throws Exception {
		
		// Five columns keep the timeout field narrow; the label is the localized word with a
		// literal "(sec)" suffix, so the value is entered in seconds.
		resultTimeoutField.setPrefColumnCount(5);
		FxNodeUnit nodeUnit =new FxNodeUnit(new FxLabel(XdtsWords.getInstance().resultTimeout.toPlain()+"(sec)"), resultTimeoutField);
		centerPane.addNodeUnit(nodeUnit);

		// Rows are added to centerPane in this order, which is the order they appear on screen.
		nodeUnit =new FxNodeUnit(new FxLabel(BcWords.getInstance().table), tableCheckBox);
		centerPane.addNodeUnit(nodeUnit);
		
		nodeUnit =new FxNodeUnit(new FxLabel(BcWords.getInstance().view), viewCheckBox);
		centerPane.addNodeUnit(nodeUnit);

		nodeUnit =new FxNodeUnit(new FxLabel(SqlWords.getInstance().sql), sqlCheckBox);
		centerPane.addNodeUnit(nodeUnit);

		nodeUnit =new FxNodeUnit(new FxLabel(BcWords.getInstance().condition), conditionCheckBox);
		centerPane.addNodeUnit(nodeUnit);
		
		
		setCenter(centerPane);
		
	}

	/**
	 * 画面の入力内容を設定マップに設定する。
	 * @param map 設定マップ
	 * @throws Exception 不明なエラー
	 */
	public void storeData(Map<String, String> map) throws Exception {
		
		// Every value is stored as text: the timeout as the BigDecimal's toString, for example
		// "30", and each checkbox as "true" or "false" through Boolean.toString.
		map.put(XdtsConstants.HttpServerProperty.resultTimeout.name(), resultTimeoutField.getBigDecimal().toString());
		
		map.put(XdtsConstants.HttpServerProperty.table.name(), Boolean.toString(tableCheckBox.isSelected()));
		
		map.put(XdtsConstants.HttpServerProperty.view.name(), Boolean.toString(viewCheckBox.isSelected()));
		
		map.put(XdtsConstants.HttpServerProperty.sql.name(), Boolean.toString(sqlCheckBox.isSelected()));
		
		map.put(XdtsConstants.HttpServerProperty.condition.name(), Boolean.toString(conditionCheckBox.isSelected()));
		

	}

	/**
	 * 設定マップから、画面に設定する。
	 * @param map 設定マップ
	 * @throws Exception 不明なエラー
	 */
	public void setData(Map<String, String> map) throws Exception {
		String tmpStr =null;
		
		// The timeout key is read back through BcNumberUtil.parseInteger with 0 as its second
		// argument, so the stored text "30" shows 30 in the field.
		tmpStr =map.get(XdtsConstants.HttpServerProperty.resultTimeout.name());
		resultTimeoutField.setValue(BcNumberUtil.parseInteger(tmpStr,0));
		
		// Each flag is parsed from the same key that storeData writes, so a "true" written there
		// reselects the box here.
		tableCheckBox.setSelected(BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.table.name())));

		viewCheckBox.setSelected(BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.view.name())));
		
		sqlCheckBox.setSelected(BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.sql.name())));
		
		conditionCheckBox.setSelected(BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.condition.name())));
		
	}

	/**
	 * バリデーションを行う
	 * @return チェック結果
	 * @throws Exception 不明なエラー
	 */
	public BcResult validate() throws Exception {
		BcResult result =new BcResult();
		
		BcInputValidator inputValidator =BcInputValidator.getInstance();
		
		{// 表示対象
			// itemNames and selectes are parallel arrays: entry i of one names the checkbox whose
			// state is entry i of the other, so both must keep the same order and length.
			String[] itemNames = new String[]{ //
					BcWords.getInstance().table, //
					BcWords.getInstance().view, //
					SqlWords.getInstance().sql, //
					BcWords.getInstance().condition};
			
			boolean[] selectes = new boolean[]{ //
					tableCheckBox.isSelected(),//
					viewCheckBox.isSelected(),//
					sqlCheckBox.isSelected(),//
					conditionCheckBox.isSelected(),//
					};
			// The validator is given the count 1 and writes any errors straight into result's
			// error list, which is why result is returned without further checks.
			inputValidator.select_$_or_more_$(itemNames, selectes, 1, result.getErrorList());
		}


		
		
		return result;
	}
	

}

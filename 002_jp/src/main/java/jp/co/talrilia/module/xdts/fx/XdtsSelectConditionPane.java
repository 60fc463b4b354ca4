/*
 * Holds an order-by combo box and a row-limit field, and on getCondition writes their current
 * values into the held EtcGeneralCondition and returns that same object.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.HashMap;
import java.util.Map;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.etc.model.EtcGeneralCondition;
import jp.co.talrilia.etc.model.EtcInputText;
import jp.co.talrilia.fx.control.FxComboBox;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.html.util.HtmlToPlain;

/**
 *<pre>
 * SELECT文条件設定クラス
 *</pre>
 */
public class XdtsSelectConditionPane extends FxBorderPane {

	/** 入力項目マップ **/
	Map<String, EtcInputText> compoMap = new HashMap<String, EtcInputText>();
	/** 汎用条件項目 **/
	EtcGeneralCondition generalCondition;
	/** コントロールパネル **/
	FxFlowPane centerPane = new FxFlowPane(11);
	/** 並び順 **/
	FxComboBox orderByComboBox = new FxComboBox();
	/** 行数制限 **/
	FxTextField rowLimitField = new FxTextField();
	/** HTML Plain変換 **/
	HtmlToPlain htmlToPlain = new HtmlToPlain();


	/**
	 *<pre>
	 * コンストラクタ
	 *</pre>
	 */
	public XdtsSelectConditionPane() throws Exception {
		super();
		setCenter(centerPane);
	}

	/**
	 *<pre>
	 * SELECT文条件を取得する
	 *</pre>
	 * @return SELECT文条件
	 */
	public EtcGeneralCondition getCondition() throws Exception {
		// The selected item goes through BcStringUtil.toString before it is stored as the order-by
		// column names.
		generalCondition.orderByColumnNames = BcStringUtil.toString(orderByComboBox.getSelectionModel().getSelectedItem());
		// -1 is the fallback passed to parseInt, used when the field's text does not parse, for
		// example an empty field.
		generalCondition.rowLimit = BcNumberUtil.parseInt(rowLimitField.getText(), -1);

		return generalCondition;
	}
}

package jp.co.talrilia.module.xdts.wcb;

import jp.co.talrilia.html.component.WhcComponent;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;

/**
 * 検索画面の入力項目一つ. 画面の部品と、条件を入れる SELECT 文・条件の定義を結ぶ.
 */
class XdtsControlUnit {

	/** 画面項目名（要求パラメータ名） */
	public String name;

	/** 入力された値 */
	public String value;

	/** 件名 */
	public String itemName;

	/** 画面の部品 */
	public WhcComponent whcComponent;

	/** 条件を入れる SELECT 文 */
	public XdtsSelectContext selectContext;

	/** 条件の定義 */
	public XdtsControlContext controlContext;
}

package jp.co.talrilia.module.xdts.fx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抽出条件の画面部品: SELECT文コンテキストのIDごとのコントロールの部品。
 */
class XdtsFxCondition {

	/** SELECT文コンテキストのIDからコントロールの部品 (コントロールの定義の順) */
	final Map<Integer, List<XdtsControlUnit>> controlUnitMap1 = new HashMap<Integer, List<XdtsControlUnit>>();
}

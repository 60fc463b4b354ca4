package jp.co.talrilia.module.xdts.fx;

import javafx.scene.layout.Region;

import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;

/**
 * 抽出条件の1コントロールの画面部品: 見出しと入力部品の組 (nodeUnit) と、元のコントロールの定義。
 */
class XdtsControlUnit {

	/** 見出しと入力部品 */
	FxNodeUnit nodeUnit;
	/** 入力部品 */
	Region node;
	/** コントロールの定義 */
	XdtsControlContext controlContext;
}

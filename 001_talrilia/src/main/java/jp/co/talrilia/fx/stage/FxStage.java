/*
 * Stage subclass with the default and style constructors; it adds no behavior of its own.
 */
package jp.co.talrilia.fx.stage;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * 画面共通のステージ。
 */
public class FxStage extends Stage {

	public FxStage() {
		super();
	}

	public FxStage(StageStyle style) {
		super(style);
	}
}

/*
 * Static factories that turn a result or an exception into a Region. Regions are returned as is,
 * and anything else becomes text in a read-only, wrapping FxTextArea.
 */
package jp.co.talrilia.fx.extension;

import java.io.PrintWriter;
import java.io.StringWriter;

import javafx.scene.layout.Region;

import jp.co.talrilia.fx.control.FxTextArea;

/**
 * 処理結果を表示する部品の作成。
 */
public class FxxUtil {

	private FxxUtil() {
	}

	/**
	 * 表ではない処理結果を表示する部品を作る。部品ならそのまま、それ以外は文字にして読み取り専用の欄に出す。
	 */
	public static Region creatRegion(Object generalResult) {
		if (generalResult instanceof Region) {
			return (Region) generalResult;
		}
		// String.valueOf makes a null result show as "null".
		return createTextArea(String.valueOf(generalResult));
	}

	/**
	 * 例外のスタックトレースを表示する部品を作る。
	 */
	public static Region createExceptionPane(Throwable throwable) {
		StringWriter writer = new StringWriter();
		// The full stack trace, including causes, is captured as text through the StringWriter.
		throwable.printStackTrace(new PrintWriter(writer));
		return createTextArea(writer.toString());
	}

	private static FxTextArea createTextArea(String text) {
		FxTextArea textArea = new FxTextArea();
		textArea.setEditable(false);
		textArea.setText(text);
		return textArea;
	}
}

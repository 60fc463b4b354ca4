/*
 * Provides a script window whose execute button runs execute() on a daemon thread while the button
 * is disabled. A subclass runs the script there, writes through getWriter() and passes the
 * script's value to geEventHandler(). Every piece of output reaches the output area through
 * appendOutput, which posts each append to the FX thread, so worker threads never touch the text
 * area directly.
 */
package jp.co.talrilia.module.scrp.fx;

import java.io.Writer;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.scene.control.SplitPane;
import javafx.scene.text.Font;

import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxControlPane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;

/**
 * スクリプト実行ウインドウ。上にスクリプト、下に出力を表示する。<br>
 * 実行ボタンで execute() を別スレッドで呼び、出力（getWriter()）とスクリプトの値、
 * またはエラーを出力欄に表示する。実際の実行はサブクラスの execute() が行う。
 */
public class ScrpScriptPane extends FxBorderPane {

	/** ウインドウのタイトル */
	protected String title = "Script";

	/** スクリプト入力欄 */
	protected FxTextArea scriptArea = new FxTextArea();

	/** 出力欄 */
	protected FxTextArea outputArea = new FxTextArea();

	/** 実行ボタン */
	protected FxButton executeButton = FxUtil.createExecuteButton();

	/** 出力欄に書く Writer。書いた文字は FX スレッドで追加される */
	private final Writer writer = new Writer() {
		// Each write becomes a string that is posted as one append. flush and close do nothing, so
		// the writer stays usable after close.
		@Override
		public void write(char[] cbuf, int off, int len) {
			appendOutput(new String(cbuf, off, len));
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	public ScrpScriptPane() throws Exception {
		scriptArea.setWrapText(false);
		scriptArea.setFont(Font.font("Monospaced", 12));
		outputArea.setEditable(false);

		SplitPane splitPane = new SplitPane(scriptArea, outputArea);
		splitPane.setOrientation(Orientation.VERTICAL);
		// The vertical split gives the script area the top 60 percent of the height.
		splitPane.setDividerPositions(0.6);
		setCenter(splitPane);

		executeButton.setGraphic(FxImageHelper.createImageView_icon("code_javascript_64x64.png"));
		executeButton.setOnAction(actionEventHandler);
		FxControlPane controlPane = new FxControlPane();
		controlPane.addControl(executeButton);
		setBottom(controlPane);

		FxUtil.defaultInitialize(this);
	}

	/**
	 * ウインドウを開く。
	 */
	public void show() throws Exception {
		FxStage stage = new FxStage();
		stage.setScene(new FxScene(this));
		stage.setTitle(title);
		stage.getIcons().add(FxImageHelper.getImage("code_javascript_64x64.png"));
		FxUtil.setWindowLocation(stage, 120, 120, 800, 600);
		stage.show();
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		if (ev.getSource() == executeButton) {
			// 実行中は再実行させない。終わったら（エラーでも）戻す
			executeButton.setDisable(true);
			// A Throwable from execute is shown as an "Error:" line instead of ending the thread
			// silently. The finally block re-enables the button on the FX thread in every case.
			Thread thread = new Thread(() -> {
				try {
					execute();
				} catch (Throwable ex) {
					appendOutput("Error: " + ex.getMessage() + "\n");
				} finally {
					FxPlatform.runLater(() -> executeButton.setDisable(false));
				}
			}, "ScrpScriptPane");
			// The thread is a daemon, so a running script does not keep the JVM alive on exit.
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * スクリプトを実行する（実行ボタンの別スレッドから呼ばれる）。ここでは出力欄を空にする。
	 * サブクラスはこれを呼んでからスクリプトを実行する。
	 */
	public void execute() throws Exception {
		// The clear is posted to the FX thread instead of run here, because execute is called on
		// the worker thread.
		FxPlatform.runLater(() -> outputArea.clear());
	}

	/**
	 * @return スクリプト入力欄の文字
	 */
	public String getText() {
		return scriptArea.getText();
	}

	/**
	 * @return 出力欄に書く Writer
	 */
	public Writer getWriter() {
		return writer;
	}

	/**
	 * @return スクリプトの値を受け取り、値があれば出力欄に「=> 値」と表示するハンドラ
	 */
	public Consumer<Object> geEventHandler() {
		return value -> {
			// A null value prints nothing, so a script without a value leaves only its written
			// output.
			if (value != null) {
				appendOutput("=> " + value + "\n");
			}
		};
	}

	/**
	 * 出力欄の末尾に追加する（FX スレッドで）。
	 */
	protected void appendOutput(String text) {
		FxPlatform.runLater(() -> outputArea.appendText(text));
	}
}

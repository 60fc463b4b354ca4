/*
 * BorderPane base whose shared actionEventHandler forwards events to the overridable
 * actionPerformed. It catches any Exception thrown there and passes it to handleException, which
 * delegates to FxEventUtil with this pane as source.
 */
package jp.co.talrilia.fx.layout;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.layout.BorderPane;

import jp.co.talrilia.fx.util.FxEventUtil;

/**
 * 画面部品の基本パネル。<br>
 * 部品のアクションは actionEventHandler を設定すると actionPerformed に届き、そこで起きた例外は
 * handleException で処理される。
 */
public class FxBorderPane extends BorderPane {

	/** 部品に設定するアクションハンドラ。actionPerformed を呼ぶ */
	public final EventHandler<ActionEvent> actionEventHandler = ev -> {
		try {
			actionPerformed(ev);
		} catch (Exception ex) {
			handleException(ex);
		}
	};

	public FxBorderPane() {
	}

	/**
	 * 画面部品を組み立てる。サブクラスがコンストラクタから呼ぶ(基底では組み立てるものが無い)。
	 */
	protected void initComponant() throws Exception {
	}

	/**
	 * 部品のアクション。サブクラスで ev.getSource() を見て処理する。
	 */
	protected void actionPerformed(ActionEvent ev) throws Exception {
	}

	/**
	 * このパネルで起きた例外を処理する。
	 */
	protected void handleException(Throwable throwable) {
		// Passes this pane as the source, so FxEventUtil locates the window from it.
		handleException(throwable, this);
	}

	/**
	 * 例外を処理する: ログに出し、src のウインドウにエラーダイアログを表示する。
	 */
	public void handleException(Throwable throwable, Object src) {
		FxEventUtil.handleException(throwable, src);
	}
}

/*
 * A BorderPane whose centre is a single WebView, exposed so callers can load pages into it.
 */
package jp.co.talrilia.fx.web;

import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebView;

/**
 * ウェブページを表示するパネル（中央に WebView）。
 */
public class FxWebPane extends BorderPane {

	/** 表示する WebView（webView.getEngine().load(url) で開く） */
	public final WebView webView = new WebView();

	public FxWebPane() {
		setCenter(webView);
	}
}

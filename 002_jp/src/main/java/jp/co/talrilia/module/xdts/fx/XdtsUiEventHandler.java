package jp.co.talrilia.module.xdts.fx;

import javafx.event.ActionEvent;

/**
 * 画面の部品が、それを置いたウィンドウに頼む処理。
 */
public interface XdtsUiEventHandler {

	/** 部品を置いたウィンドウを閉じる */
	void closeWindow(ActionEvent ev) throws Exception;
}

package jp.co.talrilia.module.xsys.fx;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.image.ImageView;

/**
 * Implemented by menu panes that XsysMenuPane loads by class name. Implementers must also be
 * JavaFX nodes. start() is optional and runs once, after all panes are built.
 */
public interface XysMenuIF {

	/**
	 * タイトルを返す
	 * @return タイトル
	 * @throws Exception 例外
	 */
	String getTitle() throws Exception;
	
	/**
	 * メニューバーを設定する
	 * @param menuBar メニューバー
	 * @throws Exception 例外
	 */
	void setMenu(MenuBar menuBar) throws Exception;
	
	/**
	 * ImageViewを返す
	 * @return ImageView
	 * @throws Exception 例外
	 */
	ImageView getImageView() throws Exception;
	
	/**
	 * 開始処理
	 * @throws Exception 例外
	 */
	default void start() throws Exception {
	}

	/**
	 * ウィンドウメニューに項目を追加する
	 * @param menu ウィンドウメニュー
	 * @throws Exception 例外
	 */
	default void setWindowMenu(Menu menu) throws Exception {
	}
}

/*
 * Abstract main-window pane built on FxBorderPane. init puts a menu bar on top, holding the window
 * menu and any subclass menus, and puts the content node in the center. createStage wraps the pane
 * in a new FxStage. Menu actions reach actionPerformed through actionEventHandler and are
 * dispatched by source. stage stays null until createStage runs, so the about and exit actions
 * need it called first.
 */
package jp.co.talrilia.fx.extension;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxOptionPane;

/**
 * デスクトップ（アプリケーションの主ウインドウ）の基本パネル。<br>
 * 上にメニューバー（先頭はウインドウメニュー: バージョン情報、終了）、中央に内容ノードを置く。
 * サブクラスは init で setContentNode してから super.init() を呼び、その後 createStage でステージを作る。
 */
public abstract class FxxAbstractDesktopPane extends FxBorderPane {

	/** 主ウインドウ（createStage で作る） */
	protected Stage stage;

	/** 中央の内容 */
	private Node contentNode;

	/** メニューバー */
	protected MenuBar menuBar = new MenuBar();

	/** バージョン情報 */
	protected MenuItem aboutMenuItem = new MenuItem(BcWords.getInstance().about);

	/** 終了 */
	protected MenuItem exitMenuItem = new MenuItem(BcWords.getInstance().exit);

	/**
	 * 中央に置く内容を設定する。
	 */
	protected void setContentNode(Node contentNode) {
		this.contentNode = contentNode;
	}

	/**
	 * メニューバーを作り、内容ノードを中央に置く。
	 */
	protected void init() throws Exception {
		menuBar.getMenus().add(createWindowMenu());
		createUserMenu(menuBar);
		setTop(menuBar);
		// contentNode must be set before init; otherwise the center is set to null and stays
		// empty.
		setCenter(contentNode);
	}

	/**
	 * ウインドウメニュー（バージョン情報、終了）を作る。サブクラスは項目を足せる。
	 */
	protected Menu createWindowMenu() throws Exception {
		Menu menu = new Menu(BcWords.getInstance().window);
		// Both items share the pane's handler, so actionPerformed tells them apart by event
		// source.
		aboutMenuItem.setOnAction(actionEventHandler);
		exitMenuItem.setOnAction(actionEventHandler);
		menu.getItems().addAll(aboutMenuItem, exitMenuItem);
		return menu;
	}

	/**
	 * ウインドウメニューの後ろに業務のメニューを足す。標準では何もしない。
	 */
	protected void createUserMenu(MenuBar menuBar) throws Exception {
	}

	/**
	 * このパネルをシーンに持つステージを作り、stage に設定する。
	 */
	protected void createStage() throws Exception {
		stage = new FxStage();
		stage.setScene(new FxScene(this));
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		// Compares identity with the two item fields. Subclass items wired to the same handler
		// fall through here and need handling in an override.
		if (ev.getSource() == aboutMenuItem) {
			aboutAction();
		} else if (ev.getSource() == exitMenuItem) {
			exitAction();
		}
	}

	/**
	 * バージョン情報を表示する。標準ではウインドウの題を表示する。
	 */
	public void aboutAction() throws Exception {
		// Shows the stage title as the message, with the about word as the dialog title; stage
		// must already exist.
		FxOptionPane.showMessageDialog(stage, stage.getTitle(), BcWords.getInstance().about, 1);
	}

	/**
	 * 主ウインドウを閉じる。
	 */
	public void exitAction() throws Exception {
		// Closes only this stage; nothing here stops the JavaFX toolkit.
		stage.close();
	}

	/**
	 * 内容のパネルから閉じる要求があったときに呼ばれる。終了処理（exitAction）をする。
	 */
	protected void closeRequested(Object src) throws Exception {
		// src is not examined; any close request leads to exitAction.
		exitAction();
	}
}

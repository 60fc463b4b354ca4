/*
 * Puts a button strip above a table. The constructor calls initComponent, which adds a search
 * button to the control pane and builds a display-setting button without adding it.
 * setDisplaySettingButton later adds or removes that second button. Clicks on both buttons go to
 * the inherited actionEventHandler, and the actionPerformed override acts only on the
 * display-setting button once a table has been set. On such a click it opens a fresh context menu
 * with one check item per top-level column, and each item switches that column's visibility.
 */
package jp.co.talrilia.scf6.fx;

import javafx.event.ActionEvent;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.geometry.Side;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxDecoratePane;

/**
 * 一覧の上に置くボタン並び。検索ボタンを先頭に置き、setDisplaySettingButton(true) なら末尾に
 * 列の表示/非表示を選ぶ表示設定ボタンを置く。ボタンは initComponent で作る(コンストラクタから呼ばれる)。
 */
public class JfxTableControlPane2 extends FxDecoratePane {

	/** 検索ボタン */
	protected FxButton searchButton;

	/** 表示設定ボタン */
	protected FxButton displaySettingButton;

	/** 表示設定の対象のテーブル */
	protected TableView tableView;

	public JfxTableControlPane2() throws Exception {
		// initComponent runs from the constructor, so a subclass override runs before the
		// subclass's own field initializers have run.
		initComponent();
	}

	/**
	 * ボタンを作って並べる。
	 */
	protected void initComponent() throws Exception {
		searchButton = new FxButton(BcWords.getInstance().search);
		searchButton.setOnAction(actionEventHandler);
		getControlPane().addControl(searchButton);

		// The button is created here but not placed; setDisplaySettingButton decides whether it
		// appears.
		displaySettingButton = new FxButton(BcWords.getInstance().display);
		displaySettingButton.setOnAction(actionEventHandler);
	}

	/**
	 * 表示設定ボタンを置くかどうか。
	 */
	public void setDisplaySettingButton(boolean enabled) {
		// Removing first means calling with true twice still leaves a single button, and calling
		// with false removes it only if it is present.
		getControlPane().getChildren().remove(displaySettingButton);
		if (enabled) {
			getControlPane().addControl(displaySettingButton);
		}
	}

	/**
	 * 表示設定の対象のテーブルを設定する。
	 */
	public void setTableView(TableView tableView) {
		this.tableView = tableView;
	}

	/**
	 * 表示設定ボタンなら列の一覧を出し、選んだ列の表示を切り替える。
	 */
	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		// Search clicks reach this method but do nothing in this class; with no table set, the
		// display button does nothing either.
		if (ev.getSource() == displaySettingButton && tableView != null) {
			// The menu is rebuilt on each click, so columns added or hidden since the last click
			// show up correctly.
			ContextMenu menu = new ContextMenu();
			for (Object obj : tableView.getColumns()) {
				TableColumn column = (TableColumn) obj;
				CheckMenuItem item = new CheckMenuItem(column.getText());
				// The check state is seeded before the listener is attached, so seeding does not
				// call setVisible.
				item.setSelected(column.isVisible());
				// The binding runs one way only: hiding the column elsewhere does not update an
				// open menu's item.
				item.selectedProperty().addListener((prop, oldValue, newValue) -> column.setVisible(newValue));
				menu.getItems().add(item);
			}
			menu.show(displaySettingButton, Side.BOTTOM, 0, 0);
		}
	}
}

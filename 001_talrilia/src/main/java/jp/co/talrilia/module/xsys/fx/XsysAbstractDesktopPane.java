/*
 * Builds the main desktop window and adds a language choice to its window menu. The menu offers
 * English and Japanese items, and the item for the current locale is disabled. Choosing the other
 * item writes its code into the general config XML and tells the user that a restart is needed.
 * show() builds the stage once and only re-shows it on later calls. A close request asks for
 * confirmation, and hiding the stage exits the whole application. Subclasses must say where the
 * window first appears.
 */
package jp.co.talrilia.module.xsys.fx;

import javax.swing.JOptionPane;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.app.common.AfbApplicationContext;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.base.xml.BcXmlUtil;
import jp.co.talrilia.fx.extension.FxxAbstractDesktopPane;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.scf4.fx.HfxClientUtil;
import jp.co.talrilia.scf6.fx.JfxAboutPane;

import org.w3c.dom.Document;

public abstract class XsysAbstractDesktopPane extends FxxAbstractDesktopPane {

	// language
	protected MenuItem englishMenuItem = new MenuItem(BcISO.ISO_639.English.name());
	protected MenuItem japaneseMenuItem = new MenuItem(BcISO.ISO_639.Japanese.name());

	public XsysAbstractDesktopPane() {
	}

	@Override
	protected Menu createWindowMenu() throws Exception {
		// The language submenu is added after whatever items the superclass window menu already
		// holds.
		Menu menu = super.createWindowMenu();

		Menu languageMenu = new Menu(BcWords.getInstance().language);
		menu.getItems().add(languageMenu);

		// english
		this.englishMenuItem.setOnAction(this.actionEventHandler);
		this.englishMenuItem.setGraphic(FxImageHelper.createImageView_icon("flag_united_kingdom_64x64.png"));
		// The item for the running language is greyed out. For example, if the locale is English,
		// only the Japanese item can be chosen.
		this.englishMenuItem.setDisable(BcLocaleUtil.getIso639() == BcISO.ISO_639.English);
		languageMenu.getItems().add(this.englishMenuItem);
		// japanese
		this.japaneseMenuItem.setOnAction(this.actionEventHandler);
		this.japaneseMenuItem.setGraphic(FxImageHelper.createImageView_icon("flag_japan_64x64.png"));
		this.japaneseMenuItem.setDisable(BcLocaleUtil.getIso639() == BcISO.ISO_639.Japanese);
		languageMenu.getItems().add(this.japaneseMenuItem);

		return menu;
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		// The superclass handles its own menu items first; the language checks below only react to
		// the two items created here.
		super.actionPerformed(ev);

		if (ev.getSource() == this.englishMenuItem) {

			this.setLangage(BcISO.ISO_639.English.code);

		} else if (ev.getSource() == this.japaneseMenuItem) {

			this.setLangage(BcISO.ISO_639.Japanese.code);

		}

	}

	/**
	 * 言語を設定する。
	 * 
	 * @param langageCode
	 * @throws Exception
	 */
	public void setLangage(String langageCode) throws Exception {

		// This reads the general config, changes only the langageCode text, and writes the
		// document back. The running locale is left alone, which is why the dialog below asks for
		// a restart.
		Document doc = AfbApplication.getInstance().getGeneralConfig();
		BcXmlUtil.setTextValue(doc.getDocumentElement(), "langageCode", langageCode);
		// XML保存。
		AfbApplication.getInstance().updateGeneralConfig(doc);

		// The message is two localized sentences joined by a newline.
		String msg = BcWords.getInstance().Changed_language + "\n" + BcWords.getInstance().It_takes_effect_after_restarting_the_system;
		FxOptionPane.showMessageDialog(stage, msg, BcWords.getInstance().information, JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void aboutAction() throws Exception {
		JfxAboutPane pane = new JfxAboutPane();
		pane.show(this.stage);
	}

	public void exitAction() throws Exception {
		// The stage closes only if the user confirms. Closing fires the hidden handler set in
		// show(), which exits the application.
		if (HfxClientUtil.confirmExit(this.stage)) {
			this.stage.close();
		}
	}

	/**
	 * 処理に時間がかかるものはここでする。
	 */
	protected void setOnShown() {

	}

	public void show() throws Exception {
		// After the first call the stage exists, so init and createStage never run again; the
		// window is simply shown and raised.
		if (this.stage != null) {
			this.stage.show();
			this.stage.toFront();
			return;
		}

		// init
		this.init();
		this.createStage();

		// The subclass hook runs only after the window is visible, so slow work placed in
		// setOnShown does not hold up the first paint.
		this.stage.setOnShown(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent ev) {
				setOnShown();
			}
		});

		this.stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent ev) {
				// Consuming the event cancels the close request, so the window stays open when the
				// user declines.
				boolean flag = HfxClientUtil.confirmExit(stage);
				if (!flag) {
					ev.consume();
				}
			}
		});
		this.stage.setOnHidden(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent ev) {
				// Hiding this stage ends the whole application, whether it came from a confirmed
				// close request or from exitAction.
				AfbApplication.getInstance().exit();
			}
		});

		this.stage.iconifiedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> prop, Boolean oldValue, Boolean newValue) {
			}
		});

		ReadOnlyBooleanProperty fullScreenProperty = this.stage.fullScreenProperty();
		fullScreenProperty.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean isFullScreen) {
				if (isFullScreen) {
				}
			}
		});

		// リサイズ不可
		this.stage.setResizable(false);
		
		AfbApplicationContext applicationContext = AfbApplication.getInstance().getApplicationContext();
		this.stage.setTitle(applicationContext.appName);
		FxImageHelper.setStageIcon(this.stage);

		// 初期ウインドウ位置設定
		this.setWindowLocation(this.stage);

		this.stage.show();

	}

	/**
	 * 初期ウインドウ位置を設定。
	 *
	 * @param stage
	 * @throws Exception
	 */
	abstract protected void setWindowLocation(Window stage) throws Exception;
}

/*
 * Extends the base desktop pane with a language submenu, an about dialog, confirmed exit and a
 * one-time window setup. Picking a language writes its code into the general XML config and tells
 * the user the change applies after a restart. The item for the current locale language is
 * disabled, so only the other language can be picked. show() builds the stage on its first call:
 * init, createStage, close and hide handlers, title, icon, then the subclass-supplied location.
 * Later calls only re-show the stage and raise it. Closing asks for confirmation, and once the
 * window is hidden the whole application exits.
 */
package jp.co.talrilia.module.xsys.fx;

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

/**
 * デスクトップパネル<br/>
 * @see jp.co.talrilia.fx.extension.FxxAbstractDesktopPane 継承元
 */
public abstract class XsysAbstractDesktopPane extends FxxAbstractDesktopPane {
	
	/**
	 * 英語版選択メニュー
	 */
	protected MenuItem englishMenuItem = new MenuItem(BcISO.ISO_639.English.name());
	
	/**
	 * 日本語版選択メニュー
	 */
	protected MenuItem japaneseMenuItem = new MenuItem(BcISO.ISO_639.Japanese.name());
	
	@Override
	protected Menu createWindowMenu() throws Exception {
		// The language submenu is appended after whatever items the base window menu already
		// holds.
		Menu menu = super.createWindowMenu();
		
		Menu languageMenu = new Menu(BcWords.getInstance().language);
		menu.getItems().add(languageMenu);
		
		// Both items share the inherited actionEventHandler, which leads to actionPerformed, where
		// the source is matched by reference against these fields.
		englishMenuItem.setOnAction(actionEventHandler);
		englishMenuItem.setGraphic(FxImageHelper.createImageView_icon("flag_united_kingdom_64x64.png"));
		// Disabled when it matches the current locale language. For example, running in Japanese
		// leaves only English enabled.
		englishMenuItem.setDisable(BcLocaleUtil.getIso639() == BcISO.ISO_639.English);
		languageMenu.getItems().add(englishMenuItem);

		japaneseMenuItem.setOnAction(actionEventHandler);
		japaneseMenuItem.setGraphic(FxImageHelper.createImageView_icon("flag_japan_64x64.png"));
		japaneseMenuItem.setDisable(BcLocaleUtil.getIso639() == BcISO.ISO_639.Japanese);
		languageMenu.getItems().add(japaneseMenuItem);

		return menu;
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		// Base handling runs first. Language items are then recognised by identity with the two
		// fields.
		super.actionPerformed(ev);
		
		if (ev.getSource() == englishMenuItem) {
			setLangage(BcISO.ISO_639.English.code);
		} else if (ev.getSource() == japaneseMenuItem) {
			setLangage(BcISO.ISO_639.Japanese.code);
		}
	}
	
	/**
	 * 言語を設定する
	 * @param langageCode 言語コード
	 * @throws Exception 例外
	 */
	public void setLangage(String langageCode) throws Exception {
		
		// The whole config document is read, the root element's langageCode text is replaced, and
		// updateGeneralConfig writes it back. The running UI text is not changed here, which is
		// why the message mentions a restart.
		Document generalConfig = AfbApplication.getInstance().getGeneralConfig();
		BcXmlUtil.setTextValue(generalConfig.getDocumentElement(), "langageCode", langageCode);
		AfbApplication.getInstance().updateGeneralConfig(generalConfig);
		
		String msg = BcWords.getInstance().Changed_language + "\n" + BcWords.getInstance().It_takes_effect_after_restarting_the_system;
		
		FxOptionPane.showMessageDialog(stage, msg, BcWords.getInstance().information, 1);
	}

	@Override
	public void aboutAction() throws Exception {
		JfxAboutPane aboutPane = new JfxAboutPane();
		aboutPane.show(stage);
	}
	
	@Override
	public void exitAction() throws Exception {
		// The stage closes only if the user confirms. Otherwise it stays open.
		if (HfxClientUtil.confirmExit(stage)) {
			stage.close();
		}
	}

	public void show() throws Exception {

		// A stage already exists: it is only shown and raised, so setup and handler registration
		// happen once.
		if (stage != null) {
			stage.show();
			stage.toFront();
			return;
		}

		// init must run before createStage. XsysDesktopPane sets its content node and window size
		// there.
		init();
		
		createStage();

		stage.setOnShown(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
			}
		});

		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
				
				// Consuming the event cancels the close when the user declines the confirmation.
				if (HfxClientUtil.confirmExit(stage) == false) {
					ev.consume();
				}
			}
		});

		stage.setOnHidden(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
				// Hiding the main window ends the application, whether it was closed through
				// exitAction or the window's own close control.
				AfbApplication.getInstance().exit();
			}
		});

		stage.iconifiedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> prop, Boolean oldValue, Boolean newValue) {
			}
		});

		ReadOnlyBooleanProperty fullScreenProperty = stage.fullScreenProperty();
		fullScreenProperty.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean isFullScreen) {
			}
		});

		stage.setResizable(false);

		AfbApplicationContext applicationContext = AfbApplication.getInstance().getApplicationContext();
		stage.setTitle(applicationContext.appName);
		FxImageHelper.setStageIcon(stage);

		// Position and size come from the subclass and are applied just before the first show.
		setWindowLocation(stage);

		stage.show();

	}
	
	protected abstract void setWindowLocation(Window window) throws Exception;
}

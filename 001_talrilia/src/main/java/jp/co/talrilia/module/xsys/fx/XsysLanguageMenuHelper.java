/*
 * Builds a Language menu with English and Japanese items and handles their selection. createMenu
 * gives both items the caller's handler, which passes events on to actionPerformed; that method
 * writes the chosen ISO 639 code into the general config and shows a message. The same helper
 * instance must serve both calls, because actionPerformed matches the event source against its own
 * item fields.
 */
package jp.co.talrilia.module.xsys.fx;

import javax.swing.JOptionPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.base.xml.BcXmlUtil;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxOptionPane;

import org.w3c.dom.Document;

/**
 * 言語メニュー (英語・日本語). 選んだ言語を一般設定 (general.xml の langageCode) に保存する. 再起動後に有効.
 */
public class XsysLanguageMenuHelper {

	MenuItem englishMenuItem = new MenuItem(BcISO.ISO_639.English.name());

	MenuItem japaneseMenuItem = new MenuItem(BcISO.ISO_639.Japanese.name());

	/**
	 * @param handler 項目の選択を受けるハンドラ. そこから actionPerformed を呼ぶ
	 */
	public Menu createMenu(EventHandler<ActionEvent> handler) {
		// The menu title comes from BcWords in the language now in use.
		Menu languageMenu = new Menu(BcWords.getInstance().language);
		englishMenuItem.setOnAction(handler);
		englishMenuItem.setGraphic(FxImageHelper.createImageView_icon("flag_united_kingdom_64x64.png"));
		// 使用中の言語は選べない
		englishMenuItem.setDisable(BcLocaleUtil.getIso639() == BcISO.ISO_639.English);
		languageMenu.getItems().add(englishMenuItem);
		japaneseMenuItem.setOnAction(handler);
		japaneseMenuItem.setGraphic(FxImageHelper.createImageView_icon("flag_japan_64x64.png"));
		japaneseMenuItem.setDisable(BcLocaleUtil.getIso639() == BcISO.ISO_639.Japanese);
		languageMenu.getItems().add(japaneseMenuItem);
		return languageMenu;
	}

	/**
	 * このメニューの項目なら、その言語を保存して再起動を促す. ほかのイベントは無視する.
	 */
	public void actionPerformed(ActionEvent ev) throws Exception {
		String langageCode;
		// Matched by identity against this helper's items; events from any other source return
		// with nothing changed.
		if (ev.getSource() == englishMenuItem) {
			langageCode = BcISO.ISO_639.English.code;
		} else if (ev.getSource() == japaneseMenuItem) {
			langageCode = BcISO.ISO_639.Japanese.code;
		} else {
			return;
		}
		Document doc = AfbApplication.getInstance().getGeneralConfig();
		// Sets the langageCode element under the document root, then saves the whole config
		// through updateGeneralConfig.
		BcXmlUtil.setTextValue(doc.getDocumentElement(), "langageCode", langageCode);
		AfbApplication.getInstance().updateGeneralConfig(doc);

		// Two BcWords texts joined by a newline, shown in an information dialog.
		String msg = BcWords.getInstance().Changed_language + "\n" + BcWords.getInstance().It_takes_effect_after_restarting_the_system;
		FxOptionPane.showMessageDialog(msg, BcWords.getInstance().information, JOptionPane.INFORMATION_MESSAGE);
	}
}

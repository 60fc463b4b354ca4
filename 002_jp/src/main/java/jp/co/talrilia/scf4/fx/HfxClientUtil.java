/*
 * Asks the user to confirm exiting the application, naming the application from its context and
 * wording the question in Japanese or English by the current language.
 */
package jp.co.talrilia.scf4.fx;

import javafx.stage.Stage;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.app.common.AfbApplicationContext;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.util.FxOptionPane;

/**
 * FX クライアントの共通処理。
 */
public class HfxClientUtil {

	private HfxClientUtil() {
	}

	/**
	 * アプリケーションを終了してよいか確認する(FX スレッドから呼ぶ)。
	 *
	 * @param stage 確認ダイアログの親
	 * @return 「はい」なら true
	 */
	public static boolean confirmExit(Stage stage) {
		AfbApplicationContext appContext = AfbApplication.getInstance().getApplicationContext();
		// A missing application name leaves the name blank instead of printing "null".
		String appName = appContext.appName != null ? appContext.appName : "";
		String msg;
		if (BcLocaleUtil.getIso639() == BcISO.ISO_639.Japanese) {
			msg = appName + " を終了しますか？";
		} else {
			msg = "Do you want to exit " + appName + "?";
		}
		// Only a dialog result of 0 counts as yes; any other result returns false.
		return FxOptionPane.showConfirmDialog(stage, msg, BcWords.getInstance().confirmation, 3) == 0;
	}
}

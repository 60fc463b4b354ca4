package jp.co.talrilia.app.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Document;

/**
 * config.xml の setupClass で指定されたセットアップクラスを起動します.
 * <p>
 * セットアップクラスは引数なしのコンストラクタと public な start(AfbApplication, Document) を持ちます.
 */
public class AfbApplicationSetupProxy {

	/**
	 * セットアップクラスを生成し、アプリケーションと BootConfig を渡して開始します.
	 * setupClass が設定されていない場合は何もしません.
	 *
	 * @param app アプリケーション
	 * @param bootConfig BootConfig(config.xml)、ない場合は null
	 * @throws Exception セットアップクラスが投げた例外
	 */
	public void start(AfbApplication app, Document bootConfig) throws Exception {
		Class<?> setupClass = app.setupClass;
		if (setupClass == null) {
			app.getLogger().info("setupClass is not specified.");
			return;
		}
		app.getLogger().info("setupClass=" + setupClass.getName());

		Object setup = setupClass.getDeclaredConstructor().newInstance();
		Method method = setupClass.getMethod("start", AfbApplication.class, Document.class);
		try {
			method.invoke(setup, app, bootConfig);
		} catch (InvocationTargetException ex) {
			// セットアップクラスの例外をそのまま呼び出し元へ返す
			Throwable cause = ex.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw ex;
		}
	}
}

package jp.co.talrilia.web.javascript;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.io.BcStreamUtil;

/**
 * 新WBFのユーティリティクラス
 *
 */
public class WbfNewJsUtil {

	private WbfNewJsUtil() {
	}

	/**
	 * スクリプトファイルを取得する
	 * @param is 入力ストリーム
	 * @return スクリプト
	 * @throws Exception 例外
	 */
	public static String getScript(InputStream is) throws Exception {
		byte[] bytes = BcStreamUtil.readWithClose(is);
		// Decoded with the charset from BcConstants, so script resources must be stored in that
		// encoding.
		return new String(bytes,BcConstants.charset.name());
	}

	/**
	 * スクリプトファイルを取得する<br>
	 * タグで括る
	 * @param is 入力ストリーム
	 * @return スクリプト
	 * @throws Exception 例外
	 */
	public static String getScriptWithTag(InputStream is) throws Exception {
		return addTag(getScript(is));
	}

	public static String addTag(String script) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<script>\n");
		sb.append(script);
		sb.append("\n</script>\n");
		return sb.toString();
	}

	public enum ScriptType {
		location_change("location_change.js");

		public final String fileName;

		ScriptType(String fileName){
			this.fileName = fileName;
		}
	}

	/**
	 * Keyed by enum constant name. It holds the file text unchanged because callers fill
	 * placeholders themselves.
	 */
	static Map<String,String> scriptMap = new HashMap<String,String>();

	public static String getScript(ScriptType scriptType) throws Exception {
		String script = scriptMap.get(scriptType.name());
		if (script==null) {
			// The file name is resolved relative to this class's package.
			script = WbfNewJsUtil.getScript(WbfNewJsUtil.class.getResourceAsStream(scriptType.fileName));
			scriptMap.put(scriptType.name(), script);
		}
		String scriptWk = script;
		return scriptWk;
	}

	/**
	 * location_change.js のセレクタを置換したスクリプトを取得する
	 * @param selector 要素セレクタをセットできる
	 * @return コード
	 * @throws Exception 例外
	 */
	public static String locationChangeJs(String selector) throws Exception {
		String script = getScript(ScriptType.location_change);
		// Every literal ${selector} is replaced with the selector as given. A null selector throws
		// NullPointerException.
		script = script.replace("${selector}", selector);
		return script;
	}
}

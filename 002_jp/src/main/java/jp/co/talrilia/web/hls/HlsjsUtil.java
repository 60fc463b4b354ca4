/*
 * Supplies page markup for hls.js: a script tag that loads the library file, and an inline script
 * built from the script.js resource next to this class. The resource text is read once and cached
 * in scriptMap. Each getScript call then puts video_hls in place of ${className}, runs the text
 * through the closure compiler and wraps it in script tags.
 */
package jp.co.talrilia.web.hls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.script.SrpClosureCompiler;
import jp.co.talrilia.web.javascript.WbfNewJsUtil;

/**
 * hls.jsのユーティリティクラス<br>
 *
 */
public class HlsjsUtil {

	private static final class SingletonHolder{
		private static final HlsjsUtil instance = new HlsjsUtil();
	}
	public static HlsjsUtil getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Cache keyed by resource file name, shared by all callers of the single instance; it holds
	 * the raw template, never the compiled result.
	 */
	Map<String,String> scriptMap = new HashMap<String,String>();

	public List<String> getBodyScriptSrcList() throws Exception {
		List<String> list = new ArrayList<String>();
		list.add("<script src=\"./hls_js_v1.6.13/hls.min.js\"></script>");
		return list;
	}

	public static final String className = "video_hls";

	public String getScript() throws Exception {
		String fileName = "script.js";
		String script = scriptMap.get(fileName);
		if (script==null) {
			script = WbfNewJsUtil.getScript(this.getClass().getResourceAsStream(fileName));
			scriptMap.put(fileName, script);
		}
		String scriptWk = script;
		scriptWk = BcStringUtil.replace2(scriptWk, "${className}", className);
		scriptWk = SrpClosureCompiler.getInstance().compile(scriptWk);
		return WbfNewJsUtil.addTag(scriptWk);
	}

}

/*
 * Builds the HTML a page needs to turn a table into a DataTables grid: stylesheet and script tags
 * for the bundled library and its Scroller extension, plus inline setup scripts. Each getScript_*
 * variant reads its template resource beside this class once into scriptMap. It then fills the
 * ${...} placeholders with the selector, Ajax URL, column definitions and shared settings, runs
 * the result through the closure compiler and wraps it in script tags. Overloads that take
 * DataTablesColumn collections first serialize them to JSON with Jackson.
 */
package jp.co.talrilia.web.jquery.datatables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.script.SrpClosureCompiler;
import jp.co.talrilia.web.javascript.WbfNewJsUtil;

/**
 * DataTablesのユーティリティクラス
 *
 */
public class DataTablesUtil {


	private static final class SingletonHolder{
		private static final DataTablesUtil instance = new DataTablesUtil();
	}

	public static DataTablesUtil getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Template cache keyed by resource file name, filled on first use and shared by every caller
	 * of the single instance; entries are raw templates, never filled-in scripts.
	 */
	Map<String,String> scriptMap = new HashMap<String,String>();

	public static final String languageUrl = "./datatables-2.3.3/plug-ins/2.3.3/i18n/ja.json";

	public List<String> getHeadElementList() throws Exception {
		List<String> list = new ArrayList<String>();
		list.add("<link rel=\"stylesheet\" href=\"./datatables-2.3.3/datatables.min.css\">");
		list.add("<link rel=\"stylesheet\" href=\"./datatables-2.3.3/scroller-2.4.3/scroller.dataTables.min.css\">");
		return list;
	}

	public List<String> getBodyScriptSrcList() throws Exception {
		List<String> list = new ArrayList<String>();
		list.add("<script src=\"./datatables-2.3.3/datatables.min.js\"></script>");
		list.add("<script src=\"./datatables-2.3.3/scroller-2.4.3/dataTables.scroller.min.js\"></script>");
		return list;
	}

	/**
	 * Substituted verbatim for ${displayLength}, so it must read as a JavaScript number literal.
	 */
	public static final String displayLength = "100";

	/**
	 * JavaScript array literal substituted verbatim for ${lengthMenu}; the entry labeled All
	 * carries the value -1.
	 */
	public static final String lengthMenu = "[25, 50, 100, 500, 1000, 10000, { label: 'All', value: -1 }]";


	public String getScript_standard(String selector, String columnDefs) throws Exception {
		String fileName = "data_tables_standard.js";
		String script = scriptMap.get(fileName);
		if (script==null) {
			script = WbfNewJsUtil.getScript(this.getClass().getResourceAsStream(fileName));
			scriptMap.put(fileName, script);
		}
		String scriptWk = script;
		scriptWk = scriptWk.replace("${selector}", selector);
		// A non-empty columnDefs gets the columnDefs: key prefixed so it drops in as an object
		// property, e.g. [{...}] becomes columnDefs:[{...}]; an empty value is substituted
		// unchanged.
		if (!BcStringUtil.isEmpty(columnDefs)) {
			columnDefs = "columnDefs:"+columnDefs;
		}
		scriptWk = BcStringUtil.replace2(scriptWk, "${columnDefs}", columnDefs);
		scriptWk = BcStringUtil.replace2(scriptWk, "${languageUrl}", languageUrl);
		scriptWk = BcStringUtil.replace2(scriptWk, "${displayLength}", displayLength);
		scriptWk = BcStringUtil.replace2(scriptWk, "${lengthMenu}", lengthMenu);
		scriptWk = SrpClosureCompiler.getInstance().compile(scriptWk);
		return WbfNewJsUtil.addTag(scriptWk);
	}

	/**
	 * Serializes the columns to a JSON array and passes it to the string overload; an empty
	 * collection yields [], which is not empty, so columnDefs:[] is still written.
	 */
	public String getScript_standard(String selector, Collection<DataTablesColumn> columnCollection) throws Exception {
		String jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(columnCollection);
		return getScript_standard(selector,jsonStr);
	}

	/**
	 * Follows the same flow as getScript_standard with the server-side template. ajaxUrl fills
	 * ${ajaxUrl}, serverSide is written as true or false, and ${info} takes DataTablesWords'
	 * Showing_START_to_END_of_TOTAL_results text; ${languageUrl} is not substituted here.
	 */
	public String getScript_serverSide(String selector,String ajaxUrl,String columnDefs, boolean serverSide) throws Exception {
		String fileName = "data_tables_server_side.js";
		String script = scriptMap.get(fileName);
		if (script==null) {
			script = WbfNewJsUtil.getScript(DataTablesUtil.class.getResourceAsStream(fileName));
			scriptMap.put(fileName, script);
		}
		String scriptWk = script;
		// Selector and Ajax URL go through String.replace, which replaces every occurrence; the
		// other placeholders use BcStringUtil.replace2.
		scriptWk = scriptWk.replace("${selector}", selector);
		scriptWk = scriptWk.replace("${ajaxUrl}", ajaxUrl);
		if (!BcStringUtil.isEmpty(columnDefs)) {
			columnDefs = "columnDefs:"+columnDefs;
		}
		scriptWk = BcStringUtil.replace2(scriptWk, "${columnDefs}", columnDefs);
		scriptWk = BcStringUtil.replace2(scriptWk, "${displayLength}", displayLength);
		scriptWk = BcStringUtil.replace2(scriptWk, "${lengthMenu}", lengthMenu);
		scriptWk = BcStringUtil.replace2(scriptWk, "${serverSide}", String.valueOf(serverSide));
		scriptWk = BcStringUtil.replace2(scriptWk, "${info}", DataTablesWords.getInstance().Showing_START_to_END_of_TOTAL_results);
		scriptWk = SrpClosureCompiler.getInstance().compile(scriptWk);
		return WbfNewJsUtil.addTag(scriptWk);
	}

	public String getScript_serverSide(String selector,String ajaxUr, Collection<DataTablesColumn> columnCollection, boolean serverSide) throws Exception {
		String jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(columnCollection);
		return getScript_serverSide(selector, ajaxUr, jsonStr, serverSide);
	}

	/** 旧い形式（1.9 まで）の要求パラメータ名 */
	public enum Params {
		/** 描画の回数（応答の sEcho にそのまま返す） */
		sEcho,
		/** 検索の文字列 */
		sSearch,
	}

	/**
	 * 全行を ajax の URL から一度に読み、スクロールで見せる（Scroller、見える行だけ描く）.
	 * 応答は {@link DataTablesData} の aaData でも data でもよい.
	 */
	public String getScript_scroller(String selector, String ajaxUrl, Collection<DataTablesColumn> columnCollection) throws Exception {
		String fileName = "data_tables_scroller.js";
		String script = scriptMap.get(fileName);
		if (script == null) {
			script = WbfNewJsUtil.getScript(DataTablesUtil.class.getResourceAsStream(fileName));
			scriptMap.put(fileName, script);
		}
		// Here the columnDefs: prefix is always added, because the Jackson output is never an
		// empty string (an empty collection gives columnDefs:[]).
		String columnDefs = "columnDefs:" + JacksonUtil.getObjectMapper().writeValueAsString(columnCollection);
		String scriptWk = script;
		scriptWk = scriptWk.replace("${selector}", selector);
		scriptWk = scriptWk.replace("${ajaxUrl}", ajaxUrl);
		scriptWk = BcStringUtil.replace2(scriptWk, "${columnDefs}", columnDefs);
		scriptWk = BcStringUtil.replace2(scriptWk, "${languageUrl}", languageUrl);
		scriptWk = SrpClosureCompiler.getInstance().compile(scriptWk);
		return WbfNewJsUtil.addTag(scriptWk);
	}

	/**
	 * Ids are dataTables_ followed by the number, e.g. 1 gives dataTables_1, which is what
	 * elementIdDefault returns.
	 */
	public String toElementId(int num) throws Exception {
		return "dataTables_" + num;
	}

	public String elementIdDefault() throws Exception {
		return toElementId(1);
	}

	/**
	 * Maps an MmdUtil.Alignment id to a DataTables body class: CENTER and RIGHT get their own
	 * classes, and any other id, including unknown ones, falls back to dt-body-left.
	 */
	public static String toDtAlignment(int horizonalAlignmentId) throws Exception {
		String str = null;
		if (horizonalAlignmentId==MmdUtil.Alignment.CENTER.id) {
			str = "dt-body-center";
		}else if (horizonalAlignmentId==MmdUtil.Alignment.RIGHT.id){
			str = "dt-body-right";
		} else {
			str = "dt-body-left";
		}
		return str;
	}
}

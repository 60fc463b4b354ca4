/*
 * Supplies helpers for the SQL parser and the extraction-condition model: log text, the
 * "${select-N}" placeholders that stand for subselects, a literal first-occurrence replace, and
 * factories for control contexts. createExtractionCondition builds one General control per
 * distinct table column of a result and adds them to context 0. sortControlContext orders controls
 * for display.
 */
package jp.co.talrilia.module.xdts.common;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlUtil;

/**
 * SQL解析 (XdtsSqlParser) の補助: ログの文字列、副問合せのプレースホルダ、抽出条件のコントロールの定義。
 */
public final class XdtsSqlParserUtil {

	/** 並び順のコントロールの名前 (WEB画面はコンテキスト種別の名前で受け取る) */
	public static final String NAME_orderBy = XdtsConstants.ContextType.OrderBy.name();
	/** 行数の上限のコントロールの名前 (WEB画面はコンテキスト種別の名前で受け取る) */
	public static final String NAME_rowLimit = XdtsConstants.ContextType.RowLimit.name();

	private XdtsSqlParserUtil() {
	}

	/**
	 * ログ用の文字列。例: ("where", 式 a = 1) は "where=a = 1 (EqualsTo)"。
	 */
	public static String expressionLog(String label, Object expression) {
		// A null expression prints as "null" for both the value and the class name instead of
		// failing.
		String className = expression == null ? "null" : expression.getClass().getSimpleName();
		return label + "=" + expression + " (" + className + ")";
	}

	/**
	 * 副問合せ (SELECT文コンテキストのID) を親のテンプレートで表すプレースホルダ。例: 2 は "${select-2}"。
	 */
	public static String toPlaceholderSubSelect(int selectContextId) {
		return "${select-" + selectContextId + "}";
	}

	/**
	 * 文字列 target の最初の出現を replacement にする (正規表現ではない)。無ければそのまま。
	 */
	public static String replaceFirst(String src, String target, String replacement) {
		// A null source or an empty target returns the source unchanged, so a blank target never
		// matches at position 0.
		if (src == null || BcStringUtil.isEmpty(target)) {
			return src;
		}
		int index = src.indexOf(target);
		if (index < 0) {
			return src;
		}
		// For src "a ${select-1} b ${select-1}", target "${select-1}" and replacement "X", the
		// result is "a X b ${select-1}"; later occurrences stay as they are.
		return src.substring(0, index) + replacement + src.substring(index + target.length());
	}

	/** SELECT句のコンテキスト */
	public static XdtsControlContext createSelectContext() {
		return createContext(XdtsConstants.ContextType.Select, null);
	}

	/** FROM句のコンテキスト */
	public static XdtsControlContext createFromContext() {
		return createContext(XdtsConstants.ContextType.From, null);
	}

	/** WHERE句のコンテキスト */
	public static XdtsControlContext createWhereContext() {
		return createContext(XdtsConstants.ContextType.Where, null);
	}

	/** 並び順 (ORDER BY の中身、例 "a, b DESC") を入力するコントロール。表示する */
	public static XdtsControlContext createOrderByContext() {
		XdtsControlContext controlContext = createContext(XdtsConstants.ContextType.OrderBy, NAME_orderBy);
		controlContext.displayName = "ORDER BY";
		controlContext.columnCount = 40;
		// The orders 1000 and 1001 sort these two after the column controls, which
		// createExtractionCondition numbers from 1, as long as there are fewer than 1000 of them.
		controlContext.displayOrder = 1000;
		return controlContext;
	}

	/** 行数の上限を入力するコントロール。表示する */
	public static XdtsControlContext createRowLimitContext() {
		XdtsControlContext controlContext = createContext(XdtsConstants.ContextType.RowLimit, NAME_rowLimit);
		controlContext.displayName = "LIMIT";
		controlContext.columnCount = 8;
		controlContext.displayOrder = 1001;
		return controlContext;
	}

	/** 列を持たないコンテキスト。sqlTypeId は 0 (Types.NULL) のままで、WEB画面の条件 (WHERE) にはならない */
	private static XdtsControlContext createContext(XdtsConstants.ContextType contextType, String name) {
		// Every context starts as an AND-joined, single-line text control; callers set
		// type-specific values afterwards.
		XdtsControlContext controlContext = new XdtsControlContext();
		controlContext.contextType = contextType;
		controlContext.name = name;
		controlContext.isAnd = true;
		controlContext.controlType = XdtsConstants.ControlType.Text;
		controlContext.rowCount = 1;
		return controlContext;
	}

	/**
	 * カラムの値で絞り込む通常のコントロール。文字は部分一致、真偽値はBooleanのコントロール。表示順は0 (表示しない側)。
	 */
	public static XdtsControlContext createGeneralContext(MmdField mmdField) {
		XdtsControlContext controlContext = createContext(XdtsConstants.ContextType.General, mmdField.columnName);
		// Without a table-qualified name the bare column name is used. That name is also the key
		// for de-duplication in createExtractionCondition.
		controlContext.tableColumnName = BcStringUtil.isEmpty(mmdField.tableColumnName) ? mmdField.columnName : mmdField.tableColumnName;
		controlContext.sqlTypeId = mmdField.sqlTypeId;
		controlContext.displayName = BcStringUtil.isEmpty(mmdField.fieldDisplay.displayName) ? mmdField.columnName : mmdField.fieldDisplay.displayName;
		// Boolean columns get the Boolean control and text columns get partial matching. Other
		// types keep the text control, with no pattern match set here.
		if (SqlUtil.isBoolean(mmdField.sqlTypeId)) {
			controlContext.controlType = XdtsConstants.ControlType.Boolean;
		}
		if (SqlUtil.isText(mmdField.sqlTypeId)) {
			controlContext.patternMatch = SqlConstants.PatternMatch.partialMatch;
		}
		controlContext.columnCount = 16;
		return controlContext;
	}

	/**
	 * 検索結果の列ごとに通常のコントロールを一番外側のSELECT (ID 0) に加える。表示順は列の順 (1から)。
	 * 同じテーブル.カラムのコントロールは1つだけ作る。
	 *
	 * @param mmdFieldList SELECT文の検索結果の列
	 */
	public static void createExtractionCondition(XdtsExtractionCondition extractionCondition, List<MmdField> mmdFieldList, BcLogger logger) {
		// Controls always go to the context at position 0, the outermost SELECT.
		XdtsSelectContext selectContext = extractionCondition.selectContextList.get(0);
		List<String> tableColumnNameList = new ArrayList<String>();
		for (MmdField mmdField : mmdFieldList) {
			XdtsControlContext controlContext = createGeneralContext(mmdField);
			// The context is built before the check and dropped when its table column was already
			// seen. So for columns a, b, a, c the kept controls get orders 1, 2 and 3, with no
			// gap.
			if (tableColumnNameList.contains(controlContext.tableColumnName)) {
				continue;
			}
			tableColumnNameList.add(controlContext.tableColumnName);
			controlContext.displayOrder = tableColumnNameList.size();
			selectContext.controlContextList.add(controlContext);
			logger.debug("controlContext: name=" + controlContext.name + " tableColumnName=" + controlContext.tableColumnName);
		}
	}

	/**
	 * 表示順に並べた新しいリスト。表示順の同じものは元の順。
	 */
	public static List<XdtsControlContext> sortControlContext(List<XdtsControlContext> controlContextList) {
		// Sorting a copy leaves the caller's list in its original order.
		List<XdtsControlContext> list = new ArrayList<XdtsControlContext>(controlContextList);
		list.sort(Comparator.comparingInt(controlContext -> controlContext.displayOrder));
		return list;
	}
}

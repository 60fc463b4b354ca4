/*
 * Serializable description of one parameter control. It holds the control's name, context and
 * control type, target table column, SQL type id, AND/OR joining, size, pattern matching, choices,
 * default value and display order. It also keeps a list of the values entered for it.
 */
package jp.co.talrilia.module.xdts.model.v001;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.sql.SqlConstants;

public class XdtsControlContext implements Serializable {
	private static final long serialVersionUID = -8417387519308574641L;

	/** ﾊﾟﾗﾒｰﾀ名 */
	public String name;
	/** ｺﾝﾃｷｽﾄ種別 */
	public XdtsConstants.ContextType contextType;
	/** 入力ｺﾝｿﾞｰﾙの場合、テーブル.列(列名指定がない場合は全列検索)、出力コントロール場合列名 */
	public String tableColumnName;
	/** SqlTypes.name，ない場合は-1 */
	public int sqlTypeId;
	/** 表示名 */
	public String displayName;
	/** ANDなければOR */
	public boolean isAnd;
	/** 入力ｺﾝｿﾞｰﾙ種別 */
	public XdtsConstants.ControlType controlType;
	/** 出力コントロール場合、列数 */
	public int columnCount;
	/** 出力コントロール場合、行数 */
	public int rowCount;
	/** 文字系入力場合パターンマッチ種別 */
	public SqlConstants.PatternMatch patternMatch;
	/** COMBO/RADIO/CHECKBOX場合、選択肢(,区切り) */
	public String options;
	/** デフォルト値 */
	public String defaultValue;
	/** 説明 */
	public String description;

	/** 入力値リスト */
	public List<String> inputValueList;
	/** 表示順 */
	public int displayOrder;

	/**
	 * Calling clear here means inputValueList is never null after construction.
	 */
	public XdtsControlContext() {
		clear();
	}

	/**
	 * Replaces the list with a new empty one instead of emptying it, so a list obtained earlier
	 * keeps its values; no other field is reset.
	 */
	public void clear() {
		inputValueList = new ArrayList<String>();
	}
}

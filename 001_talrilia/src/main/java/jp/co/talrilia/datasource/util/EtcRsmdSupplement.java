/*
 * Carries alias information from parsed SQL that result-set metadata lacks: table aliases by
 * lower-case table name, and each select item's original text by name and 0-based position, e.g.
 * "id-0".
 */
package jp.co.talrilia.datasource.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * ResultSetMetaData に無い情報の補足。SQLを解析して得たテーブルとカラムの別名を持つ。
 */
public class EtcRsmdSupplement implements Serializable {
	private static final long serialVersionUID = 1L;

	/** テーブル名 (小文字) → テーブル別名 */
	public Map<String, String> tableAliasMap = new HashMap<String, String>();

	/** "カラム名-位置(0から)" → 選択式の元の記述 ("テーブル名.カラム名") */
	public Map<String, String> columnAliasMap = new HashMap<String, String>();
}

/*
 * Builds column and table models and sorts table rows. Both builders go through
 * BcTableColumnModel.addColumn, so a column without a model index gets its position in the list.
 * sort copies the rows out of the model, orders them with a comparator built on compareValue, and
 * writes them back into the model's rowList, so row IDs afterwards follow the new order.
 */
package jp.co.talrilia.base.table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jp.co.talrilia.base.mmd.MmdField;

/**
 * テーブルモデルとカラムのユーティリティ.
 */
public final class BcTableUtil {

	/** テーブルとして読み書きするファイルの拡張子 */
	public enum Extention {
		/** カンマ区切り */
		csv,
		/** タブ区切り */
		tsv,
	}

	private BcTableUtil() {
	}

	/**
	 * ヘッダの値ごとに文字列のカラムを作り、行が空のテーブルモデルを作成します.
	 * @param headerValues ヘッダの値 (カラム順)
	 * @return テーブルモデル
	 */
	public static BcTableModel createTableModelByHeaderValues(String... headerValues) {
		BcTableColumnModel tableColumnModel = new BcTableColumnModel();
		for (String headerValue : headerValues) {
			// Each header becomes a String-typed field whose column name and header value are both
			// the header text; with no headers the model has zero columns.
			MmdField mmdField = new MmdField();
			mmdField.columnName = headerValue;
			mmdField.dataClass = String.class;
			BcTableColumn tableColumn = new BcTableColumn();
			tableColumn.setMmdField(mmdField);
			tableColumn.setHeaderValue(headerValue);
			tableColumnModel.addColumn(tableColumn);
		}
		return new BcTableModel(tableColumnModel);
	}

	/**
	 * カラムのリストからカラムモデルを作成します. モデルインデックスが未設定のカラムはリスト上の位置になります.
	 * @param tableColumnList カラムのリスト
	 * @return カラムモデル
	 */
	public static BcTableColumnModel createTableColumnModel(List<BcTableColumn> tableColumnList) {
		BcTableColumnModel tableColumnModel = new BcTableColumnModel();
		for (BcTableColumn tableColumn : tableColumnList) {
			tableColumnModel.addColumn(tableColumn);
		}
		return tableColumnModel;
	}

	/**
	 * カラムモデルのカラムをリストにします.
	 * @param tableColumnModel カラムモデル
	 * @param sortByModelIndex trueならモデルインデックス順、falseなら表示順
	 * @return カラムのリスト
	 */
	public static List<BcTableColumn> createTableColumnList(BcTableColumnModel tableColumnModel, boolean sortByModelIndex) {
		List<BcTableColumn> tableColumnList = new ArrayList<BcTableColumn>();
		for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
			tableColumnList.add(tableColumnModel.getColumn(i));
		}
		if (sortByModelIndex) {
			// List.sort is stable, so columns with equal model indexes keep their display order;
			// display order with model indexes 2, 0, 1 comes out as 0, 1, 2.
			tableColumnList.sort(Comparator.comparingInt(BcTableColumn::getModelIndex));
		}
		return tableColumnList;
	}

	/**
	 * 行を指定したカラムの値で並べ替えます.
	 * <p>
	 * 先のカラムほど優先し、値が等しい行は元の順を保ちます. 昇順ではnullが先頭、数値どうしは値の大小、
	 * 同じクラスのComparableはその順序、それ以外は文字列表現の順です. 降順はこの逆順です.
	 * @param tableModel テーブルモデル
	 * @param ascending 昇順ならtrue
	 * @param columnIndexes 並べ替えに使うモデルインデックス (優先順)
	 */
	public static void sort(BcTableModel tableModel, boolean ascending, int... columnIndexes) {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			rows.add(tableModel.getRow(i));
		}
		// Compares the given columns in priority order and returns the first nonzero result; a row
		// too short for a column counts as null there, as in BcTableModel.getValueAt. With no
		// columnIndexes every pair is equal, so the order is unchanged.
		Comparator<List<Object>> comparator = (row1, row2) -> {
			for (int columnIndex : columnIndexes) {
				Object value1 = columnIndex < row1.size() ? row1.get(columnIndex) : null;
				Object value2 = columnIndex < row2.size() ? row2.get(columnIndex) : null;
				int result = compareValue(value1, value2);
				if (result != 0) {
					return result;
				}
			}
			return 0;
		};
		// reversed() flips the whole comparison, so in descending order nulls come last, while
		// equal rows still keep their original order because the sort is stable.
		rows.sort(ascending ? comparator : comparator.reversed());
		// The same list object is cleared and refilled, so the model is updated in place rather
		// than replaced.
		tableModel.rowList.clear();
		tableModel.rowList.addAll(rows);
	}

	/**
	 * セルの値を昇順で比較します (nullが先頭).
	 */
	@SuppressWarnings("unchecked")
	static int compareValue(Object value1, Object value2) {
		// Nulls sort before any non-null value, and two nulls are equal.
		if (value1 == null || value2 == null) {
			return value1 == null ? (value2 == null ? 0 : -1) : 1;
		}
		if (value1 instanceof Number && value2 instanceof Number) {
			Number number1 = (Number) value1;
			Number number2 = (Number) value2;
			if (isFinite(number1) && isFinite(number2)) {
				// Comparing BigDecimal values parsed from toString avoids double rounding: Long
				// 9007199254740993 and 9007199254740992 stay different, and Integer 1 equals
				// Double 1.0 because compareTo ignores scale.
				return new BigDecimal(number1.toString()).compareTo(new BigDecimal(number2.toString()));
			}
			// NaN or infinity falls back to Double.compare, which places NaN above positive
			// infinity.
			return Double.compare(number1.doubleValue(), number2.doubleValue());
		}
		// Requiring the same class keeps compareTo from receiving another type; a String and a
		// Date fall through to the string comparison.
		if (value1.getClass() == value2.getClass() && value1 instanceof Comparable) {
			return ((Comparable<Object>) value1).compareTo(value2);
		}
		return value1.toString().compareTo(value2.toString());
	}

	/** BigDecimalで表せる数値ならtrue (NaNと無限大はfalse) */
	private static boolean isFinite(Number number) {
		// Only Double and Float can hold NaN or infinity, so every other Number type counts as
		// finite.
		if (number instanceof Double || number instanceof Float) {
			return Double.isFinite(number.doubleValue());
		}
		return true;
	}
}

package jp.co.talrilia.base.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * テーブルのカラムを表示順に並べたカラムモデル.
 */
public class BcTableColumnModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** カラムのリスト (表示順) */
	private final List<BcTableColumn> columnList = new ArrayList<BcTableColumn>();

	/**
	 * カラムを末尾に追加します. モデルインデックスが未設定のカラムには追加した位置を設定します.
	 * @param tableColumn カラム
	 */
	public void addColumn(BcTableColumn tableColumn) {
		if (tableColumn.getModelIndex() < 0) {
			tableColumn.setModelIndex(columnList.size());
		}
		columnList.add(tableColumn);
	}

	/**
	 * @param index 表示順の位置 (0から)
	 * @return カラム
	 */
	public BcTableColumn getColumn(int index) {
		return columnList.get(index);
	}

	/**
	 * @return カラム数
	 */
	public int getColumnCount() {
		return columnList.size();
	}
}

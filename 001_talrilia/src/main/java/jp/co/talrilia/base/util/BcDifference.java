package jp.co.talrilia.base.util;

/**
 * 2つのデータ(CSV等)の比較で見つかった1つのセルの差異です.
 * value1 は比較元(ファイル1)、value2 は比較先(ファイル2)の値で、片方に無いときは null です.
 */
public class BcDifference {

	/** 行番号(0始まり) */
	public int rowIndex;
	/** 列番号(0始まり) */
	public int columnIndex;
	/** 比較元の値 */
	public String value1;
	/** 比較先の値 */
	public String value2;

	@Override
	public String toString() {
		return "(" + rowIndex + "," + columnIndex + ") " + value1 + " -> " + value2;
	}
}

package jp.co.talrilia.base.util;

/**
 * 2つのデータ(CSV等)の比較で見つかった1つの差異です.
 * <p>
 * 行はそれぞれのデータの中の位置(0始まり)で、片方にしか無い行は相手側の行番号が -1 です.
 * columnIndex が -1 の差異は行全体(追加または削除された行)で、値はその行のCSV表記です.
 * value1 は比較元(ファイル1)、value2 は比較先(ファイル2)の値で、片方に無いときは null です.
 */
public class BcDifference {

	/** 比較元の行番号(0始まり、比較元に無い行は -1) */
	public int rowIndex1 = -1;
	/** 比較先の行番号(0始まり、比較先に無い行は -1) */
	public int rowIndex2 = -1;
	/** 列番号(0始まり、行全体の差異は -1) */
	public int columnIndex = -1;
	/** 比較元の値 */
	public String value1;
	/** 比較先の値 */
	public String value2;

	@Override
	public String toString() {
		return "(" + rowIndex1 + "/" + rowIndex2 + "," + columnIndex + ") " + value1 + " -> " + value2;
	}
}

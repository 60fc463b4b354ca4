package jp.co.talrilia.module.xweb.common;

/**
 * HTML の表に出すデータ. 見出しとセルは文字列（HTML に入れる前の文字）で返す.
 */
public interface HtmlTableModel {

	int getColumnCount() throws Exception;

	int getRowCount() throws Exception;

	String getHeaderValue(int columnId) throws Exception;

	String getCellValue(int rowId, int columnId) throws Exception;

	/**
	 * 列の幅（CSS の値）. 既定では指定しない（null）.
	 *
	 * @param columnId 列
	 * @return 幅、指定しない場合 null
	 * @throws Exception 例外
	 */
	default String getWidth(int columnId) throws Exception {
		return null;
	}
}

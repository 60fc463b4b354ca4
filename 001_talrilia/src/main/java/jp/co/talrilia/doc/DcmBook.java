/*
 * Keeps pages in memory in insertion order; addPage and getPage declare Exception, which lets
 * DcmBookFile override them with file I/O.
 */
package jp.co.talrilia.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * ページの並び (メモリに持つ)。
 */
public class DcmBook {

	private final List<DcmPage> pageList = new ArrayList<>();

	/** ページを末尾に加える */
	public void addPage(DcmPage page) throws Exception {
		pageList.add(page);
	}

	/** ページ数 */
	public int getPageCount() {
		return pageList.size();
	}

	/** ページ (0 から) */
	public DcmPage getPage(int index) throws Exception {
		// An index outside 0 to getPageCount() - 1 throws IndexOutOfBoundsException.
		return pageList.get(index);
	}
}

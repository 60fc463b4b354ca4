package jp.co.talrilia.etc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * ページング: 件数と1ページの件数から、要求されたページの行の範囲を求めます.
 * <p>
 * 使い方: countPerPage と要求ページ(setPageNumReq)を設定し、setDataCount で件数を設定すると、
 * getStartId/getEndId(0始まり、終わりを含む)と newList が現在ページを表します.
 */
public class EtcPagination {

	/** 1ページの件数. */
	public int countPerPage = 20;

	/** 要求されたページ番号(1始まり、0以下は指定なし). */
	private int pageNumReq;

	/** 件数. */
	private int dataCount;

	/** 現在のページ番号(1始まり). */
	private int pageNum = 1;

	/** ページ数(件数 0 でも 1). */
	private int pageCount = 1;

	/**
	 * 要求されたページ番号を返します.
	 *
	 * @return ページ番号(1始まり)、指定なしは 0 以下
	 */
	public int getPageNumReq() {
		return pageNumReq;
	}

	/**
	 * 要求されたページ番号を設定します(リクエストから XwebUtil.cretaePagination が設定します).
	 *
	 * @param pageNumReq ページ番号(1始まり)、指定なしは 0 以下
	 */
	public void setPageNumReq(int pageNumReq) {
		this.pageNumReq = pageNumReq;
	}

	/**
	 * 件数を設定し、ページ数と現在のページを決めます. 要求ページが範囲外の場合は最初または最後のページになります.
	 *
	 * @param dataCount 件数
	 */
	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
		pageCount = Math.max(1, (dataCount + countPerPage - 1) / countPerPage);
		pageNum = Math.min(Math.max(pageNumReq, 1), pageCount);
	}

	/**
	 * 現在のページ番号を返します.
	 *
	 * @return ページ番号(1始まり)
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * ページ数を返します.
	 *
	 * @return ページ数
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * 現在ページの最初の行番号を返します.
	 *
	 * @return 行番号(0始まり)
	 */
	public int getStartId() {
		return (pageNum - 1) * countPerPage;
	}

	/**
	 * 現在ページの最後の行番号を返します(この行を含む). 件数 0 の場合は -1.
	 *
	 * @return 行番号(0始まり)
	 */
	public int getEndId() {
		return Math.min(getStartId() + countPerPage, dataCount) - 1;
	}

	/**
	 * リストから現在ページの部分を新しいリストにして返します.
	 *
	 * @param <T> 要素の型
	 * @param list リスト(件数は setDataCount と同じ)
	 * @return 現在ページの要素
	 */
	public <T> List<T> newList(List<T> list) {
		return new ArrayList<T>(list.subList(getStartId(), getEndId() + 1));
	}
}

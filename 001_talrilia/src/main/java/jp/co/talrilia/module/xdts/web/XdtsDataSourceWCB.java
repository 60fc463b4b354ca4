/*
 * Web controller whose one page, dataSourceList, answers with the site's not-found page; the
 * Method enum keeps the page addressable for routing and links. Each enum constant reports this
 * class, its own name as the method name, and a path built once in its constructor by
 * XwebUtil.createPath. schemaObjectListUrl builds a link to that page carrying a profileId query
 * parameter.
 */
package jp.co.talrilia.module.xdts.web;

import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbs1.wcb.Wbs1ErrorWCB;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * 経路とリンクの先としてだけ名前がある画面. 画面の内容はこの版に無く、メソッドはサイトの見つからないページを返す.
 */
public class XdtsDataSourceWCB {

	/** メソッド */
	public enum Method implements WbxPath {
		dataSourceList(null),
		;

		private final String path;

		private Method(String path) {
			// The path is computed once per constant when the enum loads and is returned as is by
			// getPath.
			this.path = XwebUtil.createPath(this, path);
		}

		@Override
		public String getClassName() {
			return XdtsDataSourceWCB.class.getName();
		}

		@Override
		public String getMethodName() {
			// The method name is the constant's name, so a constant must have the same name as the
			// public method it routes to, here dataSourceList.
			return name();
		}

		@Override
		public String getPath() {
			return path;
		}
	}

	/**
	 * データソース一つのスキーマオブジェクト一覧への URL（一覧の画面に、データソースのID "profileId" を付ける）.
	 *
	 * @param wcbArg 引数
	 * @param profileId データソース（プロファイル）のID
	 * @return 要求からの相対 URL
	 * @throws Exception 例外
	 */
	public static String schemaObjectListUrl(WbsArgument wcbArg, int profileId) throws Exception {
		// The link is relative to the current request, with the id added as the query parameter
		// "profileId", e.g. profileId 7 gives the list page path followed by a query holding
		// profileId=7.
		return XwebUtil.toRelativePath(wcbArg.getRequest(), Method.dataSourceList)
				+ WbfwUtil.createUrlQuery(WbfwUtil.createParameter("profileId", profileId));
	}

	/**
	 * 画面の内容はこの版に無いので、サイトの見つからないページを返す.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	public void dataSourceList(WbsArgument wcbArg) throws Exception {
		// Every request to this page ends in the not-found forward, whatever parameters it
		// carries.
		Wbs1ErrorWCB.forwardNotFound(wcbArg);
	}
}

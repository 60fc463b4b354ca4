/*
 * Pairs the route of Method.form with this class: getClassName and getMethodName name the handler,
 * and form hands every request to Wbs1ErrorWCB.forwardNotFound.
 */
package jp.co.talrilia.module.wbs1.wcb;

import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * 経路とリンクの先としてだけ名前がある画面. 画面の内容はこの版に無く、メソッドはサイトの見つからないページを返す.
 */
public class Wbs1PersonBasicFormWCB {

	/** メソッド */
	public enum Method implements WbxPath {
		form(null),
		;

		private final String path;

		/**
		 * Each constant builds its path once at enum load, and getPath only returns that stored
		 * value.
		 */
		private Method(String path) {
			this.path = XwebUtil.createPath(this, path);
		}

		@Override
		public String getClassName() {
			return Wbs1PersonBasicFormWCB.class.getName();
		}

		@Override
		public String getMethodName() {
			return name();
		}

		@Override
		public String getPath() {
			return path;
		}
	}

	/**
	 * 画面の内容はこの版に無いので、サイトの見つからないページを返す.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	public void form(WbsArgument wcbArg) throws Exception {
		Wbs1ErrorWCB.forwardNotFound(wcbArg);
	}
}

/*
 * Offers only a Method enum implementing WbxPath that names this class; no constant exists, so no
 * request is routed here.
 */
package jp.co.talrilia.module.wbs1.wcb;

import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.XwebUtil;

/**
 * 経路とリンクの先としてだけ名前がある画面. 画面の内容はこの版に無く、メソッドはサイトの見つからないページを返す.
 */
public class Wbs1SkillFormWCB {

	/** メソッド */
	public enum Method implements WbxPath {
		/**
		 * An empty list leaves values() empty and the constructor unused.
		 */
		;

		private final String path;

		private Method(String path) {
			this.path = XwebUtil.createPath(this, path);
		}

		@Override
		public String getClassName() {
			return Wbs1SkillFormWCB.class.getName();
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
}

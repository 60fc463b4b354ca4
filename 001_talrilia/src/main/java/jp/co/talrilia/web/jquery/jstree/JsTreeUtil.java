/*
 * JsTreeIcon maps each constant to the CSS class name that a jsTree node's icon field takes.
 */
package jp.co.talrilia.web.jquery.jstree;

/**
 * jsTree のユーティリティ
 */
public final class JsTreeUtil {

	private JsTreeUtil() {
	}

	/** jsTree の標準テーマのアイコンクラス */
	public enum JsTreeIcon {
		jstree_folder("jstree-folder");

		public final String value;

		JsTreeIcon(String value) {
			this.value = value;
		}
	}
}

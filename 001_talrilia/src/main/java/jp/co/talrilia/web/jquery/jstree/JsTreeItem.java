package jp.co.talrilia.web.jquery.jstree;

import java.util.ArrayList;
import java.util.List;

/**
 * jsTree のノード 1 つ（text, icon, children は jsTree の JSON の項目名）
 */
public class JsTreeItem {

	/** 表示する文字 */
	public String text;
	/** アイコンのクラス（JsTreeUtil.JsTreeIcon） */
	public String icon;
	/** 子ノード */
	public List<JsTreeItem> children = new ArrayList<>();
	/** ノードが表すもの（画面で選んだときに使う） */
	public Object userObject;
	/** 補足の説明 */
	public String note;
	/** ツリーを作れなかったときのメッセージ */
	public String error;
}

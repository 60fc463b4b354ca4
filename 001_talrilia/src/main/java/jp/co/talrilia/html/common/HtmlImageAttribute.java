package jp.co.talrilia.html.common;

/**
 * img 要素の属性。width, height, objectFit はインラインスタイルとして書かれる。
 */
public class HtmlImageAttribute {

	public String src;
	/** CSS の長さ（"100%", "240px" など） */
	public String width;
	public String height;
	/** CSS の object-fit の値 */
	public String objectFit;
}

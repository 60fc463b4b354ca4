package jp.co.talrilia.module.xweb.common;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcPair;
import jp.co.talrilia.html.util.HtmlUtil;

/**
 * 説明リスト（dl）を作る. 組のキーが dt（null なら dt なし）、値が dd（null は空）. 文字はエスケープする.
 */
public class HtmlDlCreator {

	/** dl の class（null 可） */
	public String dlClass;

	/** true=dt の幅をいちばん長いキーに揃える */
	public boolean dtSameWidth;

	/** dt のキーの後ろに付ける文字（例: ":"、null 可） */
	public String dtAfter;

	/** dt の水平位置（MmdUtil.Alignment の id: 0=中, 2=左, 4=右。それ以外は指定なし） */
	public int dtHorizonalAlignment = -1;

	/** dt の文字の大きさ（rem、0以下は指定なし） */
	public double dtFontSizeRem;

	/** dd の文字の大きさ（rem、0以下は指定なし） */
	public double ddFontSizeRem;

	/**
	 * 説明リストを作る. 各組は 1 行（dt と dd を横に並べる）.
	 *
	 * @param pairs キーと値の組
	 * @return HTML
	 */
	public StringBuilder create(BcPair[] pairs) {
		String after = BcStringUtil.toNotNull(dtAfter);
		int maxLength = 0;
		for (BcPair pair : pairs) {
			if (pair.getKey() != null) {
				maxLength = Math.max(maxLength, (pair.getKey() + after).length());
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<dl");
		if (!BcStringUtil.isEmpty(dlClass)) {
			sb.append(" class=\"").append(HtmlUtil.encodeNotLineFeed(dlClass)).append('"');
		}
		sb.append(">\n");
		for (BcPair pair : pairs) {
			sb.append("<div style=\"display: flex; gap: 0.5rem;\">");
			if (pair.getKey() != null) {
				StringBuilder style = new StringBuilder("margin: 0;");
				if (dtSameWidth) {
					// 全角の文字に合わせて 1 文字 1em
					style.append(" flex: none; width: ").append(maxLength).append("em;");
				}
				String textAlign = switch (dtHorizonalAlignment) {
					case 0 -> "center";
					case 2 -> "left";
					case 4 -> "right";
					default -> null;
				};
				if (textAlign != null) {
					style.append(" text-align: ").append(textAlign).append(';');
				}
				if (dtFontSizeRem > 0) {
					style.append(" font-size: ").append(dtFontSizeRem).append("rem;");
				}
				sb.append("<dt style=\"").append(style).append("\">");
				sb.append(HtmlUtil.encode(pair.getKey() + after)).append("</dt>");
			}
			sb.append("<dd style=\"margin: 0;");
			if (ddFontSizeRem > 0) {
				sb.append(" font-size: ").append(ddFontSizeRem).append("rem;");
			}
			sb.append("\">");
			if (pair.getValue() != null) {
				sb.append(HtmlUtil.encode(pair.getValue().toString()));
			}
			sb.append("</dd></div>\n");
		}
		sb.append("</dl>\n");
		return sb;
	}
}

/*
 * Pairs a detected word with the tokens it matched, plus a caller value.
 */
package jp.co.talrilia.nlp.model;

import java.util.List;

/**
 * 検出した語と、それに当たったトークン列.
 */
public class NlpElement {

	public NlpWord word;

	public List<NlpTokenWrap> tokenWrapList;

	/** 見つけたモジュールなど、呼び出し側が付ける値 */
	public Object userObject;
}

package jp.co.talrilia.nlp.model;

import java.util.List;

/**
 * 検出結果の名詞. beginIndex から endIndex (含まない) が元のテキストでの範囲.
 */
public class NlpNoun {

	public String text;

	public String reading;

	public List<NlpToken> tokenList;

	public int beginIndex;

	public int endIndex;

	/** 検出元のモジュールやセルの位置など */
	public Object userObject;
}

package jp.co.talrilia.nlp.model;

/**
 * 辞書の語 (または検出した語).
 */
public class NlpWord implements Cloneable {

	/** 照合キー (英語は小文字) */
	public String key;

	/** 表示用の文字列 */
	public String text;

	/** 読み (複数あれば CSV) */
	public String reading;

	/** 候補の比較に使う点数 */
	public int score;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

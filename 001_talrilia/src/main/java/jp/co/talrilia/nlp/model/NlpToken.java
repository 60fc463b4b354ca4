package jp.co.talrilia.nlp.model;

/**
 * 形態素 (トークン) 1つ. 日本語は Kuromoji の Token から、英語は OpenNLP のトークンから作る.
 */
public class NlpToken {

	/** 表層形 */
	public String surface;

	/** 読み */
	public String reading;

	/** 発音 */
	public String pronunciation;

	/** 基本形 */
	public String baseForm;

	/** 活用形 */
	public String conjugationForm;

	/** 活用型 */
	public String conjugationType;

	/** 品詞 (英語は OpenNLP の品詞タグ) */
	public String posLevel1;

	/** 品詞細分類1 */
	public String posLevel2;

	/** 品詞細分類2 */
	public String posLevel3;

	/** 品詞細分類3 */
	public String posLevel4;

	/** 解析したテキストの中での開始位置 (文字数) */
	public int beginIndex;

	/** 辞書にある語か */
	public boolean isKnown;

	/** ユーザ辞書の語か */
	public boolean isUser;
}

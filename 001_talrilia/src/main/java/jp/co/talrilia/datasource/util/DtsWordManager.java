package jp.co.talrilia.datasource.util;

/**
 * ワードコード (テーブル名.カラム名 など) と言語から表示用の単語を引く辞書。
 */
public interface DtsWordManager {

	/**
	 * @param wordCode ワードコード
	 * @param langCode 言語コード (ISO 639、例: ja)
	 * @return 単語、無ければnull
	 */
	String getWord(String wordCode, String langCode);

	/** 単語を登録する (同じコードと言語は置き換える) */
	void putWord(String wordCode, String langCode, String word);

	/** 単語をすべて消す */
	void clear();
}

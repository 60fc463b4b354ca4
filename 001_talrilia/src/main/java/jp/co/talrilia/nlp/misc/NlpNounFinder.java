package jp.co.talrilia.nlp.misc;

import java.util.List;

import jp.co.talrilia.nlp.model.NlpNoun;

/**
 * テキストから名詞 (人名など) を探す.
 */
public interface NlpNounFinder {

	/**
	 * @param src テキスト
	 * @return 見つけた名詞. テキストが空なら null
	 */
	List<NlpNoun> find(String src) throws Exception;
}

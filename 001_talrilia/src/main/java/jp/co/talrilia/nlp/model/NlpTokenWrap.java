package jp.co.talrilia.nlp.model;

/**
 * 検出処理中のトークン. トークンの並び位置と、検出の途中で数える値を持つ.
 */
public class NlpTokenWrap {

	/** トークン列の中での位置 (0 から) */
	public int index;

	public NlpToken token;

	/** 品詞の照合に当たった数 */
	public int posLevel;

	/** 句点・読点の数 */
	public int comma;

	/** 検出済みの語に使われた回数. 0 より大きいトークンは次の検出に使わない */
	public int usage;
}

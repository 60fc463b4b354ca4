/*
 * Column headings for the merchandise and sales module in English and Japanese. getInstance keeps
 * one English instance built at class load and one Japanese instance built on first request, so
 * every caller shares these two objects. Each heading is a BcWordPack; English values come from
 * the field initializers and setJapanese replaces them.
 */
package jp.co.talrilia.module.xsod.common;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;
import jp.co.talrilia.base.util.BcWordPack;

/**
 * 商品・売上 (xsod) の単語 (列の見出し)。英語はフィールドの初期値、日本語は setJapanese で置き換える。
 */
@SuppressWarnings("javadoc")
public class XsodWords extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	// 英語 (クラスの読み込み時に作る)
	private static final XsodWords en = new XsodWords();
	// 日本語 (最初の要求で作る)
	private static XsodWords ja = null;

	private XsodWords() {
		setIso639(BcISO.ISO_639.English);
	}

	/**
	 * @param langageCode 言語コード。日本語以外は英語
	 * @return 言語に合った単語
	 */
	public static synchronized XsodWords getInstance(String langageCode) {
		// The comparison ignores case; any other code, including null, gets the English instance.
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(langageCode)) {
			// Guarded by the static synchronized method, so concurrent first calls build only one
			// Japanese instance.
			if (ja == null) {
				ja = new XsodWords();
				ja.setJapanese();
			}
			return ja;
		}
		return en;
	}

	/** JVMのロケールに合った単語 */
	public static XsodWords getInstance() {
		return getInstance(BcLocaleUtil.getIso639().code);
	}

	// BcWordPack の初期化より前に置く (宣言順に初期化される)
	boolean lineBreak = true;
	boolean connectWord = false;

	public BcWordPack 商品ID = new BcWordPack(lineBreak, connectWord, "Merchandise", "ID");
	public BcWordPack 商品コード = new BcWordPack(lineBreak, connectWord, "Merchandise", "code");
	public BcWordPack 品名 = new BcWordPack(lineBreak, connectWord, "Merchandise", "name");
	public BcWordPack 単価 = new BcWordPack(lineBreak, connectWord, "Unit", "price");
	public BcWordPack 説明 = new BcWordPack(lineBreak, connectWord, "Description");
	public BcWordPack 画像ファイル名 = new BcWordPack(lineBreak, connectWord, "Image", "file name");
	public BcWordPack 売上ID = new BcWordPack(lineBreak, connectWord, "Sales", "ID");
	public BcWordPack 売上金額税抜 = new BcWordPack(lineBreak, connectWord, "Sales amount", "(excl. tax)");
	public BcWordPack 消費税 = new BcWordPack(lineBreak, connectWord, "Consumption", "tax");

	public void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		// 日本語の単語は空白なしでつなぐ
		boolean connectWord = true;

		// Every heading field is reassigned here; a field left out would keep its English text on
		// the Japanese instance.
		商品ID = new BcWordPack(lineBreak, connectWord, "商品", "ID");
		商品コード = new BcWordPack(lineBreak, connectWord, "商品", "コード");
		品名 = new BcWordPack(lineBreak, connectWord, "品名");
		単価 = new BcWordPack(lineBreak, connectWord, "単価");
		説明 = new BcWordPack(lineBreak, connectWord, "説明");
		画像ファイル名 = new BcWordPack(lineBreak, connectWord, "画像", "ファイル名");
		売上ID = new BcWordPack(lineBreak, connectWord, "売上", "ID");
		売上金額税抜 = new BcWordPack(lineBreak, connectWord, "売上金額", "(税抜)");
		消費税 = new BcWordPack(lineBreak, connectWord, "消費税");
	}
}

package jp.co.talrilia.module.xfil.model.v001;

/**
 * 文書のファイルハンドラ設定: 全文テキストとサムネイルを作るか。<br>
 * JSON に無い項目は初期値 (どちらも作る) のまま。
 */
public class XfilConfigDocument extends XfilConfigDefault {

	private static final long serialVersionUID = 1L;

	/** 全文テキストを抽出するか */
	public boolean fullText = true;

	/** サムネイルを作るか */
	public boolean thumbnail = true;
}

package jp.co.talrilia.module.xfil.model.v001;

import java.io.Serializable;

/**
 * ファイルハンドラ設定 (v001) の共通項目。ファイルハンドル設定の値 (JSON 配列) の 1 要素。<br>
 * handlerCode が XfilConstants.FileHandlerDef のコードで、どのサブクラスで読むかを決める。
 */
public abstract class XfilAbstrractConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/** ハンドラコード (XfilConstants.FileHandlerDef.code) */
	public String handlerCode;

	/** 優先度 (小さいほど先に判定する) */
	public int priority = 100;

	/** 対象の最小ファイルサイズ (KB、0 以下は下限なし) */
	public long fileMinSize = -1;

	/** 対象の最大ファイルサイズ (KB、0 以下は上限なし) */
	public long fileMaxSize = -1;

	/** 対象の拡張子 (グロブの CSV。例: "*.pdf","*.txt") */
	public String fileExtention;

	/** インデックスに登録するか */
	public boolean indexRegistration = true;

	/** 1 ファイルの処理の制限時間 (秒、0 以下は無制限) */
	public int timeoutSec;
}

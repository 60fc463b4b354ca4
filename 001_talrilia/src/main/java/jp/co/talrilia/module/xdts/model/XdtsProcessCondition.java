package jp.co.talrilia.module.xdts.model;

import java.io.Serializable;

import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.sql.SqlDefinitionCondition;

/**
 * データソースに対する処理 (データビュー、行の複写、INSERT文の出力) の条件。
 */
public class XdtsProcessCondition implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 対象のプロファイルID */
	public int profileId;

	/** 出力先のディレクトリ (INSERT文の出力) */
	public String destDirPath;
	/** true なら出力先の同名ファイルに追記する */
	public boolean append;

	/** 複写のコミットの単位 */
	public XdtsConstants.CommitMode commitMode = XdtsConstants.CommitMode.AUTO;
	/** 一度に読み書きする行数 */
	public long copyRowUnit = 1000;
	/** 複写先に作る表の定義の条件 */
	public SqlDefinitionCondition definitionCondition;
	/** 複写先の表を作り直す */
	public boolean recreateTable;
	/** 複写先の表を TRUNCATE する */
	public boolean truncateTable;
	/** 複写先の行を削除する */
	public boolean deleteRecord;
	/** 行の複写のエラーを書くファイル */
	public String errorFilePath;
	/** true なら行のエラーをファイルに書いて続ける */
	public boolean ignoreException;
}

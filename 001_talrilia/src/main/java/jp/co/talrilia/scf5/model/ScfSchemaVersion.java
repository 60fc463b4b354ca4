/*
 * Public-field data holder that ScfSchemaVersionDAO fills and writes; either timestamp may be
 * null.
 */
package jp.co.talrilia.scf5.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * データベースのスキーマの版の記録 (版ごとに1行)。
 */
public class ScfSchemaVersion implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 版 */
	public int versionId;
	/** 更新の開始日時 */
	public Calendar updateStartTimestamp;
	/** 更新の終了日時 */
	public Calendar updateEndTimestamp;
}

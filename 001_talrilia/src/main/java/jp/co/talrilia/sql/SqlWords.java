/*
 * Holds display labels for database terms as public fields, shared through two instances: English
 * from the field initialisers and Japanese built on first request by overwriting those fields in
 * setJapanese. getInstance returns Japanese only when the code equals the Japanese ISO 639 code
 * ignoring case, otherwise English; the no-argument form uses the JVM locale's language.
 */
package jp.co.talrilia.sql;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;

/**
 * データベース関係の単語。英語はフィールドの初期値、日本語は setJapanese で置き換える。
 */
@SuppressWarnings("javadoc")
public class SqlWords extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	// 英語用
	private static final SqlWords en = new SqlWords();
	// 日本語用
	private static volatile SqlWords ja;

	private SqlWords() {
		setIso639(BcISO.ISO_639.English);
	}

	/** 言語コードに合った単語 (日本語以外は英語) */
	public static SqlWords getInstance(String langageCode) {
		SqlWords words = en;
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(langageCode)) {
			// Double-checked creation: ja is volatile and assigned only after setJapanese
			// finishes, so other threads never see a half-filled instance.
			if (ja == null) {
				synchronized (SqlWords.class) {
					if (ja == null) {
						SqlWords japanese = new SqlWords();
						// setJapanese leaves sql as "SQL", so that label is the same in both
						// languages.
						japanese.setJapanese();
						ja = japanese;
					}
				}
			}
			words = ja;
		}
		return words;
	}

	/** JVMのロケールに合った単語 */
	public static SqlWords getInstance() {
		return getInstance(BcLocaleUtil.getIso639().code);
	}

	public String sql = "SQL";
	public String view = "View";
	public String schema = "Schema";
	public String dataSource = "Data source";
	public String dataSourceName = "Data source name";
	public String driverClass = "Driver class";
	public String driverFile = "Driver file (JAR)";
	public String product = "Product";
	public String jdbcType = "JDBC type";

	/** 日本語に置き換える */
	protected void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		view = "ビュー";
		schema = "スキーマ";
		dataSource = "データソース";
		dataSourceName = "データソース名";
		driverClass = "ドライバークラス";
		driverFile = "ドライバーファイル (JAR)";
		product = "製品";
		jdbcType = "JDBC型";
	}
}

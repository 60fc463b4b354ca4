package jp.co.talrilia.module.xdts.common;

/**
 * DB Tool (xdts) の定数。
 */
public final class XdtsConstants {

	private XdtsConstants() {
	}

	/**
	 * 試用版で扱えるテーブル数の上限。-1 で無制限 (XsysClientModule.advertisement だけが外す)。
	 */
	public static int LIMIT_tableCount = 10;
	/**
	 * 試用版でデータ表示に読む行数の上限 (XdtsDataViewRMO の rowLimit)。-1 で無制限。
	 */
	public static int LIMIT_recordCount = 1000;

	/** プロファイル表 xdts_profile のカラム */
	public enum xdts_profile {
		id, name_, product_id, group_;

		/** "テーブル名.カラム名" (例: "xdts_profile.name_") */
		public String tableColumnName() {
			return new StringBuilder(getDeclaringClass().getSimpleName()).append('.').append(name()).toString();
		}
	}

	/** DB Tool の表 */
	public enum TableName {
		/** 項目ID ごとのプロパティ表 */
		xdts_property,
	}

	/** xdts_property の項目 (id は item_id) */
	public enum Property {
		/** DB Tool の HTTPサーバの設定 (JSON) */
		httpServer(1001),
		/** WEBサーバで公開するデータソースのID (CSV) */
		dataSourceId(1002),
		/** WEBサーバの設定 (JSON) */
		webServer(1003),
		/** ffprobe のパス */
		ffprobeFilePath(2011),
		/** ffmpeg のパス */
		ffmpegFilePath(2012),
		;
		public final int id;

		Property(int id) {
			this.id = id;
		}
	}

	/** HTTPサーバの設定 (httpServer の JSON) の項目 */
	public enum Property2 {
		hostName, port, sessionTimeout, resultTimeout, siteName, table, view, sql, condition,
	}

	/** WEB画面のトークンに置く値のキー */
	public enum Property3 {
		ticketId,
	}

	/** WEBサーバの設定 (webServer の JSON) の項目 */
	public enum HttpServerProperty {
		resultTimeout, table, view, sql, condition,
	}

	/** サイトのプロパティ (WbsSiteContext.propertyMap) のキー */
	public enum SitePropertyKey {
		/** 検索結果の有効時間 (秒) */
		resultTimeout("resultTimeout"),
		;
		public final String key;

		SitePropertyKey(String key) {
			this.key = key;
		}
	}

	/** データソースをWEBメニューに出すか、のプロパティのキー */
	public static String dts_enabled(int dataId) {
		return "dts_enabled_" + dataId;
	}

	/** データソースのテーブルをWEBメニューに出すか、のプロパティのキー */
	public static String dts_table(int dataId) {
		return "dts_table_" + dataId;
	}

	/** データソースのビューをWEBメニューに出すか、のプロパティのキー */
	public static String dts_view(int dataId) {
		return "dts_view_" + dataId;
	}

	/** データソースの保存SQLをWEBメニューに出すか、のプロパティのキー */
	public static String dts_sql(int dataId) {
		return "dts_sql_" + dataId;
	}

	/** データソースの絞り込み条件をWEBメニューに出すか、のプロパティのキー */
	public static String dts_condition(int dataId) {
		return "dts_condition_" + dataId;
	}

	/** 行コピーのコミットの単位 */
	public enum CommitMode {
		/** 1文ごと (自動コミット) */
		AUTO,
		/** テーブルごと */
		TABLE,
		/** 全テーブルの後に1回 */
		FINAL,
	}

	/** 抽出条件の要素の種類 */
	public enum ContextType {
		/** 通常の条件 */
		General,
		/** 並び順 */
		OrderBy,
		/** 行数の上限 */
		RowLimit,
		/** SELECT句 (XdtsSqlParserUtil.createSelectContext) */
		Select,
		/** FROM句 */
		From,
		/** WHERE句 */
		Where,
	}

	/** 抽出条件の入力部品の種類 */
	public enum ControlType {
		Text, CheckBox, RadioButton, Boolean, Select,
	}

	/** スキーマオブジェクトの種類 */
	public enum SchemaObjectType {
		table, view, sql, condition,
	}

	/** 保存ファイルの分類 */
	public enum Category {
		/** 検索機能 */
		search,
	}

	/** 保存ファイルの種類 */
	public enum FileType {
		/** 定義 */
		def,
	}
}

/*
 * Applies one numbered schema step at a time to the database behind a DtsSession, sending DDL and
 * data-migration SQL over the session's connection. update picks the step from the version number.
 * Each svN method runs its statements in a fixed order, and later steps rely on tables, columns
 * and rows made by earlier ones, so the steps are meant to run once each, in ascending order.
 * Every statement goes through executeUpdate, which logs the SQL at debug level before running it.
 * The isMain_ flag decides whether the property-path rewrite in step 6 and the profile cleanup in
 * step 7 run. getValueList and getValue read the first row of a query, which step 6 uses to seed a
 * sequence from migrated data.
 */
package jp.co.talrilia.module.xsys.server;

import java.util.List;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.scf5.dao.ScfAbstractIntPropertyDAO;
import jp.co.talrilia.scf5.dao.ZScfPropertyDAOManager;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;

public class XsysDatasourceUpdater extends BcLoggableObject {

	/**
	 * Runs only the step for version_. Versions 2 through 7 each map to a method, and any other
	 * value, including 1, does nothing beyond the log line. Exceptions from a step propagate
	 * unchanged, so the caller decides whether to commit or roll back.
	 */
	public void update(DtsSession session_, int version_, boolean isMain_) throws Exception {
		getLogger().info(new StringBuilder()
			.append("update:version").append(version_)
			.append(" isMain=").append(isMain_).toString());
		switch (version_) {
		case 2: {
			sv2(session_);
		} break;
		case 3: {
			sv3(session_);
		} break;
		case 4: {
			sv4(session_);
		} break;
		case 5: {
			sv5(session_);
		} break;
		case 6: {
			sv6(session_, isMain_);
		} break;
		case 7: {
			sv7(session_, isMain_);
		} break;
		default: {
		} break;
		}
	}

	/**
	 * Returns whatever count SqlUtil.executeUpdate reports. The callers ignore it for DDL, and
	 * sv6_4 logs it for two of its data statements.
	 */
	public static int executeUpdate(SqlConnection conn_, String query_) throws Exception {
		BcLogUtil.debug(new StringBuilder().append("query=").append(query_).toString());
		return SqlUtil.executeUpdate(conn_, query_);
	}

	//---------------------------------------------
	// シャドーファイル拡張情報
	//---------------------------------------------
	void sv2(DtsSession session_) throws Exception {
		//main
		String query;
		// The new column is nullable, so existing profile rows get NULL for driver_file_path.
		query = "ALTER TABLE xdts_profile ADD COLUMN driver_file_path CHARACTER VARYING";
		executeUpdate(session_.getConnection(), query);
	}

	//---------------------------------------------
	// シャドーファイル/ビデオ出力分析ウザード 保存SQL
	//---------------------------------------------
	/**
	 * @param session_ DtsSession
	 */
	void sv3(DtsSession session_) throws Exception {
		String query;
		// The view selects *, so it is dropped before the ALTER and recreated after it, so that
		// its column list includes group_. The DROP fails if the view is absent, which aborts the
		// whole step.
		query = "DROP VIEW xdts_custom_sql__v1";
		executeUpdate(session_.getConnection(), query);
		//グループ化カラム追加
		query = "ALTER TABLE xdts_custom_sql ADD COLUMN group_ CHARACTER VARYING(255)";
		executeUpdate(session_.getConnection(), query);
		//VIEW再作成
		query = "CREATE VIEW xdts_custom_sql__v1 AS SELECT * FROM xdts_custom_sql WHERE sy_noid = -1";
		executeUpdate(session_.getConnection(), query);
		//絞り込み条件へグループ化カラム
		query = "ALTER TABLE xdts_extraction_condition ADD COLUMN group_ CHARACTER VARYING(255)";
		executeUpdate(session_.getConnection(), query);
	}

	//---------------------------------------------
	// ムービーファイラ
	//---------------------------------------------
	void sv4(DtsSession session_) throws Exception {
		// Order matters: sv4_5 indexes xfil_entity, which sv4_4 creates.
		sv4_1(session_);
		sv4_2(session_);
		sv4_3(session_);
		sv4_4(session_);
		sv4_5(session_);
	}

	/**
	 * @param session_ DtsSession
	 */
	void sv4_1(DtsSession session_) throws Exception {
		String query;
		//カラムの長さを変更
		query = "ALTER TABLE frwk_sequence_number ALTER COLUMN sequence_name VARCHAR(255)";
		executeUpdate(session_.getConnection(), query);
	}

	/**
	 * @param session_ DtsSession
	 */
	void sv4_2(DtsSession session_) throws Exception  {
		String query;
		query = "CREATE TABLE xfil____________________ ("
			+ "dumy VARCHAR(1)"
			+ ")";
		jp.co.talrilia.module.xsys.server.XsysDatasourceUpdater.executeUpdate(session_.getConnection(), query);
	}

	/**
	 * @param session_ DtsSession
	 */
	void sv4_3(DtsSession session_) throws Exception {
		String query;
		// The sc_ capture settings and the start/end_date_time columns are temporary. sv6_4 copies
		// the settings into xfil_crawler's vc_ columns, moves the times to timestamp columns, and
		// drops all of them from this table.
		query = "CREATE TABLE xfil_crawl ( "
			+ "id BIGINT NOT NULL,"
			+ "seq INTEGER NOT NULL,"
			+ "name_ VARCHAR(255),"
			+ "directory TEXT,"
			+ "file_extention TEXT,"
			+ "sc_file_extention TEXT,"
			+ "sc_interval_sec INTEGER,"
			+ "sc_top_margin_sec INTEGER,"
			+ "sc_botom_margin_sec INTEGER,"
			+ "sc_capturing_count_max INTEGER,"
			+ "sc_capturing_timing TEXT,"
			+ "sc_capturing_width INTEGER,"
			+ "sc_capturing_height INTEGER,"
			+ "start_date_time DATETIME,"
			+ "end_date_time DATETIME,"
			+ "directory_count BIGINT,"
			+ "file_count BIGINT,"
			+ "note_ TEXT,"
			+ "CONSTRAINT xfil_crawl__k01 PRIMARY KEY (id)"
			+ ")";
		jp.co.talrilia.module.xsys.server.XsysDatasourceUpdater.executeUpdate(session_.getConnection(), query);
	}

	/**
	 * @param session_ DtsSession
	 */
	void sv4_4(DtsSession session_) throws Exception {
		String query;
		// Only id is keyed here, and sv4_5 adds the other indexes. sv6_5 later replaces
		// add_datetime, missing_datetime and thumbnail_datetime with *_timestamp columns and drops
		// crawl_seq, so code reading this table after version 6 must use the new names.
		query = "CREATE TABLE xfil_entity ( "
			+ "id BIGINT NOT NULL" // primary
			+ ",nid BIGINT NOT NULL" // not null
			+ ",crawl_id BIGINT NOT NULL" // not null
			+ ",crawl_seq INTEGER NOT NULL" // not null
			+ ",scheme_id SMALLINT NOT NULL" // not null
			+ ",drive VARCHAR(255)"
			+ ",directory_ TEXT"
			+ ",name_ TEXT NOT NULL" // not null
			+ ",extention_ VARCHAR(16)"
			+ ",size_ BIGINT"
			+ ",creation_datetime TIMESTAMP"
			+ ",last_modified_datetime TIMESTAMP"
			+ ",last_access_datetime TIMESTAMP"
			+ ",executable BOOLEAN"
			+ ",readable BOOLEAN"
			+ ",writable BOOLEAN"
			+ ",hidden BOOLEAN"
			+ ",symbolic_link BOOLEAN"
			+ ",entity_type SMALLINT"
			+ ",child_count INTEGER"
			+ ",owner VARCHAR(255)"
			+ ",posix_permission VARCHAR(10)"
			+ ",width INTEGER"
			+ ",height INTEGER"
			+ ",duration_millis BIGINT"
			+ ",add_datetime TIMESTAMP"
			+ ",thumbnail_flag BOOLEAN"
			+ ",thumbnail_datetime TIMESTAMP"
			+ ",thumbnail_files TEXT"
			+ ",missing_datetime TIMESTAMP"
			+ ",media_info TEXT"
			+ ",error_1 TEXT"
			+ ",error_2 TEXT"
			+ ",create_date INTEGER"
			+ ",create_time INTEGER"
			+ ",update_date INTEGER"
			+ ",update_time INTEGER"
			+ ",short_01 SMALLINT"
			+ ",short_02 SMALLINT"
			+ ",int_01 INTEGER"
			+ ",int_02 INTEGER"
			+ ",text_01 TEXT"
			+ ",text_02 TEXT"
			+ ",CONSTRAINT xfil_entity__k01 PRIMARY KEY (id)"
			+ ")";
		jp.co.talrilia.module.xsys.server.XsysDatasourceUpdater.executeUpdate(session_.getConnection(), query);
	}

	/**
	 * @param session_ DtsSession
	 */
	void sv4_5(DtsSession session_) throws Exception {
		String query;
		// index: nid
		query = "CREATE INDEX xfil_entity__K02 ON xfil_entity (nid, id)";
		executeUpdate(session_.getConnection(), query);

		// index: crawl_id
		query = "CREATE INDEX xfil_entity__K03 ON xfil_entity (crawl_id)";
		executeUpdate(session_.getConnection(), query);
	}

	/**
	 * @param session_ DtsSession
	 */
	void sv5(DtsSession session_) throws Exception {
		String query;
		//カラム追加＋初期値挿入
		query = "ALTER TABLE xfil_crawl ADD COLUMN missing_count BIGINT";
		executeUpdate(session_.getConnection(), query);
		query = "UPDATE xfil_crawl SET missing_count = -1";
		executeUpdate(session_.getConnection(), query);
	}

	/** 
	 * @param session_ DtsSession
	 */
	void sv6(DtsSession session_, final boolean isMain_) throws Exception {
		// Only the main datasource has its stored tool paths rewritten. The table work in sv6_2 to
		// sv6_5 runs for every caller.
		if (isMain_) {
			sv6_1(session_); //Propertyのパス追加App Root
		}
		// sv6_2 and sv6_3 must come before sv6_4 and sv6_5. Those later steps insert into
		// xfil_crawler and point every migrated row at index group 1, the row sv6_2 creates.
		sv6_2(session_); //xfil_index_group 追加
		sv6_3(session_); //xfil_crawler  追加
		sv6_4(session_);
		sv6_5(session_);
	}

	/** 
	 * @param session_ DtsSession
	 */
 	void sv6_1(DtsSession session_) throws Exception {
 		String tableName;
 		ScfAbstractIntPropertyDAO dao;
 		String value;
 		int itemId;
 		//
 		tableName = XdtsConstants.TableName.xdts_property.name();
 		dao = ZScfPropertyDAOManager.getInstance().getDao(tableName);
 		//
 		itemId = XdtsConstants.Property.ffprobeFilePath.id;
 		value = dao.getValue(session_, itemId);
 		getLogger().debug(new StringBuilder().append("Old Value=").append(value).toString());
 		// Swaps the ${ROOT} placeholder for ${APP}, so a stored value such as ${ROOT}bin/tool
 		// becomes ${APP}bin/tool, and writes it back under the same item id.
 		value = BcStringUtil.replace(value, "${ROOT}", "${APP}").toString();
 		dao.putPropertyElement(session_, itemId, value);
  		//
 		itemId = XdtsConstants.Property.ffmpegFilePath.id;
 		value = dao.getValue(session_, itemId);
 		getLogger().debug(new StringBuilder().append("Old Value=").append(value).toString());
 		value = BcStringUtil.replace(value, "${ROOT}", "${APP}").toString();
 		dao.putPropertyElement(session_, itemId, value);
 	}

 	/** 
 	 * @param session_ DtsSession
 	 */
  	void sv6_2(DtsSession session_) throws Exception {
  		String query;
  		query =
  			"CREATE TABLE xfil_index_group ("
  			+ "id BIGINT NOT NULL, "
  			+ "add_timestamp TIMESTAMP, "
  			+ "update_timestamp TIMESTAMP, "
  			+ "name_ VARCHAR(255), "
  			+ "note_ TEXT, "
  			+ "CONSTRAINT xfil_index_group__k01 PRIMARY KEY (id)"
  			+ ")";
  		executeUpdate(session_.getConnection(), query);
  		//初期値挿入
  		query = "INSERT INTO xfil_index_group (id, name_, add_timestamp, update_timestamp) VALUES (1, 'Group-1', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)";
  		executeUpdate(session_.getConnection(), query);
  		// シーケンス
  		query = "INSERT INTO frwk_sequence_number (sequence_name, sequence_number, lock_flag) VALUES ('xfil_index_group.id', 1, 0)";
  		executeUpdate(session_.getConnection(), query);
  	}

  	/** 
  	 * @param session_ DtsSession
  	 */
   	void sv6_3(DtsSession session_) throws Exception {
   		String query;
   	   	// Most capture settings are NOT NULL, so the INSERT ... SELECT in sv6_4 has to supply
   	   	// every one of them, using constants where xfil_crawl has no matching column.
   	   	query =
   	   		"CREATE TABLE xfil_crawler ("
   	   		+ "id BIGINT NOT NULL, "
   	  	  	+ "add_timestamp TIMESTAMP, "
   	  	  	+ "update_timestamp TIMESTAMP, "
   	  	  	+ "name_ VARCHAR(255) NOT NULL, "
   	  	  	+ "index_group_id BIGINT NOT NULL, "
   	  	  	+ "overwrirte BOOLEAN NOT NULL, "
   	  	  	+ "file_extention TEXT, "
   	  	  	+ "target_path TEXT, "
   	  	  	+ "exclusion_path TEXT, "
   	  	  	+ "vc_capturing_width INTEGER NOT NULL, "
   	  	  	+ "vc_capturing_height INTEGER NOT NULL, "
   	  	  	+ "vc_interval_sec INTEGER NOT NULL, "
   	  	  	+ "vc_head_margin_sec INTEGER NOT NULL, "
   	  	  	+ "vc_tail_margin_sec INTEGER NOT NULL, "
   	  	  	+ "vc_capturing_count_max INTEGER NOT NULL, "
   	  	  	+ "vc_elapsed_time BOOLEAN NOT NULL, "
   	  	  	+ "vc_elapsed_time_horizontal_position_id INTEGER NOT NULL, "
   	  	  	+ "vc_elapsed_time_vertical_position_id INTEGER NOT NULL, "
   	  	  	+ "note_ TEXT, "
   	  	  	+ "CONSTRAINT xfil_crawler__k01 PRIMARY KEY (id)"
   	  	  	+ ")";
   	  	executeUpdate(session_.getConnection(), query);
   	  	
   	}

   	/** 
   	 * @param session_ DtsSession
   	 */
	void sv6_4(DtsSession session_) throws Exception {
		SqlContext sqlCtx = session_.getSqlContext();
		String query;
   	  	query = "ALTER TABLE xfil_crawl ADD COLUMN crawler_id BIGINT";
   	  	executeUpdate(session_.getConnection(), query);

   	  	// Each existing crawl becomes its own crawler, so crawler_id takes the crawl's own id. The
   	  	// INSERT further down creates crawler rows with those same ids.
   	  	query = "UPDATE xfil_crawl SET crawler_id = id";
   	  	executeUpdate(session_.getConnection(), query);
   	  	
   	  	query = "ALTER TABLE xfil_crawl ADD COLUMN start_timestamp TIMESTAMP";
   	  	executeUpdate(session_.getConnection(), query);
   	  	query = "ALTER TABLE xfil_crawl ADD COLUMN end_timestamp TIMESTAMP";
   	  	executeUpdate(session_.getConnection(), query);

   	  	// The values are copied into the new columns before the old columns are dropped further
   	  	// down, so nothing is lost.
   	  	query = "UPDATE xfil_crawl SET start_timestamp = start_date_time";
   	  	executeUpdate(session_.getConnection(), query);
   	  	query = "UPDATE xfil_crawl SET end_timestamp = end_date_time";
   	  	executeUpdate(session_.getConnection(), query);

   	  	// SET NOT NULL can succeed only because every row was given a crawler_id above.
   	  	query = "ALTER TABLE xfil_crawl ALTER COLUMN crawler_id SET NOT NULL";
   	  	executeUpdate(session_.getConnection(), query);


   	  	// xfil_crawler.name_ is NOT NULL, so blank or NULL crawl names are replaced with the id as
   	  	// text before the copy. For example, id 12 with name_ '' becomes '12'.
   	  	query = "UPDATE xfil_crawl SET name_ = TO_CHAR(id) WHERE COALESCE(LENGTH(name_), 0) = 0";
   	  	executeUpdate(session_.getConnection(), query);


	  	query = "ALTER TABLE xfil_crawl ADD COLUMN status_id SMALLINT";
		executeUpdate(session_.getConnection(), query);

		// A crawl with an end_timestamp gets status_id 2, and one without gets 1. Between them the
		// two UPDATEs cover every row, which lets the column become NOT NULL.
		query = "UPDATE xfil_crawl SET status_id = 2 WHERE end_timestamp Is NOT NULL";
		int cnt = executeUpdate(session_.getConnection(), query);
		getLogger().debug(new StringBuilder().append("update cnt=").append(cnt).toString());

		query = "UPDATE xfil_crawl SET status_id = 1 WHERE end_timestamp IS NULL";
		executeUpdate(session_.getConnection(), query);

		query = "ALTER TABLE xfil_crawl ALTER COLUMN status_id SET NOT NULL";
		executeUpdate(session_.getConnection(), query);


		// Copies each crawl into xfil_crawler with the same id, index group 1 and overwrirte
		// false. The sc_ settings map onto the vc_ ones, with top margin to head and bottom margin
		// to tail. Elapsed time is off, with position ids 0 and 3. This must run before the sc_
		// and name_ columns are dropped below.
		query = "INSERT INTO xfil_crawler ( "
		+ " id, add_timestamp, update_timestamp, name_, index_group_id, overwrirte, target_path, file_extention, vc_interval_sec, vc_head_margin_sec, vc_tail_margin_sec, vc_capturing_count_max, vc_capturing_width, vc_capturing_height, vc_elapsed_time, vc_elapsed_time_horizontal_position_id, vc_elapsed_time_vertical_position_id"
		+ ") "
		+ "SELECT "
		+ " id, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, name_, 1, false, directory, file_extention, sc_interval_sec, sc_top_margin_sec, sc_botom_margin_sec, sc_capturing_count_max, sc_capturing_width, sc_capturing_height, false, 0, 3"
		+ " FROM xfil_crawl";
		cnt = executeUpdate(session_.getConnection(), query);
		getLogger().debug(new StringBuilder().append("update cnt=").append(cnt).toString());

		// From here on, the old per-crawl columns are removed, and the crawl name now lives only
		// in xfil_crawler.
		query = "ALTER TABLE xfil_crawl DROP COLUMN name_";
		executeUpdate(session_.getConnection(), query);

		query = "ALTER TABLE xfil_crawl DROP COLUMN start_date_time";
		executeUpdate(session_.getConnection(), query);
		query = "ALTER TABLE xfil_crawl DROP COLUMN end_date_time";
		executeUpdate(session_.getConnection(), query);
		query = "ALTER TABLE xfil_crawl DROP COLUMN seq";
		executeUpdate(session_.getConnection(), query);
		
		query = "ALTER TABLE xfil_crawl DROP COLUMN sc_file_extention";
		executeUpdate(session_.getConnection(), query);
		query = "ALTER TABLE xfil_crawl DROP COLUMN sc_capturing_timing";
		executeUpdate(session_.getConnection(), query);
		query = "ALTER TABLE xfil_crawl DROP COLUMN sc_interval_sec";
		executeUpdate(session_.getConnection(), query);
		query = "ALTER TABLE xfil_crawl DROP COLUMN sc_top_margin_sec";
		executeUpdate(session_.getConnection(), query);
		query = "ALTER TABLE xfil_crawl DROP COLUMN sc_botom_margin_sec";
		executeUpdate(session_.getConnection(), query);
		query = "ALTER TABLE xfil_crawl DROP COLUMN sc_capturing_count_max";
		executeUpdate(session_.getConnection(), query);
		query = "ALTER TABLE xfil_crawl DROP COLUMN sc_capturing_width";
		executeUpdate(session_.getConnection(), query);
		query = "ALTER TABLE xfil_crawl DROP COLUMN sc_capturing_height";
		executeUpdate(session_.getConnection(), query);


		query = "CREATE INDEX xfil_crawl__k02 ON xfil_crawl (crawler_id)";
		executeUpdate(session_.getConnection(), query);


		// シーケンスは移行済みの最大IDから
		query = "SELECT id FROM xfil_crawler ORDER BY id DESC";
   	 	query = sqlCtx.setLimit(query, 1);
		Object value = getValue(session_, query);
		if (value == null) {
			value = 0;
		}
		// The value is joined straight into the SQL text, so it relies on the id's string form
		// being a plain number.
		query = new StringBuilder().append("INSERT INTO frwk_sequence_number (sequence_name, sequence_number, lock_flag) VALUES ('xfil_crawler.id', ")
			.append(value).append(", 0)")
			.toString();
		executeUpdate(session_.getConnection(), query);

	}

 	/** 
 	 * @param session_ DtsSession
 	 */
	void sv6_5(DtsSession session_) throws Exception {
	   	String query;
	  	// Each *_datetime column is replaced by adding a *_timestamp column, copying the values
	  	// across, then dropping the old column, in that order so no value is lost.
	  	// update_timestamp starts equal to add_timestamp.
	  	query =	"ALTER TABLE xfil_entity ADD COLUMN add_timestamp TIMESTAMP";
	  	executeUpdate(session_.getConnection(), query);
	  	query =	"UPDATE xfil_entity SET add_timestamp = add_datetime";
	  	executeUpdate(session_.getConnection(), query);

	  	query =	"ALTER TABLE xfil_entity ADD COLUMN update_timestamp TIMESTAMP";
	  	executeUpdate(session_.getConnection(), query);
	  	query =	"UPDATE xfil_entity SET update_timestamp = add_timestamp";
	  	executeUpdate(session_.getConnection(), query);
	  	query = "ALTER TABLE xfil_entity DROP COLUMN add_datetime";
	  	executeUpdate(session_.getConnection(), query);
	  	
	  	query =	"ALTER TABLE xfil_entity ADD COLUMN missing_timestamp TIMESTAMP";
	  	executeUpdate(session_.getConnection(), query);
	  	query =	"UPDATE xfil_entity SET missing_timestamp = missing_datetime";
	  	executeUpdate(session_.getConnection(), query);
	  	query = "ALTER TABLE xfil_entity DROP COLUMN missing_datetime";
	  	executeUpdate(session_.getConnection(), query);

	  	query =	"ALTER TABLE xfil_entity ADD COLUMN thumbnail_timestamp TIMESTAMP";
	  	executeUpdate(session_.getConnection(), query);
	  	query =	"UPDATE xfil_entity SET thumbnail_timestamp = thumbnail_datetime";
	  	executeUpdate(session_.getConnection(), query);
	  	query = "ALTER TABLE xfil_entity DROP COLUMN thumbnail_datetime";
	  	executeUpdate(session_.getConnection(), query);

		// group
	  	query = "ALTER TABLE xfil_entity ADD COLUMN index_group_id BIGINT";
	  	executeUpdate(session_.getConnection(), query);
	  	// Every existing entity joins group 1, the row sv6_2 inserted.
	  	query =	"UPDATE xfil_entity SET index_group_id = 1";
	  	executeUpdate(session_.getConnection(), query);
		// xfil
	  	query =	"ALTER TABLE xfil_entity ADD COLUMN image_files TEXT";
	  	executeUpdate(session_.getConnection(), query);
	  	query =	"ALTER TABLE xfil_entity ADD COLUMN tag TEXT";
	  	executeUpdate(session_.getConnection(), query);
	  	query = "ALTER TABLE xfil_entity ADD COLUMN video_capture_parameter TEXT";
	  	executeUpdate(session_.getConnection(), query);
	  	//
	  	query = "ALTER TABLE xfil_entity DROP COLUMN crawl_seq";
	  	executeUpdate(session_.getConnection(), query);
	  	//
	  	query = "DROP INDEX xfil_entity__K03";
	  	executeUpdate(session_.getConnection(), query);
	  	query = "CREATE INDEX xfil_entity__K03 ON xfil_entity (index_group_id)";
	  	executeUpdate(session_.getConnection(), query);
	  	query = "CREATE INDEX xfil_entity__K04 ON xfil_entity (crawl_id)";
		executeUpdate(session_.getConnection(), query);
	}

	/** 
	 * @param session_ DtsSession
	 */
	void sv7(DtsSession session_, boolean isMain_) throws Exception {
		String query;

		SqlContext sqlCtx = session_.getSqlContext();
		query = "ALTER TABLE xfil_index_group ADD COLUMN segment_directory TEXT";
		executeUpdate(session_.getConnection(), query);
		// sqlCtx.toSet produces the SQL text placed after the equals sign for the given value, so
		// no literal is quoted by hand. Every existing group receives the same default.
		query = new StringBuilder().append("UPDATE xfil_index_group SET segment_directory = ").append(sqlCtx.toSet("${APP}video_segment")).toString();
		executeUpdate(session_.getConnection(), query);


		query = "ALTER TABLE xfil_index_group ADD COLUMN storage_usage_limit NUMERIC(5,2)";
		executeUpdate(session_.getConnection(), query);
		// NUMERIC(5,2) holds values up to 999.99, and every existing group starts at 90.00.
		query = new StringBuilder().append("UPDATE xfil_index_group SET storage_usage_limit = ").append(sqlCtx.toSet(90.0)).toString();
		executeUpdate(session_.getConnection(), query);


		query = "ALTER TABLE xfil_index_group ADD COLUMN text_1 TEXT";
		executeUpdate(session_.getConnection(), query);
		query = new StringBuilder().append("UPDATE xfil_index_group SET text_1 = ").append(sqlCtx.toSet("(web)")).toString();
		executeUpdate(session_.getConnection(), query);

		// ファイラの点検とファイルハンドル設定のカラム (XfilUriEntity と XfilCrawler が読み書きする)
		query = "ALTER TABLE xfil_entity ADD COLUMN (handle_config_id BIGINT, inspection_timestamp TIMESTAMP, inspection_status SMALLINT)";
		executeUpdate(session_.getConnection(), query);
		query = "ALTER TABLE xfil_crawler ADD COLUMN file_handle_config_id BIGINT";
		executeUpdate(session_.getConnection(), query);

		// MovieFilerの場合、id=1以外のプロファイルを削除
		if (isMain_) {
			AfbApplication app = AfbApplication.getInstance();
			String appType = app.properties.getProperty("type");
			// The application type comes from the application's properties under the key type. Any
			// other type leaves every profile row in place.
			if (XsysConstants.AppType.MovieFiler.appType.equals(appType)) {
				query = "DELETE FROM XDTS_PROFILE WHERE id <> 1";
			    executeUpdate(session_.getConnection(), query);
			}
		}
	}

	/**
	 * クエリ結果の先頭行のカラムの値のリストを取得
	 * @return カラム値のList
	 */
	public List getValueList(DtsSession session_, String query_) throws Exception {
		// Runs query_ on a new statement from the session's connection and returns SqlUtil's value
		// list for the first row only. It returns null when the result is empty, and any further
		// rows are ignored. The statement is closed in finally even when the query throws, and the
		// catch only rethrows.
		getLogger().debug(new StringBuilder().append("query=").append(query_).toString());
		SqlStatement stmt = session_.getConnection().createStatement();
		List lt = null;
		try {
			SqlResultSet rs = stmt.executeQuery(query_);
			if (rs.next()) {
				lt = SqlUtil.getValueList(rs);
			}
			rs.close();

		} catch (Exception e) {
			throw e;
		} finally {
			stmt.close();
		}
		return lt;
	}

	/**
	 * @param session_ DtsSession
	 */
	public Object getValue(DtsSession session_, String sql) throws Exception {
		// Returns the first value of the first row, or null when the query yields no row. For the
		// limited SELECT id in sv6_4, that value is the largest crawler id.
		Object value = null;
		List lt = getValueList(session_, sql);
		if (lt != null) {
			value = lt.get(0);
		}
		return value;
	}
}

/*
 * Remote methods to list, read, save and delete file handle configs. list filters every row in
 * Java with matches and toDate, then runs a second query restricted to the matching ids. It hands
 * the open result to ScfSqlUtil.setRespons as a scrollable handle. delete refuses while any
 * crawler row still refers to the config.
 */
package jp.co.talrilia.module.xfil.rmo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.dao.XfilFileHandleConfigDAO;
import jp.co.talrilia.module.xfil.model.XfilAnalysisCondition;
import jp.co.talrilia.module.xfil.model.XfilFileHandleConfig;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;
import jp.co.talrilia.scf3.rmo.ScfSqlUtil;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;

/**
 * ファイルハンドル設定の RMO
 */
public class XfilFileHandlerConfigRMO extends RmiAbstractRMO {

	/**
	 * Constant names double as remote method names and must match the public methods below.
	 */
	public static enum Method implements RmiRemoteMethod {
		/** 一覧の表 (表の読み込み) */
		list,
		/** ID の設定 */
		get,
		/** 設定の保存 */
		put,
		/** ID の設定の削除 */
		delete,
		;

		@Override
		public String getMethodName() {
			return name();
		}
	}

	/**
	 * 一覧の表。要求: 条件 (キーワードは名前か備考に含まれるもの、登録期間は登録日時の日付)。
	 * 応答はハンドルと列 (ScfSqlUtil.setRespons)、ID の順。
	 */
	public void list(RmiRmoArgument rmoArg) throws Exception {
		XfilAnalysisCondition condition = (XfilAnalysisCondition) rmoArg.getRequest().getData();
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		XfilFileHandleConfigDAO dao = XfilFileHandleConfigDAO.getInstance();
		// Every config is loaded so the keyword and date filter can run in Java rather than in
		// SQL.
		String allQuery = "SELECT " + dao.getPersistenceProxy().createSelectColumnPhrase(XfilFileHandleConfig.class) + " FROM " + dao.getTableName();
		// 条件に合う ID を集め、一覧の SQL にはパラメータで渡す (合うものが無ければ無い ID -1)
		List<Long> idList = new ArrayList<>();
		for (XfilFileHandleConfig config : dao.getEntityList(dtsSession, allQuery)) {
			if (matches(condition, config)) {
				idList.add(config.id);
			}
		}
		if (idList.isEmpty()) {
			// An empty IN list is not valid SQL. The id -1, which no stored config has, keeps the
			// query valid and returns no rows.
			idList.add(-1L);
		}
		List<String> columnList = new ArrayList<>();
		// The selected columns come from the xfil_file_handle_config enum, so the listed column
		// order follows that enum's declaration.
		for (XfilConstants.xfil_file_handle_config column : XfilConstants.xfil_file_handle_config.values()) {
			columnList.add(column.name());
		}
		String query = "SELECT " + String.join(", ", columnList) + " FROM " + dao.getTableName()
				+ " WHERE id IN (" + String.join(", ", Collections.nCopies(idList.size(), "?")) + ") ORDER BY id";
		// ScfSqlUtil.generalList と同じく、結果はハンドルが読み続けるので失敗したときだけ閉じる
		DtsSession listSession = rmoArg.createDtsSession();
		PreparedStatement stmt = null;
		try {
			// The statement is scroll-insensitive and read-only, so the handle can move back and
			// forth through the rows after this method returns.
			stmt = listSession.getConnection().prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < idList.size(); i++) {
				// JDBC parameters are 1-based: for ids [3, 7] the two placeholders are set to 3
				// and 7.
				stmt.setLong(i + 1, idList.get(i));
			}
			SqlResultSet rs = new SqlResultSet(stmt.executeQuery(), new SqlStatement(listSession.getConnection(), stmt));
			List<BcTableColumn> tableColumnList = ScfMmdServerUtil.createTableColumnList(listSession, rs.getMetaData(), listSession.getLocale(), null);
			ScfSqlUtil.setRespons(listSession, rs, tableColumnList, new BcTableContext(), rmoArg);
		} catch (Exception ex) {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} finally {
				listSession.close();
			}
			throw ex;
		}
	}

	/** 設定が条件に合うか (条件が null なら全て合う) */
	static boolean matches(XfilAnalysisCondition condition, XfilFileHandleConfig config) {
		if (condition == null) {
			return true;
		}
		if (!BcStringUtil.isEmpty(condition.keyword)) {
			// Both sides are lowercased, so the keyword "rep" matches a name "Report" or a note
			// containing "REP".
			String keyword = condition.keyword.toLowerCase();
			boolean hit = (config.name != null && config.name.toLowerCase().contains(keyword))
					|| (config.note != null && config.note.toLowerCase().contains(keyword));
			if (!hit) {
				return false;
			}
		}
		// Bounds compare whole days and are inclusive, so a config added at any time on the To day
		// still passes. A config with no addTimestamp fails whenever either bound is set.
		if (condition.registrationFrom != null && (config.addTimestamp == null || toDate(config.addTimestamp) < toDate(condition.registrationFrom))) {
			return false;
		}
		if (condition.registrationTo != null && (config.addTimestamp == null || toDate(config.addTimestamp) > toDate(condition.registrationTo))) {
			return false;
		}
		return true;
	}

	/** 日付の数値 (yyyyMMdd) */
	static int toDate(Calendar calendar) {
		// Calendar months are 0-based, hence the +1. Scaling year by 10000 and month by 100 keeps
		// the fields apart, so a larger number is always a later day: month index 1 and day 9 add
		// 200 + 9 = 209 to year × 10000.
		return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
	}

	/** 要求: ID。応答: 設定 (無ければ null) */
	public void get(RmiRmoArgument rmoArg) throws Exception {
		long id = rmoArg.getRequest().getDataAsNumber().longValue();
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		rmoArg.getRespons().addData(XfilFileHandleConfigDAO.getInstance().getById(dtsSession, id));
	}

	/** 要求: 設定。保存する (新規なら ID を採番)。応答: 保存した設定 */
	public void put(RmiRmoArgument rmoArg) throws Exception {
		XfilFileHandleConfig config = (XfilFileHandleConfig) rmoArg.getRequest().getData();
		Calendar now = Calendar.getInstance();
		// An existing addTimestamp is kept, so re-saving does not move the registration day that
		// list filters on. A new config gets the same instant for both timestamps.
		if (config.addTimestamp == null) {
			config.addTimestamp = now;
		}
		config.updateTimestamp = now;
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		XfilFileHandleConfigDAO.getInstance().putEntity(dtsSession, config);
		rmoArg.getRespons().addData(config);
	}

	/**
	 * 要求: ID。設定を削除する。無いときと、クローラが使っているときはエラーの結果で、削除しない。
	 * 応答: 結果
	 */
	public void delete(RmiRmoArgument rmoArg) throws Exception {
		long id = rmoArg.getRequest().getDataAsNumber().longValue();
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		BcResult result = new BcResult();
		XfilFileHandleConfig config = XfilFileHandleConfigDAO.getInstance().getById(dtsSession, id);
		if (config == null) {
			result.addError("Not found. id=" + id);
		} else {
			// This counts crawler rows whose file_handle_config_id points at this config. COUNT(*)
			// always yields one row, so the single next() call is enough.
			String query = "SELECT COUNT(*) FROM " + XfilConstants.TableName.xfil_crawler.name() + " WHERE file_handle_config_id = ?";
			try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query)) {
				stmt.setLong(1, id);
				try (ResultSet rs = stmt.executeQuery()) {
					rs.next();
					if (rs.getLong(1) > 0) {
						result.addError("In use by " + rs.getLong(1) + " crawler(s). id=" + id);
					}
				}
			}
			// Deletion happens only when the usage count added no error. Either way the result is
			// sent back.
			if (!result.hasError()) {
				XfilFileHandleConfigDAO.getInstance().deleteEntity(dtsSession, config);
			}
		}
		rmoArg.getRespons().addData(result);
	}
}

/*
 * Renders JDBC database metadata for one named table as HTML tables. Each create*Html method takes
 * the DtsSession from the argument and opens a statement. It calls one DatabaseMetaData lookup
 * with null catalog and schema, pairs the result with the statement in an SqlResultSet, and builds
 * column definitions from that result set's own metadata. It then passes the definitions and rows
 * to WbfwHtmlTableCreator. Runtime and SQL exceptions become message text in the returned builder,
 * other exceptions propagate, and the statement is closed in finally either way.
 */
package jp.co.talrilia.module.wbfw.wcbx;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.module.wbfw.html.WbfwHtmlTableCreator;
import jp.co.talrilia.module.wbfw.wcb.WbfwAbstractWCB;
import jp.co.talrilia.rmi.common.RmiMethodContext;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbxxCmcManager;

public class WbfwDatabaseColumnListWCB extends WbfwAbstractWCB {

	/**
	 * Resolves the method context registered under this class name plus ".primaryMethod" with the
	 * code "dbColumnList" and returns its id, the identifier of this page's entry method.
	 */
	public static String getInvokeMethodCode(WbsArgument wcbArg) throws Exception {
		WbxxCmcManager cmcManager = WbsResourceHolder.getInstance().cmcManager;
		RmiMethodContext methodContext = cmcManager.getMethodContextByName(
				wcbArg,
				WbfwDatabaseColumnListWCB.class.getName() + ".primaryMethod",
				"dbColumnList");
		return methodContext.id;
	}

	/**
	 * Lists the columns of the table. getColumns treats tableName as a JDBC name pattern, so "%"
	 * or "_" in it match many tables, and the null column pattern matches every column.
	 */
	protected StringBuilder createColumnListHtml(WbsArgument wcbArg,
			String tableName) throws Exception {
		StringBuilder sb = new StringBuilder();

		List<BcTableColumn> tableColumnList;
		DtsSession dtsSession = wcbArg.getDtsSession(this);
		// The statement is created outside the try so that the finally block can close it; if
		// createStatement itself throws, the exception propagates before any metadata call.
		SqlStatement stmt = dtsSession.getConnection().createStatement();
		try {
			// データベースのメタ情報から所定のテーブルに関するカラム名のリストを取得する
			ResultSet tmpRs = dtsSession.getConnection()
					.getMetaData().getColumns(null, null, tableName, null);
			// Wrapping pairs the raw metadata result set with the statement so that the table
			// creator reads rows through the framework's result-set type.
			SqlResultSet rs = new SqlResultSet(tmpRs, stmt);

			// カラム定義からリストの定義体を生成する。
			tableColumnList = ScfMmdServerUtil.createTableColumnList(dtsSession, rs.getMetaData(), Locale.getDefault(), null);

			// The HTML columns are the columns of the metadata result (for getColumns, entries
			// such as TABLE_NAME, COLUMN_NAME and TYPE_NAME), not the columns of the table itself.
			// The trailing null selects all of them.
			WbfwHtmlTableCreator htmlTableCreator = new WbfwHtmlTableCreator();
			sb.append(htmlTableCreator.createTable(wcbArg, tableColumnList, rs));
			rs.close();

		} catch (RuntimeException ex) {
			// The table text is appended only after createTable returns, so on failure the builder
			// holds just the message; a null message appends the text "null", per StringBuilder.
			sb.append(ex.getMessage());
			return sb;
		} catch (SQLException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (Exception ex) {
			// Any other checked exception is rethrown unchanged once the finally block has closed
			// the statement.
			throw ex;
		} finally {
			// Runs on the normal path, after either early error return, and before a rethrow.
			stmt.close();
		}

		return sb;
	}

	/**
	 * Lists the table's primary-key columns, one row per key column. getPrimaryKeys takes an exact
	 * table name, not a pattern.
	 */
	protected StringBuilder createPrimaryKeyHtml(WbsArgument wcbArg,
			String tableName) throws Exception {
		// 2048 is only the initial capacity; the builder grows as the table text needs.
		StringBuilder sb = new StringBuilder(2048);

		List tableColumnList;
		DtsSession dtsSession = wcbArg.getDtsSession(this);
		SqlStatement stmt = dtsSession.getConnection().createStatement();
		try {
			// データベースのメタ情報から所定のテーブルに関する主キー名のリストを取得する
			ResultSet tmpRs = dtsSession.getConnection()
					.getMetaData().getPrimaryKeys(null, null, tableName);
			SqlResultSet rs = new SqlResultSet(tmpRs, stmt);

			// カラム定義からリストの定義体を生成する。
			tableColumnList = ScfMmdServerUtil.createTableColumnList(dtsSession, rs.getMetaData(), Locale.getDefault(), null);

			WbfwHtmlTableCreator htmlTableCreator = new WbfwHtmlTableCreator();
			sb.append(htmlTableCreator.createTable(wcbArg, tableColumnList, rs));
			rs.close();

		} catch (RuntimeException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (SQLException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (Exception ex) {
			throw ex;
		} finally {
			stmt.close();
		}

		return sb;
	}

	/**
	 * Lists the primary-key columns of other tables that this table's foreign keys refer to, one
	 * row per foreign-key column, using an exact table name.
	 */
	protected StringBuilder createImportedKeyHtml(WbsArgument wcbArg,
			String tableName) throws Exception {
		StringBuilder sb = new StringBuilder(2048);

		List<BcTableColumn> tableColumnList;
		DtsSession dtsSession = wcbArg.getDtsSession(this);
		SqlStatement stmt = dtsSession.getConnection().createStatement();
		try {
			// データベースのメタ情報から所定のテーブルが参照する主キー名のリストを取得する
			ResultSet tmpRs = dtsSession.getConnection()
					.getMetaData().getImportedKeys(null, null, tableName);
			SqlResultSet rs = new SqlResultSet(tmpRs, stmt);

			// カラム定義からリストの定義体を生成する。
			tableColumnList = ScfMmdServerUtil.createTableColumnList(dtsSession, rs.getMetaData(), Locale.getDefault(), null);

			WbfwHtmlTableCreator htmlTableCreator = new WbfwHtmlTableCreator();
			sb.append(htmlTableCreator.createTable(wcbArg, tableColumnList, rs));
			rs.close();

		} catch (RuntimeException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (SQLException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (Exception ex) {
			throw ex;
		} finally {
			stmt.close();
		}

		return sb;
	}

	/**
	 * Lists the foreign-key columns in other tables that refer to this table's primary key, using
	 * an exact table name. Unlike its siblings, this method is public.
	 */
	public StringBuilder createExportedKeyHtml(WbsArgument wcbArg, String tableName) throws Exception{
		StringBuilder sb = new StringBuilder(2048);

		List<BcTableColumn> tableColumnList;
		DtsSession dtsSession = wcbArg.getDtsSession(this);
		SqlStatement stmt = dtsSession.getConnection().createStatement();
		try {
			// データベースのメタ情報から所定のテーブルを参照する外部キー名のリストを取得する
			ResultSet tmpRs = dtsSession.getConnection()
					.getMetaData().getExportedKeys(null, null, tableName);
			SqlResultSet rs = new SqlResultSet(tmpRs, stmt);

			// カラム定義からリストの定義体を生成する。
			tableColumnList = ScfMmdServerUtil.createTableColumnList(dtsSession, rs.getMetaData(), Locale.getDefault(), null);

			new WbfwHtmlTableCreator();
			WbfwHtmlTableCreator htmlTableCreator = new WbfwHtmlTableCreator();
			sb.append(htmlTableCreator.createTable(wcbArg, tableColumnList, rs));
			rs.close();

		} catch (RuntimeException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (SQLException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (Exception ex) {
			throw ex;
		} finally {
			stmt.close();
		}

		return sb;
	}


	/**
	 * Lists the access privileges granted on tables whose names match tableName as a JDBC pattern,
	 * one row per privilege.
	 */
	protected StringBuilder createPrivilegeHtml(WbsArgument wcbArg,
			String tableName) throws Exception {

		StringBuilder sb = new StringBuilder(2048);

		List<BcTableColumn> tableColumnList;
		DtsSession dtsSession = wcbArg.getDtsSession(this);
		SqlStatement stmt = dtsSession.getConnection().createStatement();
		try {

			// データベースのメタ情報から所定のテーブルに関する権限のリストを取得する
			ResultSet tmpRs = dtsSession.getConnection()
					.getMetaData().getTablePrivileges(null, null, tableName);
			SqlResultSet rs = new SqlResultSet(tmpRs, stmt);

			// カラム定義からリストの定義体を生成する。
			tableColumnList = ScfMmdServerUtil.createTableColumnList(dtsSession, rs.getMetaData(), Locale.getDefault(), null);

			WbfwHtmlTableCreator htmlTableCreator = new WbfwHtmlTableCreator();
			sb.append(htmlTableCreator.createTable(wcbArg, tableColumnList, rs));
			rs.close();

		} catch (RuntimeException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (SQLException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (Exception ex) {
			throw ex;
		} finally {
			stmt.close();
		}

		return sb;
	}

	/**
	 * Lists user-defined types whose type name matches tableName as a pattern. The null types
	 * argument includes every user-defined type kind.
	 */
	protected StringBuilder createUDTsHtml(WbsArgument wcbArg,
			String tableName) throws Exception {
		StringBuilder sb = new StringBuilder(2048);

		List<BcTableColumn> tableColumnList;
		DtsSession dtsSession = wcbArg.getDtsSession(this);
		SqlStatement stmt = dtsSession.getConnection().createStatement();
		try {
			// データベースのメタ情報から所定の名前に関するユーザ定義型のリストを取得する
			ResultSet tmpRs = dtsSession.getConnection()
					.getMetaData().getUDTs(null, null, tableName, null);
			SqlResultSet rs = new SqlResultSet(tmpRs, stmt);

			// カラム定義からリストの定義体を生成する。
			tableColumnList = ScfMmdServerUtil.createTableColumnList(dtsSession, rs.getMetaData(), Locale.getDefault(), null);

			WbfwHtmlTableCreator htmlTableCreator = new WbfwHtmlTableCreator();
			sb.append(htmlTableCreator.createTable(wcbArg, tableColumnList, rs));
			rs.close();

		} catch (RuntimeException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (SQLException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (Exception ex) {
			throw ex;
		} finally {
			stmt.close();
		}

		return sb;
	}

	/**
	 * Lists the columns that the database updates automatically whenever any value in a row
	 * changes, using an exact table name.
	 */
	protected StringBuilder createVersionColumnHtml(WbsArgument wcbArg,
			String tableName) throws Exception {
		StringBuilder sb = new StringBuilder(2048);

		List<BcTableColumn> tableColumnList;
		DtsSession dtsSession = wcbArg.getDtsSession(this);
		SqlStatement stmt = dtsSession.getConnection().createStatement();
		try {

			// データベースのメタ情報から所定のテーブルに関するバージョンカラム名のリストを取得する
			ResultSet tmpRs = dtsSession.getConnection()
					.getMetaData().getVersionColumns(null, null, tableName);
			SqlResultSet rs = new SqlResultSet(tmpRs, stmt);

			// カラム定義からリストの定義体を生成する。
			tableColumnList = ScfMmdServerUtil.createTableColumnList(dtsSession, rs.getMetaData(), Locale.getDefault(), null);

			WbfwHtmlTableCreator htmlTableCreator = new WbfwHtmlTableCreator();
			sb.append(htmlTableCreator.createTable(wcbArg, tableColumnList, rs));
			rs.close();

		} catch (RuntimeException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (SQLException ex) {
			sb.append(ex.getMessage());
			return sb;
		} catch (Exception ex) {
			throw ex;
		} finally {
			stmt.close();
		}

		return sb;
	}
}

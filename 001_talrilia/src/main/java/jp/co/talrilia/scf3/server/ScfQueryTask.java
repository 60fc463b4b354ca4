/*
 * Executes one SQL statement on a worker thread for a handle and publishes the outcome through
 * volatile fields that other threads read. For a query it builds tableColumnList from the result
 * set metadata before setting result, so a non-null result means the columns are ready. For an
 * update it stores the update count as a Long. When execution fails after stmt has been nulled,
 * the failure counts as a cancel and result holds its message.
 */
package jp.co.talrilia.scf3.server;

import java.util.List;
import java.util.Locale;

import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.datasource.util.EtcRsmdSupplement;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.scf.common.ScfHandle;
import jp.co.talrilia.scf.server.ScfServerContainer;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.task.TskAbstractCallable;

/**
 * サーバー側で SQL を別スレッドで実行するタスク。<br>
 * 検索なら result に結果セット、tableColumnList に列を、更新なら result に更新件数を入れる。
 * RMO(ScfDatabaseRMO.getTableHeader)はハンドル経由でこのタスクの終わりを待つ。
 * cancelQuery が stmt を閉じて null にしたときの例外は中断とみなし、canceled と result(理由)にする。
 */
public class ScfQueryTask extends TskAbstractCallable<Object> {

	/** 実行する SQL */
	public String query;

	/** 列名の並び(null なら結果セットの列の順) */
	public List<String> tableColumnNameList;

	/** 読む行数の上限(0 以下は無制限) */
	public int rowLimit;

	/** 実行するステートメント。中断すると null になる */
	public volatile SqlStatement stmt;

	public RmiRmoArgument rmoArg;
	public DtsSession dtsSession;
	public Locale locale;
	public DtsWordManager wordManager;
	public EtcRsmdSupplement rsmdSupplement;

	/** 結果: SqlResultSet、更新件数(Number)、中断したときはその理由 */
	public volatile Object result;

	/** 中断したら true */
	public volatile boolean canceled;

	/** 検索結果の列 */
	public List<BcTableColumn> tableColumnList;

	/** 読込の付加情報 */
	public BcTableContext tableContext = new BcTableContext();

	/** このタスクの結果を持つハンドル */
	private ScfHandle handle;

	public void setHandle(ScfHandle handle) {
		this.handle = handle;
	}

	@Override
	protected Object taskProcess() throws Exception {
		// The local copy keeps execution on the original statement after cancel nulls the field;
		// the catch reads the field again to tell a cancel from a real failure.
		SqlStatement statement = stmt;
		Object resultWk;
		try {
			if (statement.execute(query)) {
				SqlResultSet rs = statement.getResultSet();
				tableColumnList = ScfMmdServerUtil.createTableColumnList(rs.getMetaData(), dtsSession.getSessionFactory().mmdFieldMap,
						wordManager, rsmdSupplement, locale, tableColumnNameList);
				resultWk = rs;
			} else {
				// Example: an update that changes 5 rows stores 5L.
				resultWk = Long.valueOf(statement.getUpdateCount());
			}
		} catch (Exception ex) {
			// If stmt is still set, the failure is a real error and is rethrown.
			if (stmt != null) {
				throw ex;
			}
			// cancelQuery がステートメントを閉じた
			getLogger().info("query canceled: " + ex);
			canceled = true;
			// Falls back to toString when the exception has no message, so result is not null
			// after a cancel.
			result = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			return result;
		}
		// 列を先に用意してから結果を見せる(待つ側は result で終わりを知る)
		result = resultWk;
		return resultWk;
	}

	/**
	 * このタスクのハンドルをサーバーのハンドル管理から外す。
	 */
	public void removeHandle() {
		// Only unregisters the handle; its resources are not closed here.
		if (handle != null) {
			ScfServerContainer.getInstance().getHandleManager().removeHandle(handle.getHandleId());
		}
	}
}

/*
 * Sends one binary column value from a database row to the HTTP response. getInvokeMethodCode
 * finds the method-context id under the class name plus ".primaryMethod", passing "dbBinary" as an
 * extra argument. dataSelectAndRecieve builds a SELECT of one column where id equals dataId and
 * runs it on the session's connection. It copies the first row's binary stream to the response
 * output, or sends status 404 when no row matches.
 */
package jp.co.talrilia.module.wbfw.wcbx;

import java.io.InputStream;

import jp.co.talrilia.base.io.BcStreamUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.rmi.common.RmiMethodContext;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbxxCmcManager;

/**
 * DB内部に保存されたバイナリー型データの取得
 *
 */
public class WbfwDatabaseBinaryWCB {

	/**
	 * このWCB用のID取得
	 *
	 * @param wcbArg
	 * @return
	 * @throws Exception
	 */
	public static String getInvokeMethodCode(WbsArgument wcbArg)
			throws Exception {
		WbxxCmcManager cmcManager = WbsResourceHolder.getInstance().cmcManager;
		RmiMethodContext methodContext = cmcManager.getMethodContextByName(
				wcbArg, WbfwDatabaseBinaryWCB.class.getName()
						+ ".primaryMethod", "dbBinary");
		return methodContext.id;
	}

	public void dataSelectAndRecieve(WbsArgument wcbArg,
			DtsSession dtsSession, String tableName, String columnName, int dataId)
			throws Exception {
		// クエリ作成
		dtsSession.getSqlContext();

		// For table "doc", column "body" and dataId 7, the query reads " SELECT body FROM doc
		// WHERE id=7".
		String query = " SELECT "
				+ columnName
				+ " FROM" + " "
				+ tableName
				+ " WHERE" + " id=" + dataId;
		BcLogUtil.debug("FwDatabaseBinaryWCB.primaryMethod:query=" + query);

		// クエリ発行
		SqlStatement stmt = dtsSession.getConnection().createStatement();
		try {
			SqlResultSet rs = stmt.executeQuery(query);

			if (rs.next()) {
				InputStream is = rs.getBinaryStream(1);
				BcStreamUtil.transmit(is, wcbArg.getOutputStream(), -1);
			} else {
				// 該当データなし
				wcbArg.getResponse().sendError(404);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			// The statement is closed in finally, so it is released whether the query and transfer
			// succeed or throw.
			stmt.close();
		}

	}

}

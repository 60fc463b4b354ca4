package jp.co.talrilia.module.arcv.dao;

import java.sql.ResultSet;
import java.sql.Statement;

import jp.co.talrilia.sql.SqlConnection;

/**
 * バイナリデータのサーバー側の処理.
 */
final class ArcvServerUtil {

	private ArcvServerUtil() {
	}

	/**
	 * バイナリの列を一つ選ぶ SELECT 文を実行し、最初の行の列のストリームを持つヘルパーを返す.
	 *
	 * @param sqlConn 接続
	 * @param query バイナリの列を一つ選ぶ SELECT 文
	 * @return ヘルパー、行が無いか列が NULL なら null (文は閉じる)
	 * @throws Exception 例外
	 */
	static ArcvBinaryHelper createBinaryHelper(SqlConnection sqlConn, String query) throws Exception {
		Statement stmt = sqlConn.createStatement();
		try {
			ResultSet rs = stmt.executeQuery(query);
			if (rs.next()) {
				ArcvBinaryHelper helper = new ArcvBinaryHelper();
				helper.stmt = stmt;
				helper.rs = rs;
				helper.is = rs.getBinaryStream(1);
				if (helper.is != null) {
					return helper;
				}
			}
			rs.close();
		} catch (Exception ex) {
			stmt.close();
			throw ex;
		}
		stmt.close();
		return null;
	}
}

package jp.co.talrilia.datasource;

import java.sql.Driver;
import java.util.Properties;

import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.context.SqlContext;

/**
 * データソースへの接続を管理する (接続の貸し出しと返却)。
 */
public interface DtsConnectionManager {

	/**
	 * 接続先を設定する。
	 * @param driver JDBCドライバー
	 * @param jdbcUrl URL
	 * @param dataSourceProperties 接続プロパティ (SqlConstants.DataSourceProperty の user、password など)
	 */
	void setup(Driver driver, String jdbcUrl, Properties dataSourceProperties) throws Exception;

	/**
	 * 接続先の製品に合った SqlContext。未判定なら接続して製品を判定する。
	 * @param owner 判定のために接続を借りるときの借り手
	 */
	SqlContext getSqlContext(Object owner) throws Exception;

	/**
	 * 接続を借りる (自動コミットはオフ)。SqlConnection.close() で返す。
	 * @param owner 借り手
	 */
	SqlConnection getConnection(Object owner) throws Exception;

	/** すべての接続を閉じる */
	void close() throws Exception;
}

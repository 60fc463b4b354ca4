/*
 * Copies rows from a source result set into a target table through a single prepared INSERT.
 * setResultSet and setCondition must be called before taskProcess, which reads each target column
 * from its source position and counts the inserted rows. A failed INSERT is written to the error
 * writer, and ignoreException decides whether to stop or go on.
 */
package jp.co.talrilia.module.xdts.server;

import java.io.Writer;
import java.sql.PreparedStatement;
import java.util.Arrays;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.task.TskAbstractCallable;

/**
 * 結果セットの行をコピー先のテーブル (mmdModel) に INSERT する。<br>
 * 結果セットはコピー元テーブルの全カラムを位置の順に選んだもの (XdtsSqlConditionUtil.createSelectQuery) で、
 * コピー先の各カラムの値はその ordinalPosition 番目の列から読む (予約語で改名したカラム、外したカラムがあってもずれない)。
 * ignoreException なら INSERT できなかった行はエラーファイルに書いて続ける。
 */
public class XsysResultSetCopyTask extends TskAbstractCallable<Long> {

	/** INSERT した行数 */
	public long updateCount;

	SqlResultSet resultSet;
	SqlConnection sqlConn;
	MmdModel mmdModel;
	boolean ignoreException;
	Writer errorWriter;

	public void setResultSet(SqlResultSet resultSet) {
		this.resultSet = resultSet;
	}

	/**
	 * @param sqlConn コピー先の接続
	 * @param mmdModel コピー先のテーブル
	 * @param ignoreException true なら INSERT の例外をエラーファイルに書いて次の行へ進む
	 * @param errorWriter エラーファイル
	 */
	public void setCondition(SqlConnection sqlConn, MmdModel mmdModel, boolean ignoreException, Writer errorWriter) {
		this.sqlConn = sqlConn;
		this.mmdModel = mmdModel;
		this.ignoreException = ignoreException;
		this.errorWriter = errorWriter;
	}

	/**
	 * @return INSERT した行数
	 */
	@Override
	public Long taskProcess() throws Exception {
		int fieldCount = mmdModel.getFieldCount();
		StringBuilder query = new StringBuilder("INSERT INTO ").append(mmdModel.tableName).append(" (");
		for (int i = 0; i < fieldCount; i++) {
			query.append(i > 0 ? ", " : "").append(mmdModel.getField(i).columnName);
		}
		// Math.max keeps the repeat count at zero or more when the model has no fields.
		query.append(") VALUES (").append("?, ".repeat(Math.max(0, fieldCount - 1))).append("?)");
		getLogger().debug("query=" + query);

		try (PreparedStatement stmt = sqlConn.prepareStatement(query.toString())) {
			while (resultSet.next()) {
				// A new array for each row keeps the values that were bound for this row, for the
				// error report.
				Object[] values = new Object[fieldCount];
				for (int i = 0; i < fieldCount; i++) {
					MmdField field = mmdModel.getField(i);
					// ordinalPosition is the source column number, so a target field at index 0
					// with ordinalPosition 3 reads the third result column.
					values[i] = resultSet.getObject(field.ordinalPosition);
					stmt.setObject(i + 1, values[i], field.sqlTypeId);
				}
				try {
					// updateCount adds the driver's row count and is a field, so it also builds up
					// across more than one call.
					updateCount += stmt.executeUpdate();
				} catch (Exception ex) {
					// The table name, the row values and the stack trace are written before the
					// choice to rethrow, so even a stopping failure is recorded.
					errorWriter.append(mmdModel.tableName).append(": ").append(Arrays.toString(values)).append(System.lineSeparator());
					errorWriter.append(BcLogUtil.getStackTrace(ex));
					if (!ignoreException) {
						throw ex;
					}
				}
			}
		}
		return updateCount;
	}
}

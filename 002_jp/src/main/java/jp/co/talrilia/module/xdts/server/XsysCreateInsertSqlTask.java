/*
 * Turns each row of a result set into an INSERT statement with literal values, ending in ";", and
 * writes one statement per line to a writer. It returns the number of rows written. Both
 * setResultSet and setCondition have to be called before the task runs. The task then reads the
 * rows once and closes the result set even when writing throws.
 */
package jp.co.talrilia.module.xdts.server;

import java.io.Writer;

import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.module.xdts.model.XdtsProcessCondition;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.task.TskAbstractCallable;

/**
 * 検索結果の各行を INSERT 文 (値はリテラル、末尾に ";") にして書き出すタスク。
 * 値はモデルの項目の順に、項目の ordinalPosition の列から読む。
 */
class XsysCreateInsertSqlTask extends TskAbstractCallable<Long> {

	private SqlResultSet rs;
	private SqlContext sqlContext;
	/** "INSERT INTO 表 (列, ...)" の後に VALUES (?, ...) の続く文 */
	private String insertBaseQuery;
	private MmdModel mmdModel;
	private Writer writer;

	public void setResultSet(SqlResultSet rs) {
		this.rs = rs;
	}

	public void setCondition(SqlContext sqlContext, String insertBaseQuery, MmdModel mmdModel, XdtsProcessCondition processCondition, Writer writer) {
		this.sqlContext = sqlContext;
		this.insertBaseQuery = insertBaseQuery;
		this.mmdModel = mmdModel;
		this.writer = writer;
	}

	/**
	 * @return 書いた行数
	 */
	@Override
	protected Long taskProcess() throws Exception {
		// Keeps everything before the last "VALUES", which is the table and column list, so the
		// placeholders can be replaced by literal values. If "VALUES" is absent, lastIndexOf
		// returns -1 and substring throws.
		String head = insertBaseQuery.substring(0, insertBaseQuery.lastIndexOf("VALUES"));
		long count = 0;
		try {
			while (rs.next()) {
				StringBuilder sb = new StringBuilder(head).append("VALUES (");
				for (int i = 0; i < mmdModel.getFieldCount(); i++) {
					MmdField mmdField = mmdModel.getField(i);
					// Each field reads the column at its own ordinalPosition, so model order and
					// column order may differ. The value is converted to a common type by the
					// context before toSet renders it.
					Object value = sqlContext.toCommonTypeValue(rs.getObject(mmdField.ordinalPosition));
					sb.append(i == 0 ? "" : ", ").append(sqlContext.toSet(value));
				}
				sb.append(");").append(BcRuntimeUtil.lineSeparator);
				writer.write(sb.toString());
				count++;
			}
		} finally {
			rs.close();
		}
		getLogger().info("rows=" + count);
		return count;
	}
}

/*
 * Wraps a JDBC ResultSet so that getStatement returns the SqlStatement that produced it and so
 * that it carries a query start time and end time. The constructor sets both times to the moment
 * of construction. Since the fields are package-private, code in jp.co.talrilia.sql can overwrite
 * them afterwards. Every other ResultSet method passes straight to the wrapped target.
 */
package jp.co.talrilia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * 結果セットのラッパー。作成元の SqlStatement と検索の開始・終了時刻 (ms) を持つ。
 */
public class SqlResultSet implements ResultSet {

	/** 実際の結果セット */
	private final ResultSet target;
	/** 作成元のステートメント */
	private final SqlStatement statement;
	/** 検索開始時刻 (ms) */
	long startTime;
	/** 検索終了時刻 (ms) */
	long endTime;

	/**
	 * @param target 実際の結果セット (メタデータの検索結果なども可)
	 * @param statement 作成元のステートメント
	 */
	public SqlResultSet(ResultSet target, SqlStatement statement) {
		// Unlike the timing fields, target and statement are final, so a wrapper stays bound to
		// one driver result set for its whole life.
		this.target = target;
		this.statement = statement;
		// Both times come from a single clock reading, so until package code sets them,
		// getEndTime() - getStartTime() is 0 and never negative.
		this.endTime = System.currentTimeMillis();
		this.startTime = endTime;
	}

	public long getStartTime() {
		// Only as accurate as whoever set the field. If nothing changed it, this is the time the
		// wrapper was built, not the time the query was sent.
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Returns the stored wrapper instead of target.getStatement(), and the return type is narrowed
	 * to SqlStatement, so callers get the wrapping statement without a cast.
	 */
	@Override public SqlStatement getStatement() {
		return statement;
	}

	// ===== 以下は実際の結果セットへの委譲 =====
	@Override public boolean absolute(int p0) throws SQLException { return target.absolute(p0); }
	/**
	 * These cursor moves need a scrollable result set. On a TYPE_FORWARD_ONLY target the driver
	 * raises the SQLException, and it reaches the caller unchanged.
	 */
	@Override public void afterLast() throws SQLException { target.afterLast(); }
	@Override public void beforeFirst() throws SQLException { target.beforeFirst(); }
	@Override public void cancelRowUpdates() throws SQLException { target.cancelRowUpdates(); }
	@Override public void clearWarnings() throws SQLException { target.clearWarnings(); }
	/**
	 * Closes only the driver result set. The SqlStatement and its connection stay open and must be
	 * closed on their own.
	 */
	@Override public void close() throws SQLException { target.close(); }
	@Override public void deleteRow() throws SQLException { target.deleteRow(); }
	/**
	 * Column labels and indexes are resolved by the driver. Indexes start at 1 as JDBC defines,
	 * and this wrapper does no mapping of its own.
	 */
	@Override public int findColumn(String p0) throws SQLException { return target.findColumn(p0); }
	@Override public boolean first() throws SQLException { return target.first(); }
	@Override public Array getArray(String p0) throws SQLException { return target.getArray(p0); }
	@Override public Array getArray(int p0) throws SQLException { return target.getArray(p0); }
	@Override public InputStream getAsciiStream(String p0) throws SQLException { return target.getAsciiStream(p0); }
	@Override public InputStream getAsciiStream(int p0) throws SQLException { return target.getAsciiStream(p0); }
	@Deprecated
	@Override public BigDecimal getBigDecimal(String p0, int p1) throws SQLException { return target.getBigDecimal(p0, p1); }
	@Override public BigDecimal getBigDecimal(String p0) throws SQLException { return target.getBigDecimal(p0); }
	@Deprecated
	@Override public BigDecimal getBigDecimal(int p0, int p1) throws SQLException { return target.getBigDecimal(p0, p1); }
	/**
	 * Each getter has an index form and a label form, and both forward to the same target. A value
	 * read either way is the driver's value for the current row.
	 */
	@Override public BigDecimal getBigDecimal(int p0) throws SQLException { return target.getBigDecimal(p0); }
	@Override public InputStream getBinaryStream(String p0) throws SQLException { return target.getBinaryStream(p0); }
	@Override public InputStream getBinaryStream(int p0) throws SQLException { return target.getBinaryStream(p0); }
	@Override public Blob getBlob(String p0) throws SQLException { return target.getBlob(p0); }
	@Override public Blob getBlob(int p0) throws SQLException { return target.getBlob(p0); }
	@Override public boolean getBoolean(String p0) throws SQLException { return target.getBoolean(p0); }
	@Override public boolean getBoolean(int p0) throws SQLException { return target.getBoolean(p0); }
	@Override public byte getByte(String p0) throws SQLException { return target.getByte(p0); }
	@Override public byte getByte(int p0) throws SQLException { return target.getByte(p0); }
	@Override public byte[] getBytes(String p0) throws SQLException { return target.getBytes(p0); }
	@Override public byte[] getBytes(int p0) throws SQLException { return target.getBytes(p0); }
	@Override public Reader getCharacterStream(String p0) throws SQLException { return target.getCharacterStream(p0); }
	@Override public Reader getCharacterStream(int p0) throws SQLException { return target.getCharacterStream(p0); }
	@Override public Clob getClob(String p0) throws SQLException { return target.getClob(p0); }
	@Override public Clob getClob(int p0) throws SQLException { return target.getClob(p0); }
	@Override public int getConcurrency() throws SQLException { return target.getConcurrency(); }
	@Override public String getCursorName() throws SQLException { return target.getCursorName(); }
	/**
	 * When a Calendar is given, the driver uses it to build the date. When it is omitted, the
	 * driver applies its own default time zone.
	 */
	@Override public Date getDate(String p0, Calendar p1) throws SQLException { return target.getDate(p0, p1); }
	@Override public Date getDate(String p0) throws SQLException { return target.getDate(p0); }
	@Override public Date getDate(int p0, Calendar p1) throws SQLException { return target.getDate(p0, p1); }
	@Override public Date getDate(int p0) throws SQLException { return target.getDate(p0); }
	@Override public double getDouble(String p0) throws SQLException { return target.getDouble(p0); }
	@Override public double getDouble(int p0) throws SQLException { return target.getDouble(p0); }
	@Override public int getFetchDirection() throws SQLException { return target.getFetchDirection(); }
	@Override public int getFetchSize() throws SQLException { return target.getFetchSize(); }
	@Override public float getFloat(String p0) throws SQLException { return target.getFloat(p0); }
	@Override public float getFloat(int p0) throws SQLException { return target.getFloat(p0); }
	@Override public int getHoldability() throws SQLException { return target.getHoldability(); }
	@Override public int getInt(String p0) throws SQLException { return target.getInt(p0); }
	@Override public int getInt(int p0) throws SQLException { return target.getInt(p0); }
	@Override public long getLong(String p0) throws SQLException { return target.getLong(p0); }
	@Override public long getLong(int p0) throws SQLException { return target.getLong(p0); }
	/**
	 * The metadata comes from the driver directly and is not wrapped, so nothing reached through
	 * it leads back to this wrapper.
	 */
	@Override public ResultSetMetaData getMetaData() throws SQLException { return target.getMetaData(); }
	@Override public Reader getNCharacterStream(String p0) throws SQLException { return target.getNCharacterStream(p0); }
	@Override public Reader getNCharacterStream(int p0) throws SQLException { return target.getNCharacterStream(p0); }
	@Override public NClob getNClob(String p0) throws SQLException { return target.getNClob(p0); }
	@Override public NClob getNClob(int p0) throws SQLException { return target.getNClob(p0); }
	@Override public String getNString(String p0) throws SQLException { return target.getNString(p0); }
	@Override public String getNString(int p0) throws SQLException { return target.getNString(p0); }
	/**
	 * The Class-typed getObject overloads leave the type conversion to the driver. An unsupported
	 * type fails there with a SQLException.
	 */
	@Override public <T> T getObject(String p0, Class<T> p1) throws SQLException { return target.getObject(p0, p1); }
	@Override public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException { return target.getObject(p0, p1); }
	@Override public Object getObject(String p0) throws SQLException { return target.getObject(p0); }
	@Override public <T> T getObject(int p0, Class<T> p1) throws SQLException { return target.getObject(p0, p1); }
	@Override public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException { return target.getObject(p0, p1); }
	@Override public Object getObject(int p0) throws SQLException { return target.getObject(p0); }
	@Override public Ref getRef(String p0) throws SQLException { return target.getRef(p0); }
	@Override public Ref getRef(int p0) throws SQLException { return target.getRef(p0); }
	/**
	 * Row numbers and cursor state belong to the target. The timing fields do not change as rows
	 * are read.
	 */
	@Override public int getRow() throws SQLException { return target.getRow(); }
	@Override public RowId getRowId(String p0) throws SQLException { return target.getRowId(p0); }
	@Override public RowId getRowId(int p0) throws SQLException { return target.getRowId(p0); }
	@Override public SQLXML getSQLXML(String p0) throws SQLException { return target.getSQLXML(p0); }
	@Override public SQLXML getSQLXML(int p0) throws SQLException { return target.getSQLXML(p0); }
	@Override public short getShort(String p0) throws SQLException { return target.getShort(p0); }
	@Override public short getShort(int p0) throws SQLException { return target.getShort(p0); }
	@Override public String getString(String p0) throws SQLException { return target.getString(p0); }
	@Override public String getString(int p0) throws SQLException { return target.getString(p0); }
	@Override public Time getTime(String p0, Calendar p1) throws SQLException { return target.getTime(p0, p1); }
	@Override public Time getTime(String p0) throws SQLException { return target.getTime(p0); }
	@Override public Time getTime(int p0, Calendar p1) throws SQLException { return target.getTime(p0, p1); }
	@Override public Time getTime(int p0) throws SQLException { return target.getTime(p0); }
	@Override public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException { return target.getTimestamp(p0, p1); }
	@Override public Timestamp getTimestamp(String p0) throws SQLException { return target.getTimestamp(p0); }
	@Override public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException { return target.getTimestamp(p0, p1); }
	@Override public Timestamp getTimestamp(int p0) throws SQLException { return target.getTimestamp(p0); }
	@Override public int getType() throws SQLException { return target.getType(); }
	@Override public URL getURL(String p0) throws SQLException { return target.getURL(p0); }
	@Override public URL getURL(int p0) throws SQLException { return target.getURL(p0); }
	/**
	 * Kept only to satisfy the ResultSet interface, and forwarded as is.
	 */
	@Deprecated
	@Override public InputStream getUnicodeStream(String p0) throws SQLException { return target.getUnicodeStream(p0); }
	@Deprecated
	@Override public InputStream getUnicodeStream(int p0) throws SQLException { return target.getUnicodeStream(p0); }
	/**
	 * Warnings are the target's own. clearWarnings further up forwards too, so the two calls act
	 * on the same list.
	 */
	@Override public SQLWarning getWarnings() throws SQLException { return target.getWarnings(); }
	@Override public void insertRow() throws SQLException { target.insertRow(); }
	@Override public boolean isAfterLast() throws SQLException { return target.isAfterLast(); }
	@Override public boolean isBeforeFirst() throws SQLException { return target.isBeforeFirst(); }
	@Override public boolean isClosed() throws SQLException { return target.isClosed(); }
	@Override public boolean isFirst() throws SQLException { return target.isFirst(); }
	@Override public boolean isLast() throws SQLException { return target.isLast(); }
	/**
	 * isWrapperFor and unwrap consult only the target. Asking for SqlResultSet therefore does not
	 * return this object.
	 */
	@Override public boolean isWrapperFor(Class<?> p0) throws SQLException { return target.isWrapperFor(p0); }
	@Override public boolean last() throws SQLException { return target.last(); }
	@Override public void moveToCurrentRow() throws SQLException { target.moveToCurrentRow(); }
	@Override public void moveToInsertRow() throws SQLException { target.moveToInsertRow(); }
	/**
	 * next moves the target's cursor. Once it returns false, the getters have no current row and
	 * the driver raises SQLException.
	 */
	@Override public boolean next() throws SQLException { return target.next(); }
	@Override public boolean previous() throws SQLException { return target.previous(); }
	@Override public void refreshRow() throws SQLException { target.refreshRow(); }
	@Override public boolean relative(int p0) throws SQLException { return target.relative(p0); }
	@Override public boolean rowDeleted() throws SQLException { return target.rowDeleted(); }
	@Override public boolean rowInserted() throws SQLException { return target.rowInserted(); }
	@Override public boolean rowUpdated() throws SQLException { return target.rowUpdated(); }
	/**
	 * Fetch hints go straight to the driver, which may ignore them.
	 */
	@Override public void setFetchDirection(int p0) throws SQLException { target.setFetchDirection(p0); }
	@Override public void setFetchSize(int p0) throws SQLException { target.setFetchSize(p0); }
	@Override public <T> T unwrap(Class<T> p0) throws SQLException { return target.unwrap(p0); }
	/**
	 * The update methods change only the driver's current row or insert row. Nothing reaches the
	 * database until updateRow or insertRow runs, and they need a result set whose concurrency is
	 * CONCUR_UPDATABLE.
	 */
	@Override public void updateArray(String p0, Array p1) throws SQLException { target.updateArray(p0, p1); }
	@Override public void updateArray(int p0, Array p1) throws SQLException { target.updateArray(p0, p1); }
	/**
	 * The int, long and no-length forms of each stream update are kept as separate overloads,
	 * because each one maps to its own method on the target.
	 */
	@Override public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException { target.updateAsciiStream(p0, p1, p2); }
	@Override public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException { target.updateAsciiStream(p0, p1, p2); }
	@Override public void updateAsciiStream(String p0, InputStream p1) throws SQLException { target.updateAsciiStream(p0, p1); }
	@Override public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException { target.updateAsciiStream(p0, p1, p2); }
	@Override public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException { target.updateAsciiStream(p0, p1, p2); }
	@Override public void updateAsciiStream(int p0, InputStream p1) throws SQLException { target.updateAsciiStream(p0, p1); }
	@Override public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException { target.updateBigDecimal(p0, p1); }
	@Override public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException { target.updateBigDecimal(p0, p1); }
	@Override public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException { target.updateBinaryStream(p0, p1, p2); }
	@Override public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException { target.updateBinaryStream(p0, p1, p2); }
	@Override public void updateBinaryStream(String p0, InputStream p1) throws SQLException { target.updateBinaryStream(p0, p1); }
	@Override public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException { target.updateBinaryStream(p0, p1, p2); }
	@Override public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException { target.updateBinaryStream(p0, p1, p2); }
	@Override public void updateBinaryStream(int p0, InputStream p1) throws SQLException { target.updateBinaryStream(p0, p1); }
	@Override public void updateBlob(String p0, InputStream p1, long p2) throws SQLException { target.updateBlob(p0, p1, p2); }
	@Override public void updateBlob(String p0, InputStream p1) throws SQLException { target.updateBlob(p0, p1); }
	@Override public void updateBlob(String p0, Blob p1) throws SQLException { target.updateBlob(p0, p1); }
	@Override public void updateBlob(int p0, InputStream p1, long p2) throws SQLException { target.updateBlob(p0, p1, p2); }
	@Override public void updateBlob(int p0, InputStream p1) throws SQLException { target.updateBlob(p0, p1); }
	@Override public void updateBlob(int p0, Blob p1) throws SQLException { target.updateBlob(p0, p1); }
	@Override public void updateBoolean(String p0, boolean p1) throws SQLException { target.updateBoolean(p0, p1); }
	@Override public void updateBoolean(int p0, boolean p1) throws SQLException { target.updateBoolean(p0, p1); }
	@Override public void updateByte(String p0, byte p1) throws SQLException { target.updateByte(p0, p1); }
	@Override public void updateByte(int p0, byte p1) throws SQLException { target.updateByte(p0, p1); }
	@Override public void updateBytes(String p0, byte[] p1) throws SQLException { target.updateBytes(p0, p1); }
	@Override public void updateBytes(int p0, byte[] p1) throws SQLException { target.updateBytes(p0, p1); }
	@Override public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException { target.updateCharacterStream(p0, p1, p2); }
	@Override public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException { target.updateCharacterStream(p0, p1, p2); }
	@Override public void updateCharacterStream(String p0, Reader p1) throws SQLException { target.updateCharacterStream(p0, p1); }
	@Override public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException { target.updateCharacterStream(p0, p1, p2); }
	@Override public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException { target.updateCharacterStream(p0, p1, p2); }
	@Override public void updateCharacterStream(int p0, Reader p1) throws SQLException { target.updateCharacterStream(p0, p1); }
	@Override public void updateClob(String p0, Reader p1, long p2) throws SQLException { target.updateClob(p0, p1, p2); }
	@Override public void updateClob(String p0, Reader p1) throws SQLException { target.updateClob(p0, p1); }
	@Override public void updateClob(String p0, Clob p1) throws SQLException { target.updateClob(p0, p1); }
	@Override public void updateClob(int p0, Reader p1, long p2) throws SQLException { target.updateClob(p0, p1, p2); }
	@Override public void updateClob(int p0, Reader p1) throws SQLException { target.updateClob(p0, p1); }
	@Override public void updateClob(int p0, Clob p1) throws SQLException { target.updateClob(p0, p1); }
	@Override public void updateDate(String p0, Date p1) throws SQLException { target.updateDate(p0, p1); }
	@Override public void updateDate(int p0, Date p1) throws SQLException { target.updateDate(p0, p1); }
	@Override public void updateDouble(String p0, double p1) throws SQLException { target.updateDouble(p0, p1); }
	@Override public void updateDouble(int p0, double p1) throws SQLException { target.updateDouble(p0, p1); }
	@Override public void updateFloat(String p0, float p1) throws SQLException { target.updateFloat(p0, p1); }
	@Override public void updateFloat(int p0, float p1) throws SQLException { target.updateFloat(p0, p1); }
	@Override public void updateInt(String p0, int p1) throws SQLException { target.updateInt(p0, p1); }
	@Override public void updateInt(int p0, int p1) throws SQLException { target.updateInt(p0, p1); }
	@Override public void updateLong(String p0, long p1) throws SQLException { target.updateLong(p0, p1); }
	@Override public void updateLong(int p0, long p1) throws SQLException { target.updateLong(p0, p1); }
	@Override public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException { target.updateNCharacterStream(p0, p1, p2); }
	@Override public void updateNCharacterStream(String p0, Reader p1) throws SQLException { target.updateNCharacterStream(p0, p1); }
	@Override public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException { target.updateNCharacterStream(p0, p1, p2); }
	@Override public void updateNCharacterStream(int p0, Reader p1) throws SQLException { target.updateNCharacterStream(p0, p1); }
	@Override public void updateNClob(String p0, Reader p1, long p2) throws SQLException { target.updateNClob(p0, p1, p2); }
	@Override public void updateNClob(String p0, Reader p1) throws SQLException { target.updateNClob(p0, p1); }
	@Override public void updateNClob(String p0, NClob p1) throws SQLException { target.updateNClob(p0, p1); }
	@Override public void updateNClob(int p0, Reader p1, long p2) throws SQLException { target.updateNClob(p0, p1, p2); }
	@Override public void updateNClob(int p0, Reader p1) throws SQLException { target.updateNClob(p0, p1); }
	@Override public void updateNClob(int p0, NClob p1) throws SQLException { target.updateNClob(p0, p1); }
	@Override public void updateNString(String p0, String p1) throws SQLException { target.updateNString(p0, p1); }
	@Override public void updateNString(int p0, String p1) throws SQLException { target.updateNString(p0, p1); }
	/**
	 * updateNull writes SQL NULL into the buffered row in the same way as the other update
	 * methods.
	 */
	@Override public void updateNull(String p0) throws SQLException { target.updateNull(p0); }
	@Override public void updateNull(int p0) throws SQLException { target.updateNull(p0); }
	@Override public void updateObject(String p0, Object p1, int p2) throws SQLException { target.updateObject(p0, p1, p2); }
	@Override public void updateObject(String p0, Object p1) throws SQLException { target.updateObject(p0, p1); }
	@Override public void updateObject(int p0, Object p1, int p2) throws SQLException { target.updateObject(p0, p1, p2); }
	@Override public void updateObject(int p0, Object p1) throws SQLException { target.updateObject(p0, p1); }
	@Override public void updateRef(String p0, Ref p1) throws SQLException { target.updateRef(p0, p1); }
	@Override public void updateRef(int p0, Ref p1) throws SQLException { target.updateRef(p0, p1); }
	/**
	 * updateRow writes the buffered changes to the database. cancelRowUpdates, forwarded further
	 * up, drops them if it is called before updateRow.
	 */
	@Override public void updateRow() throws SQLException { target.updateRow(); }
	@Override public void updateRowId(String p0, RowId p1) throws SQLException { target.updateRowId(p0, p1); }
	@Override public void updateRowId(int p0, RowId p1) throws SQLException { target.updateRowId(p0, p1); }
	@Override public void updateSQLXML(String p0, SQLXML p1) throws SQLException { target.updateSQLXML(p0, p1); }
	@Override public void updateSQLXML(int p0, SQLXML p1) throws SQLException { target.updateSQLXML(p0, p1); }
	@Override public void updateShort(String p0, short p1) throws SQLException { target.updateShort(p0, p1); }
	@Override public void updateShort(int p0, short p1) throws SQLException { target.updateShort(p0, p1); }
	@Override public void updateString(String p0, String p1) throws SQLException { target.updateString(p0, p1); }
	@Override public void updateString(int p0, String p1) throws SQLException { target.updateString(p0, p1); }
	@Override public void updateTime(String p0, Time p1) throws SQLException { target.updateTime(p0, p1); }
	@Override public void updateTime(int p0, Time p1) throws SQLException { target.updateTime(p0, p1); }
	@Override public void updateTimestamp(String p0, Timestamp p1) throws SQLException { target.updateTimestamp(p0, p1); }
	@Override public void updateTimestamp(int p0, Timestamp p1) throws SQLException { target.updateTimestamp(p0, p1); }
	/**
	 * wasNull refers to the most recent getter. Every getter forwards to the same target, so the
	 * pairing holds through the wrapper.
	 */
	@Override public boolean wasNull() throws SQLException { return target.wasNull(); }
}

/*
 * Checks the DB2 dialect on two fronts: the SQL text it builds for a paged select, a substring and
 * a quoted literal, and the DDL it derives from a table that H2 describes. A table created in one
 * in-memory H2 database is read back as model metadata, and the DB2 dialect turns that into CREATE
 * TABLE text. That DDL and the paged select then run on a second H2 database in DB2 mode.
 */
package jp.co.talrilia.sql.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.datasource.DtsConnectionManagerImpl;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlDefinitionCondition;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.model.SqlSelectQuery;

/**
 * DB2 has no server here: SqlContext_DB2's SQL text is checked, and run on H2 in its DB2 mode
 * where H2 takes it.
 */
class SqlContext_DB2Test {

	@Test
	void db2SqlText() throws Exception {
		// the product name a DB2 server reports carries its platform
		SqlContext db2 = SqlConstants.DatabaseProduct.getByShortName("DB2/LINUXX8664").createSqlContext();
		assertInstanceOf(SqlContext_DB2.class, db2);

		SqlSelectQuery query = new SqlSelectQuery();
		query.addSelectColumn("id");
		query.setFromClause("xt_db2");
		query.getOrderByList().add("id");
		// With rowLimit 2 and rowOffset 2, the assertion below expects " LIMIT 2 OFFSET 1", so one
		// row fewer than rowOffset is skipped.
		query.rowLimit = 2;
		query.rowOffset = 2;
		String select = db2.buildSelectQuery(query);
		assertTrue(select.endsWith(" LIMIT 2 OFFSET 1"), select);
		assertEquals("SUBSTR(name_,2)", db2.func_substring("name_", 2));
		// The embedded single quote is doubled inside the quoted literal.
		assertEquals("'it''s'", db2.toSet("it's"));

		// a table read from H2 becomes DB2 DDL: TINYINT as SMALLINT, a long CHAR as VARCHAR, binary as BLOB
		DtsConnectionManagerImpl connMgr = new DtsConnectionManagerImpl();
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after a connection closes, until
		// the JVM ends.
		connMgr.setup(SqlUtil.createDriver(SqlContext_H2.DRIVER_CLASS_NAME), "jdbc:h2:mem:db2text;DB_CLOSE_DELAY=-1", new java.util.Properties());
		DtsSessionFactory factory = new DtsSessionFactory("db2text", connMgr);
		String ddl;
		try (DtsSession session = factory.createSession(this)) {
			SqlUtil.executeUpdate(session.getConnection(), "CREATE TABLE xt_db2 (id INTEGER NOT NULL, flag TINYINT, name_ CHAR(300),"
				+ " price DECIMAL(10, 2), data_ VARBINARY(100), CONSTRAINT xt_db2__k01 PRIMARY KEY (id))");
			// The metadata is read through the session's own H2 dialect; only the DDL text comes
			// from the DB2 dialect.
			MmdModel model = session.getSqlContext().createModelMetaData(session.getConnection(), "xt_db2", true);
			ddl = db2.createCreateTableQuery(model, false, SqlDefinitionCondition.createDefault());
		} finally {
			factory.close();
		}
		assertTrue(ddl.contains("FLAG SMALLINT"), ddl);
		assertTrue(ddl.contains("NAME_ VARCHAR(300)"), ddl);
		assertTrue(ddl.contains("PRICE DECIMAL(10, 2)"), ddl);
		assertTrue(ddl.contains("DATA_ BLOB"), ddl);

		// This is a separate, empty database, so xt_db2 is created only from the generated DDL.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:db2mode;MODE=DB2", "sa", "");
				Statement stmt = conn.createStatement()) {
			stmt.execute(ddl);
			stmt.execute("INSERT INTO xt_db2 (id, name_) VALUES (1, 'a'), (2, 'b'), (3, 'c')");
			var rs = stmt.executeQuery(select);
			rs.next();
			// Ordered ids are 1, 2, 3; OFFSET 1 skips id 1, so the first row returned has id 2.
			assertEquals(2, rs.getInt(1));
		}
	}
}

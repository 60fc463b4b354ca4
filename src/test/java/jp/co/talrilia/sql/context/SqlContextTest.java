/*
 * Exercises SqlContext_H2 through the program's session factory on an in-memory H2 database. setUp
 * commits an xt_item table with a primary key and one secondary index. Three tests use it: one
 * reads metadata and runs the DDL generated from it, one checks commit, rollback and a paged
 * SELECT, and one renders a boolean condition. The static factory is shared, and each test opens
 * its own session. xt_item is left with no rows after each test, whether it rolled back or deleted
 * its rows.
 */
package jp.co.talrilia.sql.context;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.datasource.DtsConnectionManagerImpl;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlDefinitionCondition;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.model.SqlSelectQuery;

/** In-memory H2 through the program's own session factory, session and SqlContext_H2. */
class SqlContextTest {

	static DtsSessionFactory factory;

	@BeforeAll
	static void setUp() throws Exception {
		Properties props = new Properties();
		props.setProperty(SqlConstants.DataSourceProperty.user.name(), "sa");
		DtsConnectionManagerImpl connMgr = new DtsConnectionManagerImpl();
		connMgr.setup(SqlUtil.createDriver(SqlContext_H2.DRIVER_CLASS_NAME), "jdbc:h2:mem:sqlctx;DB_CLOSE_DELAY=-1", props);
		factory = new DtsSessionFactory("test", connMgr);
		try (DtsSession session = factory.createSession(SqlContextTest.class)) {
			SqlUtil.executeUpdate(session.getConnection(), "CREATE TABLE xt_item (id BIGINT NOT NULL, name_ VARCHAR(20), qty INTEGER,"
					+ " CONSTRAINT xt_item__k01 PRIMARY KEY (id))");
			// This index gives the metadata test its second indexMap entry, next to the primary
			// key.
			SqlUtil.executeUpdate(session.getConnection(), "CREATE INDEX xt_item__k02 ON xt_item (name_)");
			session.commit();
		}
	}

	@AfterAll
	static void tearDown() throws Exception {
		factory.close();
	}

	@Test
	void productAndTableMetadata() throws Exception {
		try (DtsSession session = factory.createSession(this)) {
			SqlContext ctx = session.getSqlContext();
			assertInstanceOf(SqlContext_H2.class, ctx);
			assertEquals(SqlConstants.DatabaseProduct.H2, ctx.getDatabaseProduct());
			// names are matched as H2 stores them; '_' is not a wildcard
			assertTrue(ctx.existTable(session.getConnection(), "xt_item"));
			// If '_' were treated as a wildcard, this name would match xt_item; false shows that
			// the name is matched literally.
			assertFalse(ctx.existTable(session.getConnection(), "xtXitem"));
			assertFalse(ctx.existTable(session.getConnection(), "xt_none"));

			MmdModel model = ctx.createModelMetaData(session.getConnection(), "xt_item", true);
			// The three fields are id, name_ and qty.
			assertEquals(3, model.getFieldCount());
			assertEquals(10, model.getFieldByColumnName("qty").dataSize); // SqlContext_H2: INTEGER has 10 digits
			assertEquals("ID", model.getPrimaryIndex().indexElementList.get(0).columnName);
			assertEquals(2, model.indexMap.size()); // primary key and xt_item__k02, not the key's own index

			// the model recreates the table under another name
			model.tableName = "xt_copy";
			String ddl = ctx.createCreateTableQuery(model, false, SqlDefinitionCondition.createDefault());
			assertTrue(ddl.contains("NAME_ CHARACTER VARYING(20)"), ddl);
			// The generated DDL keeps xt_item's constraint name, which H2 already holds in this
			// schema, so it is renamed before the statement runs.
			SqlUtil.executeUpdate(session.getConnection(), ddl.replace("CONSTRAINT XT_ITEM__K01", "CONSTRAINT XT_COPY__K01"));
			assertTrue(ctx.existTable(session.getConnection(), "xt_copy"));
			session.rollback();
		}
	}

	@Test
	void commitRollbackAndSelect() throws Exception {
		try (DtsSession session = factory.createSession(this)) {
			SqlContext ctx = session.getSqlContext();
			// toSet turns it's into a SQL literal with the quote escaped, so the insert parses and
			// the value later reads back unchanged.
			String insert = "INSERT INTO xt_item (id, name_) VALUES (%d, " + ctx.toSet("it's") + ")";
			SqlUtil.executeUpdate(session.getConnection(), String.format(insert, 1));
			session.rollback();
			// The rolled-back insert leaves a count of 0, which shows the session does not
			// auto-commit.
			assertEquals(0, ctx.getRowCount(session.getConnection(), "xt_item"));
			SqlUtil.executeUpdate(session.getConnection(), String.format(insert, 1));
			SqlUtil.executeUpdate(session.getConnection(), String.format(insert, 2));
			session.commit();
		}
		// a new session (the pooled connection, returned and reused) sees only committed rows
		try (DtsSession session = factory.createSession(this)) {
			SqlContext ctx = session.getSqlContext();
			SqlSelectQuery query = new SqlSelectQuery();
			query.addSelectColumn("id");
			query.setFromClause("xt_item");
			query.getOrderByList().add("id");
			query.rowLimit = 1;
			query.rowOffset = 2; // from the second row
			// Ids 1 and 2 exist, ordered by id. rowOffset 2 with rowLimit 1 yields id 2, so the
			// offset in the built query counts rows from 1.
			assertEquals(2L, ((Number) SqlUtil.getValue(session.getConnection(), ctx.buildSelectQuery(query))).longValue());
			assertEquals("it's", SqlUtil.getValue(session.getConnection(), "SELECT name_ FROM xt_item WHERE id = 1"));
			// Deleting and committing empties the table again for the other tests.
			SqlUtil.executeUpdate(session.getConnection(), "DELETE FROM xt_item");
			session.commit();
		}
	}

	@Test
	void nullBooleanConditionCountsAsFalse() throws Exception {
		try (DtsSession session = factory.createSession(this)) {
			// For a null value the condition matches both FALSE and NULL, so a missing flag counts
			// as false.
			assertEquals("(flag = FALSE OR flag IS NULL)", session.getSqlContext().toCondition_boolean("flag", null, true));
		}
	}
}

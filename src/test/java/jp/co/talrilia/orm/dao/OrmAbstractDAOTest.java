/*
 * Checks XfilUriEntityDAO against an in-memory H2 database. setUp builds a connection manager and
 * a session factory, then creates a sequence table seeded at 41 and an xt_uri table whose columns
 * match the entity. The single test then inserts one entity, reads it back, updates it and deletes
 * it, all in one session, and ends with a rollback. The static factory is shared by setUp, the
 * test and tearDown, so it is opened once before the test and closed after it. The 'xt_uri.id'
 * sequence row must be committed before the test runs, because the expected ids are taken from it.
 */
package jp.co.talrilia.orm.dao;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.co.talrilia.datasource.DtsConnectionManagerImpl;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext_H2;

/** XfilUriEntity through XfilUriEntityDAO on in-memory H2: numbering, insert or update, read back, delete. */
class OrmAbstractDAOTest {

	static DtsSessionFactory factory;

	@BeforeAll
	static void setUp() throws Exception {
		Properties props = new Properties();
		props.setProperty(SqlConstants.DataSourceProperty.user.name(), "sa");
		DtsConnectionManagerImpl connMgr = new DtsConnectionManagerImpl();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while the JVM runs. Without
		// it, the tables made here would vanish once this connection closed, and the test's later
		// session would not find them.
		connMgr.setup(SqlUtil.createDriver(SqlContext_H2.DRIVER_CLASS_NAME), "jdbc:h2:mem:ormdao;DB_CLOSE_DELAY=-1", props);
		factory = new DtsSessionFactory("test", connMgr);
		try (DtsSession session = factory.createSession(OrmAbstractDAOTest.class)) {
			SqlUtil.executeUpdate(session.getConnection(), "CREATE TABLE frwk_sequence_number (sequence_name VARCHAR(255) NOT NULL,"
					+ " sequence_number BIGINT NOT NULL, lock_flag SMALLINT NOT NULL, PRIMARY KEY (sequence_name))");
			// the column names that the entity's annotations and camelCase -> snake_case give
			SqlUtil.executeUpdate(session.getConnection(), """
					CREATE TABLE xt_uri (id BIGINT PRIMARY KEY, nid BIGINT, add_timestamp TIMESTAMP, update_timestamp TIMESTAMP,
					index_group_id BIGINT, scheme_id SMALLINT, drive VARCHAR(255), directory_ TEXT, name_ TEXT, extention_ VARCHAR(16),
					size_ BIGINT, creation_datetime TIMESTAMP, last_modified_datetime TIMESTAMP, last_access_datetime TIMESTAMP,
					executable BOOLEAN, readable BOOLEAN, writable BOOLEAN, hidden BOOLEAN, symbolic_link BOOLEAN, entity_type SMALLINT,
					child_count INTEGER, owner VARCHAR(255), posix_permission VARCHAR(10), width INTEGER, height INTEGER,
					duration_millis BIGINT, thumbnail_flag BOOLEAN, thumbnail_timestamp TIMESTAMP, thumbnail_files TEXT, image_files TEXT,
					media_info TEXT, missing_timestamp TIMESTAMP, video_capture_parameter TEXT, handle_config_id BIGINT, crawl_id BIGINT, inspection_timestamp TIMESTAMP, inspection_status SMALLINT,
					error_1 TEXT, error_2 TEXT, short_01 SMALLINT, int_01 INTEGER, int_02 INTEGER, text_01 TEXT, text_02 TEXT, tag TEXT)""");
			// Seeds the counter for 'xt_uri.id' at 41, so the first insert is expected to take 42
			// and leave the stored number at 42.
			SqlUtil.executeUpdate(session.getConnection(), "INSERT INTO frwk_sequence_number VALUES ('xt_uri.id', 41, 0)");
			// The seed row is committed so that a later session, on whatever pooled connection it
			// gets, can read it.
			session.commit();
		}
	}

	@AfterAll
	static void tearDown() throws Exception {
		factory.close();
	}

	@Test
	void putGetUpdateDelete() throws Exception {
		try (DtsSession session = factory.createSession(this)) {
			XfilUriEntityDAO dao = XfilUriEntityDAO.getInstance("xt_uri");
			XfilUriEntity entity = new XfilUriEntity();
			entity.name = "a.mp4";
			entity.short01 = 3;
			// The entity has no id yet, and putEntity reports one affected row; the next line
			// checks the id it was given.
			assertEquals(1, dao.putEntity(session, entity));
			// the new id is the next number of 'xt_uri.id', and the number is kept
			assertEquals(42, entity.id);
			assertEquals(42L, SqlUtil.getValue(session.getConnection(), "SELECT sequence_number FROM frwk_sequence_number"));

			XfilUriEntity read = dao.getById(session, 42);
			assertEquals("a.mp4", read.name);
			assertEquals(Short.valueOf((short) 3), read.short01);
			// These are fields the test never set: size reads back as -1 and hidden as null, while
			// addTimestamp has been filled in.
			assertEquals(-1, read.size);
			assertNull(read.hidden);
			assertNotNull(read.addTimestamp);

			// an existing id updates its row and takes no new number
			read.name = "b.mp4";
			assertEquals(1, dao.putEntity(session, read));
			assertEquals(42, read.id);
			// One row and an unchanged counter of 42 show that the second put updated the row
			// instead of inserting a new one.
			assertEquals(1L, SqlUtil.getValue(session.getConnection(), "SELECT COUNT(*) FROM xt_uri"));
			assertEquals(42L, SqlUtil.getValue(session.getConnection(), "SELECT sequence_number FROM frwk_sequence_number"));
			assertEquals("b.mp4", dao.<XfilUriEntity>getById(session, 42).name);

			assertEquals(1, dao.deleteEntity(session, read));
			assertNull(dao.getById(session, 42));

			// the number follows the table's largest id: raised only, or set when forced
			OrmSequenceDAO.getInstance().conpareNumber(session, false);
			// After the delete the table has no rows. The non-forced call still leaves 42, because
			// it only ever raises the number.
			assertEquals(42L, SqlUtil.getValue(session.getConnection(), "SELECT sequence_number FROM frwk_sequence_number"));
			// Forced, the number is set to the table's largest id, which comes out as 0 when there
			// are no rows.
			OrmSequenceDAO.getInstance().conpareNumber(session, true);
			assertEquals(0L, SqlUtil.getValue(session.getConnection(), "SELECT sequence_number FROM frwk_sequence_number"));
			// The test itself commits nothing and discards its session's work here.
			session.rollback();
		}
	}
}

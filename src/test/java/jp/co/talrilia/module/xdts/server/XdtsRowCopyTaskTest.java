/*
 * Checks XdtsRowCopyTask.copyRow between two file-backed H2 databases opened through
 * XdtsSessionFactoryManager. The first copy recreates the item table in the empty destination and
 * brings over all five rows in pages of two. The second copy keeps a destination table with a
 * narrower name column and sets ignoreException, so rows that do not fit go to a separate error
 * file while the rest are stored. rows reads the destination as "id|name|price" strings in id
 * order for both checks.
 */
package jp.co.talrilia.module.xdts.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.model.XdtsProcessCondition;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.model.XdtsSchemaObject;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.SqlDefinitionCondition;

/**
 * Row copy between two H2 data sources: the table is made in the destination and its rows are copied
 * page by page (XsysResultSetCopyTask); with ignoreException a row the destination refuses goes to the
 * error file and the others are copied.
 */
class XdtsRowCopyTaskTest {

	@TempDir
	Path tmp;

	@Test
	void copiesRowsPageByPageAndWritesRefusedRowsToErrorFile() throws Exception {
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		// Two different files under tmp, so source and destination are separate databases.
		try (DtsSession session1 = open("src"); DtsSession session2 = open("dest")) {
			SqlConnection conn1 = session1.getConnection();
			SqlConnection conn2 = session2.getConnection();
			try (Statement stmt = conn1.createStatement()) {
				stmt.execute("CREATE TABLE item (id INTEGER PRIMARY KEY, name VARCHAR(20), price DECIMAL(10,2))");
				// Row 3 has a NULL price, to check that nulls survive the copy; notebook and
				// eraser are the names longer than four characters, which the second copy relies
				// on.
				stmt.execute("INSERT INTO item VALUES (1, 'pen', 1.50), (2, 'notebook', 3.00), (3, 'ink', NULL), (4, 'eraser', 0.80), (5, 'cap', 2.00)");
			}
			conn1.commit();
			XdtsSchemaObject schemaObject = new XdtsSchemaObject();
			schemaObject.name1 = "item";
			XdtsProcessCondition condition = new XdtsProcessCondition();
			condition.commitMode = XdtsConstants.CommitMode.FINAL;
			// With pages of two rows, the five source rows are read in three pages: 2, 2 and 1.
			condition.copyRowUnit = 2;
			// recreateTable makes the destination table from the source's definition, built under
			// the default definition condition.
			condition.recreateTable = true;
			condition.definitionCondition = SqlDefinitionCondition.createDefault();
			condition.errorFilePath = tmp.resolve("error1.txt").toString();

			XdtsRowCopyTask task = new XdtsRowCopyTask();
			task.copyRow(conn1, conn2, List.of(schemaObject), condition);
			// All five rows arrive, with row 3's NULL price still null.
			assertEquals(List.of("1|pen|1.50", "2|notebook|3.00", "3|ink|null", "4|eraser|0.80", "5|cap|2.00"), rows(conn2));

			// The destination keeps its narrower name column: names longer than 4 characters are refused
			try (Statement stmt = conn2.createStatement()) {
				stmt.execute("DROP TABLE item");
				stmt.execute("CREATE TABLE item (id INTEGER PRIMARY KEY, name VARCHAR(4), price DECIMAL(10,2))");
			}
			conn2.commit();
			// The narrower table must stay, so recreation is off, and ignoreException lets the
			// copy go on past rows the destination refuses.
			condition.recreateTable = false;
			condition.ignoreException = true;
			// A new error file, so the check below sees only this run's refused rows.
			condition.errorFilePath = tmp.resolve("error2.txt").toString();
			task.copyRow(conn1, conn2, List.of(schemaObject), condition);
			// Only ids 1, 3 and 5 fit: pen, ink and cap have at most four characters, while
			// notebook (8) and eraser (6) do not fit VARCHAR(4).
			assertEquals(List.of("1|pen|1.50", "3|ink|null", "5|cap|2.00"), rows(conn2));
			String errors = Files.readString(tmp.resolve("error2.txt"));
			assertTrue(errors.contains("notebook") && errors.contains("eraser"), errors);
		}
	}

	/**
	 * Builds an unsaved profile for an H2 file at tmp/name and opens a session straight from a new
	 * session factory, without storing the profile.
	 */
	private DtsSession open(String name) throws Exception {
		XdtsProfile profile = new XdtsProfile();
		profile.driver = "org.h2.Driver";
		profile.url = "jdbc:h2:" + tmp.resolve(name).toAbsolutePath();
		profile.user = "sa";
		return XdtsSessionFactoryManager.getInstance().createSessionFactory(profile).createSession(this);
	}

	private static List<String> rows(SqlConnection conn) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT id, name, price FROM item ORDER BY id")) {
			while (rs.next()) {
				// getBigDecimal keeps the column's scale, so 1.5 reads as "1.50", and a NULL
				// prints as "null" in the joined string.
				rows.add(rs.getInt(1) + "|" + rs.getString(2) + "|" + rs.getBigDecimal(3));
			}
		}
		return rows;
	}
}

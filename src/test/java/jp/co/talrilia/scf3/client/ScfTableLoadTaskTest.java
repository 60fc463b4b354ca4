/*
 * Drives ScfTableLoadTask end to end over a local agent. A 250-row H2 table is registered as the
 * "main" session factory, and a general list request for it is set on the task. call() then runs
 * the load in the test thread, while an anonymous listener records the column count, every row
 * received and the end-of-data flag for the assertions.
 */
package jp.co.talrilia.scf3.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.datasource.DtsConnectionManagerImpl;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.scf3.stub.ScfDatabaseStub;
import jp.co.talrilia.sql.SqlUtil;

class ScfTableLoadTaskTest {
	@Test
	void readsEveryPageUntilEndOfData() throws Exception {
		DtsConnectionManagerImpl cm = new DtsConnectionManagerImpl();
		Properties p = new Properties(); p.setProperty("user", "sa"); p.setProperty("password", "");
		cm.setup(SqlUtil.createDriver("org.h2.Driver"), "jdbc:h2:mem:h10;DB_CLOSE_DELAY=-1", p);
		DtsSessionFactory sf = new DtsSessionFactory("main", cm);
		// Registering the factory as "main" is what lets the request built by generalList("main",
		// ...) reach this table.
		DtsSessionFactoryManegaer.getInstance().addSessionFactory(sf);
		try (DtsSession s = sf.createSession(this)) {
			s.getConnection().createStatement().execute("create table t (id int, name varchar(10))");
			for (int i = 0; i < 250; i++) s.getConnection().createStatement().execute("insert into t values (" + i + ", 'n" + i + "')");
			s.commit();
		}
		List<List> rows = new ArrayList<>();
		// One-element arrays give the anonymous listener slots it can write to, because an inner
		// class can only capture effectively final locals.
		int[] cols = {0}; boolean[] fin = {false};
		ScfTableLoadTask task = new ScfTableLoadTask();
		task.init();
		task.setLocalAgent(new RmiLocalAgent());
		task.setRequest(ScfDatabaseStub.getInstance().generalList("main", "select id, name from t order by id"));
		task.getEventListenerList().add(ScfTableLoadEventHandler.class, new ScfTableLoadEventHandler() {
			public void tableLoadStarted(ScfTableLoadTask t) {}
			public void tableColumnReceived(ScfTableLoadTask t, List<BcTableColumn> l, int rc, BcTableContext c) { cols[0] = l.size(); }
			public void rowListReceived(ScfTableLoadTask t, List<List> rl) { rows.addAll(rl); }
			public void tableLoadFinished(ScfTableLoadTask t, boolean eod) { fin[0] = eod; }
			public void loadedRowSizeChanged(ScfTableLoadTask t, int a, int b) {}
			// A general result would mean the query was not delivered as a table load, so
			// receiving one fails the test.
			public void generalResultReceived(ScfTableLoadTask t, Object o) { fail("general " + o); }
			public void cancelStarted(ScfTableLoadTask t, Object s) {}
			public void canceled(ScfTableLoadTask t) {}
			public void tableLoadError(ScfTableLoadTask t, Throwable th) { th.printStackTrace(); }
		});
		task.call();
		assertEquals(2, cols[0]);
		// All 250 rows arrive, the last one being n249, and tableLoadFinished reports end of data,
		// so the task read every page and dropped none.
		assertEquals(250, rows.size());
		assertEquals("n249", rows.get(249).get(1));
		assertTrue(fin[0]);
	}
}

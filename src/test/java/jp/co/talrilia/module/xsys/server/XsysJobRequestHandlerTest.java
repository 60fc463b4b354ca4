/*
 * Runs the system job handler end to end under JobRunr in this JVM. startHost initialises
 * XsysServerModule on a temp app folder and starts JobRunr with in-memory storage, no retries and
 * a background job server; stopHost destroys it after all tests. Each test writes an XsysJob row
 * naming a task id to the main database and enqueues a JbrnJobRequest for it. runJob then polls
 * the shared storage until JobRunr marks the job SUCCEEDED or FAILED. The report test builds an H2
 * file database with known contents and checks both CSV reports in the app's export folder.
 */
package jp.co.talrilia.module.xsys.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.jobrunr.configuration.JobRunr;
import org.jobrunr.jobs.Job;
import org.jobrunr.jobs.JobId;
import org.jobrunr.jobs.context.JobDashboardProgressBar;
import org.jobrunr.jobs.filters.RetryFilter;
import org.jobrunr.jobs.states.StateName;
import org.jobrunr.scheduling.BackgroundJobRequest;
import org.jobrunr.server.BackgroundJobServerConfiguration;
import org.jobrunr.storage.InMemoryStorageProvider;
import org.jobrunr.storage.StorageProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.module.xdts.dao.XdtsProfileDAO;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.server.XdtsSessionFactoryManager;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.dao.XsysJobDAO;
import jp.co.talrilia.module.xsys.dao.XsysTaskDAO;
import jp.co.talrilia.module.xsys.model.XsysJob;
import jp.co.talrilia.module.xsys.model.XsysTask;

/**
 * The system job handler in its host: this test does the host's part (JobRunr with in-memory storage
 * and a background job server). A job whose task is the DB Tool report (XdtsTaskBridge) writes
 * table_row_count_*.csv and index_usage_*.csv for an H2 data source; a job naming a task that does
 * not exist fails in JobRunr.
 */
class XsysJobRequestHandlerTest {

	@TempDir
	static Path tmp;

	/**
	 * Static so that runJob reads job states from the same storage JobRunr was configured with.
	 */
	static StorageProvider storageProvider = new InMemoryStorageProvider();

	@BeforeAll
	static void startHost() throws Exception {
		AfbApplication.getInstance().setMainArguments(new String[] { "-appDir", tmp.resolve("app").toString() });
		new XsysServerModule().init();
		// With RetryFilter(0) a failing job goes straight to FAILED instead of being rescheduled,
		// so runJob's wait can end. The 5-second poll interval sets how often the background
		// server looks for enqueued work.
		JobRunr.configure()
			.useStorageProvider(storageProvider)
			.withJobFilter(new RetryFilter(0))
			.useBackgroundJobServer(BackgroundJobServerConfiguration.usingStandardBackgroundJobServerConfiguration().andPollIntervalInSeconds(5))
			.initialize();
	}

	@AfterAll
	static void stopHost() {
		JobRunr.destroy();
	}

	@Test
	void reportJobWritesRowCountAndIndexUsageCsv() throws Exception {
		// NULLs sort first in DESC, as on PostgreSQL and Oracle
		String url = "jdbc:h2:" + tmp.resolve("target").toAbsolutePath() + ";DEFAULT_NULL_ORDERING=HIGH";
		// The tables give fixed answers. PART has 3 rows, ITEM 0, MEMO 2 and STOCK 2. PART and
		// STOCK have SMALLINT keys whose largest value is 16384, ITEM has an INTEGER key and MEMO
		// has none. STOCK's indexed lot column holds a NULL and 16384.
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE TABLE part (code SMALLINT PRIMARY KEY, label VARCHAR(10))");
			stmt.execute("INSERT INTO part VALUES (1, 'a'), (16384, 'b'), (7, 'c')");
			stmt.execute("CREATE TABLE item (id INTEGER PRIMARY KEY, note VARCHAR(10))");
			stmt.execute("CREATE TABLE memo (text_ VARCHAR(10))");
			stmt.execute("INSERT INTO memo VALUES ('x'), ('y')");
			stmt.execute("CREATE TABLE stock (id SMALLINT PRIMARY KEY, lot SMALLINT)");
			stmt.execute("CREATE INDEX stock_lot ON stock (lot)");
			stmt.execute("INSERT INTO stock VALUES (1, NULL), (2, 16384)");
		}
		long jobId;
		// Profile, task and job are written in one session on the main database and committed
		// together before the job is enqueued.
		try (DtsSession session = DtsSessionFactoryManegaer.getInstance().getSessionFactory("main").createSession(this)) {
			XdtsProfile profile = new XdtsProfile();
			profile.name = "target";
			profile.driver = "org.h2.Driver";
			profile.url = url;
			profile.user = "sa";
			XdtsProfileDAO.getInstance().putEntity(session, profile);
			// another test's data source may still be connected under the same id in this JVM
			XdtsSessionFactoryManager manager = XdtsSessionFactoryManager.getInstance();
			// createDatasourceName gives the name a data source for this profile id is registered
			// under; disconnecting drops an earlier connection so the job opens this test's file.
			if (DtsSessionFactoryManegaer.getInstance().getSessionFactory(manager.createDatasourceName(profile.getEntityId())) != null) {
				manager.disconnect((int) profile.getEntityId());
			}
			XsysTask task = new XsysTask();
			task.name = "report";
			task.taskTypeId = XsysConstants.TaskType.report.id;
			// value1 carries the profile id as text, naming the data source the report task works
			// on.
			task.value1 = String.valueOf(profile.getEntityId());
			XsysTaskDAO.getInstance().putEntity(session, task);
			jobId = putJob(session, String.valueOf(task.id));
			session.commit();
		}

		Job job = runJob(jobId);
		assertEquals(StateName.SUCCEEDED, job.getState());
		// the dashboard's bar ends full
		assertEquals(1000, JobDashboardProgressBar.get(job).getSucceededAmount());

		File exportDir = tmp.resolve("app/export").toFile();
		// sorted keeps the header first and orders the table rows by name, so the file's own row
		// order is not asserted.
		assertEquals(List.of("Table Name,Row Count", "ITEM,0", "MEMO,2", "PART,3", "STOCK,2"), sorted(readCsv(exportDir, "table_row_count_")));
		// Integer key columns only: the SMALLINT key's largest value 16384 is 50% of 32767; an empty table shows NULL
		List<String> usage = readCsv(exportDir, "index_usage_");
		assertEquals("Table Name,Column Name,SQL Type,Max Value,Value,Usage Rate(%),Index Name", usage.get(0));
		// Five lines are the header plus PART.CODE, ITEM.ID, STOCK.ID and STOCK.LOT; MEMO has no
		// key or index and gets no row.
		assertEquals(5, usage.size(), usage.toString());
		// The rate is the value over the type's maximum, 16384 / 32767 × 100 = 50.0015, written
		// with two decimals as 50.00.
		assertTrue(usage.stream().anyMatch(l -> l.startsWith("PART,CODE,SMALLINT,32767,16384,50.00,")), usage.toString());
		// ITEM has no rows, so its value is NULL and its rate N/A.
		assertTrue(usage.stream().anyMatch(l -> l.startsWith("ITEM,ID,INTEGER,2147483647,NULL,N/A,")), usage.toString());
		// a NULL in an indexed column is passed over
		assertTrue(usage.stream().anyMatch(l -> l.startsWith("STOCK,LOT,SMALLINT,32767,16384,50.00,")), usage.toString());
	}

	@Test
	void jobWithUnknownTaskFails() throws Exception {
		long jobId;
		try (DtsSession session = DtsSessionFactoryManegaer.getInstance().getSessionFactory("main").createSession(this)) {
			// Task id 999 names no task row; with no retries configured, JobRunr must leave the
			// job FAILED.
			jobId = putJob(session, "999");
			session.commit();
		}
		assertEquals(StateName.FAILED, runJob(jobId).getState());
	}

	/**
	 * putEntity is expected to fill job.id, which becomes the id JbrnJobRequest is built with.
	 */
	private static long putJob(DtsSession session, String taskId) throws Exception {
		XsysJob job = new XsysJob();
		job.name = "job";
		job.taskId = taskId;
		XsysJobDAO.getInstance().putEntity(session, job);
		return job.id;
	}

	/** Enqueues the job as the host does and waits until JobRunr has finished it. */
	private static Job runJob(long xsysJobId) throws Exception {
		// The request carries only the XsysJob id; JobRunr's background server runs it.
		JobId jobId = BackgroundJobRequest.enqueue(new JbrnJobRequest(xsysJobId));
		// Polls every 200 ms for up to 60 seconds. After the deadline the job is returned in
		// whatever state it has, and the caller's state assertion fails.
		long end = System.currentTimeMillis() + 60000;
		StateName state;
		do {
			Thread.sleep(200);
			state = storageProvider.getJobById(jobId).getState();
		} while (state != StateName.SUCCEEDED && state != StateName.FAILED && System.currentTimeMillis() < end);
		return storageProvider.getJobById(jobId);
	}

	private static List<String> readCsv(File dir, String prefix) throws Exception {
		// Report files are found by prefix and .csv ending, and exactly one must match.
		File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(".csv"));
		assertEquals(1, files.length);
		return Files.readAllLines(files[0].toPath());
	}

	private static List<String> sorted(List<String> lines) {
		// Any line starting with Table sorts first and the rest sort as strings, giving ITEM,0,
		// MEMO,2, PART,3, STOCK,2.
		return lines.stream().sorted((a, b) -> a.startsWith("Table") ? -1 : b.startsWith("Table") ? 1 : a.compareTo(b)).toList();
	}
}

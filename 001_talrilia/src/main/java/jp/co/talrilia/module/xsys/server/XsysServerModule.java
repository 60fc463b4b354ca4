/*
 * On init, creates or opens the embedded H2 database under the application's data/main path,
 * registers it as session factory "main", then raises its schema to version 7. setupDatasource
 * must run first, because updateSchema looks up the "main" factory that it registers. A database
 * file that does not yet exist is first built from the bundled schema_v1.sql script. updateSchema
 * then applies XsysDatasourceUpdater one version at a time, recording and committing each step
 * before the next.
 */
package jp.co.talrilia.module.xsys.server;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.util.Properties;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.datasource.DtsConnectionManager;
import jp.co.talrilia.datasource.DtsConnectionManagerImpl;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.scf.datasource.ScfDatasourceConfigParser;
import jp.co.talrilia.scf.server.ScfAbstractServerModule;
import jp.co.talrilia.scf5.dao.ScfSchemaVersionDAO;
import jp.co.talrilia.scf5.model.ScfSchemaVersion;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.context.SqlContext_H2;

import org.h2.tools.RunScript;

public class XsysServerModule extends ScfAbstractServerModule {
	@Override
	public void init() throws Exception {
		setupDatasource();
		updateSchema();
	}

	protected void setupDatasource() throws Exception {
		AfbApplication app = AfbApplication.getInstance();
		String path = app.toReal("${APP}data/main");
		String url = SqlContext_H2.cretaeUrlFile(path);
		String type;

		Properties properties = new Properties();
		properties.setProperty(SqlConstants.DataSourceProperty.user.name(), "xsys_admin");
		properties.setProperty(SqlConstants.DataSourceProperty.password.name(), "DB_PASSWORD_PLACEHOLDER");
		type = "org.h2.Driver";


		Driver driver = SqlUtil.createDriver(type);
		// A new database is made from the version-1 schema here; updateSchema then raises it.
		if (!new File(path + ".mv.db").exists()) {
			try (Connection conn = driver.connect(SqlContext_H2.cretaeUrl(SqlContext_H2.Protocol.file, path, false, false), properties);
					InputStreamReader reader = new InputStreamReader(XsysServerModule.class.getResourceAsStream("schema_v1.sql"), StandardCharsets.UTF_8)) {
				RunScript.execute(conn, reader);
			}
		}
		DtsConnectionManager connMgr = new DtsConnectionManagerImpl();
		connMgr.setup(driver, url, properties);
		DtsSessionFactory sessionFactory = new DtsSessionFactory("main", connMgr);
		ScfDatasourceConfigParser.setupLogger(sessionFactory, app.getLogDir());
		DtsSessionFactoryManegaer.getInstance().addSessionFactory(sessionFactory);
	}

	protected void updateSchema() throws Exception {
		DtsSessionFactory sesFact = DtsSessionFactoryManegaer.getInstance().getSessionFactory("main");
		DtsSession session = sesFact.createSession(this);
		try {
			ScfSchemaVersion sv = null;
			SqlContext sqlCtx = session.getSqlContext();
			if (sqlCtx.existTable(session.getConnection(), ScfSchemaVersionDAO.getInstance().getTableName())) {
				sv = ScfSchemaVersionDAO.getInstance().getLatest(session);
			}
			if (sv == null) {
				sv = new ScfSchemaVersion();
				// With no version table or no recorded row, the version starts at 0, so the loop
				// runs steps 1 through 7, and step 1 changes nothing in update.
				sv.versionId = 0;
			}
			// A stored version above 7 is newer than any step here, so startup stops instead of
			// running against it.
			if (sv.versionId > 7) {
				throw new Exception(new StringBuilder().append("Not suport. schemaVersion=").append(sv.versionId).toString());
			}
			// Each pass raises the version by one, runs that single step, records its start and
			// end times and commits. A failure therefore leaves earlier steps committed, and the
			// next start resumes from the last recorded version. For example, stored version 5
			// runs steps 6 and 7.
			while (sv.versionId < 7) {
				sv.versionId++;
				sv.updateStartTimestamp = BcTimeUtil.createCalendar();
				XsysDatasourceUpdater updater = new XsysDatasourceUpdater();
				updater.update(session, sv.versionId, true);
				sv.updateEndTimestamp = BcTimeUtil.createCalendar();
				ScfSchemaVersionDAO.getInstance().putEntity(session, sv);
				session.commit();
			}
		} catch (Exception e) {
			session.rollback();
			throw e;
		} finally {
			session.desturuct();
		}
	}
}

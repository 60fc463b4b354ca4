/*
 * Serves two remote calls for table import: creating a table from an import model and loading data
 * into it. Each builds a session factory from the profile object sent in the request, opens one
 * session on it and releases that session in finally whether or not the work succeeds.
 */
package jp.co.talrilia.module.xdts.rmo;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.module.xdts.model.XdtsImportContext;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.server.XdtsSessionFactoryManager;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;
import jp.co.talrilia.scf.server.ScfServerLogger;
import jp.co.talrilia.scf.server.ScfServerLoggerManager;
import jp.co.talrilia.sql.SqlDefinitionCondition;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;

/**
 * テーブルインポートRMOクラス
 */
public class XdtsImportRMO extends RmiAbstractRMO {
	/**
	 * Remote method names as string constants, spelled the same as the public methods below.
	 */
	public static final String METHOD_createTable = "createTable";
	public static final String METHOD_dataImport = "dataImport";

	/**
	 * テーブルの作成
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	public void createTable(RmiRmoArgument rmoArg) throws Exception {
		// The profile and the import context are read from the request in this order by successive
		// getData calls.
		XdtsProfile profile = (XdtsProfile)rmoArg.getRequest().getData();
		XdtsImportContext importContext = (XdtsImportContext)rmoArg.getRequest().getData();

		DtsSessionFactory dtsSessionFactory = XdtsSessionFactoryManager.getInstance().createSessionFactory(profile);
		DtsSession dtsSession = dtsSessionFactory.createSession(this);
		SqlContext sqlContext = dtsSession.getSqlContext();
		try {
			//テーブルの作成
			String query = sqlContext.createCreateTableQuery(importContext.mmdModel,true,SqlDefinitionCondition.createDefault());
			BcLogUtil.debug("query="+query);
			SqlUtil.executeUpdate(dtsSession.getConnection(), query);
			dtsSession.commit();
		}catch(Exception ex) {
			ex.printStackTrace();
			// Any failure is rethrown as a plain Exception whose message names the table and
			// carries the original message; the original is printed but not chained.
			String msg = "テーブル名 '"+importContext.mmdModel.tableName+"' の作成で例外が発せしました。"+"\n"+ex.getMessage();
			throw new Exception(msg);
		}finally {
			dtsSession.desturuct();
		}
	}

	/**
	 * データインポート
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	public void dataImport(RmiRmoArgument rmoArg) throws Exception {
		XdtsProfile profile = (XdtsProfile)rmoArg.getRequest().getData();
		XdtsImportContext importContext = (XdtsImportContext)rmoArg.getRequest().getData();

		// Server logger looked up by the handle sent under "lhId"; the import task reports through
		// it.
		String loggerHandleId = (String)rmoArg.getRequest().getObject("lhId");

		ScfServerLogger logger = ScfServerLoggerManager.getInstance().getLogger(loggerHandleId);
		rmoArg.getDtsSession(this);

		DtsSessionFactory dtsSessionFactory = XdtsSessionFactoryManager.getInstance().createSessionFactory(profile);
		DtsSession dtsSession = dtsSessionFactory.createSession(this);
		//オートコミットにする。
		dtsSession.getConnection().setAutoCommit(true);
		dtsSession.getSqlContext();
		try {
			// Auto-commit was switched on above, so the import's writes commit as they execute and
			// no commit call follows.
			XdtsImportTask importTask = new XdtsImportTask();
			importTask.setLogger(logger);
			importTask.setCondition(importContext, dtsSession);
			importTask.taskProcess();
		}catch(Exception ex) {
			throw ex;
		}finally {
			dtsSession.desturuct();
		}
		// The empty BcResult is added only after the task finishes without throwing; otherwise the
		// exception propagates after the session is released.
		BcResult result = new BcResult();
		rmoArg.getRespons().addData(result);
	}
}

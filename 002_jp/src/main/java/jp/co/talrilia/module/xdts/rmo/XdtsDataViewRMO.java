/*
 * Runs SQL text sent by the client against the database of the profile in the process condition,
 * on a work session from that profile's session factory. Text that parses into an extraction
 * condition is listed as query rows, capped at a row limit, through ScfSqlUtil. Any other text is
 * executed directly. It is committed on success or rolled back on failure, and its result is
 * returned under the key "result".
 */
package jp.co.talrilia.module.xdts.rmo;

import java.sql.ResultSet;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsSqlParser;
import jp.co.talrilia.module.xdts.model.XdtsProcessCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.server.XdtsSessionFactoryManager;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;
import jp.co.talrilia.scf3.rmo.ScfSqlUtil;
import jp.co.talrilia.scf3.server.ScfQueryTask;
import jp.co.talrilia.sql.SqlUtil;

import net.sf.jsqlparser.JSQLParserException;

/**
 * データビューRMOクラス
 */
public class XdtsDataViewRMO extends RmiAbstractRMO {
	public static enum Method implements RmiRemoteMethod{
		/** データビュー */
		dataView;

		@Override
		public String getMethodName() {
			return name();
		}
	}

	/**
	 * データビュー
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	public void dataView(RmiRmoArgument rmoArg) throws Exception {
		XdtsProcessCondition processCondition = (XdtsProcessCondition)rmoArg.getRequest().getData();

		// The process condition and the query text are read from the request in that order.
		String query = rmoArg.getRequest().getDataAsString();
		getLogger().debug("query="+query);

		DtsSession dtsSession = rmoArg.getDtsSession(this);
		//作業用セッションを作成
		DtsSessionFactory dtsSessionFactory = XdtsSessionFactoryManager.getInstance().getSessionFactory(dtsSession, processCondition.profileId);
		DtsSession workSession = dtsSessionFactory.createSession(this);

		dataView_L2(rmoArg,workSession,processCondition,query);
	}

	/**
	 * クエリ
	 * @param rmoArg RMO引数
	 * @param workSession ワークセッション
	 * @param processCondition 処理条件
	 * @param query クエリ
	 * @throws Exception 例外
	 */
	public void dataView_L2(RmiRmoArgument rmoArg,DtsSession workSession,XdtsProcessCondition processCondition,String query) throws Exception {
		XdtsSqlParser sqlParser = new XdtsSqlParser();
		XdtsExtractionCondition extractionCondition = null;
		try {
			// extractionCondition stays null whether the parser throws or returns null, and either
			// case takes the execute branch.
			extractionCondition = sqlParser.createExtractionCondition(query);
		} catch (JSQLParserException ex) {
			// 解析できない文はSELECT文でないものとして実行し、エラーはデータベースのメッセージで返す
			getLogger().debug("Not parsed: " + ex.getMessage());
		}

		if(extractionCondition == null) {
			//SELECT文でない場合rmo引数に結果を格納
			Object result;
			try {
				result = SqlUtil.execute(workSession.getConnection(), query);
			} catch (Exception ex) {
				// A rollback failure is only logged, so the execution error is the one rethrown;
				// the session is released first.
				try {
					workSession.getConnection().rollback();	//変更を取り消す
				} catch (Exception rollbackEx) {
					getLogger().debug("rollback failed: " + rollbackEx.getMessage());
				}
				workSession.desturuct();	//DBリソースの解放
				throw ex;
			}
			getLogger().debug("result="+result);
			// A result set here means text the parser did not accept still returned rows; it is
			// refused after the session is released.
			if(result instanceof ResultSet) {
				workSession.desturuct();	//DBリソースの解放
				throw new Exception("result="+result);
			}
			// Commit precedes release so the statement's changes persist.
			workSession.commit();	//明示的にコミット
			workSession.desturuct();	//DBリソースの解放

			RmiRespons rmiRes = rmoArg.getRespons();
			rmiRes.putData("result",result);
		}else {
			//SELECT文の場合は一覧として返す
			ScfQueryTask queryTask = ScfSqlUtil.createQueryTask(rmoArg,workSession,sqlParser.rsmdSupplement);
			// The task carries the parser's result-set metadata supplement, and its row count is
			// capped by XdtsConstants.LIMIT_recordCount.
			queryTask.query = query;
			//上限を設ける
			queryTask.rowLimit = XdtsConstants.LIMIT_recordCount;
			ScfSqlUtil.generalListNew(queryTask,this);
		}
	}

}

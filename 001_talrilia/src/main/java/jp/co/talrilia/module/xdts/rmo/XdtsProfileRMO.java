/*
 * Serves remote requests about data source profiles. Each method reads its input from the request
 * and uses the call's session for XdtsProfileDAO. It writes its result into the response.
 * XdtsSessionFactoryManager keeps the live connection for each profile id. putProfile tests a
 * connection before saving and drops the registered connection for that id. connect opens or
 * reuses that connection and records the product and usage on the profile.
 */
package jp.co.talrilia.module.xdts.rmo;

import java.util.Calendar;
import java.util.List;

import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.module.xdts.dao.XdtsProfileDAO;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.server.XdtsSessionFactoryManager;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;
import jp.co.talrilia.scf3.rmo.ScfSqlUtil;

/**
 * データソースのプロファイルのRMO
 */
public class XdtsProfileRMO extends RmiAbstractRMO {

	/**
	 * The constant names must match the public method names below, since getMethodName returns
	 * name().
	 */
	public static enum Method implements RmiRemoteMethod {
		/** 一覧の表 (表の読み込み) */
		profileList,
		/** 一覧 (List&lt;XdtsProfile&gt;) */
		getProfileList,
		/** IDのプロファイル */
		getProfileById,
		/** IDのプロファイルの削除 */
		deleteProfile,
		/** プロファイルの保存 (接続を確かめてから) */
		putProfile,
		/** IDのプロファイルへの接続 */
		connect,
		;

		@Override
		public String getMethodName() {
			return name();
		}
	}

	/**
	 * データソース一覧の表。応答にはハンドルID ("hId")、カラム ("tableColumnList")、表の情報 ("tb_ctx") と
	 * 行数 ("tb_rs") が入り、行はハンドルから ScfDatabaseRMO.getNextRecord で読む。
	 * カラムの見出しは XdtsServerModule が登録したもの。
	 */
	public void profileList(RmiRmoArgument rmoArg) throws Exception {
		// The column list sets which fields appear in the table, and the order comes from the
		// DAO's group mode.
		String query = "SELECT id, group_, name_, product_id, driver, url_, user_, password_, parameters_, note_, connection_count FROM "
			+ XdtsProfileDAO.getInstance().getTableName() + " ORDER BY " + XdtsProfileDAO.Mode.group.orderBy;
		// 結果セットはハンドルが持ち続けるので、呼び出しの終わりに閉じないセッションで開く
		ScfSqlUtil.generalList(rmoArg, query, new BcTableContext());
	}

	/**
	 * 全プロファイル (グループ、名前の順)
	 */
	public void getProfileList(RmiRmoArgument rmoArg) throws Exception {
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		// Reads every profile with no extra filter in the group mode's order.
		List<XdtsProfile> profileList = XdtsProfileDAO.getInstance().getList(dtsSession, XdtsProfileDAO.Mode.group, null, null);
		rmoArg.getRespons().addData(profileList);
	}

	/**
	 * 要求: プロファイルID。応答: プロファイル (無ければ例外)
	 */
	public void getProfileById(RmiRmoArgument rmoArg) throws Exception {
		long id = rmoArg.getRequest().getDataAsNumber().longValue();
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		rmoArg.getRespons().addData(XdtsProfileDAO.getInstance().getById(dtsSession, id, true));
	}

	/**
	 * 要求: プロファイルID。応答: 削除したプロファイル (無かったときは null)
	 */
	public void deleteProfile(RmiRmoArgument rmoArg) throws Exception {
		long id = rmoArg.getRequest().getDataAsNumber().longValue();
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		// This overload returns null for an unknown id, so deleting a missing profile answers null
		// and does not fail.
		XdtsProfile profile = XdtsProfileDAO.getInstance().getById(dtsSession, id);
		if (profile != null) {
			XdtsProfileDAO.getInstance().deleteEntity(dtsSession, profile);
		}
		rmoArg.getRespons().addData(profile);
	}

	/**
	 * 要求: プロファイル。一度接続して確かめ (ここで製品IDが決まる)、保存する。ドライバーが無い、
	 * URL・ユーザ・パスワードが違うなど接続できなければその例外で終わり、何も保存しない。
	 * 応答: 保存したプロファイル (新規ならIDが付く)
	 */
	public void putProfile(RmiRmoArgument rmoArg) throws Exception {
		XdtsProfile profile = (XdtsProfile) rmoArg.getRequest().getData();
		XdtsSessionFactoryManager manager = XdtsSessionFactoryManager.getInstance();
		// A throwaway connection factory proves the settings work and is closed at once, before
		// anything is written.
		manager.createSessionFactory(profile).close();

		DtsSession dtsSession = rmoArg.getDtsSession(this);
		XdtsProfileDAO.getInstance().putEntity(dtsSession, profile);
		// このIDで登録済みの接続は前の設定 (または削除したプロファイル) のものなので破棄し、次の接続で作り直す
		if (manager.getSessionFactory(dtsSession, profile.getEntityId()) != null) {
			// This check runs after the save, so on the next connect the id is rebuilt from the
			// saved settings.
			manager.disconnect(profile.getEntityId());
		}
		rmoArg.getRespons().addData(profile);
	}

	/**
	 * 要求: プロファイルID。接続を作って "xsys-ID" の名前で登録し (登録済みならそれを使う)、
	 * 製品と接続回数・日時をプロファイルに記録する。応答: プロファイル
	 */
	public void connect(RmiRmoArgument rmoArg) throws Exception {
		int id = rmoArg.getRequest().getDataAsNumber().intValue();
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		// The true flag makes the manager create and register the factory when none exists for
		// this id.
		DtsSessionFactory dtsSessionFactory = XdtsSessionFactoryManager.getInstance().getSessionFactory(dtsSession, id, true);

		XdtsProfile profile = XdtsProfileDAO.getInstance().getById(dtsSession, id, true);
		// The product is read from the live connection, so it follows the database actually
		// reached.
		profile.productId = dtsSessionFactory.getConnectionManager().getSqlContext(null).getDatabaseProduct().id;
		profile.connectionCount++;
		profile.connectionTimestamp = Calendar.getInstance();
		// Each connect adds one to the count and replaces the timestamp, so the profile row is
		// written on every connect.
		XdtsProfileDAO.getInstance().putEntity(dtsSession, profile);
		rmoArg.getRespons().addData(profile);
	}
}

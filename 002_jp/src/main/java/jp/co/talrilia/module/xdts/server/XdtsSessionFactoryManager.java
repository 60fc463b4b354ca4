/*
 * Maps each xdts profile ID to a DtsSessionFactory held in the shared DtsSessionFactoryManegaer
 * registry under "xsys-" plus the ID. getSessionFactory first looks there and, when asked to
 * create, reads the profile through a given session, builds a factory with createSessionFactory,
 * loads the profile's words and registers it. disconnect closes the factory and takes it back out.
 * The lookups and disconnect share createDatasourceName, so a factory registered by one is found
 * by the others.
 */
package jp.co.talrilia.module.xdts.server;

import java.io.File;
import java.io.StringReader;
import java.sql.Driver;
import java.util.List;
import java.util.Properties;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.datasource.DtsConnectionManager;
import jp.co.talrilia.datasource.DtsConnectionManagerImpl;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.etc.model.EtcWord;
import jp.co.talrilia.etc.util.EtcWordUtil;
import jp.co.talrilia.module.xdts.dao.XdtsProfileDAO;
import jp.co.talrilia.module.xdts.dao.XdtsWordDAO;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.scf.datasource.ScfDatasourceConfigParser;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlUtil;

/**
 * このクラスは
 * DtsSessionFactoryに対するプロファイルIDのマッピング機能を提供する
 *
 */
public class XdtsSessionFactoryManager extends BcLoggableObject {
	/**
	 * Created eagerly at class load; the manager holds no state of its own, and all factories live
	 * in the shared registry.
	 */
	private static XdtsSessionFactoryManager instance = new XdtsSessionFactoryManager();

	private XdtsSessionFactoryManager() {
	}
	
	public static XdtsSessionFactoryManager getInstance() {
		return instance;
	}

	/**
	 * Builds a connected factory from a profile: loads the driver, resolves the URL, assembles the
	 * connection properties, connects once to learn the database product, and writes that product
	 * id back into profile.productId.
	 */
	public DtsSessionFactory createSessionFactory(XdtsProfile profile) throws Exception {
		// ドライバー取得
		Driver driver = null;
		// With no driver file path the driver is loaded by class name; otherwise the path is
		// resolved against the application and must exist before the driver is loaded from that
		// file.
		if (BcStringUtil.isEmpty(profile.driverFilePath)) {
			driver = SqlUtil.createDriver(profile.driver);
		} else {
			String filePath = AfbApplication.getInstance().toReal(profile.driverFilePath);
			File file = new File(filePath);
			BcFileUtil.notEexistsException(file);
			driver = SqlUtil.createDriver(file, profile.driver);
		}
		
		// アプリケーションパス変換
		String jdbcUrl = AfbApplication.getInstance().toReal(profile.url);

		// プロパティ設定
		Properties dtsProps = new Properties();
		// parameters is read as Properties text (key=value lines); the profile's user and password
		// then override it, and an empty one removes any value the parameters gave.
		if (!BcStringUtil.isEmpty(profile.parameters)) {
			StringReader reader = new StringReader(profile.parameters);
			dtsProps.load(reader);
		}
		if (BcStringUtil.isEmpty(profile.user)) {
			dtsProps.remove(SqlConstants.DataSourceProperty.user.name());
		} else {
			dtsProps.setProperty(SqlConstants.DataSourceProperty.user.name(), profile.user);
		}
		if (BcStringUtil.isEmpty(profile.password)) {
			dtsProps.remove(SqlConstants.DataSourceProperty.password.name());
		} else {
			dtsProps.setProperty(SqlConstants.DataSourceProperty.password.name(), profile.password);
		}

		// 接続テスト・RDBMSタイプ取得
		DtsConnectionManager connectionManager = new DtsConnectionManagerImpl();
		try {
			// 接続状態確認
			connectionManager.setup(driver, jdbcUrl, dtsProps);
			profile.productId = connectionManager.getSqlContext(null).getDatabaseProduct().id;
		} catch (Exception ex) {
			throw ex;
		}

		// The name uses the profile's data ID, the same key that getSessionFactory and disconnect
		// compute from a profile ID.
		String datasourceName = createDatasourceName(profile.getDataId());
		DtsSessionFactory dtsSessionFactory = new DtsSessionFactory(datasourceName, connectionManager);

		// ログ設定
		ScfDatasourceConfigParser.setupLogger(dtsSessionFactory, AfbApplication.getInstance().getLogDir());
		return dtsSessionFactory;
	}

	/**
	 * プロファイルIDによってマップ管理の接続設定を取得する
	 * 
	 * @param profileId
	 * @param doCreate
	 *            接続設定が存在しない場合に作成する
	 * @return 接続設定
	 * @throws Exception
	 */
	public DtsSessionFactory getSessionFactory(DtsSession dtsSession, long profileId, boolean doCreate)
			throws Exception {
		// Example: profile 12 is looked up as "xsys-12", and a factory already registered under
		// that name is returned at once without reading the profile.
		String datasourceName = createDatasourceName(profileId);
		DtsSessionFactory dtsSessionFactory = DtsSessionFactoryManegaer.getInstance().getSessionFactory(datasourceName);
		if (dtsSessionFactory != null)
			return dtsSessionFactory;

		if (!doCreate)
			return null;

		// プロファイル情報取得
		XdtsProfile profile = XdtsProfileDAO.getInstance().getById(dtsSession, profileId);
		if (profile == null) {
			String msg = String.format("プロファイルID %d が存在しません。", profileId);
			throw new Exception(msg);
		}
		
		// DtsSessionFactory 新規作成
		dtsSessionFactory = createSessionFactory(profile);

		try {
			// 単語登録
			if (profile.getDataId() > 0) {
				List<EtcWord> wordList = XdtsWordDAO.getInstance().getListByProfileId(dtsSession, profile.getDataId());
				EtcWordUtil.setWordCollection(dtsSessionFactory.wordManager, wordList);
			}
			
			// ログ設定
			ScfDatasourceConfigParser.setupLogger(dtsSessionFactory, AfbApplication.getInstance().getLogDir());
		} catch (Exception ex) {
			// If word loading or logger setup fails, the new factory is closed and not registered;
			// a close failure is attached as suppressed, so the first error is the one thrown.
			try {
				dtsSessionFactory.close();
			} catch (Exception closeEx) {
				ex.addSuppressed(closeEx);
			}
			throw ex;
		}

		// DtsSessionFactoryマップに追加
		DtsSessionFactoryManegaer.getInstance().addSessionFactory(dtsSessionFactory);
		return dtsSessionFactory;
	}
	
	/**
	 * プロファイルIDによってマップ管理の接続設定を取得する。プロファイルはプログラムのデータベース
	 * ("main") のセッションを開いて読む (タスクなど、RMOの外から使う)。
	 * 
	 * @param profileId
	 * @param doCreate
	 *            接続設定が存在しない場合に作成する
	 * @return 接続設定
	 */
	public DtsSessionFactory getSessionFactory(long profileId, boolean doCreate) throws Exception {
		// The main-database session is opened only to read the profile and words, and
		// try-with-resources closes it before the factory is returned.
		try (DtsSession dtsSession = DtsSessionFactoryManegaer.getInstance().getSessionFactory(RmiRmoArgument.DATASOURCE_main).createSession(this)) {
			return getSessionFactory(dtsSession, profileId, doCreate);
		}
	}

	/**
	 * プロファイルIDによってマップ管理の接続設定を取得する
	 * 
	 * @param profileId
	 * @return 接続設定
	 * @throws Exception 
	 */
	public DtsSessionFactory getSessionFactory(DtsSession dtsSession, int profileId) throws Exception {
		// Lookup only: with doCreate false this returns null, rather than reading a profile, when
		// no factory is registered.
		return getSessionFactory(dtsSession, profileId, false);
	}

	/**
	 * 接続を破棄する
	 * 
	 * @param profileId
	 * @throws Exception
	 */
	public void disconnect(int profileId) throws Exception {
		// The factory is closed before it is removed from the registry; an unregistered profile
		// ID, or a map without that entry at removal, ends in an exception.
		String datasourceName = createDatasourceName(profileId);
		DtsSessionFactory dtsSessionFactory = DtsSessionFactoryManegaer.getInstance().getSessionFactory(datasourceName);
		if (dtsSessionFactory != null) {
			String msg = String.format("Disconnecting... datasourceName=%s", dtsSessionFactory.getName());
			getLogger().info(msg);
			dtsSessionFactory.close();
			
			DtsSessionFactory dtsSessionFactory2 = DtsSessionFactoryManegaer.getInstance()
					.getSessionFactoryMap().remove(datasourceName);
			if (dtsSessionFactory2 == null) {				
				msg = String.format("Does not exist in map. datasourceName=%s", dtsSessionFactory.getName());
				throw new Exception(msg);
			}

			msg = String.format("Disconnected. datasourceName=%s", dtsSessionFactory.getName());
			getLogger().info(msg);
		} else {
			throw new Exception("SessionFactory is exits. profileId=" + profileId);
		}
	}

	/**
	 * 接続設定マップ登録用の名前を生成する
	 * 
	 * @param profileId
	 * @return
	 * @throws Exception
	 */
	public String createDatasourceName(long profileId) throws Exception {
		return "xsys-" + profileId;
	}
}

/*
 * Sets up a server module that registers an H2 file database as the "main" session factory, then
 * creates, initializes and drives two child server modules, and finally registers column labels.
 * init must run first, because it fills serverModuleList, which start and end then walk in the
 * same order as classNames. The datasource is registered before any child module is created, so
 * each child's init runs after the "main" factory is already in the session factory manager.
 */
package jp.co.talrilia.module.xsod.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.datasource.DtsConnectionManager;
import jp.co.talrilia.datasource.DtsConnectionManagerImpl;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.module.mmdx.server.MmdxServerModule;
import jp.co.talrilia.module.xdts.server.XdtsServerModule;
import jp.co.talrilia.module.xsod.common.XsodWords;
import jp.co.talrilia.scf.datasource.ScfDatasourceConfigParser;
import jp.co.talrilia.scf.server.ScfAbstractServerModule;
import jp.co.talrilia.scf.server.ScfServerModule;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext_H2;

public class XsodServerModule extends ScfAbstractServerModule {

	/**
	 * Child modules, listed by class name; this order is the order in which they are created,
	 * initialized, started and ended.
	 */
	String[] classNames = {
	    XdtsServerModule.class.getName(),
	    MmdxServerModule.class.getName(),
	};

	/**
	 * Filled only by init, so start and end reach just the modules that init managed to add.
	 */
	List<ScfServerModule> serverModuleList = new ArrayList<ScfServerModule>();


	@Override
	public void init() throws Exception {

		//------------------------------------------------------------
		// データソースのセットアップ
		//------------------------------------------------------------
		this.setupDatasource();

		for (int i = 0; i < this.classNames.length; i++) {
			String className = this.classNames[i];
			// Each class is loaded by name and instantiated reflectively; the cast throws
			// ClassCastException if a listed class is not a ScfServerModule.
			Class clazz = Class.forName(className);
			ScfServerModule serverModule = (ScfServerModule)BcReflectUtil.createInstance(clazz);
			// The module is added to the list before its own init runs, so a module whose init
			// throws is still in the list.
			this.serverModuleList.add(serverModule);
			serverModule.init();
		}

		//------------------------------------------------------------
		// 単語の設定
		//------------------------------------------------------------
		this.wordsSetting();
	}

	@Override
	public void start() throws Exception {
		for (int i = 0; i < serverModuleList.size(); i++) {
			ScfServerModule serverModule = serverModuleList.get(i);
			serverModule.start();
		}
	}

	@Override
	public void end() throws Exception {
		for (int i = 0; i < serverModuleList.size(); i++) {
			ScfServerModule serverModule = serverModuleList.get(i);
			serverModule.end();
		}
	}

	/**
	 * このモジュールで定義していないテーブルは、
	 * どのデータベースに存在するか、
	 * という事をセットアップします。
	 *
	 * @throws Exception
	 */
	protected void setupDatasource() throws Exception {

		// The ${APP} placeholder is resolved to a real path, and SqlContext_H2 builds a file-based
		// H2 URL from it.
		String dbPath =  AfbApplication.getInstance().toReal("${APP}data/main");
		String driverClassName = "org.h2.Driver";
		String dbUrl = SqlContext_H2.cretaeUrlFile(dbPath);
		BcLogUtil.debug("dbUrl=" + dbUrl);

		// comment:標準のコネクションプロパティを設定する場合
		Properties sqlConnProps = new Properties();
		// User and password are passed as standard connection properties, keyed by the
		// DataSourceProperty enum names.
		sqlConnProps.setProperty(SqlConstants.DataSourceProperty.user.name(), "xsys_admin");
		sqlConnProps.setProperty(SqlConstants.DataSourceProperty.password.name(), "<DB_PASSWORD>");

		DtsConnectionManager connectionManager = new DtsConnectionManagerImpl();
		connectionManager.setup(SqlUtil.createDriver(driverClassName), dbUrl, sqlConnProps);

		// The factory is named "main" and gets a logger writing under the application's log
		// directory before it is registered with the shared manager.
		DtsSessionFactory dtsSessionFactory = new DtsSessionFactory("main", connectionManager);
		ScfDatasourceConfigParser.setupLogger(dtsSessionFactory, AfbApplication.getInstance().getLogDir());

		DtsSessionFactoryManegaer.getInstance().addSessionFactory(dtsSessionFactory);
	}

	/**
	 * 単語の設定をします。
	 */
	protected void wordsSetting() throws Exception {

		// Each call maps a table.column key to a number and an HTML label from the XsodWords
		// singleton; the number is passed through as given.
		ScfMmdServerUtil.addColumnNameAndModel("xsod_merchandise.id", 8,
				XsodWords.getInstance().商品ID.toHtml());

		ScfMmdServerUtil.addColumnNameAndModel("xsod_merchandise.code", 12,
				XsodWords.getInstance().商品コード.toHtml());

		ScfMmdServerUtil.addColumnNameAndModel("xsod_merchandise.name_01", 40,
				XsodWords.getInstance().品名.toHtml());

		ScfMmdServerUtil.addColumnNameAndModel("xsod_merchandise.unit_amount", 10,
				XsodWords.getInstance().単価.toHtml());

		ScfMmdServerUtil.addColumnNameAndModel("xsod_merchandise.description_01", 20,
				XsodWords.getInstance().説明.toHtml());

		// description_01 and description_02 share the same label.
		ScfMmdServerUtil.addColumnNameAndModel("xsod_merchandise.description_02", 20,
				XsodWords.getInstance().説明.toHtml());

		ScfMmdServerUtil.addColumnNameAndModel("xsod_merchandise.image_file_name", 40,
				XsodWords.getInstance().画像ファイル名.toHtml());

		// 売上
		ScfMmdServerUtil.addColumnNameAndModel("xsod_sales.id", 8,
				XsodWords.getInstance().売上ID.toHtml());

		ScfMmdServerUtil.addColumnNameAndModel("xsod_sales.amount", 8,
				XsodWords.getInstance().売上金額税抜.toHtml());

		ScfMmdServerUtil.addColumnNameAndModel("xsod_sales.tax", 8,
				XsodWords.getInstance().消費税.toHtml());
	}
}

/*
 * Remote method object exposing three calls named by the Method enum. getSiteContext reads the
 * stored HTTP server JSON and data source id from the xdts_property table and returns them in a
 * new site context, substituting default settings when the JSON cannot be parsed. start takes such
 * a context back from the request and reads host, port, session timeout and site name from its
 * JSON. It then saves both properties, rebuilds the user menu and starts the shared server
 * controller. stop stops that controller and returns an empty result.
 */
package jp.co.talrilia.module.xdts.rmo;

import java.util.HashMap;
import java.util.Map;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.webserver.WebServerController;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.server.XdtsMenuCreator;
import jp.co.talrilia.module.xdts.server.XdtsServerUtil;
import jp.co.talrilia.module.xdts.server.XdtsUserMenu;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;
import jp.co.talrilia.scf.server.ScfServerLoggerManager;
import jp.co.talrilia.scf5.dao.ScfAbstractIntPropertyDAO;
import jp.co.talrilia.scf5.dao.ZScfPropertyDAOManager;
import jp.co.talrilia.scf5.model.ZScfIntProperties;

public class XdtsHttpServerRMO extends RmiAbstractRMO {

	public static enum Method implements RmiRemoteMethod {
		getSiteContext, //
		start, //
		stop //
		;
		@Override
		public String getMethodName() {
			return this.name();
		}
	}

	@SuppressWarnings("unchecked")
	public void getSiteContext(RmiRmoArgument rmoArg) throws Exception {
		DtsSession dtsSession = rmoArg.getDtsSession(this);

		// プロパティ取得
		ScfAbstractIntPropertyDAO propertyDao = ZScfPropertyDAOManager.getInstance() //
				.getDao(XdtsConstants.TableName.xdts_property.name());
		ZScfIntProperties props = propertyDao.getPropertyAsIntProps(dtsSession);

		// HTTPサーバ用json文字列取得
		String json = props.get(XdtsConstants.Property.httpServer.id);

		// データソースID 取得
		String dataSourceId = props.get(XdtsConstants.Property.dataSourceId.id);

		// HTTPサーバjsonをデータに変換
		Map<String, String> httpServerMap = null;
		try {
			// Any parse failure, such as text that is not JSON, is logged and replaced by the
			// defaults below.
			httpServerMap = (Map<String, String>) JacksonUtil.getObjectMapper().readValue(json, Map.class);
		} catch (Exception e) {
			this.getLogger().error(e);
			// 取得失敗時は初期値設定
			httpServerMap = new HashMap<String, String>();
			httpServerMap.put(XdtsConstants.Property2.hostName.name(), "localhost");
			httpServerMap.put(XdtsConstants.Property2.port.name(), "8080");
			httpServerMap.put(XdtsConstants.Property2.sessionTimeout.name(), Integer.toString(900));
			httpServerMap.put(XdtsConstants.Property2.siteName.name(), "Database Search Service");
			httpServerMap.put(XdtsConstants.Property2.resultTimeout.name(), Integer.toString(900));

			// The JSON is rebuilt from the defaults so the returned context carries the same
			// values; nothing is saved here, and start later saves whatever JSON comes back.
			json = JacksonUtil.getObjectMapper().writeValueAsString(httpServerMap);
		}

		// サイトコンテキスト へ　プロパティー情報（HTTPサーバjson, データソースID）を設定
		WbsSiteContext siteContext = new WbsSiteContext();
		siteContext.propertyMap.put(XdtsConstants.Property.httpServer.name(), json);
		siteContext.propertyMap.put(XdtsConstants.Property.dataSourceId.name(), dataSourceId);

		// レスポンス設定
		rmoArg.getRespons().addData(siteContext);
	}

	@SuppressWarnings("unchecked")
	public void start(RmiRmoArgument rmoArg) throws Exception {

		// サイトコンテキスト（リクエストから取得）
		WbsSiteContext siteContext = (WbsSiteContext) rmoArg.getRequest().getData();

		// ロガーハンドラーIDから、ロガー インスタンス 取得
		String loggerHandleId = (String) rmoArg.getRequest().getObject("lhId");
		final BcLogger logger = ScfServerLoggerManager.getInstance().getLogger(loggerHandleId);

		// HTTPサーバのプロパティ 取得
		String json = siteContext.propertyMap.get(XdtsConstants.Property.httpServer.name());

		// HTTPサーバjsonをデータに変換
		Map<String, String> httpServerMap = (Map<String, String>) JacksonUtil.getObjectMapper().readValue(json, Map.class);

		String hostName = httpServerMap.get(XdtsConstants.Property2.hostName.name());

		String work;
		work = httpServerMap.get(XdtsConstants.Property2.port.name());
		// -1 is passed as the fallback for a missing or unparsable port; the session timeout below
		// is read the same way.
		int port = BcNumberUtil.parseInteger(work, -1);

		work = httpServerMap.get(XdtsConstants.Property2.sessionTimeout.name());
		int sessionTimeout = BcNumberUtil.parseInteger(work, -1);

		// The site name comes only from the JSON, not from the incoming context.
		siteContext.siteName = httpServerMap.get(XdtsConstants.Property2.siteName.name());

		// データソースID 取得
		String dataSourceId = siteContext.propertyMap.get(XdtsConstants.Property.dataSourceId.name());

		// プロパティ登録
		ZScfIntProperties props = new ZScfIntProperties();
		// Both properties are stored under their ids, the same keys getSiteContext reads them back
		// from.
		props.put(XdtsConstants.Property.httpServer.id, json);
		props.put(XdtsConstants.Property.dataSourceId.id, dataSourceId);
		// DBへ永続化
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		ScfAbstractIntPropertyDAO propertyDao = ZScfPropertyDAOManager.getInstance() //
				.getDao(XdtsConstants.TableName.xdts_property.name());
		propertyDao.putPropertyElement(dtsSession, props);
		// The commit happens before the menu is built and the server started, so the settings are
		// kept even if the server then fails to start.
		dtsSession.commit();

		// ユーザ メニュー 作成
		XdtsMenuCreator.getInstance().setLogger(logger);
		// The menu is built with the same session and set on the singleton creator before the
		// server starts.
		XdtsUserMenu userMenu = XdtsMenuCreator.getInstance().createMenu(dtsSession);
		XdtsMenuCreator.getInstance().setUserMenu(userMenu);

		// Site Context が前回HTTPサーバーを起動した時の情報を保持している可能性が有るので、リセットする
		siteContext.servletPathMap.clear();

		// HTTPサーバ処理
		WebServerController httpServerController = XdtsServerUtil.getInstance().getHttpServerController();
		this.getLogger().debug("httpServerController=" + httpServerController);
		// This call blocks until the server has started or its task failed; a failure comes back
		// inside the result rather than as an exception.
		BcResult result = httpServerController.start(siteContext, hostName, port, sessionTimeout);

		// レスポンス設定
		rmoArg.getRespons().addData(result);
	}

	public void stop(RmiRmoArgument rmoArg) throws Exception {
		// HTTPサーバ処理
		WebServerController httpServerProcess = XdtsServerUtil.getInstance().getHttpServerController();
		this.getLogger().debug("httpServerProcess=" + httpServerProcess);
		httpServerProcess.stop();

		// A new, empty result is returned whatever the controller's stop reported.
		BcResult result = new BcResult();
		// レスポンス設定
		rmoArg.getRespons().addData(result);
	}

}

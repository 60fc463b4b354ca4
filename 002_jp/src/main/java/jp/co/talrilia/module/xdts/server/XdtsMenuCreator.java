/*
 * Builds the web user menu from stored properties. It reads the webServer JSON setting for a
 * result timeout and four switches, which it also passes to the tree builder. Then, for each data
 * source id in a comma-separated property, it loads the profile, connects to that source and
 * builds one tree under a root item. A failure while building one source's tree is stored on that
 * root item instead of stopping the other sources. createMenu returns a new menu without setting
 * the userMenu field; that field is changed only through setUserMenu.
 */
package jp.co.talrilia.module.xdts.server;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.dao.XdtsProfileDAO;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.scf5.dao.ScfAbstractIntPropertyDAO;
import jp.co.talrilia.scf5.dao.ZScfPropertyDAOManager;
import jp.co.talrilia.scf5.model.ZScfIntProperties;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.web.jquery.jstree.JsTreeItem;

/**
 * XdtsMenuCreator
 */
public class XdtsMenuCreator extends BcLoggableObject {

	/**
	 * インスタンスホルダクラス
	 */
	private static final class SingletonHolder {
		/**
		 * The holder class is initialized only on the first getInstance call, and the JVM's class
		 * initialization makes that creation happen once even when several threads call it.
		 */
		private static final XdtsMenuCreator instance = new XdtsMenuCreator();
	}

	/**
	 * インスタンスの取得
	 * @return インスタンス
	 */
	public static XdtsMenuCreator getInstance() {
		return SingletonHolder.instance;
	}

	private XdtsUserMenu userMenu;

	/**
	 * ユーザメニュー作成
	 */
	public XdtsUserMenu createMenu(DtsSession dtsSessionMain) throws Exception {
		getLogger().info("Building menu...");
		// This local menu hides the userMenu field, which this method leaves unchanged.
		XdtsUserMenu userMenu = new XdtsUserMenu();
		ScfAbstractIntPropertyDAO propertyDAO = ZScfPropertyDAOManager.getInstance().getDao(XdtsConstants.TableName.xdts_property.name());
		ZScfIntProperties intProps = propertyDAO.getPropertyAsIntProps(dtsSessionMain);


		//Webサーバ設定
		String webServerStr = intProps.get(Integer.valueOf(XdtsConstants.Property.webServer.id));
		// The webServer property holds a JSON object that is read into a raw map of strings keyed
		// by HttpServerProperty names.
		Map<String, String> map = JacksonUtil.getObjectMapper().readValue(webServerStr, Map.class);
		String str = map.get(XdtsConstants.HttpServerProperty.resultTimeout.name());
		// Uses -1 as the fallback value passed to parseInteger when reading the timeout string.
		userMenu.resultTimeout = BcNumberUtil.parseInteger(str, Integer.valueOf(-1));
		getLogger().debug("userMenu.resultTimeout=" + userMenu.resultTimeout);

		userMenu.sw_table = BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.table.name()));
		userMenu.sw_view = BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.view.name()));
		userMenu.sw_sql = BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.sql.name()));
		userMenu.sw_condition = BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.condition.name()));

		XdtsTreeCreator treeCreator = new XdtsTreeCreator();
		treeCreator.setLogger(getLogger());
		// The tree creator gets the same four switch values that are stored in the menu, so the
		// trees are built under the flags the menu reports.
		treeCreator.sw_table = userMenu.sw_table;
		treeCreator.sw_view = userMenu.sw_view;
		treeCreator.sw_sql = userMenu.sw_sql;
		treeCreator.sw_condition = userMenu.sw_condition;
		userMenu.treeList = createTreeList(dtsSessionMain, intProps, treeCreator);
		getLogger().info("Number of menu routes =" + userMenu.treeList.size());
		return userMenu;
	}

	/**
	 * ユーザメニュー作成
	 */
	protected List<JsTreeItem> createTreeList(DtsSession dtsSessionMain, ZScfIntProperties intProps, XdtsTreeCreator treeCreator) throws Exception {
		getLogger().debug("createTreeList:main-productName=" + dtsSessionMain.getSqlContext().getDatabaseProduct().productName);

		// The property holds ids as CSV; for example 3,7 gives the strings 3 and 7, which are
		// parsed to longs below.
		String str = intProps.get(Integer.valueOf(XdtsConstants.Property.dataSourceId.id));
		getLogger().debug("dataSourceIdStr="+ str);
		List<String> dataSourceIdList = BcCsvUtil.parseCsvRow(str, true);

		//データ取得
		List<XdtsProfile> profileList = new ArrayList<>();
		for (int i = 0; i < dataSourceIdList.size(); i++) {
			// A non-numeric entry throws NumberFormatException here, outside any try block, so the
			// whole menu build fails.
			long dataSourceId = Long.parseLong(dataSourceIdList.get(i));
			XdtsProfile profile = XdtsProfileDAO.getInstance().getById(dtsSessionMain, dataSourceId, false);
			// An id with no profile is logged and skipped, so profileList can be shorter than the
			// id list.
			if (profile == null) {
				getLogger().warning(BcWords.getInstance().$_does_not_exists("dataSourceId="+dataSourceId));
				continue;
			}
			profileList.add(profile);
		}
		getLogger().info("Number of data sources=" + profileList.size());

		List<JsTreeItem> treeList = new ArrayList<>();
		for (int i = 0; i < profileList.size(); i++) {
			XdtsProfile profile = profileList.get(i);
			getLogger().info("Data sources name=" + profile.name);

			//ルート
			JsTreeItem rootTreeItem = new JsTreeItem();
			rootTreeItem.text = profile.name;
			rootTreeItem.note = profile.note;

			// The session factory is fetched outside the try block, so an exception here ends the
			// whole menu build instead of being stored on this root item.
			DtsSessionFactory dtsSessionFactoryWk = XdtsSessionFactoryManager.getInstance().getSessionFactory(dtsSessionMain, profile.getEntityId(), true);
			getLogger().info(String.format("Connecting to %s.", profile.name));
			// try-with-resources closes the connection once the tree is built, whether or not
			// createTree throws.
			try (SqlConnection sqlConWk =  dtsSessionFactoryWk.getConnectionManager().getConnection(this);) {
				treeCreator.createTree(dtsSessionMain, sqlConWk, profile, rootTreeItem);
			} catch (SQLException ex) {
				getLogger().error(ex);
				rootTreeItem.error = ex.getMessage();
			} catch (Exception ex) {
				getLogger().error(ex);
				rootTreeItem.error = ex.getMessage();
			}
			// Each loaded profile adds exactly one root, so treeList has as many entries as
			// profileList.
			treeList.add(rootTreeItem);
		}
		return treeList;
	}


	/**
	 * @return userMenu
	 */
	public XdtsUserMenu getUserMenu() {
		return userMenu;
	}

	/**
	 * @param userMenu セットする userMenu
	 */
	public void setUserMenu(XdtsUserMenu userMenu) {
		this.userMenu = userMenu;
	}
}

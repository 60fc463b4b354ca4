/*
 * Builds the data source menu as a single shared instance. createMenu reads the result timeout
 * from the site properties and has createTreeList build one root item per enabled data source
 * profile. Each root is filled by XdtsTreeCreator over its own connection, and a failure is
 * recorded on that root instead of stopping the build. The finished menu is kept in userMenu for
 * getUserMenu.
 */
package jp.co.talrilia.module.xdts.server;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.dao.XdtsProfileDAO;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xsys.dao.XsysPropertyDAO;
import jp.co.talrilia.module.xsys.dao.XsysPropertyDAOManager;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.web.jquery.jstree.JsTreeItem;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * 
 * <pre>
 * 説明	:データソースのメニューを組み立てるクラス
 *
 * </pre>
 *
 */
public class XdtsWebMenuCreator extends BcLoggableObject {
	
	/** メニュールート */
	private XdtsUserMenu userMenu;
	
	/**
	 * インスタンスを生成する。
	 */
	private static final class SingletonHolder {
		/**
		 * The instance is created when SingletonHolder is first initialised, on the first
		 * getInstance call, and the JVM runs that initialisation once.
		 */
		private static final XdtsWebMenuCreator instance = new XdtsWebMenuCreator();
	}

	/**
	 * ファクトリーメソッド
	 * @return インスタンス
	 */
	public static XdtsWebMenuCreator getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * 
	 * <pre>
	 * 概要	:[データソースのメニューを組み立て]
	 * 項目	:createMenu
	 * 説明	:データソースのメニューを組み立てる
	 *
	 * </pre>
	 * @throws Exception
	 */
	public XdtsUserMenu createMenu(DtsSession dtsSessionMain, WbsSiteContext siteContext) throws Exception {
		
		getLogger().info("Building menu...");
		
		// The menu is built locally and stored in the shared field once complete. getUserMenu returns
		// whatever the latest completed call built, or null before the first call.
		XdtsUserMenu userMenu = new XdtsUserMenu();
		
		// プロパティマップから値をセット
		String tmpStr = siteContext.propertyMap.get(XdtsConstants.SitePropertyKey.resultTimeout.key);
		// -1 is passed as the fallback for a timeout value that cannot be parsed.
		userMenu.resultTimeout = BcNumberUtil.parseInteger(tmpStr, -1);
		
		getLogger().debug("userMenu.resultTimeout=" + userMenu.resultTimeout);
		
		XdtsTreeCreator treeCreator = new XdtsTreeCreator();
		// The tree creator logs through this object's logger.
		treeCreator.setLogger(getLogger());

		// メニュールートを組み立て
		userMenu.treeList = createTreeList(dtsSessionMain, siteContext, treeCreator, userMenu);
		
		// The count covers enabled profiles only, since disabled ones get no root.
		getLogger().info("Number of menu routes =" + userMenu.treeList.size());

		this.userMenu = userMenu;
		return userMenu;
	}
	
	/**
	 * 
	 * @param dtsSessionMain
	 * @param siteContext
	 * @param treeCreator
	 * @param userMenu
	 * @return
	 * @throws Exception
	 */
	protected List<JsTreeItem> createTreeList(DtsSession dtsSessionMain, WbsSiteContext siteContext, XdtsTreeCreator treeCreator, XdtsUserMenu userMenu) throws Exception{
		
		// -------------------------------------------------------------------------
		// データソースリストずつチェックを行う
		// xdtsPropertyからデータソースメニュールートが有効になっているかどうかを取得
		// -------------------------------------------------------------------------
		List<String> propertyKeyList = new ArrayList<String>();
		List<XdtsProfile> profileList = XdtsProfileDAO.getInstance().getList(dtsSessionMain, XdtsProfileDAO.Mode.group, null, null);
		
		// Five keys are collected per profile so that one getMap call fetches every flag; for
		// three profiles that is 15 keys.
		for(int i=0; i < profileList.size(); i++){
			XdtsProfile profile = profileList.get(i);
			propertyKeyList.add(XdtsConstants.dts_enabled(profile.getDataId()));
			// テーブルのメニューを表示させるかどうか
			propertyKeyList.add(XdtsConstants.dts_table(profile.getDataId()));
			// ビューのメニューを表示させるかどうか
			propertyKeyList.add(XdtsConstants.dts_view(profile.getDataId()));
			// SQLのメニューを表示させるかどうか
			propertyKeyList.add(XdtsConstants.dts_sql(profile.getDataId()));
			// 条件のメニューを表示させるかどうか
			propertyKeyList.add(XdtsConstants.dts_condition(profile.getDataId()));
		}
		
		XsysPropertyDAO dao = XsysPropertyDAOManager.getInstance().getDao(XdtsConstants.TableName.xdts_property.name());
		Map<String, String> propertyMap = dao.getMap(dtsSessionMain, propertyKeyList);
		
		// メニュールート
		List<JsTreeItem> treeList = new ArrayList<>();
		
		for(int i=0; i < profileList.size(); i++){
			XdtsProfile profile = profileList.get(i);
			
			// プロパティを取り出す
			boolean enabled = Boolean.parseBoolean(propertyMap.get(XdtsConstants.dts_enabled(profile.getDataId())));
			
			getLogger().info("Data source name=" + profile.name + " enabled=" + enabled);
			
			// 有効なデータソースのみ処理する
			if(enabled){
				// エラーなしルートとして作成
				JsTreeItem rootTreeItem = new JsTreeItem();
				rootTreeItem.text = profile.name;
				rootTreeItem.note = profile.note;
				
				// -------------------------------------------------------------------------
				// DB接続を行いテーブル情報を取得
				// -------------------------------------------------------------------------
				DtsSessionFactory dtsSessionFactoryWk = XdtsSessionFactoryManager.getInstance().getSessionFactory(dtsSessionMain, profile.getEntityId(), true);
				
				getLogger().info(String.format("Connecting to %s.", profile.name));
				
				// テーブルメニューの作成
				try{
					// try-with-resources closes the connection as soon as the tree for this
					// profile is built.
					try(SqlConnection sqlConWk = dtsSessionFactoryWk.getConnectionManager().getConnection(this)){
						
						// The tree creator receives the property map holding all five flags of
						// every profile, along with the menu that is still being built rather than
						// the stored field.
						treeCreator.createTree(dtsSessionMain, sqlConWk, profile, rootTreeItem, userMenu, propertyMap);
					}
				}catch(SQLException ex){
					// DB関連の例外はルートにエラーとして設定する
					getLogger().error(ex);
					// Both catch blocks log the exception, keep its message on the root and let
					// the loop go on, so one failing data source leaves the other trees intact;
					// roots keep profileList order.
					rootTreeItem.error = ex.getMessage();
				}catch(Exception ex){
					// その他の例外もルートにエラーとして設定する
					getLogger().error(ex);
					rootTreeItem.error = ex.getMessage();
				}

				// -------------------------------------------------------------------------
				// メニュールートにデータソースメニュールートを追加
				// -------------------------------------------------------------------------
				treeList.add(rootTreeItem);
			}
		}
		
		return treeList;
	}

	// -------------------------------------------------------------------------
	// getter
	// -------------------------------------------------------------------------
	/**
	 * 
	 * <pre>
	 * 概要	:[メニュールートの取得]
	 * 項目	:getUserMenu
	 * 説明	:メニュールートを取得する。
	 *
	 * </pre>
	 * @return userMenu
	 */
	public XdtsUserMenu getUserMenu() {
		return userMenu;
	}
}

/*
 * Builds a user menu from stored settings. createMenu reads the webServer property from the
 * xdts_property table as JSON, and copies its four display switches onto both the menu and a new
 * XdtsTreeCreator. createTreeList then turns the comma-separated data-source IDs into profiles,
 * opens a connection for each profile and lets the tree creator fill one root item per profile.
 * Tree-building errors are stored on that root item instead of being thrown, so one unreachable
 * source still leaves the others listed.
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

public class XdtsMenuCreator extends BcLoggableObject {

    /**
     * Changes only through setUserMenu; createMenu builds and returns its own local menu and
     * leaves this field as it was.
     */
    private XdtsUserMenu userMenu;

    /**
     * Holder idiom: class initialisation runs once on the first getInstance call, so every caller
     * shares the same instance.
     */
    private static final class SingletonHolder {
        private static final XdtsMenuCreator instance = new XdtsMenuCreator();
    }

    public static XdtsMenuCreator getInstance() {
        return SingletonHolder.instance;
    }

    public XdtsUserMenu createMenu(DtsSession dtsSessionMain) throws Exception {
        getLogger().info("Building menu...");

        XdtsUserMenu userMenu = new XdtsUserMenu();

        ScfAbstractIntPropertyDAO propertyDAO = ZScfPropertyDAOManager.getInstance().getDao(
                XdtsConstants.TableName.xdts_property.name());

        ZScfIntProperties intProps = propertyDAO.getPropertyAsIntProps(dtsSessionMain);

        // Webサーバのプロパティ
        final String jsonStr = intProps.get(XdtsConstants.Property.webServer.id);
        // The property must hold a flat JSON object whose values are read as strings; invalid JSON
        // makes readValue throw out of createMenu.
        Map<String, String> map = JacksonUtil.getObjectMapper().readValue(jsonStr, Map.class);
        String tmpStr;

        // サーバーレスポンスのタイムアウト時間
        tmpStr = map.get(XdtsConstants.HttpServerProperty.resultTimeout.name());
        // -1 is the default handed to the parser for a timeout that is absent or not a number.
        userMenu.resultTimeout = BcNumberUtil.parseInteger(tmpStr, -1);
        getLogger().debug("userMenu.resultTimeout=" + userMenu.resultTimeout);

        userMenu.sw_table = BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.table.name()));
        userMenu.sw_view = BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.view.name()));
        userMenu.sw_sql = BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.sql.name()));
        userMenu.sw_condition = BcBooleanUtil.parseBoolean(map.get(XdtsConstants.HttpServerProperty.condition.name()));

        XdtsTreeCreator treeCreator = new XdtsTreeCreator();
        treeCreator.setLogger(getLogger());

        // The tree creator gets the same switches so that the tree it builds matches the flags on
        // the menu.
        treeCreator.sw_table = userMenu.sw_table;
        treeCreator.sw_view = userMenu.sw_view;
        treeCreator.sw_sql = userMenu.sw_sql;
        treeCreator.sw_condition = userMenu.sw_condition;

        userMenu.treeList = createTreeList(dtsSessionMain, intProps, treeCreator);

        getLogger().info("Number of menu routes =" + userMenu.treeList.size());

        return userMenu;
    }

    /**
     * Returns one root item per profile found, in the order of the configured IDs. For example,
     * IDs "3,7" where 7 has no profile give a warning and a single root for 3. One tree creator is
     * reused for every profile.
     */
    protected List<JsTreeItem> createTreeList(DtsSession dtsSessionMain,
            ZScfIntProperties intProps, XdtsTreeCreator treeCreator) throws Exception {

        String dataSourceIdStr;
        List<XdtsProfile> profileList;
        long dataSourceId;

        // データ接続先IDの取得
        dataSourceIdStr = intProps.get(XdtsConstants.Property.dataSourceId.id);
        List<String> dataSourceIdList = BcCsvUtil.parseCsvRow(dataSourceIdStr, true);

        profileList = new ArrayList<>();

        for (int i = 0; i < dataSourceIdList.size(); i++) {
            // A non-numeric ID throws NumberFormatException and aborts the whole menu build.
            dataSourceId = Long.parseLong(dataSourceIdList.get(i));

            XdtsProfile profile = XdtsProfileDAO.getInstance().getById(dtsSessionMain,
                    dataSourceId, false);

            if (profile == null) {
                getLogger().warning(
                        BcWords.getInstance().$_does_not_exists("dataSourceId=" + dataSourceId));

            } else {
                profileList.add(profile);
            }
        }

        getLogger().info("Number of data sources=" + profileList.size());

        List<JsTreeItem> treeList = new ArrayList<>();

        for (int i = 0; i < profileList.size(); i++) {
            XdtsProfile profile = profileList.get(i);

            getLogger().info("Data sources name=" + profile.name);

            JsTreeItem rootTreeItem = new JsTreeItem();

            rootTreeItem.text = profile.name;
            rootTreeItem.note = profile.note;

            // データ接続先情報のセッションファクトリを取得
            DtsSessionFactory dtsSessionFactoryWk = XdtsSessionFactoryManager.getInstance()
                    .getSessionFactory(dtsSessionMain, profile.getEntityId(), true);

            getLogger().info(String.format("Connecting to %s.", profile.name)); // NON-NLS

            // try-with-resources closes each profile's connection even when tree building fails.
            try (SqlConnection sqlConWk = dtsSessionFactoryWk.getConnectionManager().getConnection(
                    this)) {
                treeCreator.createTree(dtsSessionMain, sqlConWk, profile, rootTreeItem);

            } catch (SQLException ex) {
                // In both catch branches the message goes onto the root item, which is still added
                // below, so the failing source stays in the list with its error.
                rootTreeItem.error = ex.getMessage();
                getLogger().error(ex.getMessage());

            } catch (Exception ex) {
                // SQL以外のエラーが発生した場合、SQL実行できない情報を設定する。
                rootTreeItem.error = ex.getMessage();
                getLogger().error(ex.getMessage());
            }

            treeList.add(rootTreeItem);
        }

        return treeList;
    }

    public XdtsUserMenu getUserMenu() {
        return userMenu;
    }

    public void setUserMenu(XdtsUserMenu userMenu) {
        this.userMenu = userMenu;
    }

}

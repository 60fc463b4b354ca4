/*
 * Renders the data-view menu page as HTML. dataViewMenu expires the JSESSIONID cookie, opens a
 * database session and hands it to searchMenu_L2, which wraps the output of createMenu in the base
 * page and writes it out. createMenu gets the tree of menu items, which is cached in
 * XdtsMenuCreator and built from the session only when absent. It renders one card per root item
 * through createMenu_L2, then createMenu_L3, then createItemMenu, and lays the cards out in three
 * columns. Each table entry becomes a link to XdtsDataViewWCB's dataView carrying its XdtsWebParm
 * as URL parameters.
 */
package jp.co.talrilia.module.xdts.web;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbs1.server.Wbs1ServerUtil;
import jp.co.talrilia.module.wbs1.wcb.Wbs1AbstractWCB;
import jp.co.talrilia.module.xdts.server.XdtsMenuCreator;
import jp.co.talrilia.module.xdts.server.XdtsUserMenu;
import jp.co.talrilia.module.xdts.server.XdtsWebParm;
import jp.co.talrilia.module.xsys.validation.XsysValidationResult;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxParameterUtil;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.WbxTokenContext;
import jp.co.talrilia.module.xweb.common.XwebHtmlBuilder;
import jp.co.talrilia.module.xweb.common.XwebIconManager;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.jquery.jstree.JsTreeItem;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsUrlParameterMap;

public class XdtsDataViewMenuWCB extends Wbs1AbstractWCB {

    /**
     * Routing constants for this class; getClassName returns the outer class and getMethodName
     * returns the constant's name, which is the same as the dataViewMenu method below.
     */
    public static enum Method implements WbxPath {
        dataViewMenu(null),

        ;

        private final String path;

        private Method(String path) {
            // The path is derived by XwebUtil.createPath from the constant itself, because
            // dataViewMenu passes null as its own path.
            this.path = XwebUtil.createPath(this, path);
        }

        @Override
        public String getClassName() {
            return XdtsDataViewMenuWCB.class.getName();
        }

        @Override
        public String getMethodName() {
            return name();
        }

        @Override
        public String getPath() {
            return path;
        }
    }

    /**
     * データビューのメニュー画面
     * @param wcbArg
     * @throws Exception
     */
    public void dataViewMenu(WbsArgument wcbArg) throws Exception {
        getLogger().debug("#################################3=");
        // Setting max age 0 and adding the cookie back to the response tells the browser to drop
        // its session cookie before the menu is served.
        Cookie cookie = WbfwUtil.getCookie(wcbArg.getRequest(), "JSESSIONID");
        if (cookie != null) {
            // セッションCookieを破棄する
            cookie.setMaxAge(0);
            wcbArg.getResponse().addCookie(cookie);
        }
        // try-with-resources closes the session once the page is written; the catch only rethrows,
        // so every failure still reaches the caller.
        try (DtsSession session = Wbs1ServerUtil.getInstance().createSessionDbTool(this);) {
            searchMenu_L2(wcbArg, session);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public void searchMenu_L2(WbsArgument wcbArg, DtsSession session) throws Exception {
        WbxTokenContext tokenContext = XwebUtil.getToken(wcbArg, WbxConstants.TokenType.search);
        wcbArg.getRequestParameter();
        // Guarantees the token carries a non-null validation result, creating an empty one when
        // the request had none.
        if (tokenContext.validationResult == null) {
            tokenContext.validationResult = new XsysValidationResult();
        }
        StringBuilder sb = new StringBuilder();
        // メニュー生成
        sb.append(createMenu(wcbArg, session));
        // HTML取得
        String html = getBaseHtml(wcbArg);
        // 独自のプレースホルダーを置き換え
        html = replace(wcbArg, 
                BcWords.getInstance().menu, null, html);
        // コンテンツのプレースホルダーを置き換えます。
        html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, sb);
        // 画面出力（write）する
        WbfwUtil.outputHtml(wcbArg, html.toString());
    }

    /**
     * メニューの生成
     * @param session
     * @return
     * @throws Exception
     */
    protected String createMenu(WbsArgument wcbArg, DtsSession session) throws Exception {
        StringBuilder sb = new StringBuilder();

        // Grid CELL を使用
        {
            StringBuilder top = new StringBuilder();
            top.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_1rem.className));
            top = MdlCreator.getInstance().grid_cell(12, top);
            sb.append(top);
        }
        // The menu tree is built from the database only on the first call and then stored in
        // XdtsMenuCreator, so later requests reuse it without reading the session.
        XdtsUserMenu userMenu = XdtsMenuCreator.getInstance().getUserMenu(); 
        if (userMenu == null) {
            userMenu = XdtsMenuCreator.getInstance().createMenu(session);
            XdtsMenuCreator.getInstance().setUserMenu(userMenu);
        }
        // 1つずつ作成
        List<String> menuList = new ArrayList<>();
        for (int i = 0; i < userMenu.treeList.size(); i++) {
            JsTreeItem rootTreeItem = userMenu.treeList.get(i);
            String menuHtml = null;
            // A failure on one root item is logged and its exception message is used as that
            // card's HTML, so the remaining cards still render.
            try {
                menuHtml = createMenu_L2(wcbArg, rootTreeItem);
            } catch (Exception ex) {
                getLogger().error(ex);
                menuHtml = ex.getMessage();
            }
            menuList.add(menuHtml);
        }
        int colSize = 3;
        // 列ごとに縦に追加していくイメージ
        List<List<String>> colList = new ArrayList<>();
        for (int i = 0; i < menuList.size(); i++) {
            String menu = menuList.get(i);
            // Item i goes to column i % 3: i=0 gives lest 1 and index 0, i=2 gives lest 0 and
            // index 2, and i=3 wraps back to index 0. With five cards, column 0 holds 0 and 3,
            // column 1 holds 1 and 4, and column 2 holds 2.
            int lest = (i + 1) % colSize;
            int index = -1;
            if (lest == 0) {
                index = colSize - 1;
            } else {
                index = lest -1;
            }
            List<String> col = null;
            // Columns are first reached in order 0, 1, 2, so appending a new list whenever the
            // index is not yet present keeps list positions equal to column indexes.
            if (colList.size() <= index) {
                col = new ArrayList<>();
                colList.add(col);
            } else {
                col = colList.get(index);
            }
            col.add(menu);
        }
        for (int i = 0; i < colList.size(); i++) {
            StringBuilder cell = new StringBuilder();
            List<String> col = colList.get(i);
            for (int j = 0; j < col.size(); j++) {
                String menu = col.get(j);
                // A 1rem spacer goes between stacked cards in a column but not above the first
                // card.
                if (j > 0) {
                    cell.append((getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_1rem.className)));
                }
                cell.append(menu);
            }
            // Each column becomes a grid cell of width 4, while the top spacer cell above uses
            // width 12.
            cell = MdlCreator.getInstance().grid_cell(4, cell);
            sb.append(cell);
        }
        sb = MdlCreator.getInstance().grid_portfolio(sb, true);
        return sb.toString();
    }

    /**
     * データベース単位（L2）のメニューを作成
     * @param rootTreeItem
     * @return
     * @throws Exception
     */
    protected String createMenu_L2(WbsArgument wcbArg, JsTreeItem rootTreeItem) throws Exception {
        StringBuilder sb = new StringBuilder();
        // CARDタイトル
        HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        // Two nested divs are opened here, the plain outer one and the rounded, shadowed box, and
        // both are closed by the two div_end calls at the end.
        sb.append(getHtmlBuilder().div_start(globalAttribute, true));
        sb.append(getHtmlBuilder().div_start(new String[] { ExtwCssUtil.ExtwClass.extw_box_radius_8px.className,
                ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, ExtwCssUtil.ExtwClass.extw_padding_04rem.className }));

        sb.append(ExtwCssUtil.extw_box_title(getHtmlBuilder(), rootTreeItem.text,
                XwebIconManager.createTag(XwebIconManager.WebIcon.database)));
        // 余白
        sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));

        // Child types are rendered only when the root item has no error text; otherwise the card
        // shows just the title and the error paragraph.
        if (BcStringUtil.isEmpty(rootTreeItem.error)) {
            for (JsTreeItem typeTreeItem : rootTreeItem.children) {
                sb.append(createMenu_L3(wcbArg, typeTreeItem));
            }
        } else {
            sb.append(getHtmlBuilder().p(rootTreeItem.error, true));
        }
        sb.append(getHtmlBuilder().div_end());
        sb.append(getHtmlBuilder().div_end());
        return sb.toString();
    }

    /**
     * 種別単位（L3）のメニューを作成
     * @param typeTreeItem
     * @return
     * @throws Exception
     */
    protected String createMenu_L3(WbsArgument wcbArg, JsTreeItem typeTreeItem) throws Exception {
        StringBuilder sb = new StringBuilder();
        // SCHEMA名
        sb.append(getHtmlBuilder().div_start(new String[] { ExtwCssUtil.ExtwClass.extw_row.className}));
        sb.append(indent(1));
        sb.append(getHtmlBuilder().p(typeTreeItem.text, true));
        sb.append(getHtmlBuilder().div_end());
        for (JsTreeItem treeItemWk : typeTreeItem.children) {
            // A child that carries an XdtsWebParm is a table entry registered directly under the
            // type and becomes a link at indent 2; any other child is treated as a group heading.
            if (treeItemWk.userObject instanceof XdtsWebParm) {
                // L3で登録された項目
                XdtsWebParm xdtsWebParm = (XdtsWebParm) treeItemWk.userObject;
                sb.append(createItemMenu(wcbArg, xdtsWebParm, treeItemWk, 2));
                continue;
            }
            {
                sb.append(getHtmlBuilder().div_start(new String[] { ExtwCssUtil.ExtwClass.extw_row.className}));
                sb.append(indent(2));
                sb.append(getHtmlBuilder().p(treeItemWk.text, true));
                HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
                globalAttribute.style = "margin: 0rem 1rem 0.5rem 1rem;";
                sb.append(getHtmlBuilder().div_end());
            }
            // Grandchildren are cast to XdtsWebParm, so each must carry one; a ClassCastException
            // here propagates to createMenu, which turns the whole card into the error message.
            for (JsTreeItem treeItem : treeItemWk.children) {
                XdtsWebParm xdtsWebParm = (XdtsWebParm) treeItem.userObject;
                sb.append(createItemMenu(wcbArg, xdtsWebParm, treeItem, 3));
            }
        }
        return sb.toString();
    }

    protected String createItemMenu(WbsArgument wcbArg, XdtsWebParm xdtsWebParm, JsTreeItem treeItem,
            int indentSize) throws Exception {
        StringBuilder sb = new StringBuilder();
        // TABLE名
        WbsUrlParameterMap paramMap = WbxParameterUtil.getInstance().createParamMap(xdtsWebParm);
        paramMap.put(xdtsWebParm.getClass().getName(), xdtsWebParm);
        // The link target is the dataView path relative to the current request, with the encoded
        // parameters appended.
        String href = new StringBuilder(
                XwebUtil.toRelativePath(wcbArg.getRequest(), XdtsDataViewWCB.Method.dataView))
                        .append(WbfwUtil.createUrlQuery(paramMap)).toString();
        sb.append(getHtmlBuilder().div_start(new String[] { ExtwCssUtil.ExtwClass.extw_row.className }));
        String style = null;
        String link = XwebHtmlBuilder.getInstance().link_underLine(href, treeItem.text,
                XwebIconManager.createTag(XwebIconManager.WebIcon.table), style);
        sb.append(indent(indentSize));
        sb.append(link);
        sb.append(getHtmlBuilder().div_end());
        // A note, when present, adds a second row indented two steps further than the link, in
        // 0.8rem text followed by a 0.5rem spacer.
        if (BcStringUtil.isEmpty(treeItem.note)) {
        } else {
            sb.append(getHtmlBuilder().div_start(new String[] { ExtwCssUtil.ExtwClass.extw_row.className }));
            sb.append(indent(indentSize + 2));
            HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
            globalAttribute.style = "font-size: 0.8rem;";
            sb.append(getHtmlBuilder().p(globalAttribute, treeItem.note, true, true));
            sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));
            sb.append(getHtmlBuilder().div_end());
        }
        return sb.toString();
    }


    /**
     * インデント作成
     * @param size
     * @return
     * @throws Exception
     */
    protected String indent(int size) throws Exception {
        // Produces one 0.5rem-wide div per step, so size 3 gives three divs, about 1.5rem; a size
        // of 0 or less gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_width_05rem.className));
        }
        return sb.toString();
    }
}

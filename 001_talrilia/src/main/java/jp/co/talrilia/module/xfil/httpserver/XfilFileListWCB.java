/*
 * Builds an HTML list page of entries loaded from the "movie_filer" data source and places it in
 * the site's base HTML. A call to form opens a site session and hands it to form_L2. form_L2 gets
 * the search token context, restores or creates three condition objects in its map, and then
 * renders a search form and the entry list into a two-cell grid. createDetailList loads every
 * entity, cuts out the requested page and renders one boxed cell per entity, with pagination links
 * above and below. InnerPaginationBuilder puts the token and page number into each link, so the
 * next request reads its conditions from the same token map.
 */
package jp.co.talrilia.module.xfil.httpserver;

import java.util.Arrays;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.etc.util.EtcPagination;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsRequestParameter;
import jp.co.talrilia.web.server.WbsUrlParameterMap;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbs1.common.Wbs1Constants;
import jp.co.talrilia.module.wbs1.common.Wbs1Words;
import jp.co.talrilia.module.wbs1.model.WbsJudgementCondition;
import jp.co.talrilia.module.wbs1.model.WbsTempCondition;
import jp.co.talrilia.module.wbs1.model.WbsUrlParam;
import jp.co.talrilia.module.wbs1.wcb.Wbs1AbstractWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1RecruitmentListWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1ShopDataHelper;
import jp.co.talrilia.module.wbs1.wcb.Wbs1ShopWCB;
import jp.co.talrilia.module.xdts.web.XdsDataViewUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xsys.validation.XsysValidationResult;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil;
import jp.co.talrilia.module.xweb.common.HtmlUtil2;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxParameterUtil;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.WbxTokenContext;
import jp.co.talrilia.module.xweb.common.XwebHtmlBuilder;
import jp.co.talrilia.module.xweb.common.XwebJudgementUtil;
import jp.co.talrilia.module.xweb.common.XwebPaginationBuilder;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.javascript.WbfJslUtil;

/**
 * 店舗一覧画面の処理クラス
 */
public class XfilFileListWCB extends Wbs1AbstractWCB {

    /**
     * method
     */
    public enum Method implements WbxPath {

        /**
         * 店舗一覧画面
         */
        form("file"),
        ;

        private final String path;

        private Method(String path) {
            // The path is computed once, when the constant is built, from the constant and its
            // segment; getPath only returns this stored value.
            this.path = XwebUtil.createPath(this, path);
        }

        /***
         * @return クラス名を返す
         */
        @Override
        public String getClassName() {
            // The name returned is the outer page class, not this enum, so the class and the
            // method name together point at this page's handler.
            return XfilFileListWCB.class.getName();
        }

        @Override
        public String getMethodName() {
            // For the single constant this returns "form", the same name as the public handler
            // method form(WbsArgument) below.
            return name();
        }

        @Override
        public String getPath() {
            return path;
        }
    }

    @Override
    protected String createHeadStyle(WbsArgument wcbArg) throws Exception {
        // The parent's head style comes first, and the extra rule is appended after it, so it adds
        // a cover background image to the MDL layout content area.
        StringBuilder sb = new StringBuilder();
        BcStringUtil.append(sb, super.createHeadStyle(wcbArg));
        sb.append("\n\n.mdl-layout__content {\nposition: relative;\nbackground-size:cover;\nbackground-image: url(images/main_bg.jpg);\n}");

        return sb.toString();
    }

    /**
     * 店舗一覧画面を表示する
     * 
     * @param wcbArg
     */
    public void form(WbsArgument wcbArg) throws Exception {

        // try-with-resources closes the site session after the page is written, including when
        // rendering throws; the body content is fully built before the base HTML is fetched.
        try (DtsSession dtsSessionSite = XwebUtil.createDataSourceSession(wcbArg
                .getSiteContext(), this)) {

            StringBuilder content = form_L2(wcbArg, dtsSessionSite);

            // BaseHTML取得
            String sb = getBaseHtml(wcbArg);

            // Head情報
            String headTitle = "キャバクラ検索";
            String metaDescription = "キャバクラ、ガールズバー、クラブ、スナックをご紹介。";
            WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
            // The area is read again from the raw request parameters, separately from
            // tempCondition, and only feeds the head text.
            String area = requestParameter.getAsString("area");

            // 地域で絞ってたら追加
            if (!BcStringUtil.isEmpty(area)) {
                // The area is escaped before it goes into the title and description. For example,
                // area 渋谷 gives the title "キャバクラ検索 : 渋谷" and a description starting "渋谷の".
                String areaText = escapeHtml(area);
                headTitle = new StringBuilder(headTitle).append(" : ").append(areaText).toString();
                metaDescription = new StringBuilder(areaText).append("の").append(metaDescription)
                        .toString();
            }

            // The base HTML, title and description go to replace, and its return value becomes the
            // page text used in the next step.
            sb = replace(wcbArg, headTitle, metaDescription, sb);

            // コンテンツ
            sb = BcStringUtil.replace(sb, WbxConstants.PlaceHolder.content.value, content);

            WbfwUtil.outputHtml(wcbArg, sb.toString());
        }
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character
     * unchanged. For example, a<"b" becomes a&lt;&quot;b&quot;. The value must not be null,
     * because its length is read first.
     */
    private static String escapeHtml(String value) {
        // The starting capacity equals the input length; the builder grows when entities make the
        // output longer.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param wcbArg WCB引数
     * @param dtsSessionSite データベースセッション
     */
    protected StringBuilder form_L2(WbsArgument wcbArg, DtsSession dtsSessionSite)
            throws Exception {

        // The token of type search holds the map that keeps the condition objects between this
        // page's requests.
        WbxTokenContext tokenContext = XwebUtil.getToken(wcbArg, WbxConstants.TokenType.search);
        WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
        WbsUrlParameterMap decryptMap = WbfwUtil.getDecryptMap(requestParameter.map);

        WbsUrlParam urlParam = null;
        WbsJudgementCondition judgementCondition = null;
        WbsTempCondition tempCondition = null;
        // A null validation result marks a context that has not been set up yet. The result is
        // created here, so later requests with the same token take the else branch.
        if (tokenContext.validationResult == null) {
            tokenContext.validationResult = new XsysValidationResult();
            // urlParam and tempCondition are filled from the decrypted parameter map.
            // judgementCondition starts empty and is filled from the plain request further down.
            urlParam = new WbsUrlParam();
            WbxParameterUtil.getInstance().setFieldValue(decryptMap, urlParam);
            XwebUtil.putToMap(tokenContext.map, urlParam);

            judgementCondition = new WbsJudgementCondition();
            XwebUtil.putToMap(tokenContext.map, judgementCondition);

            tempCondition = new WbsTempCondition();
            WbxParameterUtil.getInstance().setFieldValue(decryptMap, tempCondition);
            XwebUtil.putToMap(tokenContext.map, tempCondition);
        } else {
            // On later requests the stored objects are read back by their class, which matches how
            // putToMap stored them above.
            urlParam = (WbsUrlParam) XwebUtil.getMapValue(tokenContext.map, WbsUrlParam.class);
            judgementCondition = (WbsJudgementCondition) XwebUtil.getMapValue(tokenContext.map,
                    WbsJudgementCondition.class);
            tempCondition = (WbsTempCondition) XwebUtil.getMapValue(tokenContext.map, WbsTempCondition.class);
        }

        // 再表示ページの判定
        EtcPagination pagination = XwebUtil.cretaePagination(wcbArg);
        // ページ指定してない場合は、リクエストの内容で上書きする
        if (pagination.getPageNumReq() <= 0) {
            WbxParameterUtil.getInstance().setFieldValue(requestParameter.map, tempCondition);
        }
        // judgementCondition is overwritten from the request every time, whether or not a page was
        // requested.
        WbxParameterUtil.getInstance().setFieldValue(requestParameter.map, judgementCondition);
        getLogger().debug(new StringBuilder("tempCondition.area=").append(tempCondition.area)
                .toString());

        StringBuilder sb = new StringBuilder();
        // The content cell takes 10 of the 12 grid columns, and the right cell gets 12 - 10 = 2.
        int contentColumn = 10;
        sb.append(MdlCreator.getInstance().div_grid_cell_start(contentColumn));

        // タイトル
        String title = Wbs1Words.getInstance().shopList;
        // In administrator mode the title gets ":" plus the mode text, for example the list title
        // followed by ":administrator".
        if (Wbs1Constants.OperationMode.administrator.name().equals(urlParam.mode)) {
            title = new StringBuilder(String.valueOf(title)).append(":").append(urlParam.mode).toString();
        }
        sb.append(getHtmlBuilder().div_start(ExtwCssUtil.ExtwClass.extw_row.className));
        sb.append(getHtmlBuilder().h(3, title, "headline1"));
        sb.append(getHtmlBuilder().div_end());
        sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));

        // 条件
        sb.append(createConditionForm(wcbArg, tokenContext, dtsSessionSite, Method.form.getPath(),
                urlParam, judgementCondition, tempCondition));
        sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));

        // 詳細
        sb.append(createDetailList(wcbArg, tokenContext, pagination, dtsSessionSite, urlParam,
                judgementCondition, tempCondition));
        sb.append(getHtmlBuilder().div_end());

        // 右側の余白カラム
        sb.append(MdlCreator.getInstance().div_grid_cell_start(12 - contentColumn));
        // 求人一覧
        XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1RecruitmentListWCB.Method.form);
        sb.append(getHtmlBuilder().div_end());

        // grid_portfolio returns a new builder that wraps both cells, and it replaces sb.
        sb = MdlCreator.getInstance().grid_portfolio(sb);

        return sb;
    }

    /**
     * @param wcbArg WCB引数
     * @param tokenContext トークンコンテキスト
     * @param dtsSessionSite データベースセッション
     * @param url フォーム遷移先の画面
     * @param urlParam URLパラメータ
     * @param judgementCondition 審査条件
     * @param tempCondition 一時的な条件
     */
    protected String createConditionForm(WbsArgument wcbArg, WbxTokenContext tokenContext,
            DtsSession dtsSessionSite, String url, WbsUrlParam urlParam,
            WbsJudgementCondition judgementCondition, WbsTempCondition tempCondition)
            throws Exception {

        StringBuilder sb = new StringBuilder();
        // The condition fields come first, then the search button, then the hidden token, and all
        // of them are wrapped in one form.
        sb.append(createConditionForm_L2(wcbArg, tokenContext, dtsSessionSite, urlParam,
                judgementCondition, tempCondition));

        // The same form name goes to submit2 and to HtmlUtil2.form, so the button's script targets
        // this form; both uses must change together.
        String formName = "form1";
        // ボタン
        StringBuilder controls = new StringBuilder();
        String onclickAction = WbfJslUtil.submit2(formName, url);
        String searchButton = XwebHtmlBuilder.getInstance().button_button(
                BcWords.getInstance().search, onclickAction);
        controls.append(searchButton);
        sb.append(getHtmlBuilder().div(controls.toString(), HtmlConstants.HtmlAlign.center,
                -1));

        // トークン
        sb.append(XwebUtil.createTokenHiddn(getHtmlBuilder(), tokenContext));

        // 条件ボックス
        sb = HtmlUtil2.form(formName, sb.toString());

        return sb.toString();
    }

    protected String createConditionForm_L2(WbsArgument wcbArg, WbxTokenContext tokenContext,
            DtsSession dtsSessionSite, WbsUrlParam urlParam,
            WbsJudgementCondition judgementCondition, WbsTempCondition tempCondition)
            throws Exception {
        StringBuilder sb = new StringBuilder();
        // 管理者モード
        if (Wbs1Constants.OperationMode.administrator.name().equals(urlParam.mode)) {
            sb.append(XwebJudgementUtil.createJudgementCondition(getHtmlBuilder(),
                    judgementCondition.judgementStatusId));
        } else {
            if (tempCondition != null) {

                // 一時条件
                if (BcStringUtil.isEmpty(tempCondition.area) && tokenContext.cnt <= 1) {
                    // 検索条件設定
                    WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
                    String area = requestParameter.getAsString("area");

                    // 指定なければ渋谷
                    if (!BcStringUtil.isEmpty(area)) {
                        tempCondition.area = area;
                    } else {
                        tempCondition.area = "渋谷";
                    }
                }
                // 地域
                List<String> areaList = Wbs1ShopDataHelper.getInstance().getAreaList(dtsSessionSite);
                sb.append(XdsDataViewUtil.createCondition(getHtmlBuilder(),
                        WbsTempCondition.FieldName.area.fieldName, areaList, null,
                        tempCondition.area, "【地域】"));

                // 業態
                String[] strArray = {
                        "キャバクラ",
                        "ガールズバー",
                        "クラブ",
                        "スナック",
                        "朝キャバ・昼キャバ",
                        "バー",
                        "コンセプトカフェ",
                };
                List<String> businessTypeList = Arrays.asList(strArray);

                sb.append(XdsDataViewUtil.createCondition(getHtmlBuilder(),
                        WbsTempCondition.FieldName.businessType.fieldName, businessTypeList,
                        null, tempCondition.businessType, new StringBuilder("【")
                                .append(Wbs1Words.getInstance().業態).append("】").toString()));
            }

            if (urlParam != null) {
                // 職種
                String[] strArray1 = {
                        "フロアレディ",
                        "カウンターレディ",
                        "チーママ",
                        "ウエイトレス",
                        "バーテンダー",
                        "ホールスタッフ",
                };
                List<String> occupationList = Arrays.asList(strArray1);
                sb.append(XdsDataViewUtil.createCondition(getHtmlBuilder(),
                        WbsTempCondition.FieldName.occupation.fieldName, occupationList, null,
                        tempCondition.occupation, new StringBuilder("【")
                                .append(Wbs1Words.getInstance().職種).append("】").toString()));
            }
        }
        return sb.toString();
    }

    protected String createDetailList(WbsArgument wcbArg, WbxTokenContext tokenContext,
            EtcPagination pagination, DtsSession dtsSessionSite, WbsUrlParam urlParam,
            WbsJudgementCondition judgementCondition, WbsTempCondition tempCondition)
            throws Exception {

        // The DAO is obtained for the xfil_entity table name.
        XfilUriEntityDAO dao =
                XfilUriEntityDAO.getInstance(XfilConstants.TableName.xfil_entity.name());

        // The entities live in a separate session factory registered as "movie_filer". Its session
        // is closed right after the list is loaded, before any rendering.
        DtsSessionFactory dtsSessionFactoryWk =
                DtsSessionFactoryManegaer.getInstance().getSessionFactory("movie_filer");
        List<XfilUriEntity> entityList;
        try (DtsSession dtsSessionWk = dtsSessionFactoryWk.createSession(this)) {
            // The complete result list is held in memory, and paging is applied to it afterwards,
            // not in the query.
            entityList = dao.getList(dtsSessionWk, XfilUriEntityDAO.Mode.name, -1, -1, -1, null, null, null, null, -1, true);
        }
        getLogger().info(
                new StringBuilder("entityList.size()=").append(entityList.size()).toString());

        // The data count must be set before newList so the pagination can work out which slice of
        // entityList belongs to the requested page.
        pagination.setDataCount(entityList.size());
        List<XfilUriEntity> pagedList = pagination.newList(entityList);
        StringBuilder sb = new StringBuilder();

        // ページネーションHTMLビルダー
        InnerPaginationBuilder paginationBuilder = new InnerPaginationBuilder();
        paginationBuilder.tokenContext = tokenContext;
        // ページネーション出力
        sb.append(paginationBuilder.create(wcbArg, pagination));

        sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));

        // Only the current page's entities are rendered, each cell followed by a blank line in the
        // output.
        for (int i = 0; i < pagedList.size(); i++) {
            XfilUriEntity uriEntity = pagedList.get(i);
            sb.append(createDetailCell(wcbArg, urlParam, uriEntity));
            sb.append("\n\n");
        }

        sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));

        // ページネーション出力
        sb.append(paginationBuilder.create(wcbArg, pagination));
        return sb.toString();
    }

    /**
     * 店舗詳細を出力
     * 
     * @param wcbArg WCB引数
     * @param tempCondition URLパラメータ
     * @param uriEntity ファイルデータ
     * @throws Exception
     */
    protected String createDetailCell(WbsArgument wcbArg, WbsUrlParam tempCondition,
            XfilUriEntity uriEntity) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(getHtmlBuilder().div_start(
                ExtwCssUtil.ExtwClass.extw_box_radius_8px.className,
                ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className,
                ExtwCssUtil.ExtwClass.extw_padding_06rem.className));
        // 詳細画面
        String param = WbfwUtil.createParameter("shopId", Long.toString(uriEntity.id));
        String href = new StringBuilder().append(
                XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1ShopWCB.Method.view)).append(
                WbfwUtil.createUrlQuery(param)).toString();
        String onclickAction = WbfJslUtil.locationHref(href);

        HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        // The class attribute is the two class names joined with spaces into one value.
        globalAttribute.clazz =
                BcStringUtil.toSsv(ExtwCssUtil.ExtwClass.extw_button_box.className,
                        ExtwCssUtil.ExtwClass.extw_hover_opacity.className);
        // The button's opening tag is built here but appended only after the name row and video
        // row, and button_end closes it, so the button encloses the spacer between them.
        String buttonStart =
                getHtmlBuilder().button_start(globalAttribute, HtmlConstants.HtmlButtonType.button, null, null,
                        false, onclickAction).toString();

        sb.append(getHtmlBuilder().div_start(
                ExtwCssUtil.ExtwClass.extw_row.className, ExtwCssUtil.ExtwClass.extw_row_wrap.className,
                ExtwCssUtil.ExtwClass.extw_flex_baseline.className));

        // The entity name is the heading of the cell, inside a wrapping row that aligns items on
        // their baseline.
        sb.append(getHtmlBuilder().h(3, uriEntity.name));
        sb.append(getHtmlBuilder().div_end());

        sb.append(getHtmlBuilder().div_start(ExtwCssUtil.ExtwClass.extw_row.className));

        globalAttribute = new HtmlGlobalAttribute();
        getHtmlBuilder().video(globalAttribute, 0.0, 0.0);

        sb.append(getHtmlBuilder().div_end());

        sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_1rem.className));

        sb.append(buttonStart);
        sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_1rem.className));

        XwebUtil.getTerminalType(wcbArg);
        sb.append(getHtmlBuilder().button_end());
        // 管理者モード
        if (Wbs1Constants.OperationMode.administrator.name().equals(tempCondition.mode)) {

            WbsUrlParam urlParam = new WbsUrlParam();
            urlParam.mode = Wbs1Constants.OperationMode.administrator.name();
            urlParam.param1 = Long.toString(uriEntity.id);

            WbsUrlParameterMap paramMap =
                    WbxParameterUtil.getInstance().createParamMap(urlParam);
            // The parameter map built from urlParam is encrypted into the query, so mode and
            // param1 are not sent as readable parameters.
            String encryptQuery = WbfwUtil.createEncryptQuery(paramMap);

            href = new StringBuilder().append(
                    XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1ShopWCB.Method.form)).append(
                    WbfwUtil.createUrlQuery(encryptQuery)).toString();
            onclickAction = WbfJslUtil.locationHref(href);
            String button =
                    XwebHtmlBuilder.getInstance().button_button(BcWords.getInstance().edit, onclickAction);

            sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));
            sb.append(button);
            sb.append(getHtmlBuilder().lineSep);
        }

        // Closes the outer rounded, shadowed box opened at the start of the cell.
        sb.append(getHtmlBuilder().div_end());
        return sb.toString();
    }

    /**
     * 店舗一覧用ページネーション創成クラス
     */
    class InnerPaginationBuilder extends XwebPaginationBuilder {

        /**
         * Set by createDetailList before create is called. Each generated link embeds the token
         * string from this context.
         */
        WbxTokenContext tokenContext;
        String area1;

        @Override
        protected String createHref(WbsArgument wcbArg, int pageNo) throws Exception {
            String param =
                    WbfwUtil.createParameter(WbxConstants.SessionAttributeKey.token.name(),
                            XwebUtil.createTokenString(tokenContext));
            String param2 =
                    WbfwUtil.createParameter(WbxConstants.SessionAttributeKey.page.name(),
                            Integer.toString(pageNo));
            String href =
                    new StringBuilder().append(XwebUtil.toRelativePath(wcbArg.getRequest(),
                            Method.form)).append(WbfwUtil.createUrlQuery(param, param2))
                            .toString();
            return href;
        }
    }
}

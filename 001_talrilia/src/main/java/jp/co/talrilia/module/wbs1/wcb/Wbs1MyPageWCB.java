/*
 * Renders the signed-in member's dashboard and account management page as HTML built from string
 * fragments. Each public handler opens a data-source session in try-with-resources and reads the
 * login account. It then assembles card fragments from the protected builders, wraps them with
 * MdlCreator grid helpers, puts the result into a base template at the content placeholder and
 * writes it with WbfwUtil.outputHtml. The card builders share the cellSize field as their grid
 * cell width, and each returns a fresh StringBuilder that the caller appends in display order.
 * Coupon buttons are filled from a text template file, and the head and body hooks add a
 * stylesheet and a script for them. The Method enum gives the two handler names and their paths
 * for building links.
 */
package jp.co.talrilia.module.wbs1.wcb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.core.BcTimeUtil_JP;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.util.BcPair;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.business.address.BsnPostalUtil;
import jp.co.talrilia.css.common.CssBuiler;
import jp.co.talrilia.css.common.CssUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.html.common.HtmlDataAttribute;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.module.cmsv.common.CmsvConstants;
import jp.co.talrilia.module.wbfw.common.WbfwConstants;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbs1.common.Wbs1Constants;
import jp.co.talrilia.module.wbs1.common.Wbs1Words;
import jp.co.talrilia.module.wbs1.dao.Wbs1AddressDAO;
import jp.co.talrilia.module.wbs1.dao.Wbs1CouponDetailDAO;
import jp.co.talrilia.module.wbs1.dao.Wbs1CouponHeaderDAO;
import jp.co.talrilia.module.wbs1.dao.Wbs1PointHeaderDAO;
import jp.co.talrilia.module.wbs1.model.Wbs1Account;
import jp.co.talrilia.module.wbs1.model.Wbs1Address;
import jp.co.talrilia.module.wbs1.model.Wbs1CouponDetail;
import jp.co.talrilia.module.wbs1.model.Wbs1CouponHeader;
import jp.co.talrilia.module.wbs1.model.Wbs1PersonBasic;
import jp.co.talrilia.module.wbs1.model.Wbs1PointHeader;
import jp.co.talrilia.module.wbs1.model.WbsJudgementCondition;
import jp.co.talrilia.module.wbs1.model.WbsMessageCondition;
import jp.co.talrilia.module.wbs1.model.WbsUrlParam;
import jp.co.talrilia.module.xdts.web.XdtsDataSourceWCB;
import jp.co.talrilia.module.xsys.common.XsysWords;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil;
import jp.co.talrilia.module.xweb.common.HtmlDlCreator;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxParameterUtil;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.XwebHtmlBuilder;
import jp.co.talrilia.module.xweb.common.XwebIconManager;
import jp.co.talrilia.module.xweb.common.XwebMessageConstants;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.module.xweb.web.XwebTemplateManager;
import jp.co.talrilia.person.common.PsnPersonWords;
import jp.co.talrilia.person.util.PsnPersonUtil;
import jp.co.talrilia.web.javascript.WbfJslUtil;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsUrlParameterMap;

/**
 * Dashboard controller for general users. The parent supplies the page shell, the HTML builders,
 * the logger and the template helpers. This class adds the card content, the coupon assets and the
 * left navigation choice.
 */
public class Wbs1MyPageWCB extends Wbs1AbstractDashboardWCB {

    /*
     * Member
     */
    int cellSize = 6;

    /**
     * Keeps everything the parent puts in the head and adds the coupon stylesheet after it, so the
     * parent's styles are declared first. createCouponButton emits the class names and markup that
     * this sheet is loaded for.
     */
    @Override
    protected List<String> getHeadElementList(WbsArgument wcbArg) throws Exception {

        // The parent's list is modified in place with add, so the parent must return a mutable
        // list; an unmodifiable list would throw UnsupportedOperationException here.
        List<String> list = super.getHeadElementList(wcbArg);
        list.add(CssUtil.cssLink("coupon_1.css"));
        return list;
    }

    /**
     * Takes the parent's body script and appends the text of coupon_ajax.js to the same builder,
     * so the parent's script always comes first in the output.
     */
    @Override
    protected StringBuilder createBodyScript(WbsArgument wcbArg) throws Exception {

        StringBuilder sb = super.createBodyScript(wcbArg);

        // The script file is located through WbfwUtil.getFile for the current request. Its text is
        // appended unchanged on every page this class renders, whether or not coupon buttons are
        // present.
        File file = WbfwUtil.getFile(wcbArg, "coupon_ajax.js");
        sb.append(BcFileUtil.readAsStringBuilder(file));
        return sb;
    }

    /**
     * Route descriptor for the two public handlers. getMethodName returns the constant's own name,
     * so each constant must be spelled exactly like the public handler it stands for: renaming
     * either side breaks the pairing. The class name from getClassName and that method name
     * together point at a handler on this class. Other code here links to these routes through
     * toRelativePath.
     */
    public static enum Method implements WbxPath {
        myPage(null),
        accountMenu(null);

        private final String path;

        private Method(String path) {

            // The path is computed once, when the enum constant is initialised, from the constant
            // itself and the path argument. Both constants pass null, so the path comes from
            // XwebUtil.createPath alone.
            this.path = XwebUtil.createPath(this, path);
        }

        @Override
        public String getClassName() {

            // Always this outer class, never a subclass, because the enum is nested here and uses
            // the class literal.
            return Wbs1MyPageWCB.class.getName();
        }

        @Override
        public String getMethodName() {

            return this.name();
        }

        @Override
        public String getPath() {

            return path;
        }
    }

    /**
     * Entry point for the dashboard route. The site-level session opened here stays open for the
     * whole render and is closed by try-with-resources whether rendering succeeds or throws.
     */
    public void myPage(WbsArgument wcbArg) throws Exception {

        try (DtsSession dtsSessionSite = XwebUtil.createDataSourceSession(wcbArg.getSiteContext(),//
                this)) {

            myPage_L2(wcbArg, dtsSessionSite);

        } catch (Exception e) {

            // Rethrows the same exception unchanged. The resource block has already closed
            // dtsSessionSite by the time the exception leaves this method.
            throw e;
        }
    }

    /**
     * Order matters here. The search token and the login account are obtained before any HTML is
     * built, a second session is opened only for the render, and the page is written only after
     * that second session has closed.
     */
    protected void myPage_L2(WbsArgument wcbArg, DtsSession dtsSessionSite) throws Exception {

        // トークン
        XwebUtil.getToken(wcbArg, WbxConstants.TokenType.search);

        // ログインアカウント
        Wbs1Account loginAccount = XwebUtil.getLoginAccount(wcbArg, true);

        // 出力
        StringBuilder sb = null;
        // Chooses the layout branch below. Whatever the terminal type, the switch currently
        // reaches only its default branch.
        WbfwConstants.TerminalType terminalType = XwebUtil.getTerminalType(wcbArg);

        // A second session from the same site context. It is opened inside this method so it is
        // closed before outputHtml runs, while dtsSessionSite from the caller stays open.
        try (DtsSession dtsSession = XwebUtil.createDataSourceSession(wcbArg.getSiteContext(),//
                this)) {

            // Only a default branch exists, so every terminal type gets the smartphone layout. sb
            // starts as null, so any case added here must assign it, or the sb.toString() below
            // throws NullPointerException.
            switch (terminalType) {
                default:
                    // The builder receives both sessions and the login account. Its return value
                    // is the complete page, not just the content.
                    sb = myPage_smartphone(wcbArg, dtsSessionSite, dtsSession, loginAccount);
                    break;
            }

        } catch (Exception e) {

            // Propagates the error after dtsSession is closed, so no HTML is written for a failed
            // render.
            throw e;
        }

        // Sends the finished page once, after both the layout switch and the session close have
        // completed.
        WbfwUtil.outputHtml(wcbArg, sb.toString());
    }

    /**
     * Builds the full dashboard page. Optional cards are gated by site functions and admin rights,
     * then one cell holds profile, points and the account button, then the admin menu and the
     * second development card follow. Everything is wrapped in a portfolio grid and placed into
     * the portfolio template. The result returned is the template with its title and content
     * placeholders replaced.
     */
    public StringBuilder myPage_smartphone(WbsArgument wcbArg,//
            DtsSession dtsSessionSite,//
            DtsSession dtsSession,//
            Wbs1Account loginAccount) throws Exception {

        // request
        wcbArg.getRequestParameter();

        // ユーザー
        Wbs1PersonBasic userPersonBasic = (Wbs1PersonBasic) XwebUtil.getAttribute1(wcbArg, true, //
                WbxConstants.SessionAttributeKey.userPersonBasic);

        // 出力
        StringBuilder sb = new StringBuilder();

        // CSSビルダー
        CssBuiler cssBuiler = new CssBuiler();

        // マッチング
        if (XwebUtil.hasFunction(wcbArg.getSiteContext(), //
                WbxConstants.SiteFunction.matching)) {

            // Added only when the site has the matching function enabled, and followed by a line
            // break to separate it from the next card.
            sb.append(deveropment1(wcbArg, dtsSessionSite, loginAccount));
            sb.append(this.getHtmlBuilder().br());
        }

        // DB-Tool
        if (XwebUtil.hasFunction(wcbArg.getSiteContext(), //
                WbxConstants.SiteFunction.dbTool)) {

            // The DB-Tool card appears only when the site enables that function. It is placed
            // after the matching card when both are on.
            sb.append(deveropment3(wcbArg, dtsSessionSite, loginAccount));
            sb.append(this.getHtmlBuilder().br());
        }

        // カード群
        {
            // profile() and pointManagement() return bare bordered boxes without a grid cell,
            // unlike the other card builders. Collecting them here with the account button lets
            // one grid_cell wrap all three, so they stack inside a single cell.
            StringBuilder sb2 = new StringBuilder();

            // プロフィール&ポイント
            sb2.append(profile(wcbArg, loginAccount));
            // Reads the point header through the site-level session, not the render session opened
            // in myPage_L2.
            sb2.append(pointManagement(wcbArg, dtsSessionSite, loginAccount));

            // アカウント管理
            String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Method.accountMenu);
            // Large button linking to the accountMenu route of this same class, with its path
            // taken relative to the current request. The icon tag, the title and the description
            // are passed straight through to XwebUtil.createLargeButton.
            StringBuilder button = XwebUtil.createLargeButton(wcbArg, this.getHtmlBuilder2(), cssBuiler, //
                    href, //
                    XwebIconManager.createTag(XwebIconManager.WebIcon.userAccount), //
                    "アカウント管理", //
                    "メールアドレス、パスワードなどのお客様の情報を管理、設定します。");
            // The button is appended after the two boxes, so it is last in the shared cell.
            sb2.append(button);

            // cell
            sb.append(MdlCreator.getInstance().grid_cell(cellSize, sb2));
        }

        // 管理者メニュー
        if (XwebUtil.isAdmin(loginAccount)) {
            // The admin menu appears only when XwebUtil.isAdmin accepts the login account. The
            // deveropment2 card appended next has no such condition and is added for every user.
            sb.append(adminManu(wcbArg, dtsSessionSite, loginAccount));
        }

        // 開発中2
        sb.append(this.deveropment2(wcbArg, loginAccount));

        // シェル
        sb = MdlCreator.getInstance().grid_portfolio(sb, true);
        // Uses the portfolio template by file name. accountMenu instead calls getBaseHtml without
        // a template argument.
        StringBuilder html = getBaseHtml(wcbArg, XwebTemplateManager.Template.portfolio.fileName);
        // Fills the page title with the マイページ word. null is passed as the third argument to the
        // parent's replace.
        html = this.replace(wcbArg, XsysWords.getInstance().マイページ, null, html);
        // The grid-wrapped content replaces the content placeholder last, after the title
        // replacement has already been applied to the template.
        html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, sb);

        // Returns the whole page and not sb, which the caller writes out directly.
        return html;
    }

    /*
     * 管理者メニュー
     */
    protected StringBuilder adminManu(WbsArgument wcbArg,//
            DtsSession dtsSessionSite,//
            Wbs1Account loginAccount) throws Exception {

        // Builds five link buttons that all follow the same recipe. Each starts from a WbsUrlParam
        // in administrator mode, turns it into an encrypted query, and adds a plain
        // judgementStatusId parameter set to the application status id. It then joins both onto a
        // list form's path and wraps the button in its own card_actions block. The message list
        // and bulletin board buttons also add a message category.
        StringBuilder sb = new StringBuilder();

        {
            // Opens the bordered box with rounded corners, shadow and padding. It must be balanced
            // by the div_end below before grid_cell wraps the fragment, or the cell would contain
            // an open element.
            sb.append(this.getHtmlBuilder().div_start(new String[] { //
                    ExtwCssUtil.ExtwClass.extw_box_radius_8px.className, //
                    ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, //
                    ExtwCssUtil.ExtwClass.extw_padding_04rem.className, //
            }));

            // タイトル
            sb.append(XwebUtil.createCradTitle(getHtmlBuilder2(), //
                    "管理者メニュー", //
                    XwebIconManager.createTag(XwebIconManager.WebIcon.address)));

            // プロフィール一覧
            {
                // URLを作成
                WbsUrlParam urlParam = new WbsUrlParam();
                // The mode is sent as the enum constant's name string, not the constant itself.
                urlParam.mode = Wbs1Constants.OperationMode.administrator.name();
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap(urlParam);
                // Only the map-based parameters are encrypted. The judgement status parameter
                // built next is added in plain form.
                String param1 = WbfwUtil.createEncryptQuery(param);
                String param2 = WbfwUtil.createParameter(WbsJudgementCondition.FieldName.judgementStatusId.fieldName, //
                        Wbs1Constants.JudgementStatus.application.id);
                // The list form path is relative to the current request, and createUrlQuery
                // appends the encrypted and plain parameters in that order.
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1PersonProfileListWCB.Method.form) + WbfwUtil.createUrlQuery(param1, param2);
                // Becomes the button's onclick script, so the navigation happens on the client and
                // not through a form submission.
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                // The label comes from the Wbs1Words profileList word, and the button is built by
                // the shared XwebHtmlBuilder instance.
                String button = XwebHtmlBuilder.getInstance().button_button(Wbs1Words.getInstance().profileList, onclickAction);
                cardActions.append(button);
                // Each button gets its own card_actions wrapper, so the five buttons appear as
                // five separate action rows inside one box.
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // メッセージ一覧
            {
                // URLを作成
                WbsUrlParam urlParam = new WbsUrlParam();
                urlParam.mode = Wbs1Constants.OperationMode.administrator.name();
                WbsMessageCondition messageCondition = new WbsMessageCondition();
                // Same list form as the bulletin board button below. Only this category value
                // differs, and it is carried inside the encrypted query together with the mode.
                messageCondition.messageCategory = CmsvConstants.MessageCategory.message;
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap(urlParam, messageCondition);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String param2 = WbfwUtil.createParameter(WbsJudgementCondition.FieldName.judgementStatusId.fieldName, //
                        Wbs1Constants.JudgementStatus.application.id);
                // Targets the message list form. The judgement status parameter is added here as
                // well, the same as for the other admin lists.
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1MessageListWCB.Method.form) + WbfwUtil.createUrlQuery(param1, param2);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(Wbs1Words.getInstance().messageList, onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // 掲示板一覧
            {
                // URLを作成
                WbsUrlParam urlParam = new WbsUrlParam();
                urlParam.mode = Wbs1Constants.OperationMode.administrator.name();
                WbsMessageCondition messageCondition = new WbsMessageCondition();
                // The bulletin board category selects board posts on the same message list form
                // used by the button above.
                messageCondition.messageCategory = CmsvConstants.MessageCategory.bulletinBoard;
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap(urlParam, messageCondition);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String param2 = WbfwUtil.createParameter(WbsJudgementCondition.FieldName.judgementStatusId.fieldName, //
                        Wbs1Constants.JudgementStatus.application.id);
                // Same target form as the message list button. The two links differ only in the
                // encrypted category.
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1MessageListWCB.Method.form) + WbfwUtil.createUrlQuery(param1, param2);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(Wbs1Words.getInstance().bulletinBoardList, onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // 店舗紹介一覧
            {
                // URLを作成
                WbsUrlParam urlParam = new WbsUrlParam();
                urlParam.mode = Wbs1Constants.OperationMode.administrator.name();
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap(urlParam);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String param2 = WbfwUtil.createParameter(WbsJudgementCondition.FieldName.judgementStatusId.fieldName, //
                        Wbs1Constants.JudgementStatus.application.id);
                // Shop list link built the same way as the profile list one: administrator mode
                // only, plus the plain judgement status parameter.
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1ShopListWCB.Method.form) + WbfwUtil.createUrlQuery(param1, param2);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(Wbs1Words.getInstance().shopList, onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // 求人情報一覧
            {
                // URLを作成
                WbsUrlParam urlParam = new WbsUrlParam();
                urlParam.mode = Wbs1Constants.OperationMode.administrator.name();
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap(urlParam);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String param2 = WbfwUtil.createParameter(WbsJudgementCondition.FieldName.judgementStatusId.fieldName, //
                        Wbs1Constants.JudgementStatus.application.id);
                // Recruitment list link, again with only the mode encrypted and the judgement
                // status parameter in plain form.
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1RecruitmentListWCB.Method.form) + WbfwUtil.createUrlQuery(param1, param2);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(Wbs1Words.getInstance().recruitmentList, onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // Closes the box opened at the start. It must come before the grid_cell wrap below.
            sb.append(this.getHtmlBuilder().div_end());

            // セル化
            sb = MdlCreator.getInstance().grid_cell(cellSize, sb);
        }

        // Returns the admin box already wrapped in its own grid cell, unlike profile() and
        // pointManagement().
        return sb;
    }

    /*
     * アカウント管理メニュー
     */
    public void accountMenu(WbsArgument wcbArg) throws Exception {

        // セッション
        WbfwUtil.getSession(wcbArg, false, true);

        // ユーザー
        Wbs1Account loginAccount = XwebUtil.getLoginAccount(wcbArg, true);
        // The person record must be present, because its id drives the address lookup and
        // personBasic reads its name, birthday and sex fields.
        Wbs1PersonBasic loginPersonBasic = XwebUtil.getLoginPersonBasic(wcbArg, true);

        // 出力
        StringBuilder sb = new StringBuilder();
        {
            // Opens the portfolio grid container that the div_end after the last card closes.
            // grid_portfolio(sb, false) then wraps the whole fragment again.
            sb.append(MdlCreator.getInstance().div_grid_portfolio_start(false));

            // アカウント
            sb.append(accountMenu(wcbArg, loginAccount));

            sb.append(this.getHtmlBuilder().br());

            // 基本情報
            sb.append(personBasic(wcbArg, loginPersonBasic));
            sb.append(this.getHtmlBuilder().br());

            // 配送先
            try (DtsSession dtsSession = XwebUtil.createDataSourceSession(wcbArg.getSiteContext(),//
                    this)) {

                // Looks up the delivery address by the login person's id, using a session opened
                // only for this lookup and closed right after the card is appended.
                Wbs1Address address = Wbs1AddressDAO.getInstance().getByPersonId(dtsSession, //
                        loginPersonBasic.id);
                // With no stored address, an empty Wbs1Address is used instead, because
                // destination() reads its fields directly and would throw NullPointerException on
                // null. The card then shows the edit button with whatever the empty object's
                // fields hold.
                if (address == null) {
                    address = new Wbs1Address();
                }

                sb.append(destination(wcbArg, address));
                sb.append(this.getHtmlBuilder().br());

            } catch (Exception e) {

                // Rethrows after the resource block closes the session. Nothing is written for a
                // failed render, because output happens later in this method.
                throw e;
            }

            // 本人確認
            sb.append(personalIdentification(wcbArg, loginAccount));
            sb.append(this.getHtmlBuilder().br());

            sb.append(this.getHtmlBuilder().div_end());

            // セル化・HTML作成
            sb = MdlCreator.getInstance().grid_portfolio(sb, false);
            // Calls getBaseHtml without a template argument, unlike myPage_smartphone, which asks
            // for the portfolio template.
            StringBuilder html = this.getBaseHtml(wcbArg);
            // Fills the title with the アカウント管理 word, using the same replace call as the dashboard.
            html = this.replace(wcbArg, XsysWords.getInstance().アカウント管理, null, html);
            html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, sb);

            // The page is written inside the block after all four cards have been built. An
            // exception from any card prevents output.
            WbfwUtil.outputHtml(wcbArg, html.toString());
        }
    }

    /*
     * アカウント
     */
    protected StringBuilder accountMenu(WbsArgument wcbArg, Wbs1Account account) throws Exception {

        // Protected overload that renders only the account card. The one-argument public
        // accountMenu is the page handler. This card shows nickname, login id and a display form
        // of the password, followed by links to the mail address and password change forms.
        StringBuilder sb = new StringBuilder();

        {
            sb.append(this.getHtmlBuilder().div_start(new String[] { //
                    ExtwCssUtil.ExtwClass.extw_box_radius_8px.className, //
                    ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, //
                    ExtwCssUtil.ExtwClass.extw_padding_04rem.className//
            }));

            // タイトル
            sb.append(XwebUtil.createCradTitle(getHtmlBuilder2(), //
                    XsysWords.getInstance().アカウント, //
                    XwebIconManager.createTag(XwebIconManager.WebIcon.userAccount)));

            {
                // パスワード表示
                String pwDisp = XwebUtil.toPasswordForDosp(account.password);

                // デスクリプションリスト
                BcPair[] pairs = { //
                        new BcPair<>(XsysWords.getInstance().ニックネーム, //
                                account.nickname), //
                        new BcPair<>(XsysWords.getInstance().メールアドレス, //
                                account.loginId), //
                        new BcPair<>(XsysWords.getInstance().パスワード, //
                                pwDisp), //
                };
                // Definition-list settings shared with the basic information card. Terms get the
                // same width and a ":" after them, and the alignment value 4 is passed through to
                // HtmlDlCreator as given.
                HtmlDlCreator dlCreator = new HtmlDlCreator();
                dlCreator.dlClass = "dl_1";
                dlCreator.dtSameWidth = true;
                dlCreator.dtAfter = ":";
                dlCreator.dtHorizonalAlignment = 4;
                dlCreator.dtFontSizeRem = 0.8;
                // Copies the term size, so terms and descriptions both render at 0.8rem, and a
                // single edit keeps them matched.
                dlCreator.ddFontSizeRem = dlCreator.dtFontSizeRem;
                // The pairs are rendered in array order: nickname, login id, then the password
                // display string from XwebUtil.toPasswordForDosp.
                sb.append(dlCreator.create(pairs));
            }

            // Spacer div of 1rem height between the list and the links, applied through a CSS
            // class rather than inline style.
            sb.append(this.getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_1rem.className));
            // The two change links are plain anchors in an unordered list, not card_actions
            // buttons like the other cards use.
            sb.append(getHtmlBuilder().ul_start());

            // メールアドレス変更
            sb.append(getHtmlBuilder().li_start());
            {
                // Link to the mail address change form, relative to the current request, with no
                // query parameters.
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), //
                        Wbs1MailAdrrssChange1WCB.Method.form);
                sb.append(getHtmlBuilder().a(href, //
                        XsysWords.getInstance().メールアドレス変更));
            }
            sb.append(getHtmlBuilder().li_end());

            // パスワード変更
            sb.append(getHtmlBuilder().li_start());
            {
                // Link to the password change form, also without query parameters.
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), //
                        Wbs1PasswordChangeWCB.Method.form);
                sb.append(getHtmlBuilder().a(href, //
                        XsysWords.getInstance().パスワード変更));
            }
            sb.append(getHtmlBuilder().li_end());

            // Closes the list before the box, keeping the elements properly nested.
            sb.append(getHtmlBuilder().ul_end());
            sb.append(this.getHtmlBuilder().div_end());

            // セル化
            sb = MdlCreator.getInstance().grid_cell(cellSize, sb);
        }

        return sb;
    }

    /*
     * 基本情報
     */
    protected StringBuilder personBasic(WbsArgument wcbArg, Wbs1PersonBasic personBasic) throws Exception {

        // Renders the basic information card. It shows the merged name, the merged reading, the
        // birthday with its era, and sex, with an edit button leading to the basic information
        // form.
        StringBuilder sb = new StringBuilder();

        {
            sb.append(this.getHtmlBuilder().div_start(new String[] { //
                    ExtwCssUtil.ExtwClass.extw_box_radius_8px.className, //
                    ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, //
                    ExtwCssUtil.ExtwClass.extw_padding_04rem.className //
            }));

            // タイトル
            sb.append(XwebUtil.createCradTitle(getHtmlBuilder2(), //
                    "基本情報", //
                    XwebIconManager.createTag(XwebIconManager.WebIcon.personalInformation)));

            // カラムセル
            {
                // 氏名
                String personName = PsnPersonUtil.margeName(personBasic.firstName, personBasic.lastName);

                // フリガナ
                String personNameKana = PsnPersonUtil.margeName(personBasic.firstNameKana, personBasic.lastNameKana);

                // 生年月日（和暦付き）
                String birthdayStr = null;
                // A birthday of zero or below counts as not set. birthdayStr then stays null and
                // the birthday row receives a null value, and no era lookup is attempted.
                if (personBasic.birthday > 0) {
                    // Formats the date as year/month/day, for example 2001/02/03.
                    birthdayStr = BcTimeUtil.toString(personBasic.birthday, "yyyy/MM/dd");
                    // The era is found from a Calendar built from the same birthday value, so the
                    // date and the era always describe the same instant.
                    BcTimeUtil_JP.Era era = BcTimeUtil_JP.findEra(BcTimeUtil.toCalendar(personBasic.birthday));
                    // The era enum constant's name is appended in full-width parentheses, giving
                    // for example 2001/02/03（NAME）, where NAME is that constant's name.
                    birthdayStr += "（" + era.name() + "）";
                }

                // デスクリプションリスト
                BcPair[] pairs = { //
                        new BcPair<>(PsnPersonWords.getInstance().fullName, //
                                personName), //
                        new BcPair<>(PsnPersonWords.getInstance().fullNameKana, //
                                personNameKana), //
                        new BcPair<>(PsnPersonWords.getInstance().birthday, //
                                birthdayStr), //
                        new BcPair<>(PsnPersonWords.getInstance().sex, //
                                PsnPersonWords.getInstance().toSexNameByCode(personBasic.sexCode)), //
                };
                // Same settings as the account card, so the two cards line up when stacked.
                HtmlDlCreator dlCreator = new HtmlDlCreator();
                dlCreator.dlClass = "dl_1";
                dlCreator.dtSameWidth = true;
                dlCreator.dtAfter = ":";
                dlCreator.dtHorizonalAlignment = 4;
                dlCreator.dtFontSizeRem = 0.8;
                dlCreator.ddFontSizeRem = dlCreator.dtFontSizeRem;
                sb.append(dlCreator.create(pairs));
            }

            // The same 1rem spacer as the account card, separating the list from the edit button.
            sb.append(this.getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_1rem.className));

            // 編集ボタン
            String href = XwebUtil.toRelativePath(wcbArg.getRequest(), //
                    Wbs1PersonBasicFormWCB.Method.form);
            // Client-side navigation to the basic information form. No query is added, so that
            // form has to identify the person by other means.
            String onclickAction = WbfJslUtil.locationHref(href);

            // ボタン作成
            StringBuilder cardActions = new StringBuilder();
            // This card builds its button with getHtmlBuilder2(), while the other cards use the
            // shared XwebHtmlBuilder instance.
            String editButton = this.getHtmlBuilder2().button_button(BcWords.getInstance().edit, onclickAction);
            cardActions.append(editButton);
            // The single button is wrapped in card_actions like the buttons on the other cards.
            sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));

            // Closes the box before the grid cell wrap.
            sb.append(this.getHtmlBuilder().div_end());

            // セル化
            sb = MdlCreator.getInstance().grid_cell(cellSize, sb);
        }

        return sb;
    }

    /*
     * 配送先
     */
    protected StringBuilder destination(WbsArgument wcbArg, Wbs1Address address) throws Exception {

        // Renders the delivery address card. Address parts are shown as untitled rows, and the
        // edit button leads to the destination form.
        StringBuilder sb = new StringBuilder();

        {
            sb.append(this.getHtmlBuilder().div_start(new String[] { //
                    ExtwCssUtil.ExtwClass.extw_box_radius_8px.className, //
                    ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, //
                    ExtwCssUtil.ExtwClass.extw_padding_04rem.className //
            }));

            // タイトル
            sb.append(XwebUtil.createCradTitle(getHtmlBuilder2(), //
                    XsysWords.getInstance().住所, //
                    XwebIconManager.createTag(XwebIconManager.WebIcon.address)));

            // カラムセル
            {
                // Every term is null, so only the values show. Row one is the hyphenated postal
                // code after "〒 ", rows two and three join two fields with a space, and row four
                // is houseName as is. Each joined part first goes through
                // BcStringUtil.toStringNotNull.
                BcPair[] pairs = { //
                        new BcPair<>(null, //
                                "〒 " + BsnPostalUtil.toPostalCodeHyphen(address.postalCode)), //
                        new BcPair<>(null, //
                                BcStringUtil.toStringNotNull(address.prefectureName) + " " //
                                        + BcStringUtil.toStringNotNull(address.cityName)), //
                        new BcPair<>(null, //
                                BcStringUtil.toStringNotNull(address.townName) + " " //
                                        + BcStringUtil.toStringNotNull(address.houseNumber)), //
                        new BcPair<>(null, //
                                address.houseName), //
                };
                // Only the class and font sizes are set here, unlike the other lists, because
                // these rows have no terms to align or suffix.
                HtmlDlCreator dlCreator = new HtmlDlCreator();
                dlCreator.dlClass = "dl_1";
                dlCreator.dtFontSizeRem = 0.8;
                dlCreator.ddFontSizeRem = dlCreator.dtFontSizeRem;
                sb.append(dlCreator.create(pairs));
            }

            // 1rem spacer before the edit button, the same as the other cards.
            sb.append(this.getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_1rem.className));

            // 編集ボタン
            String href = XwebUtil.toRelativePath(wcbArg.getRequest(), //
                    Wbs1DestinationWCB.Method.form);
            // Client-side navigation to the destination form, with no query parameters.
            String onclickAction = WbfJslUtil.locationHref(href);

            // ボタン作成
            StringBuilder cardActions = new StringBuilder();
            // The edit label comes from BcWords, which is shared with the other edit buttons.
            String editButton = XwebHtmlBuilder.getInstance().button_button(BcWords.getInstance().edit, onclickAction);
            cardActions.append(editButton);
            // The button is wrapped in card_actions before the box closes.
            sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));

            // Closes the box opened at the start of this card.
            sb.append(this.getHtmlBuilder().div_end());

            // セル化
            sb = MdlCreator.getInstance().grid_cell(cellSize, sb);
        }

        return sb;
    }

    /*
     * 本人確認
     */
    protected StringBuilder personalIdentification(WbsArgument wcbArg, Wbs1Account loginAccount) throws Exception {

        // Renders the personal identification card, which holds one edit button. The button leads
        // to the identification form with the login person's id carried in an encrypted query.
        StringBuilder sb = new StringBuilder();

        {
            sb.append(this.getHtmlBuilder().div_start(new String[] { //
                    ExtwCssUtil.ExtwClass.extw_box_radius_8px.className, //
                    ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, //
                    ExtwCssUtil.ExtwClass.extw_padding_04rem.className//
            }));

            // タイトル
            sb.append(XwebUtil.createCradTitle(getHtmlBuilder2(), //
                    XsysWords.getInstance().本人確認, //
                    XwebIconManager.createTag(XwebIconManager.WebIcon.address)));

            // ボタン
            {
                // URL
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap();
                // personId is the only entry in the map. It travels encrypted, so it does not
                // appear in readable form in the link.
                param.put2(WbxConstants.QueryParam.personId, loginAccount.personId);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), //
                        Wbs1PersonalIdentificationWCB.Method.form);
                // Appends the encrypted query to the form path. Because += is used, the path
                // always comes first.
                href += WbfwUtil.createUrlQuery(param1);

                // onclick
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                // Uses the shared edit label for a button that opens the identification form.
                String editButton = XwebHtmlBuilder.getInstance().button_button(//
                        BcWords.getInstance().edit, //
                        onclickAction);
                cardActions.append(editButton);
                // A single card_actions block holds the one button.
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // Closes the box before the grid cell wrap.
            sb.append(this.getHtmlBuilder().div_end());

            // セル化
            sb = MdlCreator.getInstance().grid_cell(cellSize, sb);
        }

        return sb;
    }

    /*
     * プロフィール
     */
    protected StringBuilder profile(WbsArgument wcbArg, Wbs1Account loginAccount) throws Exception {

        // Renders the profile box with an edit button. It is not wrapped in a grid cell, so the
        // caller must place it inside one, as myPage_smartphone does with grid_cell.
        StringBuilder sb = new StringBuilder();

        // タイトル
        {
            // Box classes are the same as the other cards, so it matches them visually inside the
            // shared cell.
            sb.append(this.getHtmlBuilder().div_start(new String[] { //
                    ExtwCssUtil.ExtwClass.extw_box_radius_8px.className, //
                    ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, //
                    ExtwCssUtil.ExtwClass.extw_padding_04rem.className//
            }));

            // Title with the プロフィール word and the personal information icon.
            sb.append(XwebUtil.createCradTitle(getHtmlBuilder2(), //
                    XsysWords.getInstance().プロフィール, //
                    XwebIconManager.createTag(XwebIconManager.WebIcon.personalInformation)));

            // ボタン
            {
                // URL
                WbsUrlParam tempCondition = new WbsUrlParam();
                // The profile form is opened in userProfile mode, with the person id carried as
                // param1 in decimal text; personId 42 gives "42".
                tempCondition.mode = Wbs1Constants.OperationMode.userProfile.name();
                tempCondition.param1 = Long.toString(loginAccount.personId);
                // The map holds only the mode and param1 set above, and is then encrypted as a
                // whole.
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap(tempCondition);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1PersonProfileWCB.Method.form);
                // The encrypted query follows the profile form path.
                href += WbfwUtil.createUrlQuery(param1);

                // onclick
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                // Button label and script are built the same way as in the other edit buttons.
                String editButton = XwebHtmlBuilder.getInstance().button_button(//
                        BcWords.getInstance().edit, //
                        onclickAction);
                cardActions.append(editButton);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // Closes the box, and the method returns without grid_cell, unlike most card builders.
            sb.append(this.getHtmlBuilder().div_end());
        }

        // The caller decides where this bare box goes. Here it goes into the shared cell in
        // myPage_smartphone.
        return sb;
    }

    /*
     * ポイント管理
     */
    protected StringBuilder pointManagement(WbsArgument wcbArg,//
            DtsSession dtsSessionSite,//
            Wbs1Account loginAccount) throws Exception {

        // Shows the login person's current point total in a bare box with no grid cell. Like
        // profile(), it relies on the caller to place it inside one.
        StringBuilder sb = new StringBuilder();
        {
            sb.append(this.getHtmlBuilder().div_start(new String[] { //
                    ExtwCssUtil.ExtwClass.extw_box_radius_8px.className, //
                    ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, //
                    ExtwCssUtil.ExtwClass.extw_padding_04rem.className//
            }));

            sb.append(XwebUtil.createCradTitle(getHtmlBuilder2(), //
                    "ポイント管理", //
                    XwebIconManager.createTag(XwebIconManager.WebIcon.coins)));

            // ポイントヘッダー取得
            Wbs1PointHeader pointHeader = Wbs1PointHeaderDAO.getInstance().getByPersonIdCreate(dtsSessionSite, //
                    loginAccount.personId);

            // The header returned for the person is used without a null check, so that call must
            // return a header. A total of 120 renders as "現在のポイント： 120 pt".
            String s1 = getHtmlBuilder().p("現在のポイント： " + pointHeader.total + " pt", true).toString();

            // The paragraph is placed in a card_actions block, the same wrapper the button rows
            // use.
            sb.append(MdlCreator.getInstance().card_actions(s1));

            // Closes the box. There is no grid_cell wrap, matching profile().
            sb.append(this.getHtmlBuilder().div_end());
        }

        return sb;
    }

    /*
     * 開発中1
     */
    protected StringBuilder deveropment1(WbsArgument wcbArg,//
            DtsSession dtsSessionSite,//
            Wbs1Account loginAccount) throws Exception {

        // Builds the matching card. It holds eight buttons in this order: profile search, unread
        // received, read received, sent, draft, compose, bulletin board and friend introduction.
        // Each has its own card_actions block. The message buttons differ only in category,
        // direction field and status.
        StringBuilder sb = new StringBuilder();

        {
            sb.append(this.getHtmlBuilder().div_start(new String[] { //
                    ExtwCssUtil.ExtwClass.extw_box_radius_8px.className, //
                    ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, //
                    ExtwCssUtil.ExtwClass.extw_padding_04rem.className //
            }));

            // タイトル
            sb.append(XwebUtil.createCradTitle(getHtmlBuilder2(), //
                    "開発中1", XwebIconManager.createTag(XwebIconManager.WebIcon.address)));

            // プロフィール検索
            {
                // URL
                WbsUrlParam urlParam = new WbsUrlParam();
                // The profile list opens in listForUser mode, not the administrator mode used by
                // the admin menu.
                urlParam.mode = Wbs1Constants.OperationMode.listForUser.name();
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap(urlParam);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1PersonProfileListWCB.Method.form);
                href += WbfwUtil.createUrlQuery(param1);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(Wbs1Words.getInstance().プロフィール検索, //
                        onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // 受信メッセージ（未読）
            {
                // URL
                WbsUrlParam urlParam = new WbsUrlParam();
                // Received messages are chosen by putting the person id in destination. The sent
                // and draft buttons below put it in source instead.
                WbsMessageCondition messageCondition = new WbsMessageCondition();
                messageCondition.messageCategory = CmsvConstants.MessageCategory.message;
                messageCondition.destination = Long.toString(loginAccount.personId);
                // NotOpened selects unread messages. The next button uses Opened for read ones,
                // with the same category and destination.
                messageCondition.messageStatus = CmsvConstants.MessageStatus.NotOpened;
                // The empty WbsUrlParam is passed with the condition, so both objects are folded
                // into one map before encryption.
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap(urlParam, //
                        messageCondition);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1MessageListWCB.Method.form);
                href += WbfwUtil.createUrlQuery(param1);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(//
                        Wbs1Words.getInstance().受信メッセージ + "（未読）", //
                        onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // 受信メッセージ（既読）
            {
                // URL
                WbsUrlParam urlParam = new WbsUrlParam();
                WbsMessageCondition messageCondition = new WbsMessageCondition();
                messageCondition.messageCategory = CmsvConstants.MessageCategory.message;
                messageCondition.destination = Long.toString(loginAccount.personId);
                // Only the status differs from the unread button.
                messageCondition.messageStatus = CmsvConstants.MessageStatus.Opened;
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap(urlParam, //
                        messageCondition);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1MessageListWCB.Method.form);
                href += WbfwUtil.createUrlQuery(param1);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(//
                        Wbs1Words.getInstance().受信メッセージ + "（既読）", //
                        onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // 送信メッセージ
            {
                // URL
                WbsUrlParam urlParam = new WbsUrlParam();
                WbsMessageCondition messageCondition = new WbsMessageCondition();
                messageCondition.messageCategory = CmsvConstants.MessageCategory.message;
                // Sent mail is chosen by source, the login person's id, together with the Sent
                // status.
                messageCondition.source = Long.toString(loginAccount.personId);
                messageCondition.messageStatus = CmsvConstants.MessageStatus.Sent;
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap(urlParam, //
                        messageCondition);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1MessageListWCB.Method.form);
                href += WbfwUtil.createUrlQuery(param1);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(//
                        Wbs1Words.getInstance().送信メッセージ, //
                        onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // 送信メッセージ - 下書き
            {
                // URL
                WbsUrlParam urlParam = new WbsUrlParam();
                WbsMessageCondition messageCondition = new WbsMessageCondition();
                messageCondition.messageCategory = CmsvConstants.MessageCategory.message;
                messageCondition.source = Long.toString(loginAccount.personId);
                // Draft status with the same source filter, which shows the person's unsent
                // drafts.
                messageCondition.messageStatus = CmsvConstants.MessageStatus.Draft;
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap(urlParam, //
                        messageCondition);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1MessageListWCB.Method.form);
                href += WbfwUtil.createUrlQuery(param1);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(//
                        Wbs1Words.getInstance().送信メッセージ + "（下書き）", //
                        onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // 送信メッセージ - 作成
            {
                // URL
                String param1 = WbfwUtil.createParameter(//
                        XwebMessageConstants.MessageParam.messageCategoryId, //
                        CmsvConstants.MessageCategory.message.id);
                // Unlike the list buttons, the compose link sends plain, unencrypted parameters:
                // the message category id, and messageId set to -1.
                String param2 = WbfwUtil.createParameter(//
                        XwebMessageConstants.MessageParam.messageId, -1);
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1MessageWCB.Method.form);
                // Both plain parameters are joined onto the message form path in category, then id
                // order.
                href += WbfwUtil.createUrlQuery(param1, param2);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(//
                        "メッセージ作成", //
                        onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // 掲示板リスト
            {
                // URL
                String param1 = WbfwUtil.createParameter(//
                        Wbs1Constants.ArticleParam.articleCategoryId, //
                        Wbs1Constants.ArticleCategory.bulletinBoard.id);
                // The article list is opened with the bulletin board category, in a plain
                // parameter set just above.
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1ArticleListWCB.Method.form);
                href += WbfwUtil.createUrlQuery(param1);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(//
                        "掲示板", //
                        onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // お友達紹介
            {
                // URL
                WbsUrlParameterMap param = WbxParameterUtil.getInstance().createParamMap();
                // An empty parameter map is still encrypted and appended, so the friend
                // introduction link carries an encrypted query even with no values.
                String param1 = WbfwUtil.createEncryptQuery(param);
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1FriendIntroductionWCB.Method.form);
                href += WbfwUtil.createUrlQuery(param1);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(//
                        "お友達紹介", //
                        onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // Closes the box before the grid cell wrap.
            sb.append(this.getHtmlBuilder().div_end());

            // セル化
            sb = MdlCreator.getInstance().grid_cell(cellSize, sb);
        }

        // Returns the card wrapped in its own cell, ready to be appended directly.
        return sb;
    }

    /*
     * 開発中2
     */
    protected StringBuilder deveropment2(WbsArgument wcbArg, Wbs1Account loginAccount) throws Exception {

        // Builds the second development card. It holds three buttons: a mail list, an article list
        // and an article editor link. The card is appended for every user.
        StringBuilder sb = new StringBuilder();

        {
            sb.append(this.getHtmlBuilder().div_start(new String[] { //
                    ExtwCssUtil.ExtwClass.extw_box_radius_8px.className, //
                    ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, //
                    ExtwCssUtil.ExtwClass.extw_padding_04rem.className//
            }));

            // タイトル
            sb.append(XwebUtil.createCradTitle(getHtmlBuilder2(), //
                    "開発中2", XwebIconManager.createTag(XwebIconManager.WebIcon.address)));

            // メールリスト
            {
                // URL
                WbsUrlParameterMap param;
                // The mail list uses the mail category with the person as source and the status
                // constant named NULL. This condition is the only object in the map, with no
                // WbsUrlParam.
                WbsMessageCondition condition = new WbsMessageCondition();
                condition.messageCategory = CmsvConstants.MessageCategory.mail;
                condition.source = Long.toString(loginAccount.personId);
                condition.messageStatus = CmsvConstants.MessageStatus.NULL;
                param = WbxParameterUtil.getInstance().createParamMap(condition);
                String param1 = WbfwUtil.createEncryptQuery(param);
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1MessageListWCB.Method.form);
                href += WbfwUtil.createUrlQuery(param1);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(//
                        "メールリスト", //
                        onclickAction);
                cardActions.append(button);
                // Each button gets its own action row.
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // 記事 - リスト
            {
                // URL
                String param1 = WbfwUtil.createParameter(//
                        Wbs1Constants.ArticleParam.articleCategoryId, //
                        Wbs1Constants.ArticleCategory.article.id);
                // Same article list form as the bulletin board button, here with the article
                // category.
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1ArticleListWCB.Method.form);
                href += WbfwUtil.createUrlQuery(param1);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(//
                        "記事リスト", //
                        onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // 記事 - 編集
            {
                // URL
                String param1 = WbfwUtil.createParameter(//
                        Wbs1Constants.ArticleParam.articleCategoryId, //
                        Wbs1Constants.ArticleCategory.article.id);
                // The editor link always sends articleId 1 in plain form, together with the
                // article category.
                String param2 = WbfwUtil.createParameter(//
                        Wbs1Constants.ArticleParam.articleId,//
                        1);
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1EditorFormWCB.Method.form);
                href += WbfwUtil.createUrlQuery(param1, param2);
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                // The label joins "記事" with the shared edit word.
                String button = XwebHtmlBuilder.getInstance().button_button(//
                        "記事" + BcWords.getInstance().edit, //
                        onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // Closes the box before the grid cell wrap.
            sb.append(this.getHtmlBuilder().div_end());

            // セル化
            sb = MdlCreator.getInstance().grid_cell(cellSize, sb);
        }

        return sb;
    }

    /*
     * 開発中3
     */
    protected StringBuilder deveropment3(WbsArgument wcbArg, DtsSession dtsSessionSite, Wbs1Account loginAccount) throws Exception {

        // Builds the DB-Tool card with one button to the data source list of XdtsDataSourceWCB.
        StringBuilder sb = new StringBuilder();

        {
            sb.append(this.getHtmlBuilder().div_start(new String[] { //
                    ExtwCssUtil.ExtwClass.extw_box_radius_8px.className, //
                    ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, //
                    ExtwCssUtil.ExtwClass.extw_padding_04rem.className//
            }));

            // タイトル
            sb.append(XwebUtil.createCradTitle(getHtmlBuilder2(), //
                    "DB-Tool", XwebIconManager.createTag(XwebIconManager.WebIcon.address)));

            {
                // URL
                String href = XwebUtil.toRelativePath(wcbArg.getRequest(), XdtsDataSourceWCB.Method.dataSourceList);
                // The path to the data source list is used without any query parameters.
                String onclickAction = WbfJslUtil.locationHref(href);

                // ボタン作成
                StringBuilder cardActions = new StringBuilder();
                String button = XwebHtmlBuilder.getInstance().button_button(//
                        "データソースリスト", onclickAction);
                cardActions.append(button);
                sb.append(MdlCreator.getInstance().card_actions(cardActions.toString()));
            }

            // Closes the box before the grid cell wrap.
            sb.append(this.getHtmlBuilder().div_end());

            // セル化
            sb = MdlCreator.getInstance().grid_cell(cellSize, sb);
        }

        // Returns the card in its own grid cell.
        return sb;
    }

    /*
     * クーポン
     */
    protected StringBuilder coupon(WbsArgument wcbArg,//
            DtsSession dtsSession,//
            Wbs1Account loginAccount) throws Exception {

        // Builds the coupon cell. Coupons the person can still take are listed first, then the
        // ones already taken. Both go through createCouponButton, and everything is wrapped in a
        // shadowed grid cell. Unlike the other cards, there is no bordered box div around the
        // buttons.
        StringBuilder sb = new StringBuilder();

        // タイトル
        sb.append(XwebUtil.createCradTitle(this.getHtmlBuilder2(), //
                XsysWords.getInstance().クーポン, XwebIconManager.createTag(XwebIconManager.WebIcon.coupon)));

        // ユーザーが取得済みのクーポンリスト
        List<Wbs1CouponDetail> couponDetailList = //
                Wbs1CouponDetailDAO.getInstance().getListByPersonId(dtsSession, loginAccount.personId);

        // Logs the number of detail rows the person holds, as the debug line for this list.
        this.getLogger().debug("取得済クーポン数=" + couponDetailList.size());

        // ユーザーが取得済みのクーポンリストをcode1をキーにMap化する
        Map<String, Wbs1CouponDetail> couponMap = new HashMap<>();
        // Indexes the person's details by code1 for the skip test below. If two details share a
        // code1, the later one replaces the earlier in the map. The second loop still renders
        // every detail row, though.
        for (Wbs1CouponDetail couponDetail : couponDetailList) {
            couponMap.put(couponDetail.code1, couponDetail);
        }

        // 取得可能なクーポンヘッダーリスト
        List<Wbs1CouponHeader> couponHeaderList = Wbs1CouponHeaderDAO.getInstance().//
                getList(dtsSession, 1, null, true);

        // The list call's arguments are passed as given. The returned headers are the candidates
        // for the not-yet-taken buttons.
        this.getLogger().debug("取得可能クーポンヘッダ数=" + couponHeaderList.size());

        // 取得可能なクーポンを作成
        for (Wbs1CouponHeader couponHeader : couponHeaderList) {

            // 取得済みの場合は、取得済みリストで作成
            if (couponMap.containsKey(couponHeader.code1)) {
                // Headers the person already holds are skipped here, so each held coupon is drawn
                // once, by the loop over details, and it shows the acquired markers.
                continue;
            }

            // null detail means not taken: only code1 from the header becomes a data attribute,
            // and the acquired placeholders get null.
            sb.append(createCouponButton(wcbArg, couponHeader, null));
        }

        // 取得済みのクーポンを作成
        for (Wbs1CouponDetail couponDetail : couponDetailList) {
            // One header lookup per held coupon. createCouponButton reads couponHeader.code1
            // first, so the header must exist, or a NullPointerException is raised there.
            Wbs1CouponHeader couponHeader = Wbs1CouponHeaderDAO.getInstance().//
                    getByCode1(dtsSession, couponDetail.code1);
            // Held coupons carry both codes and the acquired class names.
            sb.append(createCouponButton(wcbArg, couponHeader, couponDetail));
        }

        // セルDIV
        sb = MdlCreator.getInstance().grid_cell_shadow(cellSize, sb);

        // Returns the buttons wrapped by grid_cell_shadow at the shared cellSize width.
        return sb;
    }

    /**
     * Builds one coupon button. It opens a button element with class couponButton and data
     * attributes, fills its body from the coupon_1.txt template by replacing four placeholders,
     * then closes the element. couponDetail is null for a coupon not yet taken.
     */
    protected StringBuilder createCouponButton(WbsArgument wcbArg,//
            Wbs1CouponHeader couponHeader,//
            Wbs1CouponDetail couponDetail) throws Exception {

        // Dereferences couponHeader straight away, so a null header fails here before any markup
        // is built.
        this.getLogger().debug("createCouponButton:couponHeader.code1=" + couponHeader.code1);

        StringBuilder sb = new StringBuilder();

        // ボタン属性（クラス・data属性）
        HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        // Every button gets the couponButton class. The data attribute list is created fresh for
        // each button, so attributes never carry over between coupons.
        globalAttribute.clazz = "couponButton";
        globalAttribute.dataAttributeCollection = new ArrayList<>();

        // Not taken: only data code1, taken from the header. Taken: data code1 and data code2,
        // both from the detail row.
        if (couponDetail == null) {
            HtmlDataAttribute dataAttribute = new HtmlDataAttribute("code1", couponHeader.code1);
            globalAttribute.dataAttributeCollection.add(dataAttribute);
        } else {
            HtmlDataAttribute dataAttribute;
            dataAttribute = new HtmlDataAttribute("code1", couponDetail.code1);
            globalAttribute.dataAttributeCollection.add(dataAttribute);
            // code2 is added only on the taken path.
            dataAttribute = new HtmlDataAttribute("code2", couponDetail.code2);
            globalAttribute.dataAttributeCollection.add(dataAttribute);
        }

        // onclick
        String onclickAction = null;

        // ボタン作成
        StringBuilder button = new StringBuilder(this.getHtmlBuilder().button_start(//
                globalAttribute,//
                HtmlConstants.HtmlButtonType.button, null, null, false, onclickAction));

        {
            // The template file is read again for every button, so a page with N coupons reads it
            // N times. Its text must contain the four ${...} placeholders replaced below.
            File file = WbfwUtil.getFile(wcbArg, "coupon_1.txt");
            button.append(BcFileUtil.readAsStringBuilder(file));
        }

        // クーポン名を置換
        button = BcStringUtil.replace(button, "${couponName}", couponHeader.name);

        // クーポン有効期間を置換
        String couponPeriod = "有効期限：" + //
                BcTimeUtil.toPeriodString(couponHeader.startDate, //
                        couponHeader.endDate, "yyyy'年'M'月'd'日'");
        // The period text is "有効期限：" followed by the start and end dates from toPeriodString. Each
        // date uses a year, month, day pattern with the 年, 月 and 日 literals and no zero padding.
        button = BcStringUtil.replace(button, "${couponPeriod}", couponPeriod);

        // 取得済みのクーポンの場合はクーポンIDを付加
        String couponAcquired = null;
        String couponCode = null;
        // Only taken coupons get values. The class string holds two class names, and the code is
        // code1 followed directly by code2 with no separator: "AB" and "12" give "AB12".
        if (couponDetail != null) {
            couponAcquired = "couponAcquired1 couponAcquired2";
            couponCode = couponDetail.code1 + couponDetail.code2;
        }

        // Both placeholders are replaced on both paths. For coupons not yet taken, null is passed
        // as the replacement.
        button = BcStringUtil.replace(button, "${couponAcquired}", couponAcquired);
        button = BcStringUtil.replace(button, "${couponCode}", couponCode);

        // The filled template goes inside the button element opened above, before button_end
        // closes it.
        sb.append(button);

        // ボタン終了
        sb.append(this.getHtmlBuilder().button_end());

        // Returns one complete button element for coupon() to append.
        return sb;
    }

    /**
     * Replaces the parent's left navigation with the one for general users, built with
     * getHtmlBuilder2().
     */
    @Override
    protected StringBuilder createLeftNavi(WbsArgument wcbArg) throws Exception {

        return XwebUtil.createLeftNaviForGeneralUser(wcbArg, getHtmlBuilder2());
    }
}

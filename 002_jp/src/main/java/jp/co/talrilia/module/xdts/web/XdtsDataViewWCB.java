/*
 * Renders a data-view page for a table, view, saved extraction condition or custom SQL, and serves
 * that page's result rows to a DataTables grid over Ajax. dataView lazily creates a class-wide
 * manager of WhcTicket objects, opens a tool DB session and hands off to dataViewFormSql_L2. On
 * the first request for a token, that method builds a ticket holding the data source id, control
 * units, condition or SQL, and title; on later requests it restores the ticket by the id kept in
 * the token map. When mode is submit, it runs the query and keeps the open session and result
 * models on the ticket. dataTablesAjax later searches, sorts and pages those models, and answers
 * with status 500 and a JSON message when the token or ticket is gone.
 */
package jp.co.talrilia.module.xdts.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.table.BcTableUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.etc.model.EtcColumnCondition;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.component.WhcBuilder;
import jp.co.talrilia.html.component.WhcInput;
import jp.co.talrilia.html.component.WhcParent;
import jp.co.talrilia.html.component.WhcRadioButton;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.lib.html.mdc.MdcLabelAndInputBuilder;
import jp.co.talrilia.mmdx.MmdxValueMapper;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbs1.server.Wbs1ServerUtil;
import jp.co.talrilia.module.wbs1.wcb.Wbs1AbstractWCB;
import jp.co.talrilia.module.wbs1.wcb.WbsHtmlTableCreator;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsConstants.ControlType;
import jp.co.talrilia.module.xdts.common.XdtsQueryCreator;
import jp.co.talrilia.module.xdts.common.XdtsSqlConditionUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.dao.XdtsCustomSqlDAO;
import jp.co.talrilia.module.xdts.dao.XdtsExtractionConditionDAO;
import jp.co.talrilia.module.xdts.dao.XdtsProfileDAO;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.model.XdtsUserSetting;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsWhere;
import jp.co.talrilia.module.xdts.server.XdtsMenuCreator;
import jp.co.talrilia.module.xdts.server.XdtsServerUtil;
import jp.co.talrilia.module.xdts.server.XdtsSessionFactoryManager;
import jp.co.talrilia.module.xdts.server.XdtsUserMenu;
import jp.co.talrilia.module.xdts.server.XdtsWebParm;
import jp.co.talrilia.module.xsys.validation.XsysValidationResult;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil.ExtwClass;
import jp.co.talrilia.module.xweb.common.HtmlTableModelForBcTable;
import jp.co.talrilia.module.xweb.common.HtmlUtil2;
import jp.co.talrilia.module.xweb.common.WbsFiledHtmlCreator;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.WbxTokenContext;
import jp.co.talrilia.module.xweb.common.XwebHtmlBuilder;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.session.BsSessionManager;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.web.javascript.WbfJslUtil;
import jp.co.talrilia.web.jquery.datatables.DataTablesColumn;
import jp.co.talrilia.web.jquery.datatables.DataTablesData;
import jp.co.talrilia.web.jquery.datatables.DataTablesUtil;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsRequestParameter;
import jp.co.talrilia.web.server.WbsUrlParameterMap;

/**
 * 
 * データを表示すためのWCB.<br>
 * ・画面内容（検索・結果格納）の保持データをセッションに格納する.<br>
 */
public class XdtsDataViewWCB extends Wbs1AbstractWCB
{
    /** コントロール要素. */
    public enum HtlElementName
    {
        /**
         * Name of the form input that carries the custom SQL text; used both to read the posted
         * SQL on submit and to find the WhcInput that echoes it back into the form.
         */
        sql;
    }

    /** メソッド定義 */
    public enum Method implements WbxPath
    {
        /**
         * Each constant passes a null path to XwebUtil.createPath; dataView renders the page, and
         * the dataTablesAjax path is built into the grid script's Ajax URL.
         */
        dataView(null),
        dataTablesAjax(null),
        ;
        private final String path;

        Method(String path)
        {
            this.path = XwebUtil.createPath(this, path);
        }

        /**
         * Every constant reports this WCB as its owner and its own name as the method name,
         * matching the handler methods dataView and dataTablesAjax below.
         */
        public String getClassName()
        {
            return XdtsDataViewWCB.class.getName();
        }

        public String getMethodName()
        {
            return name();
        }

        public String getPath()
        {
            return path;
        }
    }


    /** セクション付きラベルユーティリティ */
    MdcLabelAndInputBuilder labelAndInputBuilder = new MdcLabelAndInputBuilder();


    /** ticket管理. */
    static BsSessionManager<WhcTicket> ticketManager;

    /**
     * サーチ画面から呼び出されるメソッドです. <br>
     * 
     * @param wcbArg 引数
     * @throws Exception 例外
     */
    public void dataView(WbsArgument wcbArg) throws Exception
    {
        // A class-level lock so that concurrent first requests create only one manager.
        // dataTablesAjax uses the field without this lock, so it can only find tickets after some
        // dataView call has created the manager.
        synchronized (XdtsDataViewWCB.class)
        {
            if (ticketManager == null)
            {
                ticketManager = new BsSessionManager<WhcTicket>();
                XdtsUserMenu userMenu = XdtsMenuCreator.getInstance().getUserMenu();
                // Tickets become invalid after the menu's resultTimeout of inactivity; later page
                // or Ajax calls for such a ticket get the Result_has_expired message.
                ticketManager.maxInactiveInterval = userMenu.resultTimeout;
                ticketManager.sessionValidator.setName("Ticket");
                // Starts the periodic validation task once, when the manager is created; both
                // arguments evaluate to 60000 (1 * 60 * 1000 and 60 * 1000).
                ticketManager.sessionValidator.startValidationTask(1 * 60 * 1000, 60 * 1000);
            }
        }

        // try-with-resources closes this tool session whether the call returns or throws. Here it
        // is used only to read profile, custom SQL and extraction condition records and to look up
        // the target data source's session factory.
        try (DtsSession dtsSessionDbTool = Wbs1ServerUtil.getInstance().createSessionDbTool(this);)
        {
            dataViewFormSql_L2(wcbArg, dtsSessionDbTool);
        }
    }

    /**
     * dataViewFormSql_L2.<br>
     * 
     * @param wcbArg WcbArgument
     * @param dtsSessionDbTool DtsSession
     * @throws Exception 例外
     */
    public void dataViewFormSql_L2(WbsArgument wcbArg, DtsSession dtsSessionDbTool) throws Exception
    {
        // The search-type token's map persists across requests that carry the same token, and
        // holds the XdtsWebParm, the profile and the ticket id between calls.
        WbxTokenContext tokenContext = XwebUtil.getToken(wcbArg, WbxConstants.TokenType.search);
        WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
        WbsUrlParameterMap paramMap = requestParameter.map;
        XdtsWebParm xdtsWebParm = null;
        WhcTicket ticket = null;
        String query = null;

        // 初回呼び出しの場合
        // 場合はSearch条件を初期化＋画面表示する
        if (tokenContext.validationResult == null)
        {
            // A null validationResult marks the first request for this token; setting it here
            // sends every later request with the same token to the restore branch below.
            tokenContext.validationResult = new XsysValidationResult();
            // 画面の内容を保持するデータをMapに格納する.
            xdtsWebParm = new XdtsWebParm();
            // Fills the parameter object from the URL parameters, then stores it in the token map,
            // so later requests use these first values rather than re-reading them.
            MmdxValueMapper.getInstance().setFieldValue(paramMap, xdtsWebParm);
            XwebUtil.putToMap(tokenContext.map, xdtsWebParm);

            // セッション情報を生成
            ticket = new WhcTicket();
            ticket.setCreationTime(0);
            // Only the ticket id travels with the token; the ticket itself lives in the shared
            // manager, which can drop it after inactivity.
            ticketManager.addcSession(ticket);
            tokenContext.map.put(XdtsConstants.Property3.ticketId.name(), ticket.getId());

            // Loaded before branching because the profile's name becomes the title suffix after
            // whichever branch runs.
            XdtsProfile profile = XdtsProfileDAO.getInstance().getById(dtsSessionDbTool, xdtsWebParm.dataSourceId, true); // 例外発生
            XwebUtil.putToMap(tokenContext.map, profile);

            // テーブルもしくはビューの場合
            if (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.table || xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.view)
            {
                ticket.dataSourceId = xdtsWebParm.dataSourceId;

                // 抽出条件を生成
                BcResult result = XdtsServerUtil.getInstance().createExtractionConditionByTable(dtsSessionDbTool, xdtsWebParm.dataSourceId, xdtsWebParm.schemaObjectId);
                // A failed result aborts the whole request with an exception that names the schema
                // object id.
                if (result.hasError()) throw new Exception("Extraction condition could not be created: " + xdtsWebParm.schemaObjectId);
                ticket.extractionCondition = (XdtsExtractionCondition) result.getUserObject();

                // コントロールユニットリストを生成
                XdtsUserSetting userSetting = new XdtsUserSetting();
                // Control units are the form controls built from the extraction condition, here
                // with a newly constructed XdtsUserSetting.
                ticket.controlUnitList = XdsDataViewUtil.createControlUnitList(ticket.extractionCondition, userSetting);

                ticket.title = xdtsWebParm.schemaObjectId;
            }
            // カスタムSQLの場合
            else if (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.sql)
            {
                // For custom SQL the schema object id is parsed as the numeric id of the stored
                // SQL record. The data source comes from that record's profileId rather than from
                // the request.
                int sqlId = BcNumberUtil.parseInteger(xdtsWebParm.schemaObjectId);
                ticket.customSql = (XdtsCustomSql) XdtsCustomSqlDAO.getInstance().getById(dtsSessionDbTool, sqlId);

                // コントロールユニットリストを生成
                ticket.dataSourceId = ticket.customSql.profileId;
                // The sql element name is passed so the SQL text input can later be found by that
                // name to echo the submitted query.
                ticket.controlUnitList = XdsDataViewUtil.createControlUnitList(wcbArg, ticket.customSql, HtlElementName.sql.name());

                ticket.title = ticket.customSql.name;
            }
            // 抽出条件の場合
            else if (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.condition)
            {
                // A saved extraction condition is likewise loaded by numeric id and supplies its
                // own profileId as the data source to query.
                int extractionConditionId = BcNumberUtil.parseInteger(xdtsWebParm.schemaObjectId);
                ticket.extractionCondition = XdtsExtractionConditionDAO.getInstance().getById(dtsSessionDbTool, extractionConditionId);

                // コントロールユニットリストを生成
                ticket.dataSourceId = ticket.extractionCondition.profileId;
                XdtsUserSetting userSetting = new XdtsUserSetting();
                ticket.controlUnitList = XdsDataViewUtil.createControlUnitList(ticket.extractionCondition, userSetting);

                ticket.title = ticket.extractionCondition.name;
            }
            // Example: a table ORDERS read through a profile named Main gets the title
            // ORDERS@Main.
            ticket.title += "@" + profile.name;
        }
        else
        {
            // 2回目以降の呼び出しの場合(セッション情報を復元)
            xdtsWebParm = (XdtsWebParm) XwebUtil.getMapValue(tokenContext.map, XdtsWebParm.class);
            // The restored parameter object keeps the first request's schema object type, so every
            // later submit for this token follows the same branch.
            String ticketId = (String) tokenContext.map.get(XdtsConstants.Property3.ticketId.name());
            ticket = ticketManager.getSession(ticketId);
            // The ticket expired or was removed by the manager. The page request then answers with
            // status 500 and a JSON-encoded message instead of HTML.
            if (ticket == null)
            {
                wcbArg.getResponse().setStatus(500);
                String jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(XdtsWords.getInstance().Result_has_expired);
                WbfwUtil.outputHtml(wcbArg, jsonStr);
                return;
            }
        }

        // ---------------------------------
        // パラメータをセット
        // ---------------------------------
        setParam(requestParameter, ticket.controlUnitList, ticket.extractionCondition);

        // ---------------------------------
        // セッション
        // ---------------------------------
        DtsSessionFactory dtsSessionFactory = XdtsSessionFactoryManager.getInstance().getSessionFactory(dtsSessionDbTool, ticket.dataSourceId, true); // 例外発生
        // Opens a working session on the data source chosen by the ticket, after the posted
        // control values have been copied into the ticket's control units and select context. This
        // session is either handed to the ticket on submit or closed at the end of the method.
        DtsSession dtsSessionWk = dtsSessionFactory.createSession(this);

        // ---------------------------------
        // SQL
        // ---------------------------------
        String mode = requestParameter.getAsString(WbxConstants.Key1.mode.name());
        // Only mode=submit, which the form's hidden field always posts, builds and runs a query; a
        // request without it just renders the form.
        if (WbxConstants.Key2.submit.name().equals(mode))
        {
            // テーブル・ビュー・抽出条件の場合
            if (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.table || xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.view || xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.condition)
            {
                // setCondition resets and rebuilds each select context's WHERE clause from the
                // current control values, so it must run before createSelectQuery reads the
                // condition.
                setCondition(dtsSessionWk.getSqlContext(), ticket.extractionCondition, ticket.controlUnitList);

                XdtsQueryCreator queryCreator = new XdtsQueryCreator();
                XdtsUserSetting userSetting = new XdtsUserSetting();
                query = queryCreator.createSelectQuery(dtsSessionWk.getSqlContext(), ticket.extractionCondition);
            }
            else if (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.sql)
            {
                // For custom SQL the query is the raw text posted in the sql field. It is written
                // back into the matching input so the re-rendered form shows what was run.
                query = requestParameter.map.getAsString(HtlElementName.sql.name());
                for (XdtsControlUnit controlUnit : ticket.controlUnitList)
                {
                    if (controlUnit.whcComponent instanceof WhcInput)
                    {
                        WhcInput whcInput = (WhcInput) controlUnit.whcComponent;
                        if (HtlElementName.sql.name().equals(whcInput.name))
                        {
                            whcInput.setValue(query);
                        }
                    }
                }
            }
        }


        // ---------------------------------
        // 画面生成
        // ---------------------------------
        boolean isGrid = false;
        // Table, view and condition types lay the controls out as labelled rows; custom SQL
        // renders its controls without the item-name column.
        if (xdtsWebParm.schemaObjectType != XdtsConstants.SchemaObjectType.sql && (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.table || xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.view || xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.condition))
        {
            isGrid = true;
        }
        StringBuilder sb = new StringBuilder();

        String form = createConditionForm2(wcbArg, tokenContext, ticket, Method.dataView, isGrid, BcWords.getInstance().extractionCondition.toPlain(), xdtsWebParm);

        sb.append(form);
        sb.append(getHtmlBuilder().div(ExtwClass.extw_height_1rem.className));
        if (WbxConstants.Key2.submit.name().equals(mode))
        {
            // The result set stays open for the table's later pages, so the session goes with the
            // ticket, which closes it, in place of the session of an earlier result.
            if (ticket.dtsSession != null) ticket.dtsSession.close();
            ticket.dtsSession = dtsSessionWk;
            // doQuery fills the full result model, and the Wb1OnlineTableModel built from it is
            // what dataTablesAjax searches. The page itself gets only an empty table, and its rows
            // arrive later over Ajax.
            ticket.tableModel = doQuery(dtsSessionWk, query);
            ticket.onlineTableModel = new Wb1OnlineTableModel(ticket.tableModel);
            // The empty model shares the result's column model, so the rendered header matches the
            // result columns while the body carries no rows.
            BcTableModel emptyTableModel = new BcTableModel(ticket.tableModel.getTableColumnModel());

            HtmlTableModelForBcTable tableModelForBcTable = new HtmlTableModelForBcTable();
            tableModelForBcTable.setTableModel(emptyTableModel);
            ticket.htmlTableModel = tableModelForBcTable;
            WbsHtmlTableCreator htmlTableCreator = new WbsHtmlTableCreator();
            htmlTableCreator.setTableModel(ticket.htmlTableModel);
            // The default element id ties this table to the DataTables script added below, which
            // selects it with the same id prefixed by #.
            htmlTableCreator.elementId = DataTablesUtil.getInstance().elementIdDefault();
            String tableHtml = htmlTableCreator.create(wcbArg);
            sb.append(tableHtml);
        }

        sb = XwebUtil.divPadding(getHtmlBuilder(), sb, 0, 8, 8, 8);

        List<String> headElementList = null;
        List<String> bodyScriptList = null;
        // Checked on the ticket rather than on the mode, so the DataTables head elements and
        // scripts are added whenever a result exists on the ticket.
        if (ticket.tableModel != null)
        {
            headElementList = new ArrayList<>();
            headElementList.addAll(DataTablesUtil.getInstance().getHeadElementList());

            bodyScriptList = new ArrayList<>();
            bodyScriptList.addAll(DataTablesUtil.getInstance().getBodyScriptSrcList());

            List<DataTablesColumn> columnDefList = new ArrayList<>();
            // One column definition per result column: target index i, the header value as title,
            // and a space-separated class list of the field's alignment class plus overflowText.
            for (int i = 0; i < ticket.tableModel.getColumnCount(); i++)
            {
                BcTableColumn tableColumn = ticket.tableModel.getColumn(i);
                MmdField mmdField = tableColumn.getMmdField();
                DataTablesColumn columnDef = new DataTablesColumn();
                columnDef.targets = i;
                columnDef.title = (String) tableColumn.getHeaderValue();

                String dtAlignment = DataTablesUtil.toDtAlignment(mmdField.fieldDisplay.horizonalAlignment);
                String overflowText = "overflowText";
                columnDef.className = BcStringUtil.toSsv(dtAlignment, overflowText);

                columnDefList.add(columnDef);
            }
            // A result of 1000 or more rows switches the grid to server-side processing; 999 rows
            // gives false and 1000 gives true. The same Ajax URL is given either way.
            boolean serverSide = ticket.tableModel.getRowCount() >= 1000;

            // The token string goes into the Ajax URL's query so dataTablesAjax can find the same
            // token map and, through it, the ticket id.
            String tokenParameter = WbfwUtil.createParameter(WbxConstants.SessionAttributeKey.token, XwebUtil.createTokenString(tokenContext));
            String ajaxUrl = XwebUtil.toRelativePath(wcbArg.getRequest(), Method.dataTablesAjax) + WbfwUtil.createUrlQuery(tokenParameter);
            bodyScriptList.add(DataTablesUtil.getInstance().getScript_serverSide("#" + DataTablesUtil.getInstance().elementIdDefault(), ajaxUrl, columnDefList, serverSide));
        }

        String html = getBaseHtml(wcbArg);
        html = replace(wcbArg, ticket.title, null, html, headElementList, bodyScriptList);
        html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, sb);
        WbfwUtil.outputHtml(wcbArg, html.toString());
        // On submit the working session now belongs to the ticket and stays open for later pages;
        // otherwise it is closed here, after the HTML has been written.
        if (ticket.dtsSession != dtsSessionWk) dtsSessionWk.close();
    }

    /**
     * コントロールユニットに、パラメータをセットする.
     * 
     * @param requestParameter リクエストパラメータ
     * @param controlUnitCollection コントロールユニットCollection
     * @param extractionCondition 抽出条件
     * @throws Exception Exception
     */
    public void setParam(WbsRequestParameter requestParameter, Collection<XdtsControlUnit> controlUnitCollection, XdtsExtractionCondition extractionCondition) throws Exception
    {
        // OrderBy and RowLimit values go into the first select context. When there is no
        // extraction condition, as for custom SQL, xdtsSelect stays null.
        XdtsSelectContext xdtsSelect = null;
        if (extractionCondition == null) 
            xdtsSelect  = null;
        else 
            xdtsSelect  = BcCollectionUtil.getFirst(extractionCondition.selectContextList);

        for (XdtsControlUnit controlUnit : controlUnitCollection)
        {
            // Controls missing from the request keep their previous value, so only posted fields
            // overwrite what the ticket already holds.
            if (!requestParameter.map.containsKey(controlUnit.name)) continue;
            // XdtsControlUnit に画面に入力された値をセットする
            controlUnit.value = requestParameter.getAsString(controlUnit.name);

            // OrderBy and RowLimit are control names handled specially: their value goes into the
            // select context instead of into an HTML component.
            if (XdtsConstants.ContextType.OrderBy.name().equals(controlUnit.name))
            {
                xdtsSelect.orderBy = controlUnit.value;
                continue;
            }
            else if (XdtsConstants.ContextType.RowLimit.name().equals(controlUnit.name))
            {
                // A row limit that does not parse becomes -1; for example, 100 gives 100 and abc
                // gives -1.
                xdtsSelect.rowLimit = BcNumberUtil.parseLong(controlUnit.value, new Integer(-1));
                continue;
            }
            // Every other control pushes its value into its component tree so the re-rendered form
            // shows the submitted value.
            setParam(controlUnit, controlUnit.whcComponent);
        }

    }

    /**
     * コントロールユニットに、パラメータをセットする.
     * 
     * @param controlUnit コントロールユニット
     * @param obj whcComponent
     * @throws Exception Exception
     */
    public void setParam(XdtsControlUnit controlUnit, Object obj) throws Exception
    {

        // Walks the component tree depth first. Parents recurse into each child, radio buttons are
        // tested before plain inputs, and components of any other type are left as they are.
        if (obj instanceof WhcParent)
        {
            WhcParent whcParent = (WhcParent) obj;
            for (Object child : whcParent.childList)
            {
                setParam(controlUnit, child);
            }
        }
        else if (obj instanceof WhcRadioButton)
        {
            WhcRadioButton radioButton = (WhcRadioButton) obj;
            // A radio button is checked only when its value equals the control value. Example:
            // with value B, buttons A, B and C end up unchecked, checked and unchecked.
            if (BcStringUtil.equals(radioButton.getValue(), controlUnit.value))
            {
                radioButton.checked = true;
            }
            else
            {
                radioButton.checked = false;
            }
        }
        else if (obj instanceof WhcInput)
        {
            WhcInput whcInput = (WhcInput) obj;
            whcInput.setValue(controlUnit.value);
        }
    }
    
    /**
     * 検索条件入力のForm部を生成する. 
     * 
     * @param wcbArg WbsArgument
     * @param tokenContext トークンコンテキスト
     * @param ticket ticket
     * @param method メソッド
     * @param isGrid tableかcustomSQLか
     * @param boxTitle ボックスタイトル
     * @param xdtsWebParm パラメータ
     * @return Form部のHtml
     * @throws Exception Exception
     */
    protected String createConditionForm2(WbsArgument wcbArg, WbxTokenContext tokenContext, WhcTicket ticket, Method method, boolean isGrid, String boxTitle, XdtsWebParm xdtsWebParm) throws Exception
    {

        // Output order: spacer, the ticket title as a level-5 heading, spacer, the box of
        // controls, a centred execute button, then the hidden token, mode and parameter fields,
        // all wrapped in a form named form1.
        StringBuilder sb = new StringBuilder();

        sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));
        sb.append(getHtmlBuilder().div_start(ExtwClass.extw_row.className));
        sb.append(getHtmlBuilder().h(5, ticket.title, null));
        sb.append(getHtmlBuilder().div_end());
        sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));


        HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
        globalAttribute.clazz = BcStringUtil.toSsv(ExtwClass.extw_box_1.className);
        // In grid layout the box also gets a flex-flow style from ExtwCssUtil; without grid it
        // keeps only the box class.
        if (isGrid)
        {
            int rowSize = ticket.controlUnitList.size() / 3;
            rowSize = Math.max(4, rowSize);
            globalAttribute.style = ExtwCssUtil.flexFlow(null, true, null);
        }
        sb.append(getHtmlBuilder().div_start(globalAttribute, false));
        {
            sb.append(ExtwCssUtil.extw_box_title(getHtmlBuilder(), boxTitle, null));
            WhcBuilder whcBuilder = new WhcBuilder(getHtmlBuilder());
            for (int i = 0; i < ticket.controlUnitList.size(); i++)
            {
                XdtsControlUnit controlUnit = ticket.controlUnitList.get(i);

                if (isGrid)
                {
                    sb.append(getHtmlBuilder().div_start(ExtwClass.extw_row.className, ExtwClass.extw_flex_baseline.className));
                    int widthRem = 12;
                    // The label font shrinks for labels wider than the 12rem box: fontSize = 12 /
                    // max(width, 12). A 20-letter ASCII label has width 12 and keeps 1rem; a
                    // 30-letter one has width 18 and gets about 0.67rem.
                    double charCnt = Math.max(length(controlUnit.itemName), widthRem);
                    double fontSizeRem = widthRem / charCnt;

                    HtmlGlobalAttribute itemNameAttribute = new HtmlGlobalAttribute();
                    itemNameAttribute.style = new StringBuilder("text-align: right; width: ").append(widthRem).append("rem; font-size: ").append(fontSizeRem).append("rem").toString();
                    sb.append(getHtmlBuilder().p(itemNameAttribute, controlUnit.itemName, true, true));
                    sb.append(getHtmlBuilder().div(ExtwClass.extw_width_05rem.className));
                }
                // The component HTML follows the label inside the row div, and that div closes
                // right after it in grid layout.
                sb.append(whcBuilder.createComponentHtml(controlUnit.whcComponent, true));
                if (isGrid)
                {
                    sb.append(getHtmlBuilder().div_end());
                }
            }
        }
        sb.append(getHtmlBuilder().div_end());

        // ---------------------------------
        String formName = "form1";
        StringBuilder controls = new StringBuilder();
        // JavaScript
        String onclickAction = WbfJslUtil.submit2(formName, method.getPath());
        String executeButton = XwebHtmlBuilder.getInstance().button_button(BcWords.getInstance().execute, onclickAction);
        controls.append(executeButton);

        sb.append(getHtmlBuilder().div(controls.toString(), HtmlConstants.HtmlAlign.center, -1));

        // Hiddenタグ
        sb.append(XwebUtil.createTokenHiddn(getHtmlBuilder(), tokenContext));
        // Because the form always posts mode=submit, every press of the execute button runs the
        // query again.
        sb.append(getHtmlBuilder().hidden(WbxConstants.Key1.mode.name(), WbxConstants.Key2.submit.name()));

        WbsFiledHtmlCreator filedHtmlCreator = new WbsFiledHtmlCreator(getHtmlBuilder());
        // Adds field HTML for the XdtsWebParm values together with the token's validation result,
        // inside the same form.
        sb.append(filedHtmlCreator.create(xdtsWebParm, tokenContext.validationResult));

        // ---------------------------------
        sb = HtmlUtil2.form(formName, sb.toString());

        return sb.toString();
    }

  
    /**
     * 文字列の"幅"を返す.
     * 
     * @param str 文字列
     * @return 文字列の"幅"
     */
    public static double length(String str)
    {
        // Null or empty strings count as 0. Otherwise each full-width character adds 1 and any
        // other adds 0.6; for example, ID番号 gives 0.6 + 0.6 + 1 + 1 = 3.2 when the kanji encode to
        // more than one byte.
        if (BcStringUtil.isEmpty(str)) return 0;

        double cnt = 0;
        for (int i = 0; i < str.length(); i++)
        {
            if (isFullWidth(str.charAt(i)))
            {
                cnt += 1;
            }
            else
            {
                cnt += 0.6;
            }
        }
        return cnt ;
    }

    /**
     * 全角文字かどうかを判定する(既定の文字コードで2バイト以上).
     * 
     * @param c 文字
     * @return 全角文字の場合true
     */
    public static boolean isFullWidth(char c)
    {
        String s = String.valueOf(c);
        // String.getBytes uses the platform default charset, so the result depends on it. In
        // UTF-8, every character above U+007F is multi-byte, including accented Latin letters.
        if (s.getBytes().length > 1)
        {
            return true;
        }
        return false;
    }
    /**
     * 日本語(漢字・ひらがな・カタカナ)かどうかを判定する
     * 
     * @param c 文字
     * @return 日本語の場合true
     */
    public static boolean isFullWidth2(char c)
    {
        // Unlike isFullWidth, this checks Unicode blocks and does not depend on the charset. Only
        // the CJK Unified Ideographs, Hiragana and Katakana blocks count, so half-width katakana
        // and full-width Latin letters return false.
        if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HIRAGANA || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.KATAKANA)
        {
            return true;
        }
        return false;
    }


    /**
     * 条件文(Where文)を追加する.<br>
     * <br>
     * 
     * @param sqlContext SqlContext
     * @param extractionCondition 抽出条件
     * @param controlUnitList コントロールユニットリスト
     * 
     * @throws Exception 例外
     */
    protected void setCondition(SqlContext sqlContext, XdtsExtractionCondition extractionCondition, List<XdtsControlUnit> controlUnitList) throws Exception
    {
        // Each select context gets a fresh XdtsWhere first, so conditions from an earlier submit
        // do not pile up on the same ticket.
        for (int i = 0; i < extractionCondition.selectContextList.size(); i++)
        {
            XdtsSelectContext selectContext = extractionCondition.selectContextList.get(i);
            selectContext.wherecClauseSql = new XdtsWhere();
        }

        // Each control unit adds its column condition to the WHERE clause of its own select
        // context (controlUnit.xdtsSelect), which need not be the first one.
        for (XdtsControlUnit controlUnit : controlUnitList)
        {
            EtcColumnCondition columnCondition = new EtcColumnCondition();
            columnCondition.tableColumnName = controlUnit.controlContext.tableColumnName;
            columnCondition.sqlTypeId = controlUnit.controlContext.sqlTypeId;
            columnCondition.isAnd = controlUnit.controlContext.isAnd;
            columnCondition.patternMatch = controlUnit.controlContext.patternMatch;
            // For Boolean controls, the literal text null in any case becomes a null value.
            // Anything else is parsed with false as the default and passed on as the text true or
            // false.
            if (controlUnit.controlContext.controlType == ControlType.Boolean)
            {
                String value = null;
                if (!"null".equalsIgnoreCase(controlUnit.value))
                {
                    value = BcBooleanUtil.parseBoolean(controlUnit.value, false).toString();
                }
                columnCondition.value = value;
            }
            else
            {
                columnCondition.value = controlUnit.value;
            }

            XdtsSqlConditionUtil.createWhereClause_L2(sqlContext, controlUnit.xdtsSelect.wherecClauseSql, columnCondition);
        }
    }
                           

    
    // /////////////////////////////
    // ajax対応
    // /////////////////////////////

    /**
     * dataTablesAjax.<br>
     * 
     * @param wcbArg WbsArgument
     * @throws Exception 例外
     */
    public void dataTablesAjax(WbsArgument wcbArg) throws Exception
    {
        // 認証チェック
        WbxTokenContext tokenContext = XwebUtil.getToken(wcbArg, WbxConstants.TokenType.get);
        // Looks up the get-type token from the request. A missing token answers with status 500
        // and the session-expired message as JSON, which the grid script receives instead of data.
        if (tokenContext == null)
        {
            wcbArg.getResponse().setStatus(500);
            String jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(BcWords.getInstance().Your_session_has_expired);
            WbfwUtil.outputHtml(wcbArg, jsonStr);
            return;
        }

        // セッションチェック
        String ticketId = (String) tokenContext.map.get(XdtsConstants.Property3.ticketId.name());
        // The ticket id stored by dataViewFormSql_L2 links this Ajax call to the result kept on
        // the ticket; an expired ticket gets the same 500 reply with the result-expired message.
        WhcTicket ticket = ticketManager.getSession(ticketId);
        if (ticket == null)
        {
            wcbArg.getResponse().setStatus(500);
            String jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(XdtsWords.getInstance().Result_has_expired);
            WbfwUtil.outputHtml(wcbArg, jsonStr);
            return;
        }

        WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
        String tmpStr = requestParameter.getAsString("draw");
        // draw is the DataTables request counter echoed back in the reply. A missing or
        // non-numeric value becomes -1, and then all rows are returned unsearched and unsorted.
        int draw = BcNumberUtil.parseInteger(tmpStr, new Integer(-1));

        int start = 0;
        int length = -1;
        int orderColumnId = -1;
        boolean ascending = true; // 昇順
        String searchValue = null;
        BcTableModel tableModel = ticket.tableModel;
        BcTableModel onlineTableModel = ticket.onlineTableModel;

        if (draw > 0)
        {
            tmpStr = requestParameter.getAsString("start");
            start = BcNumberUtil.parseInteger(tmpStr, new Integer(-1));

            // length is parsed strictly, so a non-numeric value throws out of the handler.
            // DataTables sends -1 to mean all rows, which the check below handles.
            length = Integer.parseInt(requestParameter.getAsString("length"));

            getLogger().debug("draw=" + draw + " start=" + start + " length=" + length);

            String orderDir = requestParameter.getAsString("order[0][dir]");

            tmpStr = requestParameter.getAsString("order[0][column]");
            orderColumnId = BcNumberUtil.parseInteger(tmpStr, new Integer(-1));
            // Any direction other than asc, including a missing one, sorts descending whenever a
            // column index is given.
            ascending = ("asc".equalsIgnoreCase(orderDir)); // 昇順

            searchValue = requestParameter.getAsString("search[value]");
            getLogger().debug("orderDir=" + orderDir + " orderColumnId=" + orderColumnId + " ascending=" + ascending + " searchValue=" + searchValue);
        }

        if (length < 0)
        {
            // A negative length means every row of the unfiltered model; for example, 250 result
            // rows give a length of 250.
            length = tableModel.getRowCount();
        }

        // ----------------------------
        // フィルタリング
        // ----------------------------
        BcTableModel filteredTableModel = tableModel;
        // Search scans the online model, reading each cell as a String, case-insensitively. A row
        // matches when any cell contains the text, and matches keep their order in a new model
        // with the original column model.
        if (!BcStringUtil.isEmpty(searchValue))
        {
            List<List> matchedRows = new ArrayList<List>();

            for (int i = 0; i < onlineTableModel.getRowCount(); i++)
            {
                List row = onlineTableModel.getRow(i);
                for (int j = 0; j < row.size(); j++)
                {
                    String strValue = (String) row.get(j);
                    if (BcStringUtil.indexOfIgnoreCase(strValue, searchValue) >= 0)
                    {
                        matchedRows.add(row);
                        break;
                    }
                }
            }
            filteredTableModel = new BcTableModel(tableModel.getTableColumnModel());
            filteredTableModel.addRowList(matchedRows);
        }

        // ----------------------------
        // ソート
        // ----------------------------
        if (orderColumnId >= 0)
        {
            // Sorting is done on the filtered model. With no search text this is the ticket's own
            // table model, so its order persists for later requests.
            BcTableUtil.sort(filteredTableModel, ascending, orderColumnId);
        }

        // ----------------------------
        // スクリーンに表示対象のレコードを取得する
        // ----------------------------

        DataTablesData dataTablesData = new DataTablesData();
        List<List> dataRows = new ArrayList<List>();
        // Takes the page slice start to start + length - 1, stopping at the end; for example,
        // start 20 and length 10 over 25 filtered rows return rows 20 to 24. Each view index goes
        // through toRowId before getRow.
        for (int i = 0; i < length; i++)
        {
            int rowIndex = start + i;
            if (rowIndex >= filteredTableModel.getRowCount()) break;

            int rowId = filteredTableModel.toRowId(rowIndex);
            List row = filteredTableModel.getRow(rowId);

            List<String> strRow = toStringRow(filteredTableModel, row);

            dataRows.add(strRow);
        }

        // ----------------------------
        // 結果をセットする
        // ----------------------------
        dataTablesData.draw = draw;
        // recordsTotal counts every row of the result and recordsFiltered counts those left after
        // the search; DataTables uses both for its paging display.
        dataTablesData.recordsTotal = tableModel.getRowCount();
        dataTablesData.recordsFiltered = filteredTableModel.getRowCount();
        dataTablesData.data = dataRows;

        // ----------------------------
        // JSONを出力する
        // ----------------------------

        String jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(dataTablesData);
        WbfwUtil.outputHtml(wcbArg, jsonStr);
    }

    /**
     * toStringRow.<br>
     * 
     * @param tableModel テーブルモデル
     * 
     * @param row 行
     * @return String Rows
     * 
     */
    @SuppressWarnings("unchecked")
    protected List<String> toStringRow(BcTableModel tableModel, List row)
    {
        // Formats each cell with its own column's MmdField, by position, so row j is read against
        // column j of the model.
        List<String> strRow = new ArrayList<String>();
        for (int j = 0; j < row.size(); j++)
        {
            BcTableColumn tableColumn = tableModel.getColumn(j);
            strRow.add(toString(tableColumn.getMmdField(), row.get(j)));
        }
        return strRow;
    }

    /**
     * toString.<br>
     * 
     * @param mmdField MmdField
     * @param value 格納されている値
     * @return String 値
     */
    protected String toString(MmdField mmdField, Object value)
    {
        String strValue = null;
        try
        {
            // A formatting failure is logged and the cell shows #error, so one bad value does not
            // fail the whole page of rows.
            strValue = MmdUtil.toSting(value, mmdField);
        }
        catch (Exception ex)
        {
            BcLogUtil.error(ex);
            strValue = "#error";
        }
        return strValue;
    }

    /**
     * 実行
     * 
     * @param dtsSessionWk DtsSession
     * @param query クエリ
     * @throws Exception 例外
     * @return XdtsOnlineTableModel
     */
    protected XdtsOnlineTableModel doQuery(DtsSession dtsSessionWk, String query) throws Exception
    {
        DtsSessionFactory sessionFactory = dtsSessionWk.getSessionFactory();
        SqlConnection sqlConn = dtsSessionWk.getConnection();
        // Sets the connection's lending timeout to -1 before the query; after this returns, the
        // connection stays with the session that the ticket keeps for later pages.
        sqlConn.setLendingTimeout(-1);

        List<String> columnNameList = null;

        // Passes null for columnNameList, along with the session factory's field map and word
        // manager, and returns the model that becomes the ticket's table model.
        XdtsOnlineTableModel onlineTableModel = XwebUtil.setupForDataView(sqlConn, sessionFactory.mmdFieldMap, sessionFactory.wordManager, columnNameList, query);

        return onlineTableModel;
    }


}

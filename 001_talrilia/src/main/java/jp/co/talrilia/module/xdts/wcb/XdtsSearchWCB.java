/*
 * Serves a data-source search page: dataViewFormSql renders a condition form for a table, a saved
 * extraction condition or a custom SQL, and on submit runs the query and renders the result table,
 * while dataTablesScroller returns that same result as JSON for large results. The first request
 * builds an XdtsWebParm, a WhcTicket and the profile and stores them in the token context map, and
 * later requests with the same token read them back. The ticket therefore carries the control
 * units, the extraction condition and the last table model between calls. setParam copies request
 * values into the ticket's controls, setCondition turns them into WHERE clauses, and
 * createConditionForm2 renders the form whose hidden fields send the token and mode back.
 */
package jp.co.talrilia.module.xdts.wcb;

import jp.co.talrilia.module.xdts.server.XdtsWebParm;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.etc.model.EtcColumnCondition;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.component.WhcBuilder;
import jp.co.talrilia.html.component.WhcInput;
import jp.co.talrilia.html.component.WhcParent;
import jp.co.talrilia.html.component.WhcRadioButton;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.web.server.WbsUrlParameterMap;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.web.server.WbsRequestParameter;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.module.wbs1.wcb.Wbs1AbstractWCB;
import jp.co.talrilia.module.xdts.common.XdtsSqlConditionUtil;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsQueryCreator;
import jp.co.talrilia.module.xdts.dao.XdtsCustomSqlDAO;
import jp.co.talrilia.module.xdts.dao.XdtsExtractionConditionDAO;
import jp.co.talrilia.module.xdts.dao.XdtsProfileDAO;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.model.XdtsUserSetting;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;
import jp.co.talrilia.module.xdts.server.XdtsServerUtil;
import jp.co.talrilia.module.xdts.server.XdtsSessionFactoryManager;
import jp.co.talrilia.module.xdts.web.XdtsDataSourceWCB;
import jp.co.talrilia.module.xsys.validation.XsysValidationResult;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil;
import jp.co.talrilia.module.xweb.common.HtmlTableModelForResultSet;
import jp.co.talrilia.module.xweb.common.HtmlUtil2;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxParameterUtil;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.WbxTokenContext;
import jp.co.talrilia.module.xweb.common.XwebHtmlBuilder;
import jp.co.talrilia.module.xweb.common.XwebIconManager;
import jp.co.talrilia.module.xweb.common.XwebLabelAndInputBuilder;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsWhere;
import jp.co.talrilia.web.javascript.WbfJslUtil;
import jp.co.talrilia.web.jquery.datatables.DataTablesColumn;
import jp.co.talrilia.web.jquery.datatables.DataTablesData;
import jp.co.talrilia.web.jquery.datatables.DataTablesUtil;

/**
 * DataSource SQL実行.
 * 条件入力フォームの表示と検索結果の表示
 */
public class XdtsSearchWCB extends Wbs1AbstractWCB
{
	/** 属性値 */
	public enum Attribute
	{
		/**
		 * Its name is the hidden field that createConditionForm2 uses to send the ticket's id back
		 * with the form.
		 */
		ticketId,
	}
	public enum HtlElementName
	{
		/**
		 * Its name is both the request parameter that carries the typed SQL on submit and the
		 * input name used to find that input and put the SQL back into it.
		 */
		sql
	}

	/** Wbx系 Post送信で使うメソッド */
	public static enum Method implements WbxPath
	{
		/** SQLの入力フォーム表示 */
		dataViewFormSql(null),
		/** DataTables Scroller用のデータ出力 */
		dataTablesScroller(null),
		/**
		 * Each constant is named after the handler method it posts to (dataViewFormSql,
		 * dataTablesScroller), and getMethodName returns exactly that name.
		 */
		;

		private Method(String path)
		{
			// The path comes from XwebUtil.createPath with a null second argument for every
			// constant here, so it is derived from the constant alone.
			this.path = XwebUtil.createPath(this, path);
		}

		private final String path;

		public String getMethodName()
		{
			return name();
		}

		public String getPath()
		{
			return path;
		}
	}

	XwebLabelAndInputBuilder labelAndInputBuilder = new XwebLabelAndInputBuilder();

	/**
	 * SQL実行の入力フォーム表示
	 */
	public void dataViewFormSql(final WbsArgument wcbArg) throws Exception
	{
		// The main session is opened in try-with-resources so it is closed once the page has been
		// written or an exception leaves _L2.
		try (DtsSession dtsSessionMain = DtsSessionFactoryManegaer.getInstance()
				.getSessionFactoryMain().createSession(this)) {
			this.dataViewFormSql_L2(wcbArg, dtsSessionMain);
		}
	}
	public void dataViewFormSql_L2(final WbsArgument wcbArg, DtsSession dtsSessionMain) throws Exception
	{
		/*
		 * 認証・チェック
		 */
		WbxTokenContext tokenContext = XwebUtil.checkTokenForSearch(wcbArg);

		/*
		 * 画面項目のマッピング
		 */
		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
		WbsUrlParameterMap paramMap = requestParameter.map;

		XdtsWebParm xdtsWebParm = null;
		WhcTicket ticket = null;

		// A null validationResult marks the first request for this token, which builds all state;
		// any later request restores the parameters and ticket stored in the map on that first
		// pass.
		if (tokenContext.validationResult == null) {
			tokenContext.validationResult = new XsysValidationResult();

			/*
			 * 画面項目のセット
			 */
			xdtsWebParm = new XdtsWebParm();
			WbxParameterUtil.getInstance().setFieldValue(paramMap, xdtsWebParm);
			XwebUtil.putToMap(tokenContext.map, xdtsWebParm);

			{
				/*
				 * ControlUnitList
				 */
				ticket = new WhcTicket();
				XwebUtil.putToMap(tokenContext.map, ticket);

				/*
				 * プロファイルの取得
				 */
				XdtsProfile profile = XdtsProfileDAO.getInstance().getById(dtsSessionMain, xdtsWebParm.profileId);
				XwebUtil.putToMap(tokenContext.map, profile);

				// All three branches set the ticket's profileId, which later picks the work
				// session factory. Table and condition types fill extractionCondition, and the sql
				// type fills customSql and leaves extractionCondition unset.
				if (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.table) {
					ticket.profileId = xdtsWebParm.profileId;

					BcResult result = XdtsServerUtil.getInstance().createExtractionConditionByTable(
							dtsSessionMain, xdtsWebParm.profileId, xdtsWebParm.schemaObjectId);
					// A failed condition build stops the request with an exception naming the
					// schemaObjectId, because the rest of the page needs the extraction condition.
					if (result.hasError()) {
						throw new Exception("createExtractionConditionByTable failed. schemaObjectId=" + xdtsWebParm.schemaObjectId);
					}
					ticket.extractionCondition = (XdtsExtractionCondition) result.getUserObject();

					XdtsUserSetting userSetting = new XdtsUserSetting();
					ticket.controlUnitList = XdsSearchUtil.createControlUnitList(
							ticket.extractionCondition, userSetting);

				} else if (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.sql) {
					// For the sql and condition types, schemaObjectId holds a numeric id that is
					// parsed and used to load the stored row.
					int sqlId = BcNumberUtil.parseInteger(xdtsWebParm.schemaObjectId);
					ticket.customSql = XdtsCustomSqlDAO.getInstance().getById(dtsSessionMain, sqlId);
					ticket.profileId = ticket.customSql.profileId;

					ticket.controlUnitList = XdsSearchUtil.createControlUnitList(
							wcbArg, ticket.customSql, HtlElementName.sql.name());

				} else if (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.condition) {
					int extractionConditionId = BcNumberUtil.parseInteger(xdtsWebParm.schemaObjectId);
					ticket.extractionCondition = XdtsExtractionConditionDAO.getInstance().getById(dtsSessionMain, extractionConditionId);
					ticket.profileId = ticket.extractionCondition.profileId;

					XdtsUserSetting userSetting = new XdtsUserSetting();
					ticket.controlUnitList = XdsSearchUtil.createControlUnitList(
							ticket.extractionCondition, userSetting);
				}
			}
		} else {
			/*
			 * 画面項目の復元
			 */
			xdtsWebParm = XwebUtil.getMapValue(tokenContext.map, XdtsWebParm.class);
			ticket = XwebUtil.getMapValue(tokenContext.map, WhcTicket.class);
		}

		/*
		 * 画面入力項目のセット
		 */
		setParam(requestParameter, ticket.controlUnitList, ticket.extractionCondition);

		/*
		 * 作業用セッションの取得
		 */
		DtsSessionFactory dtsSessionFactoryWk1 = XdtsSessionFactoryManager.getInstance().getSessionFactory(dtsSessionMain, ticket.profileId, true);
		try (DtsSession dtsSessionWk = dtsSessionFactoryWk1.createSession(this)) {
		String query = null;
		String mode = requestParameter.getAsString("mode");

		// "submit" comes from the hidden mode field that createConditionForm2 writes, so the first
		// plain visit only shows the form and the query runs only when the form is posted.
		if ("submit".equals(mode)) {
			if (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.table
					|| xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.condition) {

				// setCondition must run before createSelectQuery because it rebuilds the WHERE
				// clauses that the query creator reads from the extraction condition.
				setCondition(dtsSessionWk.getSqlContext(), ticket.extractionCondition, ticket.controlUnitList);

				// SQLの作成
				XdtsQueryCreator queryCreator = new XdtsQueryCreator();
				XdtsUserSetting userSetting = new XdtsUserSetting();
				query = queryCreator.createSelectQuery(dtsSessionWk.getSqlContext(), ticket.extractionCondition, userSetting);

			} else if (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.sql) {
				// For the sql type the query is the raw text posted in the sql field, not
				// something built from conditions.
				query = requestParameter.map.getAsString(HtlElementName.sql.name());

				// 入力されたSQLを入力欄に戻す
				for (XdtsControlUnit controlUnit : ticket.controlUnitList) {
					if (controlUnit.whcComponent instanceof WhcInput) {
						WhcInput whcInput = (WhcInput) controlUnit.whcComponent;
						if (HtlElementName.sql.name().equals(whcInput.name)) {
							whcInput.setValue(query);
						}
					}
				}
			}
			getLogger().debug("query=" + query);
		}

		/*
		 * 画面生成
		 */
		boolean isGrid = false;
		// isGrid ends up true only for the table and condition types, so the sql type gets the
		// plain, unlabelled layout.
		if (xdtsWebParm.schemaObjectType != XdtsConstants.SchemaObjectType.sql) {
			if (xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.table
					|| xdtsWebParm.schemaObjectType == XdtsConstants.SchemaObjectType.condition) {
				isGrid = true;
			}
		}

		// Row count threshold: up to 200 rows the table is rendered inline with the standard
		// DataTables script, above it the scroller script fetches rows over Ajax, e.g. 150 rows
		// gives the standard script and 201 gives the scroller.
		int max = 200;
		StringBuilder sb = new StringBuilder();
		{
			/*
			 * 入力項目の作成
			 */
			String form = this.createConditionForm2(wcbArg, tokenContext, ticket, Method.dataViewFormSql,
					isGrid, BcWords.getInstance().extractionCondition.toPlain());
			sb.append(form);

			/*
			 * テーブルの作成
			 */
			sb.append(this.getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_1rem.className));
			if ("submit".equals(mode)) {
				// The table model is kept on the ticket so that dataTablesScroller, called later
				// with the same token, can read the rows without running the query again.
				ticket.htmlTableModel = this.doQuery(dtsSessionWk, query, ticket.extractionCondition);
				if (ticket.htmlTableModel != null) {

					boolean isScroll = ticket.htmlTableModel.getRowCount() > max;
					// isScroll tells the table creator that rows will come from the scroller
					// request rather than from the page.
					Wb1TableCreatorAjax tableCreatorAjax = new Wb1TableCreatorAjax(isScroll);
					tableCreatorAjax.setTableModel(ticket.htmlTableModel);
					tableCreatorAjax.elementId = DataTablesUtil.getInstance().elementIdDefault();
					String tableHtml = tableCreatorAjax.create(wcbArg);
					sb.append(tableHtml);
				}
			}
			// The form and table are wrapped in a div with padding arguments 0, 8, 8, 8.
			sb = XwebUtil.divPadding(this.getHtmlBuilder(), sb, 0, 8, 8, 8);
		}

		/*
		 * DataTables用のスクリプト
		 */
		List<String> headElementList = null;
		List<String> bodyScriptList = null;
		// The DataTables head elements and body scripts are added whenever the ticket holds a
		// table model; otherwise both lists stay null and are passed to replace as null.
		if (ticket.htmlTableModel != null) {
			headElementList = new ArrayList<>();
			headElementList.addAll(DataTablesUtil.getInstance().getHeadElementList());

			bodyScriptList = new ArrayList<>();
			bodyScriptList.addAll(DataTablesUtil.getInstance().getBodyScriptSrcList());
			List<DataTablesColumn> columnDefList = new ArrayList<>();
			// One column definition is made for each model column, with target index, header text
			// and width taken from the model and the overflowText class on every column.
			for (int i = 0; i < ticket.htmlTableModel.getColumnCount(); i++) {
				DataTablesColumn columnDef = new DataTablesColumn();
				columnDef.targets = i;
				columnDef.title = ticket.htmlTableModel.getHeaderValue(i);
				columnDef.width = ticket.htmlTableModel.getWidth(i);
				columnDef.className = "overflowText";
				columnDefList.add(columnDef);
			}


			int rowCount = ticket.htmlTableModel.getRowCount();
			if (rowCount <= max) {
				bodyScriptList.add(DataTablesUtil.getInstance().getScript_standard(
						"#" + DataTablesUtil.getInstance().elementIdDefault(),
						columnDefList));
			} else {
				// for scroller
				String param1 = WbfwUtil.createParameter(WbxConstants.SessionAttributeKey.token,
						XwebUtil.createTokenString(tokenContext));
				String ajaxUr = XwebUtil.toRelativePath(wcbArg.getRequest(), Method.dataTablesScroller)
						+ WbfwUtil.createUrlQuery(param1);
				getLogger().debug("ajaxUr=" + ajaxUr);
				bodyScriptList.add(DataTablesUtil.getInstance().getScript_scroller(
						"#" + DataTablesUtil.getInstance().elementIdDefault(),
						ajaxUr,
						columnDefList));
			}
		}

		// getBaseHtml gives a String: the newer pages' form of the same method, which cannot also return
		// the StringBuilder that this line first took
		String html = this.getBaseHtml(wcbArg);
		// The base page gets its title, head elements and body scripts filled in first, and only
		// then is the content placeholder replaced with the form and table markup.
		html = this.replace(wcbArg, BcWords.getInstance().search, null, html, headElementList, bodyScriptList);
		html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, sb);

		WbfwUtil.outputHtml(wcbArg, html.toString());
		}
	}

	/**
	 * リクエストパラメータからのセット
	 */
	public void setParam(WbsRequestParameter requestParameter, Collection<XdtsControlUnit> controlUnitCollection
			, XdtsExtractionCondition extractionCondition) throws Exception
	{
		// Only units whose name is present in the request are changed, so a unit left out of a
		// post keeps its previous value.
		for (XdtsControlUnit controlUnit : controlUnitCollection) {
			if (!requestParameter.map.containsKey(controlUnit.name)) {
				// パラメータに無い項目は対象外
				continue;
			}

			controlUnit.value = requestParameter.getAsString(controlUnit.name);

			// The RowLimit unit has no screen component to fill and goes to the first select
			// context's rowLimit instead, e.g. "100" gives 100 and text that cannot be parsed
			// gives -1. This needs an extraction condition with at least one select context.
			if (XdtsConstants.ContextType.RowLimit.name().equals(controlUnit.name)) {
				XdtsSelectContext selectContext = extractionCondition.selectContextList.get(0);
				selectContext.rowLimit = BcNumberUtil.parseLong(controlUnit.value, -1);
			} else {
				// 画面項目のセット
				setParam(controlUnit, controlUnit.whcComponent);
			}
		}
	}

	/**
	 * 画面項目へ値をセット
	 */
	public void setParam(XdtsControlUnit controlUnit, Object obj) throws Exception
	{
		// Parents are walked depth-first so every nested radio button or input under a control
		// unit receives the same value.
		if (obj instanceof WhcParent) {
			WhcParent whcParent = (WhcParent) obj;
			for (Object child : whcParent.childList) {
				setParam(controlUnit, child);
			}
			return;

		} else if (obj instanceof WhcRadioButton) {
			WhcRadioButton radioButton = (WhcRadioButton) obj;
			// Each radio button is set checked only when its own value equals the unit's value and
			// cleared otherwise, so an earlier choice does not stay checked.
			if (BcStringUtil.equals(radioButton.getValue(), controlUnit.value)) {
				radioButton.checked = true;
			} else {
				radioButton.checked = false;
			}

		} else if (obj instanceof WhcInput) {
			WhcInput whcImput = (WhcInput) obj;
			whcImput.setValue(controlUnit.value);

		}
	}

	/**
	 * 入力フォーム
	 */
	protected String createConditionForm2(WbsArgument wcbArg, WbxTokenContext tokenContext, WhcTicket ticket, Method method
			, boolean isGrid, String boxTitle) throws Exception
	{
		StringBuilder sb = new StringBuilder();

		/*
		 * ナビゲーションバー
		 */
		sb.append(this.getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));
		StringBuilder navigation = new StringBuilder();
		{
			navigation.append(this.getHtmlBuilder().div_start());

			// List
			{
				String href = XwebUtil.toRelativePath(wcbArg.getRequest(), XdtsDataSourceWCB.Method.dataSourceList);
				navigation.append(MdlCreator.getInstance().navigationLink(
						href, true, "Data Source List", XwebIconManager.createTag(XwebIconManager.WebIcon.table)));

				navigation.append(XwebIconManager.createTag(XwebIconManager.WebIcon.angleRight));
			}

			// SchemaObjectList
			{
				// Reads the profile that dataViewFormSql stored in the token map on the first
				// request; its data id and name make the second breadcrumb link.
				XdtsProfile profile = XwebUtil.getMapValue(tokenContext.map, XdtsProfile.class);
				String schemaObjectListUrl = XdtsDataSourceWCB.schemaObjectListUrl(wcbArg, profile.getDataId());
				navigation.append(MdlCreator.getInstance().navigationLink(
						schemaObjectListUrl, true, profile.name, XwebIconManager.createTag(XwebIconManager.WebIcon.database)));
			}
			navigation.append(this.getHtmlBuilder().div_end());

			sb.append(navigation);
		}

		/*
		 * ボックス
		 */
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		{
			globalAttribute.clazz = ExtwCssUtil.ExtwClass.extw_box_1.className;

			if (isGrid) {
				// In grid mode the box height in rem is a third of the unit count with a minimum
				// of 5, e.g. 21 units give 7rem and 9 units give 3, raised to 5rem. The division
				// is integer division.
				int rowSize = ticket.controlUnitList.size() / 3;
				rowSize = Math.max(5, rowSize);
				globalAttribute.style = ExtwCssUtil.flexFlow(rowSize + "rem", false);
			}

		}
		sb.append(this.getHtmlBuilder().div_start(globalAttribute));
		sb.append(ExtwCssUtil.extw_box_title(this.getHtmlBuilder(), boxTitle, null));

		HtmlGlobalAttribute globalAttribute_itemName = new HtmlGlobalAttribute();
		globalAttribute_itemName.style = "text-align:right; width:12em;";

		/*
		 * 入力項目
		 */
		for (int i = 0; i < ticket.controlUnitList.size(); i++) {
			XdtsControlUnit controlUnit = ticket.controlUnitList.get(i);

			// In grid mode each unit gets a row with a right-aligned 12em label and a spacer
			// before its component; otherwise only the component is written.
			if (isGrid) {
				sb.append(this.getHtmlBuilder().div_start(
						new String[] {
								ExtwCssUtil.ExtwClass.extw_row.className,
								ExtwCssUtil.ExtwClass.extw_flex_baseline.className,
						}));

				sb.append(this.getHtmlBuilder().p(globalAttribute_itemName, controlUnit.itemName, true, true));
				sb.append(this.getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_width_05rem.className));
			}
			sb.append(this.whcBuilder.createComponentHtml(controlUnit.whcComponent, true));

			if (isGrid) {
				sb.append(this.getHtmlBuilder().div_end());
			}
		}

		sb.append(this.getHtmlBuilder().div_end());

		/*
		 * コントロールボタン
		 */
		String formName = "form1";
		{
			StringBuilder controls = new StringBuilder();

			/*
			 * submitボタン
			 */
			String onclickAction = WbfJslUtil.submit2(formName, method.getPath());
			String executeButton = XwebHtmlBuilder.getInstance().button_button(
					"実行", onclickAction);
			controls.append(executeButton);

			sb.append(this.getHtmlBuilder().div(controls.toString(), HtmlConstants.HtmlAlign.center, -1));
		}

		// The token and ticketId hidden fields let the next post find the same state, and
		// mode=submit makes that post run the query.
		sb.append(XwebUtil.createTokenHiddn(this.getHtmlBuilder(), tokenContext));
		sb.append(this.getHtmlBuilder().hidden(Attribute.ticketId.name(), ticket.id));
		sb.append(this.getHtmlBuilder().hidden("mode", "submit"));
		sb = HtmlUtil2.form(formName, sb.toString());

		return sb.toString();
	}

	/**
	 * 画面項目の値をsqlに設定
	 */
	protected void setCondition(SqlContext sqlContext, XdtsExtractionCondition extractionCondition
			, List<XdtsControlUnit> controlUnitList) throws Exception
	{
		// 条件のリセット
		for (int i = 0; i < extractionCondition.selectContextList.size(); i++) {
			XdtsSelectContext selectContext = extractionCondition.selectContextList.get(i);
			selectContext.wherecClauseSql = new XdtsWhere();
		}

		// 条件の設定
		for (XdtsControlUnit controlUnit : controlUnitList) {
			EtcColumnCondition columnCondition = new EtcColumnCondition();
			columnCondition.tableColumnName = controlUnit.controlContext.tableColumnName;
			columnCondition.sqlTypeId = controlUnit.controlContext.sqlTypeId;
			columnCondition.isAnd = controlUnit.controlContext.isAnd;
			columnCondition.patternMatch = controlUnit.controlContext.patternMatch;

			// For Boolean controls the literal "null", in any case, leaves the value null; any
			// other text is parsed with false as the fallback passed in and stored as "true" or
			// "false".
			if (controlUnit.controlContext.controlType == XdtsConstants.ControlType.Boolean) {
				String value = null;
				if (!"null".equalsIgnoreCase(controlUnit.value)) {
					value = BcBooleanUtil.parseBoolean(controlUnit.value, false).toString();
				}
				columnCondition.value = value;
			} else {
				columnCondition.value = controlUnit.value;
			}

			// Each condition is added to the WHERE clause of the unit's own select context, which
			// the reset above has just emptied.
			XdtsSqlConditionUtil.createWhereClause_L2(sqlContext, controlUnit.selectContext.wherecClauseSql, columnCondition);
		}
	}

	/** 変換クラス */
	WhcBuilder whcBuilder = new WhcBuilder(this.getHtmlBuilder());

	/**
	 * Create conditionFormHtml
	 */
	protected StringBuilder createConditionHtml2(List<XdtsControlUnit> controlUnitList) throws Exception
	{
		StringBuilder sb = new StringBuilder();

		// 1列あたりの行数と列数
		int rowSiez = (int) Math.max(4d, (double)controlUnitList.size() / 4);
		int columnSize = (int) Math.ceil((double)controlUnitList.size() / rowSiez);

		sb.append(this.getHtmlBuilder().table_start(null, null, null, 1, -1, -1, null));
		sb.append(this.getHtmlBuilder().tr_start());
		for (int i = 0; i < columnSize; i++) {
			int index1 = rowSiez*i;
			// The last column's end index is clipped to the final unit so a short last column does
			// not read past the list.
			int index2 = Math.min(index1+rowSiez-1, controlUnitList.size()-1);

			sb.append(this.getHtmlBuilder().tableCell(-1, -1, -1, 1));
			{
				StringBuilder sb2 = this.createConditionHtml2_L2(controlUnitList, index1, index2);
				sb.append(sb2);
			}
			sb.append(this.getHtmlBuilder().td_end());
		}
		sb.append(this.getHtmlBuilder().tr_end());

		sb.append(this.getHtmlBuilder().table_end());
		return sb;
	}

	/**
	 * Create conditionFormHtml
	 */
	protected StringBuilder createConditionHtml2_L2(List<XdtsControlUnit> controlUnitList
			, int index1, int index2) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		{
			sb.append(this.getHtmlBuilder().table_start(null, null, null, 1, -1, -1, null));

			// index2 is inclusive, matching how createConditionHtml2 computes each column's range.
			for (int i = index1; i <= index2; i++) {
				XdtsControlUnit controlUnit = controlUnitList.get(i);

				sb.append(this.getHtmlBuilder().tr_start());
				sb.append(this.getHtmlBuilder().tableCell(-1, -1, 4, -1));

				// The label is tied to the unit's name, and the component goes in a second cell of
				// the same row.
				sb.append(this.getHtmlBuilder().label_start(null, controlUnit.name));
				sb.append(controlUnit.itemName);
				sb.append(this.getHtmlBuilder().label_end());

				sb.append(this.getHtmlBuilder().td_end());

				sb.append(this.getHtmlBuilder().tableCell());
				StringBuilder sb2 = this.whcBuilder.createComponentHtml(controlUnit.whcComponent, true);
				sb.append(sb2);
				sb.append(this.getHtmlBuilder().td_end());
				sb.append(this.getHtmlBuilder().tr_end());
			}

			sb.append(this.getHtmlBuilder().table_end());
		}

		return sb;
	}

	/**
	 * DataTables Scroller用のデータ出力
	 */
	public void dataTablesScroller(final WbsArgument wcbArg) throws Exception
	{
		/*
		 * Token
		 */
		WbxTokenContext tokenContext = XwebUtil.checkTokenForForm(wcbArg);
		getLogger().debug("tokenContext.tokenPrefix=" + tokenContext.tokenPrefix);

		// requestParameter
		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
		getLogger().debug("#dataTablesScroller:requestParameter.map="
				+ BcCollectionUtil.toString(requestParameter.map));
		// sEcho is sent back unchanged so DataTables can match the response to its request;
		// sSearch is only logged and does not filter the rows.
		String sEcho = requestParameter.getAsString(DataTablesUtil.Params.sEcho.name());
		String sSearch = requestParameter.getAsString(DataTablesUtil.Params.sSearch.name());
		getLogger().debug("sEcho=" + sEcho + " sSearch=" + sSearch);

		/*
		 * ticketの取得
		 */
		WhcTicket ticket = XwebUtil.getMapValue(tokenContext.map, WhcTicket.class);

		/*
		 * 出力データの作成
		 */
		DataTablesData dataTablesData = new DataTablesData();
		{
			// The response always holds every row of the stored model, so the total and the
			// displayed totals are the same row count.
			dataTablesData.iTotalRecords = ticket.htmlTableModel.getRowCount();
			dataTablesData.iTotalDisplayRecords = dataTablesData.iTotalRecords;
			dataTablesData.sEcho = sEcho;
			List<List> rowList = new ArrayList<>();
			dataTablesData.aaData = rowList;

			// Each row becomes a list of the cell strings in column order, which is the aaData
			// shape the DataTables script reads.
			for (int i = 0; i < ticket.htmlTableModel.getRowCount(); i++) {
				List<String> row = new ArrayList<>();
				for (int j = 0; j < ticket.htmlTableModel.getColumnCount(); j++) {
					String value = ticket.htmlTableModel.getCellValue(i, j);
					row.add(value);
				}
				rowList.add(row);
			}
		}

		// The JSON is written through the same output call used for the HTML page.
		String jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(dataTablesData);
		WbfwUtil.outputHtml(wcbArg, jsonStr);
	}

	protected HtmlTableModelForResultSet doQuery(DtsSession dtsSessionWk, String query
			, XdtsExtractionCondition extractionCondition) throws Exception
	{
		// The word manager comes from the work session's factory, so the result is set up with the
		// words of the profile's data source.
		final DtsWordManager wordManager = dtsSessionWk.getSessionFactory().wordManager;

		List<String> columnNameList = new ArrayList<>();
		// An empty column name list is passed in, and the query's result model is returned
		// unchanged.
		HtmlTableModelForResultSet tableModelForResultSet = XwebUtil.setup3(dtsSessionWk, query, wordManager
				, columnNameList);

		return tableModelForResultSet;
	}
}

/*
 * Lists database tables through JDBC metadata and renders them as an HTML page in which each table
 * name links to the column-list page. executeQuery runs getTables and keeps the open result set in
 * a WbfwHttpTableHandleResource inside an ScfHandleImpl. It registers that handle with the server
 * container's handle manager. createHtmlL3 later fetches the handle by the tableHandleId request
 * parameter and renders it with the inner HtmlTableCreator. That handle must therefore have been
 * registered by executeQuery before the page is rendered.
 */
package jp.co.talrilia.module.wbfw.wcbx;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.html.util.HtmlUtil;
import jp.co.talrilia.module.wbfw.html.WbfwHtmlTableCreator;
import jp.co.talrilia.module.wbfw.html.WbfwHttpTableHandleResource;
import jp.co.talrilia.module.wbfw.wcb.WbfwAbstractWCB;
import jp.co.talrilia.rmi.common.RmiMethodContext;
import jp.co.talrilia.scf.common.ScfHandle;
import jp.co.talrilia.scf.common.ScfHandleImpl;
import jp.co.talrilia.scf.server.ScfServerContainer;
import jp.co.talrilia.sql.SqlResultSet;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsRequestParameter;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbxxCmcManager;
import jp.co.talrilia.module.wbfw.session.WbfwSequenceAttributeHandle;

public class WbfwDatabaseTableListWCB extends WbfwAbstractWCB {

	/**
	 * Resolves the method context registered for this class's ".primaryMethod" with the code
	 * "dbTableList" and returns its id.
	 */
	public static String getInvokeMethodCode(WbsArgument wcbArg) throws Exception {
		WbxxCmcManager cmcManager = WbsResourceHolder.getInstance().cmcManager;
		RmiMethodContext methodContext = cmcManager.getMethodContextByName(
				wcbArg,
				WbfwDatabaseTableListWCB.class.getName() + ".primaryMethod",
				"dbTableList");
		return methodContext.id;
	}

	/**
	 * Reads the tableType parameter. When BcStringUtil.isEmpty reports it empty, both "TABLE" and
	 * "VIEW" are listed; otherwise only that one type is listed, so tableType=VIEW lists views
	 * alone.
	 */
	public void executeQuery(WbsArgument wcbArg) throws Exception {
		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();

		DtsSession dtsSession = wcbArg.getDtsSession(this);
		dtsSession.getSqlContext();

		String tableType = requestParameter.getAsString("tableType");

		String[] tableTypes = null;
		if( BcStringUtil.isEmpty( tableType ) ){
			tableTypes = new String[]{
						"TABLE",
						"VIEW"
					};
		} else {
			tableTypes = new String[]{
						tableType
					};
		}

		try {

			// On success, this statement and the result set built from it stay open and are handed
			// to the handle resource.
			SqlStatement stmt = dtsSession.getConnection().createStatement();
			try {
				// A null catalog, schema and table pattern include every table of the requested
				// types that the connection's metadata reports.
				ResultSet tmpRs = dtsSession.getConnection().getMetaData().getTables(null, null, null, tableTypes);

				SqlResultSet rs = new SqlResultSet(tmpRs, stmt);

				/////////////////////////////////////////////////////////////////////////////
				// 表示対象となる項目を分析する。
				/////////////////////////////////////////////////////////////////////////////

				// 表示させるテーブルのカラムをここに設定します。
				// null を指定すると、すべてのカラムが対象になります。
				List<String> tableColumnNameList = null;

				List<BcTableColumn> tableColumnList = ScfMmdServerUtil.createTableColumnList(dtsSession, rs.getMetaData(), Locale.getDefault(), tableColumnNameList);

				WbfwHttpTableHandleResource httpTableHandleResource = new WbfwHttpTableHandleResource();
				httpTableHandleResource.setDBResource(dtsSession, rs, tableColumnList);
				// An empty condition list is attached to the resource.
				httpTableHandleResource.setConditionList( new ArrayList<>() );
				ScfHandleImpl handle = new ScfHandleImpl();
				handle.addHandleResource(httpTableHandleResource);

				// ハンドルマネージャーに登録
				ScfServerContainer.getInstance().getHandleManager().addHandle(handle);
			}	catch( Exception ex ){
				// A failure after the statement exists closes it here and then rethrows to the
				// outer catch.
				stmt.close();
				throw ex;
			}
		}	catch( Exception ex ){
			// Every failure in the block, including createStatement itself, destroys the
			// DtsSession before rethrowing.
			dtsSession.desturuct();
			throw ex;
		}
	}

	/**
	 * Table renderer that turns table-name cells into links and renders every other cell through
	 * the parent unchanged.
	 */
	protected class HtmlTableCreator extends WbfwHtmlTableCreator {
		String dataId = null;

		/**
		 * Only a field whose tableColumnName equals ".TABLE_NAME", ignoring case, is linked. For
		 * the value EMP the URL is the request URI followed by "?sid=<requested session
		 * id>&tableName=EMP&cmc=dbColumnList".
		 */
		@Override
		public StringBuilder createCell(WbsArgument wcbArg,	MmdField mmdField, BcTableColumn tableColumn, Object value, int rowIndex)
				throws Exception {
			// テーブル名にリンクをはり、列表示へ遷移させる
			if (BcStringUtil.equalsIgnoreCase(mmdField.tableColumnName,
					".TABLE_NAME")) {
				String url = wcbArg.getRequest().getRequestURI()
						+ "?" + "sid" + "="	+ wcbArg.getRequest().getRequestedSessionId()
						+ "&" + "tableName" + "=" + value.toString()
						+ "&" + "cmc" + "="	+ "dbColumnList";
				// The cell value is replaced by the anchor markup, so the parent renders the link
				// instead of the plain name.
				value = HtmlUtil.link(url, null, null, value.toString());
				return super.createCell(wcbArg, mmdField, tableColumn, value, rowIndex);
			}

			return super.createCell(wcbArg, mmdField, tableColumn, value, rowIndex);
		}
	}

	/**
	 * Builds the page for a handle registered by executeQuery. The handle's first resource must be
	 * a WbfwHttpTableHandleResource, or the cast fails.
	 */
	public StringBuilder createHtmlL3(WbsArgument wcbArg) throws Exception {
		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();

		String tableHandleId = requestParameter.getAsString("tableHandleId");

		ScfHandle handle = ScfServerContainer.getInstance().getHandleManager().getHandle(tableHandleId);
		WbfwHttpTableHandleResource httpTableHandleResource = (WbfwHttpTableHandleResource) handle.getHandleResource(0);

		BcNumberUtil.parseInt(requestParameter.getAsString("tablePageNo"), 0);

		WbfwSequenceAttributeHandle sessionAttribute = null;
		StringBuilder sb = new StringBuilder(2048);
		sb.append("\n");
		// The whole page sits inside a POST form whose action is the site's URL base for this
		// request.
		sb.append(getHtmlBuilder().form_start(
				"form1",
				wcbArg.getSiteContext().getUrlBase(wcbArg.getRequest()),
				"POST",
				null));

		getInvokeMethodCode(wcbArg);
		// The layout table holds single-cell rows ahead of the row whose cell contains the table
		// list.
		sb.append(getHtmlBuilder().table_start(null,null,null,0,0,0,null));
		sb.append(getHtmlBuilder().tr_start());

			sb.append(getHtmlBuilder().tableCell(1,1,2,0,null,"14",null));
			sb.append(getHtmlBuilder().td_end());

			sb.append(getHtmlBuilder().tr_end());
			sb.append(getHtmlBuilder().tr_start());

				sb.append(getHtmlBuilder().tableCell(1,1,0,0,null,"0",null));
				sb.append(getHtmlBuilder().td_end());

				sb.append(getHtmlBuilder().tr_end());

				sb.append(getHtmlBuilder().tr_start());

					sb.append(getHtmlBuilder().tableCell(1,1,2,0,null,"14",null));
					sb.append(getHtmlBuilder().td_end());

				sb.append(getHtmlBuilder().tr_end());
				sb.append(getHtmlBuilder().tr_start());

					sb.append(getHtmlBuilder().tableCell(1,1,2,1,null,null,null));

					// テーブル一覧 ここから

					HtmlTableCreator htmlTableCreator = new HtmlTableCreator();
					// The table is rendered from the registered handle, so the open result set
					// stored by executeQuery supplies the rows.
					sb.append(htmlTableCreator.createTable(wcbArg,handle));

					// テーブル一覧 ここまで

				sb.append(getHtmlBuilder().td_end());

			sb.append(getHtmlBuilder().tr_end());
		sb.append(getHtmlBuilder().table_end());
		sb.append(getHtmlBuilder().form_end());
		return sb;
	}

}

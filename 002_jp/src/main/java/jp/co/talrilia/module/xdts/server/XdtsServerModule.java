/*
 * Registers display metadata for the xdts_profile columns when the module is initialised. Each
 * call gives ScfMmdServerUtil a table.column key, a number and an HTML header label. Some keys
 * come from XdtsConstants and others are literal strings. The product_id column also receives a
 * value map that turns database product ids into display attributes.
 */
package jp.co.talrilia.module.xdts.server;

import java.util.HashMap;
import java.util.Map;

import jp.co.talrilia.base.mmd.MmdCellAttribute;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.html.util.EtcHtmlUtil;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.scf.server.ScfAbstractServerModule;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlWords;

public class XdtsServerModule extends ScfAbstractServerModule
{
	@Override
	public void init() throws Exception
	{
		//カラムと値の対応情報を登録
		ScfMmdServerUtil.addColumnNameAndModel(XdtsConstants.xdts_profile.id.tableColumnName(), 8, EtcHtmlUtil.toHtml(XdtsWords.getInstance().dataSourceId));
		ScfMmdServerUtil.addColumnNameAndModel(XdtsConstants.xdts_profile.name_.tableColumnName(), 24, EtcHtmlUtil.toHtml(XdtsWords.getInstance().dataSourceName));
		// Headers built from SqlWords or BcWords are wrapped in centred HTML by hand, while the
		// XdtsWords headers go through EtcHtmlUtil.toHtml.
		ScfMmdServerUtil.addColumnNameAndModel("xdts_profile.driver", 32, "<html><center>" + SqlWords.getInstance().driverClass + "</center></html>");
		ScfMmdServerUtil.addColumnNameAndModel("xdts_profile.url_", 64, "<html><center>" + BcWords.getInstance().url + "</center></html>");
		ScfMmdServerUtil.addColumnNameAndModel("xdts_profile.user_", 10, "<html><center>" + BcWords.getInstance().user + "</center></html>");
		ScfMmdServerUtil.addColumnNameAndModel("xdts_profile.password_", 10, "<html><center>" + BcWords.getInstance().password + "</center></html>");
		ScfMmdServerUtil.addColumnNameAndModel("xdts_profile.parameters_", 16, "<html><center>" + BcWords.getInstance().parameter + "</center></html>");

		 // データベースの種類
		Map<Object, Object> productMap = new HashMap<Object, Object>();
		// Each DatabaseProduct id maps to a cell attribute that shows its product name.
		for (SqlConstants.DatabaseProduct databaseProduct : SqlConstants.DatabaseProduct.values())
		{
			productMap.put(databaseProduct.id, new MmdCellAttribute(databaseProduct.productName, null));
		}
		// The key -1 maps to an attribute with a null name, so that value has an entry but no
		// label; the key is an Integer, like the product ids.
		productMap.put(-1, new MmdCellAttribute(null, null));
		// This overload also passes String.class and the product map, so product_id is shown
		// through the map rather than as a raw id.
		ScfMmdServerUtil.addColumnNameAndModel(XdtsConstants.xdts_profile.product_id.tableColumnName(), String.class, null, 0, 0, 16, "<html><center>" + SqlWords.getInstance().product + "</center></html>", productMap, 2);

		ScfMmdServerUtil.addColumnNameAndModel(XdtsConstants.xdts_profile.group_.tableColumnName(), 16, "<html><center>" + BcWords.getInstance().group + "</center></html>");
		ScfMmdServerUtil.addColumnNameAndModel("xdts_profile.note_", 20, "<html><center>" + BcWords.getInstance().note + "</center></html>");
		// The connection count header uses the XdtsWords text converted by EtcHtmlUtil, like the
		// id and name headers.
		ScfMmdServerUtil.addColumnNameAndModel("xdts_profile.connection_count", 6, EtcHtmlUtil.toHtml(XdtsWords.getInstance().Number_of_connections));

	}

}

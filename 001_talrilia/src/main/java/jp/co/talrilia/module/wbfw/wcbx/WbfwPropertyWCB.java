/*
 * Saves the properties of one domain that were edited on a form. submit requires an existing HTTP
 * session holding "itemIdList" and "intProps". It copies each item's submitted text into intProps.
 * Only in "completion" mode does it write the properties to the database through
 * ZScfDomainPropertyDAO and redirect back to this page with editing turned off.
 */
package jp.co.talrilia.module.wbfw.wcbx;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.wbfw.common.WbfwConstants;
import jp.co.talrilia.module.wbfw.wcb.WbfwAbstractWCB;
import jp.co.talrilia.rmi.common.RmiMethodContext;
import jp.co.talrilia.scf5.dao.ZScfDomainPropertyDAO;
import jp.co.talrilia.scf5.model.ZScfIntProperties;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsRequestParameter;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbxxCmcManager;

public class WbfwPropertyWCB extends WbfwAbstractWCB {

	/**
	 * Resolves the method context by this class name plus WbfwConstants.wcbInvokeMethod, passing
	 * no code, and returns its id.
	 */
	public static String getInvokeMethodCode(WbsArgument wcbArg) throws Exception {
		WbxxCmcManager cmcManager = WbsResourceHolder.getInstance().cmcManager;
		RmiMethodContext methodContext = cmcManager.getMethodContextByName(
				wcbArg,
				WbfwPropertyWCB.class.getName() + WbfwConstants.wcbInvokeMethod);
		return methodContext.id;
	}

	@SuppressWarnings("unchecked")
	protected void submit(WbsArgument wcbArg) throws Exception {
		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
		// getSession(false) creates no new session, so the attributes read below must already have
		// been stored in the existing session.
		HttpSession httpSession = wcbArg.getRequest().getSession(false);
		DtsSession dtsSession = wcbArg.getDtsSession(this);
		// ドメインＩＤ
		int domainId = BcNumberUtil.parseInt(requestParameter.getAsString("domainId"), -1);
		// セッションから読み込み
		List<Integer> itemIdList = (List<Integer>) httpSession.getAttribute("itemIdList");
		ZScfIntProperties intProps = (ZScfIntProperties)httpSession.getAttribute("intProps");
		List<String> errorMsgList = new ArrayList<String>();
		// 取れたIDを使い、テキストボックスの中身を拾う
		for (int i=0;i<itemIdList.size();i++) {
			// 項目ＩＤ
			Integer pid = itemIdList.get(i);
			// Each item's value comes from a parameter named "pid:" plus its id, so item 12 is
			// read from "pid:12".
			String value = requestParameter.getAsString("pid"+":"+pid);
			// intProps is the object held in the session, so these updates stay in the session
			// even when nothing is saved.
			intProps.put(pid, value);
		}

		// 提出動作
		String submitMode = requestParameter.getAsString("submitMode");
		// Any mode other than "completion", including a missing one, returns after only updating
		// the session copy.
		if (!BcStringUtil.equals(submitMode, "completion")) {
			return;
		}

		// DAOを使って変更をＤＢに反映させる
		ZScfDomainPropertyDAO.getInstance().putProperties(dtsSession, domainId, intProps);

		// 表示モード切替
		String url = wcbArg.getSiteContext().getUrlBase(wcbArg.getRequest())
			+ "?" + "sid"
			+ "=" + wcbArg.getRequest().getRequestedSessionId()
			+ "&" + "cmc" + "="
			+ getInvokeMethodCode(wcbArg)
			+ "&" + "domainId" + "=" + domainId
			+ "&" + WbfwConstants.HMMV_edit + "=" + Boolean.FALSE;

		// Redirects to urlBase?sid=<session>&cmc=<this class's code>&domainId=<id>, followed by
		// the WbfwConstants.HMMV_edit parameter set to false.
		wcbArg.getResponse().sendRedirect(url);
	}
}

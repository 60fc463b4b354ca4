/*
 * Renders an HTML edit form for one data object from its model. createHtml21 first sets display
 * names on the model's fields and then passes the model, the object and the session locale to
 * WbfwHtmlElementBuilder.
 */
package jp.co.talrilia.module.wbfw.wcbx;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.module.wbfw.html.WbfwHtmlElementBuilder;
import jp.co.talrilia.module.wbfw.wcb.WbfwAbstractWCB;
import jp.co.talrilia.rmi.common.RmiMethodContext;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsResourceHolder;
import jp.co.talrilia.web.server.WbxxCmcManager;

public class WbfwObjectValueEditWCB extends WbfwAbstractWCB {

	/**
	 * Returns the id of the method context registered under this class's ".primaryMethod" with the
	 * code "objectValueEdit".
	 */
	public static String getInvokeMethodCode(WbsArgument wcbArg) throws Exception {
		WbxxCmcManager cmcManager = WbsResourceHolder.getInstance().cmcManager;
		RmiMethodContext methodContext = cmcManager.getMethodContextByName(
				wcbArg,
				WbfwObjectValueEditWCB.class.getName() + ".primaryMethod",
				"objectValueEdit");
		return methodContext.id;
	}

	/**
	 * Changes the fields of the model that is passed in, so the new display names stay on that
	 * model after the call.
	 */
	protected StringBuilder createHtml21(WbsArgument wcbArg,
			MmdModel mmdModel, Object dataObject) throws Exception {
		StringBuilder sb = null;
		DtsSession dtsSession = wcbArg.getDtsSession(this);
		for (int i = 0; i < mmdModel.getFieldCount(); i++) {
			MmdField mmdField = mmdModel.getField(i);
			// Ten system column names, matched ignoring case, get fixed Japanese display names;
			// every other column keeps its current name at this step.
			if (BcStringUtil.equalsIgnoreCase(mmdField.columnName, "sy_oid")) {
				mmdField.fieldDisplay.displayName ="オブジェクトID";
			}
			if (BcStringUtil.equalsIgnoreCase(mmdField.columnName, "sy_noid")) {
				mmdField.fieldDisplay.displayName ="次オブジェクトID";
			}
			if (BcStringUtil.equalsIgnoreCase(mmdField.columnName, "sy_timestamp")) {
				mmdField.fieldDisplay.displayName ="追加タイムスタンプ";
			}
			if (BcStringUtil.equalsIgnoreCase(mmdField.columnName, "sy_user_id")) {
				mmdField.fieldDisplay.displayName ="追加ユーザID";
			}
			if (BcStringUtil.equalsIgnoreCase(mmdField.columnName, "sy_apply_start")) {
				mmdField.fieldDisplay.displayName ="適用開始日時";
			}
			if (BcStringUtil.equalsIgnoreCase(mmdField.columnName, "sy_apply_end")) {
				mmdField.fieldDisplay.displayName ="適用終了日時";
			}
			if (BcStringUtil.equalsIgnoreCase(mmdField.columnName, "sy_update_time")) {
				mmdField.fieldDisplay.displayName ="更新タイムスタンプ";
			}
			if (BcStringUtil.equalsIgnoreCase(mmdField.columnName, "sy_update_user_id")) {
				mmdField.fieldDisplay.displayName ="更新ユーザID";
			}
			if (BcStringUtil.equalsIgnoreCase(mmdField.columnName, "sy_delete_time")) {
				mmdField.fieldDisplay.displayName ="削除タイムスタンプ";
			}
			if (BcStringUtil.equalsIgnoreCase(mmdField.columnName, "sy_delete_user_id")) {
				mmdField.fieldDisplay.displayName ="削除ユーザID";
			}
			// This runs for every field, after any fixed name above, using the session factory's
			// word manager and the session locale.
			ScfMmdServerUtil.setMmdDisplayName(
					mmdField,
					dtsSession.getSessionFactory().wordManager,
					dtsSession.getLocale());
		}

		WbfwHtmlElementBuilder htmlElementBuilder = WbfwHtmlElementBuilder.getInstance();
		// The form is built only after every field has been processed, so the display names set
		// above are the ones it uses.
		sb = htmlElementBuilder.create(mmdModel, dataObject, dtsSession.getLocale());
		return sb;
	}

}

/*
 * Builds an HTML edit form for one data object: a table with one row per field of the MmdModel.
 * Each row holds the field's header text and a text input named after its column and filled with
 * the field's current value. The singleton holds no state, so one instance serves every call.
 */
package jp.co.talrilia.module.wbfw.html;

import java.util.Locale;

import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdModel;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.util.BcObjectConvertor;
import jp.co.talrilia.html.common.HtmlBuilder;

/**
 * データオブジェクトの値を編集する入力欄の HTML を作る. 項目ごとに表示名と、値を入れたテキスト欄（name はカラム名）の行.
 */
public class WbfwHtmlElementBuilder {

	private static final class SingletonHolder {
		private static final WbfwHtmlElementBuilder instance = new WbfwHtmlElementBuilder();
	}

	public static WbfwHtmlElementBuilder getInstance() {
		return SingletonHolder.instance;
	}

	private WbfwHtmlElementBuilder() {
	}

	/**
	 * @param mmdModel 項目の定義（フィールド名で値を読む）
	 * @param dataObject 値を持つオブジェクト
	 * @param locale 日時などを文字にするロケール
	 * @return 表の HTML
	 */
	public StringBuilder create(MmdModel mmdModel, Object dataObject, Locale locale) throws Exception {
		HtmlBuilder htmlBuilder = HtmlBuilder.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append(htmlBuilder.table_start());
		for (int i = 0; i < mmdModel.getFieldCount(); i++) {
			MmdField mmdField = mmdModel.getField(i);
			Object value = MmdUtil.getValue(mmdField, dataObject);
			String text;
			// Nulls, numbers and character sequences are formatted by MmdUtil.toSting with the
			// field definition; any other value, such as a date, goes through BcObjectConvertor
			// with the field's display pattern and the given locale.
			if (value == null || value instanceof Number || value instanceof CharSequence) {
				text = MmdUtil.toSting(value, mmdField);
			} else {
				text = (String) BcObjectConvertor.getInstance().convert(value, String.class, mmdField.fieldDisplay.formatPattern, locale);
			}
			sb.append(htmlBuilder.tr_start());
			sb.append(htmlBuilder.tableCell(1, 1, "form_01_td_item"));
			sb.append(htmlBuilder.encode(MmdUtil.getProvisionalHeaderValue(mmdField), true));
			sb.append(htmlBuilder.td_end());
			sb.append(htmlBuilder.tableCell(1, 1, "form_01_td_value"));
			// The input's name is the column name, not the field name, so the submitted form is
			// keyed by column.
			sb.append(htmlBuilder.textField(mmdField.columnName, text));
			sb.append(htmlBuilder.td_end());
			sb.append(htmlBuilder.tr_end());
		}
		sb.append(htmlBuilder.table_end());
		return sb;
	}
}

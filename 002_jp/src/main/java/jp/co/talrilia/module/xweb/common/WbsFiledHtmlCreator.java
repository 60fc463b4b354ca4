/*
 * Builds an HTML fragment that carries an entity through a form. It first writes one red paragraph
 * per validation error, then one hidden input per public instance field, keyed by
 * XsysFieldKeyCreator. The builder passed to the constructor produces every element.
 */
package jp.co.talrilia.module.xweb.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.module.xsys.validation.XsysFieldKeyCreator;
import jp.co.talrilia.module.xsys.validation.XsysValidationResult;

/**
 * フォームに、エンティティのフィールドを hidden 要素で入れる（名前は WbxParameterUtil と同じ "エンティティ名.フィールド名"）.
 * 入力チェックのエラーがあれば、その文を前に出す.
 */
public class WbsFiledHtmlCreator {

	private final HtmlBuilder htmlBuilder;

	public WbsFiledHtmlCreator(HtmlBuilder htmlBuilder) {
		this.htmlBuilder = htmlBuilder;
	}

	/**
	 * @param entity エンティティ（public で static・transient でないフィールドを出す）
	 * @param validationResult 入力チェックの結果（null 可）
	 * @return HTML
	 * @throws Exception 例外
	 */
	public String create(Object entity, XsysValidationResult validationResult) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (validationResult != null && validationResult.hasError()) {
			HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
			// One attribute object is shared by all error paragraphs.
			globalAttribute.style = "color: #d32f2f;";
			for (String error : validationResult.getErrorList()) {
				sb.append(htmlBuilder.p(globalAttribute, error, true, true));
			}
		}
		String entityName = entity.getClass().getSimpleName();
		// getFields returns only public fields, inherited ones included, in no guaranteed order,
		// so the hidden inputs can come out in any order.
		for (Field field : entity.getClass().getFields()) {
			int modifiers = field.getModifiers();
			// Static and transient fields are skipped, so a public static constant never reaches
			// the form.
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
				continue;
			}
			Object value = field.get(entity);
			String key = XsysFieldKeyCreator.getInstance().createKey(entityName, field.getName());
			// A null value is written as an empty string, so a null field and an empty string
			// produce the same hidden value.
			sb.append(htmlBuilder.hidden(key, value == null ? "" : BcStringUtil.toString(value)));
		}
		return sb.toString();
	}
}

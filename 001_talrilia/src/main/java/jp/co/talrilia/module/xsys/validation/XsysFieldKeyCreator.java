/*
 * Builds parameter names by joining an entity name and a field name with the web delimiter, and
 * adds a bracketed index for list items.
 */
package jp.co.talrilia.module.xsys.validation;

import jp.co.talrilia.module.xweb.common.WbxParameterUtil;

/**
 * 画面の要素（パラメータ）の名前を、エンティティ名とフィールド名から作る: "エンティティ名.フィールド名"、配列・リストの要素は
 * "エンティティ名.フィールド名[添字]". 区切りは WbxParameterUtil.delimiter（MmdxFieldKeyCreator と同じ形なので、
 * WbxParameterUtil で作ったリンクを MmdxValueMapper で読める）.
 */
public class XsysFieldKeyCreator {

	/**
	 * The holder class makes the single instance on the first getInstance call.
	 */
	private static final class SingletonHolder {
		private static final XsysFieldKeyCreator instance = new XsysFieldKeyCreator();
	}

	public static XsysFieldKeyCreator getInstance() {
		return SingletonHolder.instance;
	}

	private XsysFieldKeyCreator() {
	}

	public String createKey(String entityName, String fieldName) {
		return entityName + WbxParameterUtil.delimiter + fieldName;
	}

	public String createKey(int index, String entityName, String fieldName) {
		// Example: index 2, entity "user" and field "name" give the two-part key followed by
		// "[2]".
		return createKey(entityName, fieldName) + "[" + index + "]";
	}
}

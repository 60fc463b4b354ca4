package jp.co.talrilia.module.xdts.model;

import java.io.Serializable;

import jp.co.talrilia.module.xdts.common.XdtsConstants;

/**
 * スキーマオブジェクト (テーブル、ビュー) の名前と種別。
 */
public class XdtsSchemaObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 種別 */
	public XdtsConstants.SchemaObjectType schemaObjectType;
	/** 名前 (データベース上の名前) */
	public String name1;
	/** 処理の対象にするか */
	public boolean enabled;
	/** 表示名 (論理名のあるときは "物理名 論理名")。null なら name1 */
	public String displayName;

	@Override
	public String toString() {
		return displayName != null ? displayName : name1;
	}
}

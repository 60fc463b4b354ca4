package jp.co.talrilia.module.wbs1.model;

import java.io.Serializable;

/**
 * 一覧の画面の一時的な絞り込み条件 (トークンに覚えておく)。要求のパラメータ名は "gc.フィールド名" (FieldName)。
 */
public class WbsTempCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 要求のパラメータの接頭辞 (MmdxValueMapper のエンティティ名) */
	public static final String PREFIX = "gc";

	/** 各項目の要求のパラメータ名 */
	public enum FieldName {
		keyword, vm, order, displayCnt, rm, area, businessType, occupation,
		;

		/** パラメータ名 (例: "gc.keyword") */
		public final String fieldName;

		FieldName() {
			this.fieldName = PREFIX + "." + name();
		}
	}

	/** キーワード */
	public String keyword;

	/** 表示の種別 (分類のコード) */
	public String vm;

	/** 表示順のコード */
	public String order;

	/** 1 ページの件数 */
	public String displayCnt;

	/** 読む件数の上限 */
	public String rm;

	/** 地域 (選んだものの CSV) */
	public String area;

	/** 業態 (選んだものの CSV) */
	public String businessType;

	/** 職種 (選んだものの CSV) */
	public String occupation;
}

/*
 * Describes one table column: its position in the row data, whether it may be edited, and a header
 * that is either set explicitly or derived from the attached field definition.
 */
package jp.co.talrilia.base.table;

import java.io.Serializable;

import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdUtil;

/**
 * テーブルのカラム. ヘッダ、行データ上の位置 (モデルインデックス)、編集可否とフィールド定義を持ちます.
 */
public class BcTableColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 編集可能ならtrue */
	public boolean isEditable = true;

	/** 行データ上の位置 (0から、-1は未設定) */
	private int modelIndex = -1;

	/** ヘッダの値 (nullならフィールド定義から求めます) */
	private Object headerValue;

	/** フィールド定義 */
	private MmdField mmdField;

	/**
	 * ヘッダの値を取得します. 設定がなければフィールドの表示名 (またはコードリストの先頭)、それもなければカラム名です.
	 * @return ヘッダの値
	 */
	public Object getHeaderValue() {
		// An explicit header takes priority; with neither a header nor a field definition the
		// result is null.
		if (headerValue != null || mmdField == null) {
			return headerValue;
		}
		String provisional = MmdUtil.getProvisionalHeaderValue(mmdField);
		// MmdUtil supplies the derived header, and when it returns null the field's columnName is
		// used.
		return provisional != null ? provisional : mmdField.columnName;
	}

	public void setHeaderValue(Object headerValue) {
		this.headerValue = headerValue;
	}

	public int getModelIndex() {
		return modelIndex;
	}

	public void setModelIndex(int modelIndex) {
		this.modelIndex = modelIndex;
	}

	public MmdField getMmdField() {
		return mmdField;
	}

	public void setMmdField(MmdField mmdField) {
		this.mmdField = mmdField;
	}
}

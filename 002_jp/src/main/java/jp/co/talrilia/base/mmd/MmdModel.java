package jp.co.talrilia.base.mmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Meta Model Data のモデル. テーブル (または結果セット、エンティティクラス) のフィールドとインデックスの定義です.
 */
public class MmdModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** テーブル名 */
	public String tableName;

	/** エンティティのクラス名 */
	public String javaClassName;

	/** 主キーのインデックス名 (indexMapのキー)、主キーがなければnull */
	public String primaryIndexName;

	/** インデックス名をキーにしたインデックスのMap (登録順) */
	public Map<String, MmdIndex> indexMap = new LinkedHashMap<String, MmdIndex>();

	/** フィールドのリスト (カラム順) */
	private List<MmdField> fieldList = new ArrayList<MmdField>();

	/**
	 * フィールドを末尾に追加します. 位置が未設定 (0以下) のフィールドには追加した位置 (1から) を設定します.
	 * @param mmdField フィールド
	 */
	public void addField(MmdField mmdField) {
		fieldList.add(mmdField);
		if (mmdField.ordinalPosition <= 0) {
			mmdField.ordinalPosition = fieldList.size();
		}
	}

	/**
	 * @param index 位置 (0から)
	 * @return フィールド
	 */
	public MmdField getField(int index) {
		return fieldList.get(index);
	}

	/**
	 * @return フィールド数
	 */
	public int getFieldCount() {
		return fieldList.size();
	}

	/**
	 * 指定した位置のフィールドを削除します. 残りのフィールドの ordinalPosition は変えません.
	 * @param index 位置 (0から)
	 */
	public void removeField(int index) {
		fieldList.remove(index);
	}

	/**
	 * カラム名 (大文字小文字を区別しない) でフィールドを探します.
	 * @param columnName カラム名
	 * @return フィールド、該当しない場合はnull
	 */
	public MmdField getFieldByColumnName(String columnName) {
		for (MmdField mmdField : fieldList) {
			if (mmdField.columnName != null && mmdField.columnName.equalsIgnoreCase(columnName)) {
				return mmdField;
			}
		}
		return null;
	}

	/**
	 * @return 主キーのインデックス、主キーがなければnull
	 */
	public MmdIndex getPrimaryIndex() {
		if (primaryIndexName == null) {
			return null;
		}
		return indexMap.get(primaryIndexName);
	}

	/**
	 * フィールドとインデックスも複製したコピーを作成します.
	 */
	@Override
	public MmdModel clone() {
		try {
			MmdModel copy = (MmdModel) super.clone();
			copy.fieldList = new ArrayList<MmdField>();
			for (MmdField mmdField : fieldList) {
				copy.fieldList.add(mmdField.clone());
			}
			copy.indexMap = new LinkedHashMap<String, MmdIndex>();
			for (Map.Entry<String, MmdIndex> mapEntry : indexMap.entrySet()) {
				copy.indexMap.put(mapEntry.getKey(), mapEntry.getValue().clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

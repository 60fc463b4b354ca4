package jp.co.talrilia.base.mmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Meta Model Data のフィールド (テーブルのカラム、結果セットの列、エンティティのフィールド) の定義.
 * <p>
 * JDBCのメタデータ、エンティティのフィールド、JSONやCSVの設定から組み立てられ、表示や入力の属性も持ちます.
 * 値が -1 の数値項目は未設定を表します.
 */
public class MmdField implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** 表示に関する属性. */
	public static class FieldDisplay implements Serializable, Cloneable {

		private static final long serialVersionUID = 1L;

		/** 表示名 (ヘッダなど) */
		public String displayName;

		/** 表示名を辞書から引く場合のワードコード */
		public String wordCode;

		/** 表示用のデータクラス (整数の日付を日付として表示する場合など) */
		public Class displayClass;

		/** 表示用のデータクラス名 */
		public String displayClassName;

		/** フォーマットパターン (日付、数値) */
		public String formatPattern;

		/** 水平位置 (MmdUtil.Alignment のID、負の値は未設定) */
		public int horizonalAlignment = MmdUtil.Alignment.NULL.id;

		/** 垂直位置 (MmdUtil.Alignment のID、負の値は未設定) */
		public int verticalAlignment = MmdUtil.Alignment.NULL.id;

		/** 表示用の桁移動 (正で小数点を左へ) */
		public int shift = MmdUtil.SHIFT_DEFAULT;

		/** 丸めモード (RoundingModeの定数値、負の値は HALF_UP) */
		public int roundingMode = -1;

		/** 入力欄の行数 (-1は未設定) */
		public int rowCount = -1;

		/** 描画変換クラス名 */
		public String renderingConverterClassName;

		/** 描画変換 (renderingConverterClassName から作られるので直列化しない) */
		public transient MmdRenderingConverter renderingConverter;

		@Override
		public FieldDisplay clone() {
			try {
				return (FieldDisplay) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Javaのフィールド名 */
	public String fieldName;

	/** データクラス */
	public Class dataClass;

	/** データクラス名 (JSONやCSVからdataClassを復元するため) */
	public String dataClassName;

	/** SQL種別 (java.sql.Types) */
	public int sqlTypeId;

	/** データサイズ (桁数、文字数) */
	public int dataSize;

	/** 小数点以下の桁数 (-1は未設定) */
	public int decimalDigit = MmdUtil.DECIMAL_DIGITS_DEFAULT;

	/** カラムの位置 (1から、0は未設定) */
	public int ordinalPosition;

	/** 表示桁幅 (-1は未設定) */
	public int columnCount = MmdUtil.columnCount_DEFAULT;

	/** NULL可否 (BcConstants.Existence の値、-1は不明) */
	public int nullable = -1;

	/** テーブル名 */
	public String tableName;

	/** テーブルの別名 */
	public String tableAlias;

	/** カラム名 */
	public String columnName;

	/** カラムの別名 */
	public String columnAlias;

	/** テーブル名とカラム名を '.' で結合した名前 */
	public String tableColumnName;

	/** 表示名や設定を引くためのコードの優先順リスト */
	public List<String> codeList = new ArrayList<String>();

	/** 備考 */
	public String remarks;

	/** 既定値 */
	public String defaultValue;

	/** コード値と表示 (MmdCellAttributeなど) のMap */
	public Map<Object, Object> valueMap;

	/** 値変換クラス名 */
	public String valueConverterClassName;

	/** 値変換 (valueConverterClassName から作られるので直列化しない) */
	public transient Object valueConverter;

	/*
	 * 入力欄の属性
	 */

	/** 入力の種類 */
	public String inputType;

	/** 入力パターン */
	public String inputPattern;

	/** 入力の説明 */
	public String inputDescription;

	/** プレースホルダ */
	public String placeholder;

	/** アイコン名 */
	public String iconName;

	/** オートコンプリート */
	public String autocomplete;

	/** 選択肢 */
	public String options;

	/** 読み込み専用ならtrue */
	public boolean readonly;

	/** 必須ならtrue */
	public boolean required;

	/** 幅いっぱいに表示するならtrue */
	public boolean isFullWidth;

	/** 送信しないならtrue */
	public boolean submitDisabled;

	/** 文字数を表示するならtrue */
	public boolean characterCounter;

	/** 入力可能ならtrue */
	public boolean enabled = true;

	/** 表示属性 */
	public FieldDisplay fieldDisplay = new FieldDisplay();

	/**
	 * 表示属性とコードリストも複製したコピーを作成します. valueMap は共有します.
	 */
	@Override
	public MmdField clone() {
		try {
			MmdField copy = (MmdField) super.clone();
			copy.fieldDisplay = fieldDisplay == null ? null : fieldDisplay.clone();
			copy.codeList = codeList == null ? null : new ArrayList<String>(codeList);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Static helpers that build and read MmdModel and MmdField metadata and turn field values into
 * display text. createMmdModel collects the public non-final fields of an entity's class hierarchy
 * through createFieldListWithSuper and createFieldList, then builds one MmdField per field, with
 * toSqlTypeId picking the java.sql.Types code. getValue and setValue read or write an entity's
 * value by field reflection, and fall back to a getter or setter when field access throws
 * IllegalAccessException. toSting routes a value by its runtime type to intergerToDateTime,
 * shortToTime, numberToSting, the shared htmlConverter or BcObjectConvertor, using the field's
 * fieldDisplay settings. The other helpers join and split table.column names, choose a horizontal
 * alignment, and build name lists, code lists and a debug text.
 */
package jp.co.talrilia.base.mmd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcHtmlConverter;
import jp.co.talrilia.base.util.BcObjectConvertor;
import jp.co.talrilia.base.util.BcRegexUtil;

/**
 * Meta Model Data 関連のユーティリティ.
 */
public final class MmdUtil {

  /** フィールドの取得 */
  public static final int AM_field = 1;

  /** メソッドによる取得 */
  public static final int AM_method = 2;

  /** フィールドとメソッドによる取得 */
  public static final int AM_both = AM_field | AM_method;

  /** 特に指定のない小数点の位置 */
  public static final int DECIMAL_DIGITS_DEFAULT = -1;

  /** 表示用のデフォルト桁移動 */
  public static final int SHIFT_DEFAULT = 0;

  /** デフォルトの状態の横結合セル数 */
  public static final int columnCount_DEFAULT = -1;

  /** デリミタ */
  public static final char delimiter = '.';

  /**
   * 水平位置.
   */
  static public enum Alignment {

    /** ヌル */
    NULL(-1),

    /** 中 */
    CENTER(0),

    /** 上 */
    TOP(1),

    /** 左 */
    LEFT(2),

    /** 下 */
    BOTTOM(3),

    /** 右 */
    RIGHT(4),;

    /** ID */
    public final int id;

    /**
     * Each constant keeps a fixed int id from -1 to 4, and getById maps that id back to the
     * constant.
     */
    private Alignment(int id) {
      this.id = id;
    }

    /**
     * IDからアラインメントを取得します.
     * @param id アライメントID
     * @return アライメント、該当しない場合はnull
     */
    static public Alignment getById(int id) {
      // Linear scan over the six constants, so the first one with a matching id wins; ids are
      // unique, so at most one matches.
      for (Alignment alignment : Alignment.values()) {
        if (alignment.id == id) {
          return alignment;
        }
      }
      // An id outside -1..4, such as 5, gives null rather than an exception, so callers must check
      // for null.
      return null;
    }
  }

  /** ダミー日付 */
  static final int dummyDate = 2000_0101;

  /** 変換ツール */
  protected static BcHtmlConverter htmlConverter = new BcHtmlConverter();

  /**
   * The private constructor keeps the class from being instantiated; all members are static.
   */
  private MmdUtil() {

  }

  /**
   * データ型とSQL種別を紐づけます。
   * @param clazz データ型
   * @return SQL種別 (CHAR, BLOB, TIMESTAMP)
   */
  public static int toSqlTypeId(Class clazz) {
    // Each branch accepts both the wrapper and the primitive class, so Integer.class and int.class
    // both give INTEGER; a null class gives Types.NULL.
    if (clazz == null) {
      return java.sql.Types.NULL;
    } else if (Byte.class.isAssignableFrom(clazz) || byte.class == clazz) {
      return java.sql.Types.TINYINT;
    } else if (Short.class.isAssignableFrom(clazz) || short.class == clazz) {
      return java.sql.Types.SMALLINT;
    } else if (Integer.class.isAssignableFrom(clazz) || int.class == clazz) {
      return java.sql.Types.INTEGER;
    } else if (Long.class.isAssignableFrom(clazz) || long.class == clazz) {
      return java.sql.Types.BIGINT;
    } else if (Float.class.isAssignableFrom(clazz) || float.class == clazz) {
      return java.sql.Types.FLOAT;
    } else if (Double.class.isAssignableFrom(clazz) || double.class == clazz) {
      return java.sql.Types.DOUBLE;
    } else if (BigDecimal.class.isAssignableFrom(clazz)) {
      return java.sql.Types.NUMERIC;
    } else if (Character.class.isAssignableFrom(clazz) || char.class == clazz) {
      return java.sql.Types.CHAR;
    } else if (CharSequence.class.isAssignableFrom(clazz)) {
      return java.sql.Types.VARCHAR;
    } else if (Calendar.class.isAssignableFrom(clazz) || Timestamp.class.isAssignableFrom(clazz)) {
      // Timestamp and Time are subclasses of java.util.Date, so they are checked before the Date
      // branch; otherwise they would be reported as DATE.
      return java.sql.Types.TIMESTAMP;
    } else if (Time.class.isAssignableFrom(clazz)) {
      return java.sql.Types.TIME;
    } else if (Date.class.isAssignableFrom(clazz) || java.sql.Date.class.isAssignableFrom(clazz)) {
      // Reached only by Date types that are not Timestamp or Time; for example, java.sql.Date
      // gives DATE.
      return java.sql.Types.DATE;
    } else if (Boolean.class.isAssignableFrom(clazz) || boolean.class == clazz) {
      return java.sql.Types.BOOLEAN;
    } else if (byte[].class == clazz) {
      // Only the exact byte[] class matches here; other array types such as int[] fall through to
      // JAVA_OBJECT.
      return java.sql.Types.BINARY;
    } else if (Blob.class.isAssignableFrom(clazz)) {
      return java.sql.Types.BLOB;
    } else if (Clob.class.isAssignableFrom(clazz)) {
      return java.sql.Types.CLOB;
    } else if (Array.class.isAssignableFrom(clazz)) {
      return java.sql.Types.ARRAY;
    } else if (Struct.class.isAssignableFrom(clazz)) {
      return java.sql.Types.STRUCT;
    } else if (Ref.class.isAssignableFrom(clazz)) {
      return java.sql.Types.REF;
    } else {
      // Any class not matched above, including user entity classes, is reported as JAVA_OBJECT.
      return java.sql.Types.JAVA_OBJECT;
    }

  }

  /*
   * フィールド
   */

  /**
   * MmdFieldからフィールドの値を取得します.
   *
   * @param mmdField MmdField
   * @param entity エンティティ
   * @return フィールドもしくは、ゲッターの値
   * @throws Exception 値の取得に失敗時
   */
  public static Object getValue(MmdField mmdField, Object entity) throws Exception {
    Object value = null;
    // accessMode is fixed to AM_both, so reading always tries the field first and uses the getter
    // only as a fallback.
    int accessMode = MmdUtil.AM_both;
    switch (accessMode) {
      case MmdUtil.AM_field:
        value = BcReflectUtil.getFieldValue(mmdField.fieldName, entity);
        break;
      case MmdUtil.AM_method:
        value = BcReflectUtil.invoke(mmdField.fieldName, entity);
        break;
      case MmdUtil.AM_both:
        // Only IllegalAccessException leads to the getter; any other exception from the field read
        // is rethrown unchanged.
        try {
          // フィールド
          value = BcReflectUtil.getFieldValue(mmdField.fieldName, entity);
        } catch (IllegalAccessException e) {
          // メソッド
          String methodName = BcReflectUtil.toGetterMethod(mmdField.fieldName);
          // The getter name comes from BcReflectUtil.toGetterMethod applied to fieldName and is
          // invoked on the same entity.
          value = BcReflectUtil.invoke(methodName, entity);
        } catch (Exception e) {
          throw e;
        }
        break;
      default:
        break;
    }
    return value;
  }

  /**
   * MmdFieldからフィールドに値を設定します.
   *
   * @param mmdField MmdField
   * @param entity　エンティティ
   * @param value 設定するフィールドの値
   * @throws Exception フィールドの設定に失敗時
   */
  public static void setValue(MmdField mmdField, Object entity, Object value) throws Exception {
    // As in getValue, accessMode is fixed to AM_both, so the field is written directly and a
    // setter is tried only after IllegalAccessException.
    int accessMode = MmdUtil.AM_both;
    switch (accessMode) {
      case MmdUtil.AM_field:
        BcReflectUtil.setFieldValue(mmdField.fieldName, entity, value);
        break;
      case MmdUtil.AM_method:
        invokeSetterMethod(BcReflectUtil.toGetterMethod(mmdField.fieldName), mmdField.dataClass, entity, value);
        break;
      case MmdUtil.AM_both:
        try {
          BcReflectUtil.setFieldValue(mmdField.fieldName, entity, value);
        } catch (IllegalAccessException e) {
          // メソッド
          String methodName = "set" + Character.toUpperCase(mmdField.fieldName.charAt(0)) + mmdField.fieldName.substring(1);
          // The setter name is built by upper-casing the first character, e.g. fieldName price
          // gives setPrice; an empty fieldName makes charAt(0) throw
          // StringIndexOutOfBoundsException.
          invokeSetterMethod(methodName, mmdField.dataClass, entity, value);
        } catch (Exception e) {
          throw e;
        }
        break;
      default:
        break;
    }

  }

  /**
   * セッターを実行します.
   * @param methodName メソッド名
   * @param parameterType パラメータの型
   * @param entity インスタンス
   * @param value 実行する値
   * @throws Exception 実行に失敗時
   */
  @SuppressWarnings("unchecked")
  public static void invokeSetterMethod(String methodName, Class parameterType, Object entity, Object value) throws Exception {
    // A null entity throws NullPointerException here.
    Class clazz = entity.getClass();
    Class[] parameterTypes = {parameterType};
    // getDeclaredMethod finds only methods declared on the entity's runtime class itself, not
    // inherited ones, and the parameter type must match exactly, so int and Integer are different;
    // a mismatch throws NoSuchMethodException.
    Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
    Object[] parameters = {value};
    // setAccessible is not called, so a private or otherwise inaccessible setter makes invoke
    // throw IllegalAccessException.
    method.invoke(entity, parameters);
  }

  /**
   * テーブル名とカラム名をデリミタのdelimiterで結合した文字列を作成します.
   * @param tableName テーブル名
   * @param columnName カラム名
   * @param toLowerCase 小文字化するかどうか
   * @return delimiterで結合した文字列
   */
  public static String createTableColumnName(String tableName, String columnName, boolean toLowerCase) {
    // The delimiter is added only when both parts are non-empty: ("emp","id") gives emp.id,
    // (null,"id") gives id, ("emp",null) gives emp, and two empty parts give "".
    StringBuilder sb = new StringBuilder();
    if (!BcStringUtil.isEmpty(tableName)) {
      sb.append(tableName);
    }
    if (!BcStringUtil.isEmpty(columnName)) {
      if (!BcStringUtil.isEmpty(tableName)) {
        sb.append(delimiter);
      }
      sb.append(columnName);
    }
    // Lower-casing uses the default locale, because toLowerCase is called without an argument.
    if (toLowerCase) {
      return sb.toString().toLowerCase();
    } else {
      return sb.toString();
    }
  }

  /**
   * テーブル名とカラム名をデリミタのdelimiterで結合した文字列を作成します.
   * @param tableName テーブル名
   * @param columnName カラム名
   * @return delimiterで結合した文字列
   */
  public static String createTableColumnName(String tableName, String columnName) {
    // Same joining as the three-argument version, with the original case kept.
    return MmdUtil.createTableColumnName(tableName, columnName, false);
  }

  /**
   * テーブル名とカラム名がデリミタのdelimiterで結合した文字列を分解します.
   * @param tableColumnName テーブル名とカラム名
   * @return テーブル名とカラム名の配列
   */
  public static String[] splitTableColumnName(String tableColumnName) {
    // The '.' delimiter goes through BcRegexUtil.escapEncode before the split, because in a
    // regular expression a bare dot matches any character.
    String[] strArray = BcStringUtil.split(tableColumnName, BcRegexUtil.escapEncode(String.valueOf(delimiter)));
    return strArray;
  }

  /**
   * テーブル名とカラム名がデリミタのdelimiterで結合した文字列を分解します.
   * @param tableColumnName テーブル名とカラム名
   * @return テーブル名とカラム名のリスト
   */
  public static List<String> splitTableColumnNameAsList(String tableColumnName) {
    String[] strArray = MmdUtil.splitTableColumnName(tableColumnName);
    // Arrays.asList returns a fixed-size list backed by the array, so add or remove on the result
    // throws UnsupportedOperationException.
    return Arrays.asList(strArray);
  }

  /**
   * クラスから水平位置を取得します.
   * 水平位置はExcelのアラインメントを示します.
   * @param dataClass データクラス
   * @return 水平位置
   */
  public static int getHorizonalAlignment(Class dataClass) {
    // A null class gets the LEFT id, the same as plain text.
    if (dataClass == null) {
      return Alignment.LEFT.id;
    } else if (Number.class.isAssignableFrom(dataClass)) {
      // Any Number subclass, such as Integer or BigDecimal, is right aligned; primitive classes
      // such as int.class are not assignable to Number and end up LEFT.
      return Alignment.RIGHT.id;
    } else if (Calendar.class.isAssignableFrom(dataClass) || Date.class.isAssignableFrom(dataClass)) {
      return Alignment.CENTER.id;
    } else if (Boolean.class.isAssignableFrom(dataClass)) {
      return Alignment.CENTER.id;
    } else {
      return Alignment.LEFT.id;
    }
  }

  /**
   * 設定がある場合は設定を取得し、
   * 設定がない場合は推測値を取得します.
   * 水平位置はExcelのアラインメントを示します.
   * @param mmdField MmdField
   * @return 水平位置
   */
  public static int getHorizonalAlignment(MmdField mmdField) {
    // Precedence: an explicit alignment of 0 or more wins, then the display class, then the data
    // class; a negative value counts as not configured.
    if (mmdField.fieldDisplay.horizonalAlignment >= 0) {
      return mmdField.fieldDisplay.horizonalAlignment;
    } else if (mmdField.fieldDisplay.displayClass != null) {
      return MmdUtil.getHorizonalAlignment(mmdField.fieldDisplay.displayClass);
    } else {
      return MmdUtil.getHorizonalAlignment(mmdField.dataClass);
    }
  }

  /**
   * カラム名リストを作成します.
   * @param mmdModel MmdModel
   * @return カラム名リスト
   * @throws Exception 作成に失敗時
   */
  public static List<String> toColumnNameList(MmdModel mmdModel) throws Exception {
    // Names are collected in field index order from 0 to getFieldCount()-1, and null column names
    // are added as null.
    List<String> columnNameList = new ArrayList<String>();
    for (int i = 0; i < mmdModel.getFieldCount(); i++) {
      MmdField mmdField = mmdModel.getField(i);
      columnNameList.add(mmdField.columnName);
    }
    return columnNameList;
  }

  /**
   * テーブルカラム名リストを作成します.
   * @param mmdModel MmdModel
   * @return テーブルカラム名リスト
   * @throws Exception 作成に失敗時
   */
  public static List<String> toTableColumnNameList(MmdModel mmdModel) throws Exception {
    // Same traversal as toColumnNameList, but collecting tableColumnName.
    List<String> tableColumnNameList = new ArrayList<String>();
    for (int i = 0; i < mmdModel.getFieldCount(); i++) {
      MmdField mmdField = mmdModel.getField(i);
      tableColumnNameList.add(mmdField.tableColumnName);
    }
    return tableColumnNameList;
  }

  /**
   * オブジェクトの値を文字列に変換します.
   *
   * @param value 値
   * @param mmdField MmdField
   * @return 文字列
   * @throws Exception 変換に失敗時
   */
  public static String toSting(Object value, MmdField mmdField) throws Exception {
    // Without field metadata the value is converted by BcStringUtil.toString alone, so none of the
    // display settings apply.
    if (mmdField == null) {
      return BcStringUtil.toString(value);
    }
    // A null value gives null instead of a formatted string.
    if (value == null) {
      return null;
    }
    Class valueClass = value.getClass();
    String resValue = null;
    // The date and time conversions run only when a display class is set; they return null when
    // that class is neither Time nor Date, and the value then falls through to the number
    // formatting below.
    if (mmdField.fieldDisplay.displayClass != null) {
      if (Integer.class.isAssignableFrom(valueClass)) {
        // 数値→日付
        resValue = intergerToDateTime((Integer) value, mmdField);
      } else if (Short.class.isAssignableFrom(valueClass)) {
        // 時分秒
        resValue = shortToTime((Short) value, mmdField);
      }
    }

    // A result from the date or time conversion skips number formatting, so an Integer shown as a
    // date is never shifted or rounded.
    if (resValue != null) {
      return resValue;
    }

    // Numbers go through numberToSting, so shift, decimalDigit, roundingMode and formatPattern all
    // apply.
    if (Number.class.isAssignableFrom(valueClass)) {
      Number number = (Number) value;
      resValue = numberToSting(number, mmdField);
    } else if (CharSequence.class.isAssignableFrom(valueClass)) {
      // Character sequences are passed to the shared htmlConverter via toPlain with false as the
      // second argument.
      resValue = htmlConverter.toPlain(value.toString(), false).toString();
    } else if (mmdField != null) {
      // Other types, such as Calendar or Boolean, go to BcObjectConvertor with the field's
      // formatPattern and the default locale.
      resValue = (String) BcObjectConvertor.getInstance().convert(value, String.class, mmdField.fieldDisplay.formatPattern, Locale.getDefault());
    } else {
      resValue = value.toString();
    }

    return resValue;
  }

  /**
   * 数値を文字列に変換します.
   *
   * @param number 数値
   * @param mmdField MmdField
   * @return 文字列
   * @throws Exception 変換に失敗時
   */
  public static String numberToSting(Number number, MmdField mmdField) throws Exception {

    // A BigDecimal is used as it is; any other Number is rebuilt from its toString, which keeps
    // the digits a double prints, e.g. 0.1 rather than its exact binary value.
    BigDecimal bigDec = null;
    if (BigDecimal.class.isAssignableFrom(number.getClass())) {
      bigDec = (BigDecimal) number;
    } else {
      bigDec = new BigDecimal(number.toString());
    }

    // 桁移動
    if (mmdField.fieldDisplay.shift > 0) {
      // A positive shift moves the point left, a negative one right: 12345 with shift 2 becomes
      // 123.45, and with shift -1 becomes 123450.
      bigDec = bigDec.movePointLeft(mmdField.fieldDisplay.shift);
    } else if (mmdField.fieldDisplay.shift < 0) {
      bigDec = bigDec.movePointRight(-mmdField.fieldDisplay.shift);
    }

    // 小数点の丸め処理
    if (mmdField.decimalDigit >= 0) {
      // 丸め処理
      RoundingMode roundingMode = RoundingMode.HALF_UP;
      // The int setting goes through RoundingMode.valueOf(int), which uses the BigDecimal ROUND_
      // constant numbering and throws IllegalArgumentException outside 0..7; the default is
      // HALF_UP, so 123.45 with decimalDigit 1 becomes 123.5.
      if (mmdField.fieldDisplay.roundingMode >= 0) {
        roundingMode = RoundingMode.valueOf(mmdField.fieldDisplay.roundingMode);
      }
      // 小数点位置の指定
      bigDec = bigDec.setScale(mmdField.decimalDigit, roundingMode);
    }

    String resValue = null;
    // With no pattern the BigDecimal's own toString is returned, so the scale shows: 123.5 stays
    // 123.5, and 100 with decimalDigit 2 gives 100.00.
    if (BcStringUtil.isEmpty(mmdField.fieldDisplay.formatPattern)) {
      resValue = bigDec.toString();
    } else {
      Format format = new DecimalFormat(mmdField.fieldDisplay.formatPattern);
      // A non-zero scale is formatted as a double and a zero scale as a long, so 123 (scale 0)
      // keeps full long precision while 123.45 goes through double.
      if (bigDec.scale() != 0) {
        resValue = format.format(bigDec.doubleValue());
      } else {
        resValue = format.format(bigDec.longValue());
      }
    }
    return resValue;
  }

  /**
   * 日付の数値を日付の文字列表現に変換します.
   * 日付はYYYYMMDDの数字で表現します.
   * @param value 日付の数値
   * @param mmdField MmdField
   * @return 文字列への変換結果
   * @throws Exception 変換に失敗時
   */
  public static String intergerToDateTime(int value, MmdField mmdField) throws Exception {
    // The value is read as a YYYYMMDD date or, for Time display, as a time of day; if the display
    // class is neither, the result is null.
    String resValue = null;
    // For Time display the value is combined with the dummyDate date part, so only the time fields
    // in formatPattern mean anything.
    if (Time.class.isAssignableFrom(mmdField.fieldDisplay.displayClass)) {
      // 時分秒
      Calendar calendar = BcTimeUtil.toCalendar(dummyDate, value);
      resValue = BcTimeUtil.toString(calendar, mmdField.fieldDisplay.formatPattern);
    } else if (Date.class.isAssignableFrom(mmdField.fieldDisplay.displayClass)) {
      // 年月日→日付
      if (value == 9999_9999) {
        // The value 99999999 is never turned into a Calendar: with the pattern yyyy/MM/dd it
        // becomes the literal 9999/99/99, and with any other pattern it becomes the digits
        // 99999999.
        if (BcStringUtil.equals(mmdField.fieldDisplay.formatPattern, "yyyy/MM/dd")) {
          resValue = "9999/99/99";
        } else {
          resValue = Integer.toString(value);
        }
      } else {
        // Ordinary values go through BcTimeUtil.toCalendar, so any input it rejects surfaces as an
        // exception from this method.
        Calendar calendar = BcTimeUtil.toCalendar(value);
        resValue = BcTimeUtil.toString(calendar, mmdField.fieldDisplay.formatPattern);
      }
    }
    // Stays null when the display class is not a Time or Date subtype, which tells toSting to fall
    // back.
    return resValue;
  }

  /**
   * 時分秒の数値を時分秒の文字列表現に変換します.
   * 時分秒は秒単位で表現します.
   * @param value 時分秒の数値
   * @param mmdField MmdField
   * @return 文字列への変換結果
   * @throws Exception 変換に失敗時
   */
  public static String shortToTime(short value, MmdField mmdField) throws Exception {
    // Only a Time display class produces text; for any other display class this returns null and
    // toSting falls back to number formatting.
    String resValue = null;
    if (Time.class.isAssignableFrom(mmdField.fieldDisplay.displayClass)) {
      // 時分秒
      Calendar calendar = BcTimeUtil.toCalendar(dummyDate, value);
      resValue = BcTimeUtil.toString(calendar, mmdField.fieldDisplay.formatPattern);
    }
    return resValue;
  }

  /**
   * 数値上のフィールドの小数点の位置を未設定の場合に限り設定します.
   * @param mmdField MmdField
   * @param decimalDigits 小数点の位置
   * @throws Exception 設定に失敗時
   */
  public static void setDecimalDigits(MmdField mmdField, int decimalDigits) throws Exception {
    // Only an unset value of -1 or below is overwritten, so the first value of 0 or more that is
    // set sticks, and later calls with other digits have no effect.
    if (mmdField.decimalDigit <= -1) {
      mmdField.decimalDigit = decimalDigits;
    }
  }

  /**
   * MmdFieldを作成します.
   * @param field フィールド
   * @return MmdField
   * @throws Exception 作成に失敗時
   */
  public static MmdField createMmdField(Field field) throws Exception {
    // Fills only the name, Java type, SQL type id and remarks; column and table names are left as
    // MmdField's constructor sets them.
    MmdField mmdField = new MmdField();
    mmdField.fieldName = field.getName();
    mmdField.dataClass = field.getType();
    mmdField.sqlTypeId = MmdUtil.toSqlTypeId(field.getType());
    mmdField.remarks = null;
    return mmdField;
  }

  /**
   * MmdFieldを作成します.
   * @param tableColumnName テーブル名とカラム名のデリミタdelimiter結合文字列
   * @param displayClass 表示用のデータクラス
   * @param formatPattern フォーマットパターン
   * @param decimalDigits 数値上のフィールドの小数点の位置
   * @param columnCount 横結合セル数
   * @param valueMap コード/値のMap
   * @param horizonalAlignment 水平位置
   * @param shift 表示用の桁移動
   * @return MmdField
   * @throws Exception 作成に失敗時
   */
  @SuppressWarnings("unchecked")
  public static MmdField createMmdField(String tableColumnName, Class displayClass, String formatPattern, int decimalDigits, int columnCount,
      Map valueMap, int horizonalAlignment, int shift) throws Exception {
    // Builds a display-oriented field from a table.column name; fieldName and dataClass are not
    // set here.
    MmdField mmdField = new MmdField();
    // A null tableColumnName throws NullPointerException; the name is stored lower-cased using the
    // default locale.
    mmdField.tableColumnName = tableColumnName.toLowerCase();
    mmdField.fieldDisplay.displayClass = displayClass;
    if (mmdField.fieldDisplay.displayClass != null) {
      mmdField.fieldDisplay.displayClassName = mmdField.fieldDisplay.displayClass.getName();
    }
    // Goes through setDecimalDigits, so the value is stored only if the new field's decimalDigit
    // is still -1 or below.
    MmdUtil.setDecimalDigits(mmdField, decimalDigits);
    mmdField.fieldDisplay.formatPattern = formatPattern;
    mmdField.columnCount = columnCount;
    mmdField.valueMap = valueMap;
    // A negative alignment leaves the field's existing value, which
    // getHorizonalAlignment(MmdField) then treats as not configured.
    if (horizonalAlignment >= 0) {
      mmdField.fieldDisplay.horizonalAlignment = horizonalAlignment;
    }
    mmdField.fieldDisplay.shift = shift;
    return mmdField;
  }

  /**
   * フィールドの一覧を取得します.
   * @param clazz クラス
   * @return フィールドの一覧
   * @throws Exception 取得に失敗時
   */
  public static List<Field> createFieldList(Class clazz) throws Exception {
    // getDeclaredFields returns only this class's own fields, in no specified order.
    Field[] fields = clazz.getDeclaredFields();
    List<Field> fieldList = new ArrayList<Field>();
    for (int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      // Keeps public fields that are not final; static public non-final fields pass this check
      // too.
      if (Modifier.isPublic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
        fieldList.add(field);
      }
    }
    return fieldList;
  }

  /**
   * スーパークラスを含めたフィールドの一覧を取得します.
   * @param clazz クラス
   * @return フィールドの一覧
   * @throws Exception 取得に失敗時
   */
  public static List<Field> createFieldListWithSuper(Class clazz) throws Exception {
    // Each class from createSuperclassList adds its own matching fields, in the order of that
    // list.
    List<Class> classList = BcReflectUtil.createSuperclassList(clazz);
    List<Field> fieldList = new ArrayList<Field>();
    for (int i = 0; i < classList.size(); i++) {
      Class superclass = classList.get(i);
      fieldList.addAll(MmdUtil.createFieldList(superclass));
    }
    return fieldList;
  }

  /**
   * MmdModelを作成します.
   * @param entity エンティティ
   * @return MmdModel
   * @throws Exception 作成に失敗時
   */
  public static MmdModel createMmdModel(Object entity) throws Exception {
    // A null entity throws NullPointerException here.
    Class entityClass = entity.getClass();
    MmdModel mmdModel = new MmdModel();
    mmdModel.javaClassName = entityClass.getName();
    // The model's field order follows the order returned by createFieldListWithSuper.
    List<Field> fieldList = MmdUtil.createFieldListWithSuper(entityClass);
    for (int i = 0; i < fieldList.size(); i++) {
      Field field = fieldList.get(i);
      MmdField mmdField = MmdUtil.createMmdField(field);
      mmdModel.addField(mmdField);
    }
    return mmdModel;
  }

  /**
   * 小文字化したMmdModelを作成します.
   * @param mmdModel MmdModel
   * @return MmdModel
   * @throws Exception 作成に失敗時
   */
  public static MmdModel toLower(MmdModel mmdModel) throws Exception {
    // Lower-casing is applied to the clone's fields and index names; name values are changed
    // through BcStringUtil.toLowerCase.
    MmdModel copy = mmdModel.clone();
    for (int i = 0; i < copy.getFieldCount(); i++) {
      MmdField mmdField = copy.getField(i);
      mmdField.columnName = BcStringUtil.toLowerCase(mmdField.columnName);
      mmdField.tableColumnName = BcStringUtil.toLowerCase(mmdField.tableColumnName);
    }
    // Only the name inside each MmdIndex value is lower-cased; the map keys are left unchanged.
    Iterator iterator = copy.indexMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry mapEntry = (Map.Entry) iterator.next();
      MmdIndex mmdIndex = (MmdIndex) mapEntry.getValue();
      mmdIndex.name = BcStringUtil.toLowerCase(mmdIndex.name);
    }
    return copy;
  }

  /**
   * カラム名リストを生成します.
   * @param indexElementCollection MmdIndexElementコレクション
   * @return カラム名リスト
   * @throws Exception 生成に失敗時
   */
  public static List<String> toColumnNameList(Collection<MmdIndexElement> indexElementCollection) throws Exception {
    // Column names are taken in the collection's iteration order, and nulls are kept.
    List<String> columnNameList = new ArrayList<String>();
    for (MmdIndexElement indexElement : indexElementCollection) {
      columnNameList.add(indexElement.columnName);
    }
    return columnNameList;
  }

  /**
   * カラムのコード値のリストを生成します.
   * @param mmdField MmdField
   * @return コード値のリスト
   */
  public static List<String> createMmdFiledCodeList(MmdField mmdField) {
    // キーや優先順位を割り振って、並べ替え
    Map<Integer, String> codeMap = new TreeMap<Integer, String>();
    // Exactly one of the four branches runs, so the list always has one entry; the TreeMap keys
    // rank the combinations, with both aliases as 1 and both plain names as 4.
    if (BcStringUtil.isEmpty(mmdField.tableAlias)) {
      if (BcStringUtil.isEmpty(mmdField.columnAlias)) {
        codeMap.put(4, MmdUtil.createTableColumnName(mmdField.tableName, mmdField.columnName));
      } else {
        codeMap.put(3, MmdUtil.createTableColumnName(mmdField.tableName, mmdField.columnAlias));
      }
    } else {
      if (BcStringUtil.isEmpty(mmdField.columnAlias)) {
        codeMap.put(2, MmdUtil.createTableColumnName(mmdField.tableAlias, mmdField.columnName));
      } else {
        codeMap.put(1, MmdUtil.createTableColumnName(mmdField.tableAlias, mmdField.columnAlias));
      }
    }
    // codeList作成
    List<String> codeList = new ArrayList<String>();
    // TreeMap iterates in ascending key order, so a lower key would come earlier in codeList.
    for (Map.Entry<Integer, String> mapEntry : codeMap.entrySet()) {
      codeList.add(mapEntry.getValue());
    }
    return codeList;
  }

  /**
   * 現時点でのヘッダ表示の暫定値を取得します.
   * <p>
   * ヘッダ表示名が設定されていればそれを優先し、それ以外はフィルードコードリストの先頭を使用します.
   * @param mmdField MmdField
   * @return ヘッダ表示の暫定値
   */
  public static String getProvisionalHeaderValue(MmdField mmdField) {
    // 基準①
    if (!BcStringUtil.isEmpty(mmdField.fieldDisplay.displayName)) {
      // A non-empty displayName wins over everything else.
      return mmdField.fieldDisplay.displayName;
    }
    // 基準②
    if (!BcCollectionUtil.isEmpty(mmdField.codeList)) {
      // Otherwise the first entry of codeList is used, and null is returned when both are empty.
      return BcCollectionUtil.getFirst(mmdField.codeList);
    }
    return null;
  }

  /**
   * MmdFieldのインフォメーション文字列を作成します.
   * @param mmdField MmdField
   * @return インフォメーション文字列
   * @throws Exception 作成に失敗時
   */
  public static String createInfo(MmdField mmdField) throws Exception {
    // Produces one name=value line per property, joined by BcRuntimeUtil.lineSeparator, for
    // logging or debugging.
    StringBuilder sb = new StringBuilder();
    // A null field gives a fixed message instead of an exception.
    if (mmdField == null) {
      sb.append("mmdField is null.");
      return sb.toString();
    }
    sb.append(new StringBuilder("columnName=").append(mmdField.columnName).toString());
    sb.append(BcRuntimeUtil.lineSeparator);
    sb.append(new StringBuilder("tableColumnName=").append(mmdField.tableColumnName).toString());
    sb.append(BcRuntimeUtil.lineSeparator);
    sb.append(new StringBuilder("sqlTypeId=").append(mmdField.sqlTypeId).toString());
    sb.append(BcRuntimeUtil.lineSeparator);
    sb.append(new StringBuilder("dataSize=").append(mmdField.dataSize).toString());
    sb.append(BcRuntimeUtil.lineSeparator);
    sb.append(new StringBuilder("decimalPosition=").append(mmdField.decimalDigit).toString());
    sb.append(BcRuntimeUtil.lineSeparator);
    sb.append(new StringBuilder("ordinalPosition=").append(mmdField.ordinalPosition).toString());
    sb.append(BcRuntimeUtil.lineSeparator);
    sb.append(new StringBuilder("columnCount=").append(mmdField.columnCount).toString());
    sb.append(BcRuntimeUtil.lineSeparator);
    sb.append(new StringBuilder("horizonalAlignment=").append(mmdField.fieldDisplay.horizonalAlignment).toString());
    sb.append(BcRuntimeUtil.lineSeparator);
    sb.append(new StringBuilder("verticalAlignment=").append(mmdField.fieldDisplay.verticalAlignment).toString());
    sb.append(BcRuntimeUtil.lineSeparator);
    sb.append(new StringBuilder("formatPattern=").append(mmdField.fieldDisplay.formatPattern).toString());
    sb.append(BcRuntimeUtil.lineSeparator);
    sb.append(new StringBuilder("displayName=").append(mmdField.fieldDisplay.displayName).toString());
    // No separator follows the last displayName line.
    return sb.toString();
  }

}

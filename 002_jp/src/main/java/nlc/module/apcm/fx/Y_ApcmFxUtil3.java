/*
 * Builds an MmdField describing how an entity field is shown and entered, then uses it to size an
 * FxTextField. setAttribute calls createMmdField, which finds the field by name, reads the class's
 * OrmPersistenceEntity annotation and hands both to createMmd without a dictionary. createMmd
 * applies ApcmFieldAnnotation values first, then a dictionary display name, then ApcmFieldInput
 * values, and finally fills any unset column count from the data size or from getTextLength. No
 * state is kept between calls.
 */
package nlc.module.apcm.fx;

import java.lang.reflect.Field;

import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;
import jp.co.talrilia.orm.persistence.OrmPersistenceUtil;

import nlc.module.apcm.model.ApcmFieldAnnotation;
import nlc.module.apcm.model.ApcmFieldInput;

/**
 * MMDフィールド生成とテキストフィールド属性設定のユーティリティ
 */
public final class Y_ApcmFxUtil3 {
  /**
   * Only static members exist, so the private constructor stops instances from being created.
   */
  private Y_ApcmFxUtil3() {}

  /**
   * MMDフィールドの作成
   *
   * @param field フィールド
   * @param persistenceEntity 永続化エンティティ
   * @param wordManager 辞書
   * @return MMDフィールド
   * @throws Exception
   */
  public static MmdField createMmd(
    Field field, OrmPersistenceEntity persistenceEntity,
    DtsWordManager wordManager) throws Exception {
    MmdField mmdField = MmdUtil.createMmdField(field);

    String tableName = null;
    if (persistenceEntity != null) {
      tableName = persistenceEntity.tableName();
    }
    OrmPersistenceField persistenceField = field.getAnnotation(OrmPersistenceField.class);
    ApcmFieldAnnotation fieldAnnotation = field.getAnnotation(ApcmFieldAnnotation.class);
    ApcmFieldInput fieldFxInput = field.getAnnotation(ApcmFieldInput.class);

    if (fieldAnnotation != null) {
      mmdField.fieldDisplay.displayName = fieldAnnotation.name();
      // -1 is the fallback handed to the parser, and the column count copies the data size so that
      // a later rule has a width to start from.
      mmdField.dataSize = BcNumberUtil.parseInteger(fieldAnnotation.dataSize(), -1);
      mmdField.columnCount = mmdField.dataSize;
      mmdField.fieldDisplay.renderingConverterClassName = fieldAnnotation.converter();
    }

    // 表示名が未設定の場合は、辞書から表示名を取得する。
    if (BcStringUtil.isEmpty(mmdField.fieldDisplay.displayName)
      && (wordManager != null)) {
      // The word code comes from the column name. This branch only runs when a caller passes a
      // dictionary, because createMmdField always passes null.
      mmdField.fieldDisplay.wordCode = OrmPersistenceUtil.toColumnName(
        persistenceEntity, field, null);
      mmdField.fieldDisplay.displayName = wordManager.getWord(mmdField.fieldDisplay.wordCode,
        BcISO.ISO_639.Japanese.code);
    }

    if (fieldFxInput != null) {
      mmdField.inputType = fieldFxInput.inputType();

      mmdField.readonly = BcBooleanUtil.parseBoolean(fieldFxInput.readonly());

      mmdField.required = BcBooleanUtil.parseBoolean(fieldFxInput.required());

      mmdField.inputPattern = fieldFxInput.pattern();

      mmdField.isFullWidth = BcBooleanUtil.parseBoolean(fieldFxInput.fullWidth());

      // This overwrites the width copied from dataSize. If the result is zero or less, the block
      // below restores it from dataSize. For example, a dataSize of "10" with an unusable
      // columnCount gives 10 again.
      mmdField.columnCount = BcNumberUtil.parseInteger(fieldFxInput.columnCount(), -1);
      mmdField.fieldDisplay.rowCount = BcNumberUtil.parseInteger(fieldFxInput.rowCount(), -1);
      mmdField.placeholder = fieldFxInput.placeholder();
      mmdField.inputDescription = fieldFxInput.inputDescription();
      mmdField.iconName = fieldFxInput.iconName();
      mmdField.submitDisabled = BcBooleanUtil.parseBoolean(fieldFxInput.submitDisabled());
      mmdField.autocomplete = fieldFxInput.autocomplete();
      mmdField.characterCounter = BcBooleanUtil.parseBoolean(fieldFxInput.characterCounter());
      mmdField.enabled = BcBooleanUtil.parseBoolean(fieldFxInput.enabled());

      mmdField.options = fieldFxInput.option();
    }

    // 桁数が未設定の場合は、データサイズまたはデータクラスから決める
    if (mmdField.columnCount <= 0) {
      if (mmdField.dataSize > 0) {
        mmdField.columnCount = mmdField.dataSize;
      } else if (Number.class.isAssignableFrom(mmdField.dataClass)) {
        // Only Long, Integer, Short and Byte (boxed or primitive) get a width. Any other Number
        // yields -1 from getTextLength and takes the default of 20 columns.
        mmdField.columnCount = getTextLength(mmdField.dataClass);
        if (mmdField.columnCount <= 0) {
          mmdField.columnCount = 20;
        }
      } else {
        mmdField.columnCount = 20;
      }
    }

    return mmdField;
  }


  /**
   * エンティティクラスのフィールドからMMDフィールドを生成する
   *
   * @param entityClass エンティティクラス
   * @param fieldName フィールド名
   * @return MMDフィールド
   * @throws Exception
   */
  public static MmdField createMmdField(Class entityClass, String fieldName)
    throws Exception {
    // A missing field stops processing with a message that names both the field and the class.
    Field field = BcReflectUtil.getField(entityClass, fieldName);
    if (field == null) {
      String msg = "フィールド名 '" + fieldName + "' は存在しません。" +
        "クラス=" + entityClass.getName();
      throw new Exception(msg);
    }
    // The annotation may be absent; createMmd accepts a null entity and then only skips reading
    // the table name.
    OrmPersistenceEntity persistenceEntity = (OrmPersistenceEntity)entityClass.getAnnotation(
      OrmPersistenceEntity.class);
    return createMmd(field, persistenceEntity, null);
  }
  /**
   * データクラスに応じた文字数を返す
   *
   * @param clazz データクラス
   * @return 文字数（該当しない場合は -1）
   * @throws Exception
   */
  public static int getTextLength(Class clazz) throws Exception {
    // Widths scale with the type's range: 24 for long, 16 for int, 8 for short and 4 for byte. Any
    // other class returns -1.
    int textLength = -1;

    // The wrapper classes are final and a primitive class is assignable only from itself, so each
    // test is in effect an exact type match.
    if (Long.class.isAssignableFrom(clazz)
      || long.class.isAssignableFrom(clazz)) {
      textLength = 24;
    } else if (Integer.class.isAssignableFrom(clazz)
      || int.class.isAssignableFrom(clazz)) {
      textLength = 16;
    } else if (Short.class.isAssignableFrom(clazz)
      || short.class.isAssignableFrom(clazz)) {
      textLength = 8;
    } else if (Byte.class.isAssignableFrom(clazz)
      || byte.class.isAssignableFrom(clazz)) {
      textLength = 4;
    }

    return textLength;
  }
  /**
   * テキストフィールドに桁数と全角属性を設定する
   *
   * @param entityClass エンティティクラス
   * @param fieldName フィールド名
   * @param textField テキストフィールド
   * @throws Exception
   */
  public static void setAttribute(Class entityClass, String fieldName, FxTextField textField)
    throws Exception {
    MmdField mmdField = createMmdField(entityClass, fieldName);
    // The same count sets both the visible width and the maximum input length, so a field sized
    // from dataSize 10 accepts at most 10 characters.
    textField.setPrefColumnCount(mmdField.columnCount);
    textField.setMaxLength(mmdField.columnCount);
    textField.setFullWidth(mmdField.isFullWidth);
  }
}

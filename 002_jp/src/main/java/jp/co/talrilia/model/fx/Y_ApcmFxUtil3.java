/*
 * Builds the display and input metadata for one reflected field and sizes text fields from it.
 * Field annotations supply the name, size and input settings. If no name is set, a word lookup
 * keyed by the column name fills in a Japanese display name. A column count is then chosen by
 * fallback: the input annotation, then the data size, then a width based on the integer type, then
 * 20. setAttribute resolves a field by name through createMmdField and applies that count to a
 * text field.
 */
package jp.co.talrilia.model.fx;

import java.lang.reflect.Field;

import jp.co.talrilia.base.core.BcBooleanUtil;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.model.ApcmFieldAnnotation;
import jp.co.talrilia.model.ApcmFieldInput;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;
import jp.co.talrilia.orm.persistence.OrmPersistenceUtil;

public final class Y_ApcmFxUtil3 {

	private Y_ApcmFxUtil3() {
	}

	/**
	 * The persistence entity may be null and is passed on unchanged to the column-name lookup.
	 */
	public static MmdField createMmd(Field field, OrmPersistenceEntity persistenceEntity, DtsWordManager wordManager) throws Exception {

		MmdField mmdField = MmdUtil.createMmdField(field);

		String tableName = null;
		if (persistenceEntity != null) {
			// persistenceEntityはnullの場合がある
			tableName = persistenceEntity.tableName();
		}

		OrmPersistenceField persistenceField = field.getAnnotation(OrmPersistenceField.class);

		ApcmFieldAnnotation fieldAnnotation = field.getAnnotation(ApcmFieldAnnotation.class);
		ApcmFieldInput fieldInput = field.getAnnotation(ApcmFieldInput.class);

		if (fieldAnnotation != null) {
			mmdField.fieldDisplay.displayName = fieldAnnotation.name();
			// dataSize and columnCount start equal, with -1 as the fallback when the annotation's
			// size text doesn't parse.
			mmdField.dataSize = BcNumberUtil.parseInteger(fieldAnnotation.dataSize(), -1);
			mmdField.columnCount = mmdField.dataSize;
			mmdField.fieldDisplay.renderingConverterClassName = fieldAnnotation.converter();
		}

		// The lookup happens only when no name was annotated and a word manager is given.
		// createMmdField passes null, so it never looks up words.
		if (BcStringUtil.isEmpty(mmdField.fieldDisplay.displayName) && wordManager != null) {
			mmdField.fieldDisplay.wordCode = OrmPersistenceUtil.toColumnName(persistenceEntity, field, null);
			mmdField.fieldDisplay.displayName = wordManager.getWord(mmdField.fieldDisplay.wordCode, BcISO.ISO_639.Japanese.code);
		}

		if (fieldInput != null) {
			mmdField.inputType = fieldInput.inputType();
			mmdField.readonly = BcBooleanUtil.parseBoolean(fieldInput.readonly());
			mmdField.required = BcBooleanUtil.parseBoolean(fieldInput.required());
			mmdField.inputPattern = fieldInput.pattern();
			mmdField.isFullWidth = BcBooleanUtil.parseBoolean(fieldInput.fullWidth());
			// When an input annotation is present, its columnCount replaces the one copied from
			// dataSize. If that count doesn't parse, it becomes -1, and the fallback below
			// restores dataSize.
			mmdField.columnCount = BcNumberUtil.parseInteger(fieldInput.columnCount(), Integer.valueOf(-1));
			mmdField.fieldDisplay.rowCount = BcNumberUtil.parseInteger(fieldInput.rowCount(), Integer.valueOf(-1));
			mmdField.placeholder = fieldInput.placeholder();
			mmdField.inputDescription = fieldInput.inputDescription();
			mmdField.iconName = fieldInput.iconName();
			mmdField.submitDisabled = BcBooleanUtil.parseBoolean(fieldInput.submitDisabled());
			mmdField.autocomplete = fieldInput.autocomplete();
			mmdField.characterCounter = BcBooleanUtil.parseBoolean(fieldInput.characterCounter());
			mmdField.enabled = BcBooleanUtil.parseBoolean(fieldInput.enabled());
			mmdField.options = fieldInput.option();
		}

		// Example traces: dataSize 50 gives 50. No size on an Integer field gives 16. No size on a
		// Double field gets -1 from getTextLength, so it becomes 20. No size on a String field
		// gives 20.
		if (mmdField.columnCount <= 0) {
			if (mmdField.dataSize > 0) {
				mmdField.columnCount = mmdField.dataSize;
			}
			else {
				if (Number.class.isAssignableFrom(mmdField.dataClass)) {
					// Number types other than Long, Integer, Short and Byte (e.g. Double) get -1
					// here, so they take the default length.
					mmdField.columnCount = getTextLength(mmdField.dataClass);
					if (mmdField.columnCount <= 0) {
						mmdField.columnCount = 20;
					}
				}
				else {
					// default length
					mmdField.columnCount = 20;
				}
			}
		}

		return mmdField;
	}

	/**
	 * Throws with a Japanese message naming the field and class when the field can't be found.
	 */
	public static MmdField createMmdField(Class entityClass, String fieldName) throws Exception {
		Field field = BcReflectUtil.getField(entityClass, fieldName, true);
		if (field == null) {
			throw new Exception(new StringBuilder("フィールド名 '").append(fieldName).append("' は存在しません。クラス=").append(entityClass.getName()).toString());
		}

		OrmPersistenceEntity persistenceEntity = (OrmPersistenceEntity)entityClass.getAnnotation(OrmPersistenceEntity.class);

		return createMmd(field, persistenceEntity, null);
	}

	/**
	 * Covers both boxed and primitive forms of Long, Integer, Short and Byte only. Every other
	 * class gives -1.
	 */
	public static int getTextLength(Class clazz) throws Exception {

		int textLength = -1;

		if (Long.class.isAssignableFrom(clazz) || long.class.isAssignableFrom(clazz)) {
			textLength = 24;
		}
		else if (Integer.class.isAssignableFrom(clazz) || int.class.isAssignableFrom(clazz)) {
			textLength = 16;
		}
		else if (Short.class.isAssignableFrom(clazz) || short.class.isAssignableFrom(clazz)) {
			textLength = 8;
		}
		else if (Byte.class.isAssignableFrom(clazz) || byte.class.isAssignableFrom(clazz)) {
			textLength = 4;
		}

		return textLength;
	}

	public static void setAttribute(Class entityClass, String fieldName, FxTextField textField) throws Exception {

		MmdField mmdField = createMmdField(entityClass, fieldName);

		// The same count sets both the visible width and the input length limit.
		textField.setPrefColumnCount(mmdField.columnCount);
		textField.setMaxLength(mmdField.columnCount);
		textField.setFullWidth(mmdField.isFullWidth);
	}
}

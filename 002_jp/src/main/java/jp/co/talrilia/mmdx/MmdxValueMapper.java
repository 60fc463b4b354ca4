/*
 * Copies values from a flat key-to-value map into an entity's fields by reflection. The public
 * entry point builds the field list through MmdxUtil and skips any field that enabled rejects. It
 * then fills each field by one of three routes: updating array elements in place, filling a list
 * from indexed keys, or setting a single value. Keys come from MmdxFieldKeyCreator, built from the
 * entity name and field name. Raw values pass through conv, which checks an extra "[]" key, joins
 * lists into CSV, and converts text to the target type.
 */
package jp.co.talrilia.mmdx;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcObjectConvertor;
import jp.co.talrilia.base.util.BcReflectUtil;

public class MmdxValueMapper extends BcLoggableObject {

	private static final class SingletonHolder {
		private final static MmdxValueMapper instance = new MmdxValueMapper();
	}

	public static MmdxValueMapper getInstance() {
		return SingletonHolder.instance;
	}

	static public char delimiter = '.';

	public static final String SUFFUX_ARRAY = "[]";

	protected void setFieldValue(Map<String, Object> valueMap, Object entity, String entityName, Field field, MmdField mmdField, boolean setNull) throws Exception {

		// Only an array already held by the field is filled, and its length never changes; a null
		// array field is left null.
		if (mmdField.dataClass.isArray()) {
			Object array = field.get(entity);
			if (array == null) {
				return;
			}
			Class<?> componentType = array.getClass().getComponentType();
			int arrayLength = Array.getLength(array);
			for (int i = 0; i < arrayLength; i++) {
				String key = MmdxFieldKeyCreator.getInstance().createKey(i, entityName, field.getName());
				// With setNull, an element whose key is missing is overwritten with the converted
				// missing value, except that a primitive element keeps its value instead of null.
				if (valueMap.containsKey(key) || setNull) {
					// The component type of the actual array, not the declared field type, is the
					// conversion target for each element.
					Object mapValue = conv(valueMap, field, key, componentType);
					if (mapValue != null || !componentType.isPrimitive()) {
						Array.set(array, i, mapValue);
					}
				}
			}
		}
		else if (List.class.isAssignableFrom(mmdField.dataClass)) {
			// リストエレメント
			field.setAccessible(true);
			// A missing list is replaced by a new one, which is then stored back on the field even
			// if no key matched.
			List list = (List) field.get(entity);
			if (list == null) {
				list = new ArrayList();
			}
			// names[0]... etc
			String prefix = MmdxFieldKeyCreator.getInstance().createKey(entityName, field.getName()) + "[";
			// Every map entry is scanned, and elements are placed in the map's iteration order.
			for (Map.Entry<String, Object> mapEntry : valueMap.entrySet()) {
				if (!mapEntry.getKey().startsWith(prefix)) {
					continue;
				}
				// Drops the prefix and the last character, expecting a key such as prefix + "3]".
				// A key with anything other than digits before "]" is only logged and skipped.
				String tmpStr = mapEntry.getKey().substring(prefix.length(), mapEntry.getKey().length() - 1);
				int index;
				try {
					index = Integer.parseInt(tmpStr);
				}
				catch (NumberFormatException e) {
					getLogger().debug("invalid index: key=" + mapEntry.getKey());
					continue;
				}
				BcCollectionUtil.setElement(list, index, mapEntry.getValue());
			}
			// リストセット
			BcReflectUtil.setFieldValue(mmdField.fieldName, entity, list, true);
		}
		else {
			String key = MmdxFieldKeyCreator.getInstance().createKey(entityName, field.getName());
			// Without setNull, a field whose key is absent keeps its current value.
			if (valueMap.containsKey(key) || setNull) {
				Object mapValue = conv(valueMap, field, key, field.getType());
				BcReflectUtil.setFieldValue(mmdField.fieldName, entity, mapValue, true);
			}
		}
	}

	/**
	 * Looks up the key, and if that yields null, looks up the same key with "[]" appended. A List
	 * value becomes a CSV string whatever the target type. For a Boolean field, any non-null value
	 * gives true, even the text "false", and absence gives null. Otherwise an empty value gives
	 * null, and anything else is converted to the requested type.
	 */
	protected Object conv(Map<String, Object> valueMap, Field field, String key, Class type) throws Exception {

		Object rawValue = valueMap.get(key);
		if (rawValue == null) {
			// 配列文字列で指定されている可能性を考慮する
			String arrayKey = new StringBuilder(key).append(SUFFUX_ARRAY).toString();
			rawValue = valueMap.get(arrayKey);
		}

		Object result = null;
		if (rawValue instanceof java.util.List) {
			// CSV文字列に変換
			java.util.List valueList = (java.util.List) rawValue;
			result = BcStringUtil.toCsv(valueList);
		}
		else if (Boolean.class.isAssignableFrom(field.getType())) {
			if (rawValue != null) {
				result = true;
			}
		}
		else {
			if (!BcStringUtil.isEmpty(rawValue)) {
				result = BcObjectConvertor.getInstance().convert(rawValue, type);
			}
		}
		return result;
	}

	public void setFieldValue(Map<String, Object> valueMap, Object entity, String entityName, boolean setNull) throws Exception {

		// Field metadata is rebuilt from the entity's class on every call.
		List<Map.Entry<Field, MmdField>> mapEntryList = MmdxUtil.createFieldEntryList(entity.getClass());
		for (int i = 0; i < mapEntryList.size(); i++) {

			Map.Entry<Field, MmdField> mapEntry = mapEntryList.get(i);
			Field field = mapEntry.getKey();
			MmdField mmdField = mapEntry.getValue();
			if (enabled(field, mmdField)) {
				setFieldValue(valueMap, entity, entityName, field, mmdField, setNull);
			}
		}
	}

	public void setFieldValue(Map<String, Object> valueMap, Object entity, boolean setNull) throws Exception {
		// Uses the class's simple name as the entity name, so a class named User is keyed under
		// "User".
		setFieldValue(valueMap, entity, MmdxUtil.toElementName(entity.getClass()), setNull);
	}


	public void setFieldValue(Map<String, Object> valueMap, Object entity) throws Exception {
		// setNull defaults to true, so fields with no matching key are cleared.
		setFieldValue(valueMap, entity, true);
	}

	/**
	 * Only transient fields are excluded here. Subclasses can override this to filter other
	 * fields.
	 */
	public boolean enabled(Field field, MmdField mmdField) throws Exception {
		if (Modifier.isTransient(field.getModifiers())) {
			// transient変数はskip
			return false;
		}
		return true;
	}
}

/*
 * Copies request-parameter values into an entity's fields, and writes an entity's field values
 * back into a parameter map. The three-argument setFieldValue gets field/metadata pairs from
 * MmdxUtil, skips fields that enabled rejects, and passes each one to the per-field overload. That
 * overload builds keys with XsysFieldKeyCreator: one key per index for arrays, "prefix[n]" keys
 * for lists and a single key otherwise, and converts the values through conv. setToParamMap and
 * createParamMap go the other way, storing each enabled field's raw value under its key.
 */
package jp.co.talrilia.module.xweb.common;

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
import jp.co.talrilia.mmdx.MmdxUtil;
import jp.co.talrilia.module.xsys.validation.XsysFieldKeyCreator;
import jp.co.talrilia.web.server.WbsUrlParameterMap;

public class WbxParameterUtil extends BcLoggableObject {

	private static final class SingletonHolder {
		private static final WbxParameterUtil instance = new WbxParameterUtil();
	}

	public static WbxParameterUtil getInstance() {
		return WbxParameterUtil.SingletonHolder.instance;
	}

	/**
	 * paramMapの値を1フィールドに設定する（配列、List、単一値）
	 */
	protected void setFieldValue(Map<String, Object> paramMap, Object entity, String entityName, Field field, MmdField mmdField) throws Exception {
		// Arrays are filled in place, so the array's length never changes and map entries for
		// indexes beyond it are ignored; a null array field stays null.
		if (mmdField.dataClass.isArray()) {
			Object array = field.get(entity);
			if (array == null) {
				return;
			}
			Class componentType = array.getClass().getComponentType();
			int length = Array.getLength(array);
			for (int index = 0; index < length; index++) {
				String key = XsysFieldKeyCreator.getInstance().createKey(index, entityName, field.getName());
				Object obj = conv(paramMap, field, key, componentType);
				// A primitive element keeps its value instead of null.
				if (obj != null || !componentType.isPrimitive()) {
					Array.set(array, index, obj);
				}
			}
		} else if (List.class.isAssignableFrom(mmdField.dataClass)) {
			field.setAccessible(true);
			List list = (List) field.get(entity);
			// A missing list is replaced by a new ArrayList, which only reaches the entity through
			// the setFieldValue call after the loop.
			if (list == null) {
				list = new ArrayList();
			}
			String prefix = XsysFieldKeyCreator.getInstance().createKey(entityName, field.getName()) + "[";
			// Upper bound for accepted indexes: the current size plus the number of keys with the
			// prefix. For example, 2 existing elements and keys for n = 0, 1 and 5 give maxSize 5,
			// so n = 5 is skipped while 0 and 1 are kept.
			int maxSize = list.size() + countKeys(paramMap, prefix);
			for (Map.Entry<String, Object> env : paramMap.entrySet()) {
				String key = env.getKey();
				if (!key.startsWith(prefix)) {
					continue;
				}

				{
					// 「prefix[n]」のnを取り出す
					key = env.getKey().substring(prefix.length(), env.getKey().length() - 1);
					// The text between the brackets must be a decimal integer, otherwise the key
					// is only logged and skipped.
					int i;
					try {
						i = Integer.parseInt(key);
					} catch (NumberFormatException e) {
						getLogger().debug("invalid index: key=" + env.getKey());
						continue;
					}
					if (i < 0 || i >= maxSize) {
						getLogger().debug("index out of range: key=" + env.getKey());
						continue;
					}
					// List elements get the raw map value; unlike arrays and single fields, they
					// do not go through conv.
					BcCollectionUtil.setElement(list, i, env.getValue());
				}
			}
			getLogger().debug("list=" + list);
			BcReflectUtil.setFieldValue(mmdField.fieldName, entity, list);
		} else {
			// A plain field reads one key and is always assigned, so a missing or empty parameter
			// sets it to null.
			String key = XsysFieldKeyCreator.getInstance().createKey(entityName, field.getName());
			Object obj = conv(paramMap, field, key, field.getType());
			BcReflectUtil.setFieldValue(mmdField.fieldName, entity, obj);
		}
	}

	/**
	 * Counts every key with the prefix, including ones whose index later fails to parse, so the
	 * bound in the List branch can be larger than the number of usable keys.
	 */
	private static int countKeys(Map<String, Object> paramMap, String prefix) {
		int count = 0;
		for (String key : paramMap.keySet()) {
			if (key.startsWith(prefix)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The lookup falls back to key + "[]" for multi-valued parameters. A List value becomes one
	 * CSV string whatever the target type. A Boolean field becomes true when any value is present
	 * and null otherwise. An empty value gives null, and anything else is converted to type.
	 */
	protected Object conv(Map<String, Object> paramMap, Field field, String key, Class type) throws Exception {
		Object obj2 = paramMap.get(key);
		if (obj2 == null) {
			key = key + "[]";
			obj2 = paramMap.get(key);
		}

		Object value = null;
		if (obj2 instanceof List) {
			List list = (List) obj2;
			value = BcStringUtil.toCsv(list);
		} else if (Boolean.class.isAssignableFrom(field.getType())) {
			if (obj2 != null) {
				value = true;
			}
		} else if (BcStringUtil.isEmpty(obj2)) {
		} else {
			value = BcObjectConvertor.getInstance().convert(obj2, type);
		}

		return value;
	}

	public static char delimiter = '.';

	/**
	 * Protected hook shared by both directions; as written, only transient fields are excluded.
	 */
	protected boolean enabled(Field field, MmdField mmdField) throws Exception {
		if (Modifier.isTransient(field.getModifiers())) {
			return false;
		}
		return true;
	}

	/**
	 * paramMapの値をエンティティに設定する
	 */
	public void setFieldValue(Map<String, Object> paramMap, Object entity, String entityName) throws Exception {
		List<Map.Entry<Field, MmdField>> list = MmdxUtil.createFieldEntryList(entity.getClass());
		for (int i = 0; i < list.size(); i++) {
			Map.Entry<Field, MmdField> env = list.get(i);
			Field field = env.getKey();
			MmdField mmdField = env.getValue();
			if (!enabled(field, mmdField)) {
				continue;
			}
			setFieldValue(paramMap, entity, entityName, field, mmdField);
		}
	}

	/**
	 * <pre>
	 * formの名前は、エンティティのクラス名と同じ
	 * </pre>
	 */
	public void setFieldValue(Map<String, Object> paramMap, Object entity) throws Exception {
		// The entity's simple class name is the form name, so the parameter keys must have been
		// built with that name.
		String entityName = entity.getClass().getSimpleName();
		setFieldValue(paramMap, entity, entityName);
	}

	/**
	 * エンティティのフィールド値をparamMapに設定する
	 */
	public void setToParamMap(Object entity, String entityName, Map<String, Object> paramMap) throws Exception {
		List<Map.Entry<Field, MmdField>> list = MmdxUtil.createFieldEntryList(entity.getClass());
		for (int i = 0; i < list.size(); i++) {
			Map.Entry<Field, MmdField> env = list.get(i);
			Field field = env.getKey();
			MmdField mmdField = env.getValue();
			if (!enabled(field, mmdField)) {
				continue;
			}

			{
				// The raw field value is stored as it is, with no conversion to text.
				Object value = BcReflectUtil.getFieldValue(field, entity);
				String key = XsysFieldKeyCreator.getInstance().createKey(entityName, field.getName());
				paramMap.put(key, value);
			}
		}
	}

	/**
	 * <pre>
	 * formの名前は、エンティティのクラス名と同じ
	 * </pre>
	 */
	public WbsUrlParameterMap createParamMap(Object... entitys) throws Exception {
		WbsUrlParameterMap paramMap = new WbsUrlParameterMap();
		for (int j = 0; j < entitys.length; j++) {
			Object o = entitys[j];
			// Each entity is keyed by its own simple class name, and a null entity throws
			// NullPointerException at getClass.
			String name = o.getClass().getSimpleName();
			setToParamMap(o, name, paramMap);
		}
		return paramMap;
	}

}

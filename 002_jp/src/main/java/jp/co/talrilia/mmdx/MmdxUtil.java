/*
 * Turns an entity class into an ordered list of pairs, each pairing a reflected field with its
 * metadata built by Y_ApcmFxUtil3.createMmd. The class-level persistence annotation is read once
 * and passed to each field's metadata build. The shared word manager supplies display names.
 */
package jp.co.talrilia.mmdx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.util.BcPair;
import jp.co.talrilia.datasource.util.DtsWordManagerImpl;
import jp.co.talrilia.model.fx.Y_ApcmFxUtil3;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;

public final class MmdxUtil {

	private MmdxUtil() {
	}

	/**
	 * One instance, shared by every call, is passed to createMmd so that fields without an
	 * annotated name get a looked-up word.
	 */
	static DtsWordManagerImpl wordManager = new DtsWordManagerImpl();

	public static List<Map.Entry<Field, MmdField>> createFieldEntryList(Class entityClass) throws Exception {

		OrmPersistenceEntity persistenceEntity = (OrmPersistenceEntity)entityClass.getAnnotation(OrmPersistenceEntity.class);

		List<Field> fieldList = MmdUtil.createFieldListWithSuper(entityClass);

		List<Map.Entry<Field, MmdField>> mapEntryList = new ArrayList<>();
		for (int i = 0; i < fieldList.size(); i++) {
			Field field = fieldList.get(i);
			MmdField mmdField = Y_ApcmFxUtil3.createMmd(field, persistenceEntity, wordManager);
			// Positions are 1-based in the order MmdUtil returns the fields, so the third field
			// gets 3.
			mmdField.ordinalPosition = i + 1;
			Map.Entry mapEntry = new BcPair(field, mmdField);
			mapEntryList.add(mapEntry);
		}

		return mapEntryList;
	}


	public static String toElementName(Class clazz) {
		return clazz.getSimpleName();
	}

}

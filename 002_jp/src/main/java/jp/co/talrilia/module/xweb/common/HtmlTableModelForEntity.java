/*
 * Presents a list of entities as a table. Columns are the entity class's fields, including
 * inherited ones, each paired with metadata from Y_ApcmFxUtil3.createMmd. Rows are the entities
 * passed to setEntityList. Column metadata is built once in the constructor. Cell values are read
 * by reflection on each call.
 */
package jp.co.talrilia.module.xweb.common;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.datasource.util.DtsWordManagerImpl;
import jp.co.talrilia.html.util.EtcHtmlUtil;
import jp.co.talrilia.model.fx.Y_ApcmFxUtil3;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;

/**
 * エンティティのリストを対象とした HtmlTableModel の実装です.
 */
public class HtmlTableModelForEntity<T> extends BcLoggableObject implements HtmlTableModel {

	private Class<T> entityClass;

	private List<T> entityList;

	/**
	 * One entry per column, in the order given by createFieldListWithSuper; a column index indexes
	 * this list directly.
	 */
	private List<AbstractMap.SimpleEntry<Field, MmdField>> mapEntryList;

	DtsWordManagerImpl wordManager = new DtsWordManagerImpl();

	/**
	 * The entity class comes from the varargs array's component type. A call with no arguments
	 * still gets an empty array of the declared type, so no instances are needed. If T is a type
	 * variable at the call site, the component type is its erasure.
	 */
	public HtmlTableModelForEntity(@SuppressWarnings("unchecked") T... entityArr) throws Exception {
		// 可変長引数の配列型からエンティティクラスを取得する
		@SuppressWarnings("unchecked")
		Class<T> componentType = (Class<T>) entityArr.getClass().getComponentType();
		this.entityClass = componentType;

		List<Field> fieldList = MmdUtil.createFieldListWithSuper(entityClass);
		// May be null when the class lacks the annotation; it is passed to createMmd as is.
		OrmPersistenceEntity annotationEntity = entityClass.getAnnotation(OrmPersistenceEntity.class);

		this.mapEntryList = new ArrayList<AbstractMap.SimpleEntry<Field, MmdField>>();
		for (int i = 0; i < fieldList.size(); i++) {
			Field field = fieldList.get(i);
			MmdField mmdField = Y_ApcmFxUtil3.createMmd(field, annotationEntity, wordManager);
			AbstractMap.SimpleEntry<Field, MmdField> mapEntry = new AbstractMap.SimpleEntry<Field, MmdField>(field, mmdField);
			mapEntryList.add(mapEntry);
		}
	}

	@Override
	public int getColumnCount() throws Exception {
		return mapEntryList.size();
	}

	@Override
	public int getRowCount() throws Exception {
		// setEntityList must be called before the row count or any cell is read.
		return entityList.size();
	}

	@Override
	public String getHeaderValue(int columnId) throws Exception {
		MmdField mmdField = getMmdField(columnId);
		Object obj = MmdUtil.getProvisionalHeaderValue(mmdField);
		List<String> list = EtcHtmlUtil.toStringList(obj);
		// The header lines are joined with BcStringUtil.marge, unlike the ResultSet model, which
		// joins them with br tags.
		return BcStringUtil.marge(list);
	}

	@Override
	public String getCellValue(int rowId, int columnId) throws Exception {
		T entity = entityList.get(rowId);
		AbstractMap.SimpleEntry<Field, MmdField> mapEntry = mapEntryList.get(columnId);
		Field field = mapEntry.getKey();
		// The value is read from the field on each call; nothing is cached.
		Object obj = BcReflectUtil.getFieldValue(field, entity, true);

		return BcStringUtil.toString(obj);
	}

	public MmdField getMmdField(int columnId) throws Exception {
		// An out-of-range column index throws from List.get.
		AbstractMap.SimpleEntry<Field, MmdField> mapEntry = mapEntryList.get(columnId);
		return mapEntry.getValue();
	}

	public List<T> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<T> entityList) {
		this.entityList = entityList;
	}

}

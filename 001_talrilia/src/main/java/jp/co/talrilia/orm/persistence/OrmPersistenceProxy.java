/*
 * Maps entity classes to table rows by reflection and runs SELECT, INSERT, UPDATE and DELETE for
 * them, with the table name given per call. For each class, the field list, column names,
 * lowercase column lookup, primary key and sequence setting are built once into a Mapping and
 * cached in a concurrent map shared by all users of the singleton. Reading converts each column to
 * the field's type in readValue. Writing binds every value through setParameter, which uses
 * toSqlType for nulls. putEntitys_3 uses OrmSequenceDAO to choose between numbering plus insert,
 * update, or insert.
 */
package jp.co.talrilia.orm.persistence;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.orm.dao.OrmSequenceDAO;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;
import jp.co.talrilia.sql.SqlStatement;
import jp.co.talrilia.sql.SqlUtil;

/**
 * エンティティと表の行の読み書き。表の名前は呼び出し側が渡すので、同じエンティティを複数の表に書ける。
 * 値はすべてパラメータで渡す。
 */
public class OrmPersistenceProxy extends BcLoggableObject {

	private static final OrmPersistenceProxy instance = new OrmPersistenceProxy();

	/** エンティティクラスごとの対応表 */
	private final Map<Class<?>, Mapping> mappingMap = new ConcurrentHashMap<Class<?>, Mapping>();

	/** エンティティクラスとカラムの対応 */
	private static final class Mapping {
		final Class<?> entityClass;
		final List<Field> fieldList;
		/**
		 * columnNameList and fieldList share indexes: entry i is the column of field i, and insert
		 * and update rely on that.
		 */
		final List<String> columnNameList = new ArrayList<String>();
		/** 小文字のカラム名からフィールド */
		final Map<String, Field> fieldMap = new HashMap<String, Field>();
		/** 主キー (注釈が無ければ null) */
		Field keyField;
		String keyColumnName;
		/** 主キーの採番 {初期値, 増分} */
		int[] sequence = {};

		Mapping(Class<?> entityClass) {
			this.entityClass = entityClass;
			OrmPersistenceEntity persistenceEntity = entityClass.getAnnotation(OrmPersistenceEntity.class);
			fieldList = OrmPersistenceUtil.getPersistenceFieldList(entityClass);
			for (Field field : fieldList) {
				String columnName = OrmPersistenceUtil.toColumnName(persistenceEntity, field, null);
				columnNameList.add(columnName);
				fieldMap.put(columnName.toLowerCase(), field);
				// The key is matched by field name against the annotation. With no annotation or
				// no match, keyField stays null and getKeyField rejects key-based operations.
				if (persistenceEntity != null && field.getName().equals(persistenceEntity.primaryKeyField())) {
					keyField = field;
					keyColumnName = columnName;
					OrmPersistenceField persistenceField = field.getAnnotation(OrmPersistenceField.class);
					if (persistenceField != null) {
						sequence = persistenceField.sequence();
					}
				}
			}
		}

		Field getKeyField() throws Exception {
			if (keyField == null) {
				throw new Exception("No primary key field. class=" + entityClass.getName());
			}
			return keyField;
		}
	}

	private OrmPersistenceProxy() {
	}

	public static OrmPersistenceProxy getInstance() {
		return instance;
	}

	private Mapping getMapping(Class<?> entityClass) {
		return mappingMap.computeIfAbsent(entityClass, Mapping::new);
	}

	/** 永続化するカラム名の一覧。別名があれば "別名.カラム名" */
	public List<String> getColumnNameList(Class<?> entityClass, String alias) {
		String aliasWk = SqlUtil.tableAliasToNotNull(alias);
		List<String> list = new ArrayList<String>();
		for (String columnName : getMapping(entityClass).columnNameList) {
			list.add(aliasWk + columnName);
		}
		return list;
	}

	/** SELECT 句のカラム (カンマ区切り)。例: "id, nid, add_timestamp" */
	public String createSelectColumnPhrase(Class<?> entityClass) {
		return String.join(", ", getMapping(entityClass).columnNameList);
	}

	/**
	 * 結果セットの現在行をエンティティに入れる。カラムはラベル (大文字小文字は区別しない) でフィールドに対応させ、
	 * 対応するフィールドの無いカラムは読まない。NULL のとき、プリミティブのフィールドは元の値のまま。
	 * @return entity
	 */
	public <E> E getEntity(DtsSession dtsSession, ResultSet rs, E entity) throws Exception {
		// The mapping comes from the entity's runtime class, so a subclass instance uses its own
		// fields.
		Mapping mapping = getMapping(entity.getClass());
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			// Column labels are used instead of names, so a column aliased with AS matches the
			// field of that alias, and lowercasing makes the match case-insensitive.
			Field field = mapping.fieldMap.get(rsmd.getColumnLabel(i).toLowerCase());
			if (field == null) {
				continue;
			}
			Object value = readValue(dtsSession, rs, i, field.getType());
			// A null for a primitive field is skipped because setting null on a primitive would
			// throw. The field keeps its prior value, such as 0 from a fresh instance.
			if (value != null || !field.getType().isPrimitive()) {
				field.set(entity, value);
			}
		}
		return entity;
	}

	/** 結果セットの値をフィールドの型で読む (SQL の NULL は null) */
	private static Object readValue(DtsSession dtsSession, ResultSet rs, int index, Class<?> type) throws Exception {
		Object value;
		if (type == String.class) {
			value = rs.getString(index);
		} else if (type == long.class || type == Long.class) {
			value = rs.getLong(index);
		} else if (type == int.class || type == Integer.class) {
			value = rs.getInt(index);
		} else if (type == short.class || type == Short.class) {
			value = rs.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			value = rs.getByte(index);
		} else if (type == double.class || type == Double.class) {
			value = rs.getDouble(index);
		} else if (type == float.class || type == Float.class) {
			value = rs.getFloat(index);
		} else if (type == boolean.class || type == Boolean.class) {
			value = rs.getBoolean(index);
		} else if (type == BigDecimal.class) {
			value = rs.getBigDecimal(index);
		} else if (type == byte[].class) {
			value = rs.getBytes(index);
		} else if (Calendar.class.isAssignableFrom(type) || type == java.util.Date.class) {
			Timestamp timestamp = rs.getTimestamp(index);
			if (timestamp == null) {
				value = null;
			} else if (type == java.util.Date.class) {
				value = new java.util.Date(timestamp.getTime());
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(timestamp.getTime());
				value = calendar;
			}
		} else {
			// Other types are read as a plain object and converted by the session's SQL context.
			value = dtsSession.getSqlContext().toCommonTypeValue(rs.getObject(index));
		}
		// Primitive getters return 0 or false for SQL NULL, and wasNull, which refers to the last
		// get, turns that back into null for every branch.
		return rs.wasNull() ? null : value;
	}

	/** 検索して、各行をエンティティにする */
	public <E> List<E> getEntityList(DtsSession dtsSession, String query, Class<E> entityClass) throws Exception {
		Constructor<E> constructor = entityClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		List<E> list = new ArrayList<E>();
		// The query text runs as given, with no bound parameters.
		try (SqlStatement stmt = dtsSession.getConnection().createStatement(); ResultSet rs = stmt.executeQuery(query)) {
			while (rs.next()) {
				list.add(getEntity(dtsSession, rs, constructor.newInstance()));
			}
		}
		return list;
	}

	/** @return 主キーの値の行。無ければ null */
	public <E> E getEntityById(DtsSession dtsSession, String tableName, Class<E> entityClass, Object id) throws Exception {
		Mapping mapping = getMapping(entityClass);
		// Called only for its check: it throws before any SQL is built when the class has no key
		// field.
		mapping.getKeyField();
		String query = "SELECT " + createSelectColumnPhrase(entityClass) + " FROM " + tableName + " WHERE " + mapping.keyColumnName + " = ?";
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query)) {
			setParameter(stmt, 1, id, mapping.keyField.getType());
			try (ResultSet rs = stmt.executeQuery()) {
				// Only the first row is read, and any further rows with the same key are ignored.
				if (!rs.next()) {
					return null;
				}
				Constructor<E> constructor = entityClass.getDeclaredConstructor();
				constructor.setAccessible(true);
				return getEntity(dtsSession, rs, constructor.newInstance());
			}
		}
	}

	/**
	 * エンティティを表に書く。主キーが未設定 (null または0以下) で採番の指定があれば、新しい番号を主キーに入れて追加する。
	 * それ以外は主キーで更新し、該当行が無ければ追加する。
	 * @return 書いた行数
	 */
	public int putEntitys_3(DtsSession dtsSession, String tableName, Object entity) throws Exception {
		Mapping mapping = getMapping(entity.getClass());
		Field keyField = mapping.getKeyField();
		Object key = keyField.get(entity);
		// A key is unset when it is null or a number of 0 or less, while a String key is unset
		// only when null. An id of 0 with sequence {1, 1} on a new sequence therefore becomes 1.
		boolean noKey = key == null || (key instanceof Number && ((Number) key).longValue() <= 0);
		if (noKey && mapping.sequence.length > 0) {
			long start = mapping.sequence[0];
			// A one-element sequence {100} means start 100 and increment 1.
			long increment = mapping.sequence.length > 1 ? mapping.sequence[1] : 1;
			// The sequence name is the table plus the key column, so the same entity written to
			// two tables gets separate counters.
			long newKey = OrmSequenceDAO.getInstance().generateNumber(dtsSession, tableName + "." + mapping.keyColumnName, start, increment);
			// The new key is set on the entity before the insert, so the caller can read it
			// afterwards.
			keyField.set(entity, toKeyValue(newKey, keyField.getType()));
			return insert(dtsSession, tableName, mapping, entity);
		}
		// An unset key without a sequence also reaches this point. A null key matches no row in
		// the update and is then inserted as NULL.
		int count = update(dtsSession, tableName, mapping, entity);
		if (count > 0) {
			return count;
		}
		return insert(dtsSession, tableName, mapping, entity);
	}

	/** 採番した値を主キーの型にする */
	private static Object toKeyValue(long value, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			// Narrowing casts keep only the low bits, so numbers outside the int or short range
			// wrap.
			return (int) value;
		} else if (type == short.class || type == Short.class) {
			return (short) value;
		} else if (type == String.class) {
			return String.valueOf(value);
		}
		return value;
	}

	private int insert(DtsSession dtsSession, String tableName, Mapping mapping, Object entity) throws Exception {
		StringBuilder sb = new StringBuilder("INSERT INTO ").append(tableName).append(" (");
		// Every persistent field is written in mapping order, the key included, with one
		// placeholder per field.
		sb.append(String.join(", ", mapping.columnNameList)).append(") VALUES (");
		for (int i = 0; i < mapping.fieldList.size(); i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		sb.append(")");
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(sb.toString())) {
			for (int i = 0; i < mapping.fieldList.size(); i++) {
				Field field = mapping.fieldList.get(i);
				setParameter(stmt, i + 1, field.get(entity), field.getType());
			}
			return stmt.executeUpdate();
		}
	}

	private int update(DtsSession dtsSession, String tableName, Mapping mapping, Object entity) throws Exception {
		StringBuilder sb = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
		List<Field> setFieldList = new ArrayList<Field>();
		for (int i = 0; i < mapping.fieldList.size(); i++) {
			Field field = mapping.fieldList.get(i);
			// The key is left out of SET and bound last for WHERE. For fields id, nid and name
			// with key id, this gives "UPDATE t SET nid = ?, name = ? WHERE id = ?".
			if (field != mapping.keyField) {
				sb.append(setFieldList.isEmpty() ? "" : ", ").append(mapping.columnNameList.get(i)).append(" = ?");
				setFieldList.add(field);
			}
		}
		sb.append(" WHERE ").append(mapping.keyColumnName).append(" = ?");
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(sb.toString())) {
			int index = 0;
			for (Field field : setFieldList) {
				setParameter(stmt, ++index, field.get(entity), field.getType());
			}
			setParameter(stmt, ++index, mapping.keyField.get(entity), mapping.keyField.getType());
			return stmt.executeUpdate();
		}
	}

	/**
	 * 主キーで行を削除する。
	 * @return 削除した行数
	 */
	public int deleteEntity(DtsSession dtsSession, String tableName, Object entity) throws Exception {
		Mapping mapping = getMapping(entity.getClass());
		Field keyField = mapping.getKeyField();
		// Deletes by the key the entity holds now, and a null key matches no row.
		String query = "DELETE FROM " + tableName + " WHERE " + mapping.keyColumnName + " = ?";
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query)) {
			setParameter(stmt, 1, keyField.get(entity), keyField.getType());
			return stmt.executeUpdate();
		}
	}

	/** パラメータを置く。Calendar と java.util.Date は Timestamp にし、null はフィールドの型の NULL にする */
	private static void setParameter(PreparedStatement stmt, int index, Object value, Class<?> type) throws Exception {
		// setNull needs an explicit SQL type because there is no value to infer one from.
		if (value == null) {
			stmt.setNull(index, toSqlType(type));
		} else if (value instanceof Calendar) {
			stmt.setTimestamp(index, new Timestamp(((Calendar) value).getTimeInMillis()));
		} else if (value.getClass() == java.util.Date.class) {
			stmt.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
		} else {
			stmt.setObject(index, value);
		}
	}

	/** NULL を置くときの SQL 型 */
	private static int toSqlType(Class<?> type) {
		if (type == String.class) {
			return Types.VARCHAR;
		} else if (type == Long.class) {
			return Types.BIGINT;
		} else if (type == Integer.class) {
			return Types.INTEGER;
		} else if (type == Short.class || type == Byte.class) {
			return Types.SMALLINT;
		} else if (type == Double.class || type == Float.class) {
			return Types.DOUBLE;
		} else if (type == Boolean.class) {
			return Types.BOOLEAN;
		} else if (type == BigDecimal.class) {
			return Types.DECIMAL;
		} else if (type == byte[].class) {
			return Types.VARBINARY;
		} else if (Calendar.class.isAssignableFrom(type) || java.util.Date.class.isAssignableFrom(type)) {
			return Types.TIMESTAMP;
		}
		return Types.OTHER;
	}
}

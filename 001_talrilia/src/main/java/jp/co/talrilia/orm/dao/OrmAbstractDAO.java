/*
 * Gives each entity type a data access object for one table and hands row mapping and SQL building
 * to the shared OrmPersistenceProxy singleton. The constructor finds the entity class from the
 * runtime component type of an empty array and reads the table name from the class annotation;
 * setTableName can replace it. Reads return entity lists, a first row or a row by primary key.
 * Writes upsert or delete by primary key in the caller's session.
 */
package jp.co.talrilia.orm.dao;

import java.lang.reflect.Constructor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.orm.entity.OrmEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.persistence.OrmPersistenceProxy;

/**
 * エンティティ T を1つの表に読み書きする DAO の基底クラス。
 * カラムは T の永続化するフィールドから決まる (OrmPersistenceEntity、OrmPersistenceField)。
 * サブクラスは getInstance() で取得し、コンストラクタで super(new T[] {}) を呼んで T のクラスを渡す。
 */
public abstract class OrmAbstractDAO<T extends OrmEntity> extends BcLoggableObject {

	/** putEntity(DtsSession, T) が渡す、更新者が不明なことを表すユーザID */
	private static final int USER_ID_unknown = -1;

	/** 表の名前 */
	protected String tableName;

	private final Class<T> entityClass;

	/**
	 * @param entityArray 空の配列。配列の要素の型をエンティティクラスにする (引数を省くと T の上限 OrmEntity)
	 */
	@SafeVarargs
	@SuppressWarnings("unchecked")
	protected OrmAbstractDAO(T... entityArray) {
		// Generic type arguments are erased at run time, so the entity class comes from the
		// array's runtime component type instead.
		entityClass = (Class<T>) entityArray.getClass().getComponentType();
		OrmPersistenceEntity persistenceEntity = entityClass.getAnnotation(OrmPersistenceEntity.class);
		// With no annotation or an empty tableName, tableName stays null until setTableName. The
		// by-key, save and delete methods build their SQL from it.
		if (persistenceEntity != null && persistenceEntity.tableName().length() > 0) {
			tableName = persistenceEntity.tableName();
		}
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/** エンティティと行の読み書きをするもの */
	public OrmPersistenceProxy getPersistenceProxy() {
		return OrmPersistenceProxy.getInstance();
	}

	/** SELECT 句に並べるカラム名の一覧。別名があれば "別名.カラム名" */
	public List<String> getColumnNameList(String alias) {
		return getPersistenceProxy().getColumnNameList(entityClass, alias);
	}

	/** 検索結果の各行をエンティティにする */
	public List<T> getEntityList(DtsSession dtsSession, String query) throws Exception {
		return getPersistenceProxy().getEntityList(dtsSession, query, entityClass);
	}

	/**
	 * 値を ? のパラメータで渡して検索し、各行をエンティティにする。
	 * @param parameters ? に順に入れる値 (PreparedStatement.setObject)
	 */
	public List<T> getEntityList(DtsSession dtsSession, String query, Object... parameters) throws Exception {
		// The no-argument constructor is made accessible so entities with non-public constructors
		// can still be created. A class without one fails here with NoSuchMethodException.
		Constructor<T> constructor = entityClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		List<T> list = new ArrayList<T>();
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query)) {
			// JDBC parameter positions start at 1, hence i + 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Each row gets a fresh instance, and only columns whose labels match a
					// persistent field are copied into it.
					list.add(getPersistenceProxy().getEntity(dtsSession, rs, constructor.newInstance()));
				}
			}
		}
		return list;
	}

	/** @return 検索結果の最初の行。無ければ null */
	public T getEntity(DtsSession dtsSession, String query) throws Exception {
		List<T> list = getEntityList(dtsSession, query);
		return list.isEmpty() ? null : list.get(0);
	}

	/** @return 主キーがその値の行。無ければ null */
	@SuppressWarnings("unchecked")
	public <X> X getById(DtsSession dtsSession, long entityId) throws Exception {
		return (X) getPersistenceProxy().getEntityById(dtsSession, getTableName(), entityClass, entityId);
	}

	/**
	 * 保存する: 主キーの行があれば更新し、無ければ追加する。主キーが未設定で採番の指定があれば新しい番号で追加する。
	 * @param userId 更新者のユーザID
	 * @return 書いた行数
	 */
	public int putEntity(DtsSession dtsSession, int userId, T entity) throws Exception {
		getLogger().debug("putEntity: table=" + getTableName() + " userId=" + userId);
		// The proxy decides the write: insert with a sequence number when the key is unset, or
		// else update by key and insert when no row matched.
		return getPersistenceProxy().putEntitys_3(dtsSession, getTableName(), entity);
	}

	/** 更新者を指定せずに保存する (putEntity(DtsSession, int, T)) */
	public int putEntity(DtsSession dtsSession, T entity) throws Exception {
		return putEntity(dtsSession, USER_ID_unknown, entity);
	}

	/**
	 * 1件ずつ putEntity(DtsSession, T) で保存する。
	 * @return 書いた行数の合計
	 */
	public int putEntityCollection(DtsSession dtsSession, Collection<T> entityCollection) throws Exception {
		int count = 0;
		for (T entity : entityCollection) {
			// An exception stops the loop, and entities saved before it stay written in the
			// session.
			count += putEntity(dtsSession, entity);
		}
		return count;
	}

	/**
	 * 主キーで行を削除する。
	 * @return 削除した行数
	 */
	public int deleteEntity(DtsSession dtsSession, T entity) throws Exception {
		return getPersistenceProxy().deleteEntity(dtsSession, getTableName(), entity);
	}
}

/*
 * Base for entities that resets every persistent field to its Java default and leaves the other
 * fields alone.
 */
package jp.co.talrilia.orm.entity;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import jp.co.talrilia.orm.persistence.OrmPersistenceUtil;

/**
 * エンティティの基底クラス。
 */
public abstract class OrmAbstractEntity implements OrmEntity {

	/**
	 * 永続化するフィールドを Java の既定値 (null、0、false) に戻す。transient のフィールドはそのまま。
	 * サブクラスは super.clear() の後で自分の初期値を入れる。
	 */
	@Override
	public void clear() {
		try {
			for (Field field : OrmPersistenceUtil.getPersistenceFieldList(getClass())) {
				Class<?> type = field.getType();
				// A new one-element primitive array is zero-filled, so its element is the boxed
				// default, such as 0 or false.
				field.set(this, type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}

package jp.co.talrilia.orm.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表の1行に対応するエンティティクラスに付ける。
 * 永続化するのは public で static、final、transient でないフィールド (OrmPersistenceUtil.getPersistenceFieldList)。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OrmPersistenceEntity {

	/** 表の名前。空なら DAO が setTableName で決める */
	String tableName() default "";

	/** 主キーのフィールド名 */
	String primaryKeyField();

	/** true なら、カラム名を指定していないフィールドの名前をスネークケースにしてカラム名にする (例: short01 は short_01) */
	boolean columnNameConvert() default false;
}

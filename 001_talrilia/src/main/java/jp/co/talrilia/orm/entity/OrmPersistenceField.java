package jp.co.talrilia.orm.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * エンティティのフィールドの永続化の指定。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OrmPersistenceField {

	/** カラム名。空ならフィールド名から決める (OrmPersistenceUtil.toColumnName) */
	String columnName() default "";

	/**
	 * 主キーの採番 {初期値, 増分}。指定したキーが0以下のまま保存すると、
	 * frwk_sequence_number の "表名.カラム名" の番号から新しい値を取る (OrmSequenceDAO)。
	 */
	int[] sequence() default {};
}

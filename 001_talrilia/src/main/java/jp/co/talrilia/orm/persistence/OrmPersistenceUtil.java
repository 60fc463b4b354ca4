/*
 * Reads an entity class by reflection to find the fields it persists and the column name of each.
 * getPersistenceFieldList walks the class chain from the topmost class below Object down to the
 * given class, so inherited fields come before the subclass's own. toColumnName picks a column per
 * field: first a non-empty annotation value, then an optional snake-case form of the field name,
 * then the plain name.
 */
package jp.co.talrilia.orm.persistence;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.orm.entity.OrmPersistenceEntity;
import jp.co.talrilia.orm.entity.OrmPersistenceField;

/**
 * エンティティのフィールドと表のカラムの対応。
 */
public final class OrmPersistenceUtil {

	private OrmPersistenceUtil() {
	}

	/**
	 * 永続化するフィールド: public で static、final、transient でないもの。上位クラスのものから宣言順。
	 */
	public static List<Field> getPersistenceFieldList(Class<?> entityClass) {
		List<Class<?>> classList = new ArrayList<Class<?>>();
		for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
			// Inserting at index 0 reverses the upward walk, so for B extends A the list ends as
			// [A, B].
			classList.add(0, c);
		}
		List<Field> fieldList = new ArrayList<Field>();
		for (Class<?> c : classList) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !Modifier.isTransient(mod)) {
					// 公開されていないクラスのエンティティも読み書きできるように
					field.setAccessible(true);
					fieldList.add(field);
				}
			}
		}
		return fieldList;
	}

	/**
	 * フィールドのカラム名: OrmPersistenceField.columnName があればそれ、
	 * 無ければフィールド名 (エンティティの columnNameConvert が true ならスネークケースにする)。
	 * @param persistenceEntity エンティティクラスの注釈 (null 可)
	 * @param persistenceField フィールドの注釈 (null ならフィールドから読む)
	 */
	public static String toColumnName(OrmPersistenceEntity persistenceEntity, Field field, OrmPersistenceField persistenceField) {
		if (persistenceField == null) {
			persistenceField = field.getAnnotation(OrmPersistenceField.class);
		}
		// An empty columnName counts as unset, so a field annotated only for other settings still
		// falls through to the name rules.
		if (persistenceField != null && persistenceField.columnName().length() > 0) {
			return persistenceField.columnName();
		}
		if (persistenceEntity != null && persistenceEntity.columnNameConvert()) {
			return toSnakeCase(field.getName());
		}
		return field.getName();
	}

	/** キャメルケースをスネークケースにする。大文字と、英字に続く数字の前に '_' を入れる。例: addTimestamp は add_timestamp、error1 は error_1 */
	static String toSnakeCase(String name) {
		// The extra 8 is only spare room for inserted underscores; the builder grows past it if
		// needed.
		StringBuilder sb = new StringBuilder(name.length() + 8);
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			char prev = i > 0 ? name.charAt(i - 1) : 0;
			// For error1, the '1' follows the letter 'r', so an underscore goes in and the result
			// is error_1; v12 gives v_12, since a digit after a digit gets none. The i > 0 test
			// keeps a leading capital from getting an underscore, so Name gives name, and each
			// capital in a run splits, so URL gives u_r_l.
			if (i > 0 && (Character.isUpperCase(ch) || (Character.isDigit(ch) && Character.isLetter(prev)))) {
				sb.append('_');
			}
			sb.append(Character.toLowerCase(ch));
		}
		return sb.toString();
	}
}

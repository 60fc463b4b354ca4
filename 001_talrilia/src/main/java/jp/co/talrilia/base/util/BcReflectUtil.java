package jp.co.talrilia.base.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * リフレクションの共通処理です.
 * <p>
 * 末尾の boolean accessible が true のメソッドは、public でないフィールドも setAccessible して扱います.
 * false(または引数無し)のときは Java の通常のアクセス制御に従い、アクセスできないフィールドでは
 * IllegalAccessException になります.
 */
public final class BcReflectUtil {

	private BcReflectUtil() {
	}

	/**
	 * 引数無しのコンストラクタでインスタンスを作成します.
	 */
	public static Object createInstance(Class<?> clazz) throws Exception {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (InvocationTargetException ex) {
			throw unwrap(ex);
		}
	}

	/**
	 * クラス名のクラスを読み込み、引数無しのコンストラクタでインスタンスを作成します.
	 */
	public static Object createInstance(String className) throws Exception {
		return createInstance(Class.forName(className));
	}

	/**
	 * クラスのインスタンスを返します. クラスが static な getInstance() を宣言していればその戻り値(シングルトン)、
	 * 無ければ新しいインスタンスです.
	 */
	public static Object getInstance(Class<?> clazz) throws Exception {
		Method method;
		try {
			method = clazz.getMethod("getInstance");
		} catch (NoSuchMethodException ex) {
			return createInstance(clazz);
		}
		if (!Modifier.isStatic(method.getModifiers()) || !clazz.isAssignableFrom(method.getReturnType())) {
			return createInstance(clazz);
		}
		return invoke(method, null);
	}

	/**
	 * クラス名のクラスの引数無しの static メソッドを呼び出します.
	 *
	 * @param className クラス名
	 * @param staticMethodName static メソッド名
	 * @return メソッドの戻り値
	 */
	public static Object invoke(String className, String staticMethodName) throws Exception {
		Method method = Class.forName(className).getMethod(staticMethodName);
		return invoke(method, null);
	}

	/**
	 * target の引数無しの public メソッドを呼び出します.
	 *
	 * @param methodName メソッド名
	 * @param target 対象のオブジェクト
	 * @return メソッドの戻り値
	 */
	public static Object invoke(String methodName, Object target) throws Exception {
		Method method = target.getClass().getMethod(methodName);
		return invoke(method, target);
	}

	/** 呼び出し先の例外はそのまま投げます. */
	private static Object invoke(Method method, Object target) throws Exception {
		try {
			return method.invoke(target);
		} catch (InvocationTargetException ex) {
			throw unwrap(ex);
		}
	}

	private static Exception unwrap(InvocationTargetException ex) {
		Throwable cause = ex.getCause();
		if (cause instanceof Error) {
			throw (Error) cause;
		}
		return cause instanceof Exception ? (Exception) cause : ex;
	}

	/**
	 * フィールド名のゲッターメソッド名を返します. 例: name → getName
	 */
	public static String toGetterMethod(String fieldName) {
		return "get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
	}

	/**
	 * クラス自身とそのスーパークラスのリストを、Object を除き、上位のクラスから順に返します.
	 */
	public static List<Class> createSuperclassList(Class clazz) {
		List<Class> list = new ArrayList<>();
		for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			list.add(0, c);
		}
		return list;
	}

	/**
	 * クラスとそのスーパークラスで宣言されたフィールドを探します(public 以外も).
	 *
	 * @return フィールド. 無いときは null
	 */
	public static Field getField(Class<?> clazz, String fieldName) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equals(fieldName)) {
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * {@link #getField(Class, String)} と同じで、accessible が true なら setAccessible したフィールドを返します.
	 */
	public static Field getField(Class<?> clazz, String fieldName, boolean accessible) {
		Field field = getField(clazz, fieldName);
		if (field != null && accessible) {
			field.setAccessible(true);
		}
		return field;
	}

	/**
	 * エンティティのフィールドの値を返します.
	 *
	 * @throws NoSuchFieldException フィールドが無いとき
	 * @throws IllegalAccessException フィールドにアクセスできないとき
	 */
	public static Object getFieldValue(String fieldName, Object entity) throws Exception {
		return getFieldValue(requireField(entity, fieldName, false), entity);
	}

	/**
	 * エンティティのフィールドの値を返します.
	 *
	 * @throws IllegalAccessException フィールドにアクセスできないとき
	 */
	public static Object getFieldValue(Field field, Object entity) throws Exception {
		return field.get(entity);
	}

	/**
	 * エンティティのフィールドの値を返します. accessible が true なら public でないフィールドも読みます.
	 */
	public static Object getFieldValue(Field field, Object entity, boolean accessible) throws Exception {
		if (accessible) {
			field.setAccessible(true);
		}
		return field.get(entity);
	}

	/**
	 * エンティティのフィールドに値を設定します.
	 * プリミティブ型のフィールドへの null は設定せず、フィールドは元の値のままです.
	 *
	 * @throws NoSuchFieldException フィールドが無いとき
	 * @throws IllegalAccessException フィールドにアクセスできないとき
	 */
	public static void setFieldValue(String fieldName, Object entity, Object value) throws Exception {
		setFieldValue(fieldName, entity, value, false);
	}

	/**
	 * エンティティのフィールドに値を設定します. accessible が true なら public でないフィールドにも設定します.
	 * プリミティブ型のフィールドへの null は設定せず、フィールドは元の値のままです.
	 */
	public static void setFieldValue(String fieldName, Object entity, Object value, boolean accessible) throws Exception {
		Field field = requireField(entity, fieldName, accessible);
		if (value == null && field.getType().isPrimitive()) {
			return;
		}
		field.set(entity, value);
	}

	private static Field requireField(Object entity, String fieldName, boolean accessible) throws NoSuchFieldException {
		Field field = getField(entity.getClass(), fieldName, accessible);
		if (field == null) {
			throw new NoSuchFieldException(entity.getClass().getName() + "." + fieldName);
		}
		return field;
	}
}

/*
 * Reflection helpers: find an enum constant by name, optionally ignoring case, and load a class by
 * name.
 */
package jp.co.talrilia.base.core;

/**
 * java.lang 周りのユーティリティ.
 */
public final class BcLangUtil {

	private BcLangUtil() {
	}

	/**
	 * 名前から列挙子を探します. 無ければ(name が null も) null.
	 *
	 * @param ignoreCase true なら大文字小文字を区別しない
	 */
	public static <E extends Enum<E>> E getEnumByName(Class<E> enumClass, String name, boolean ignoreCase) {
		if (name == null) {
			return null;
		}
		// Constants are scanned in declaration order and the first match is returned.
		for (E e : enumClass.getEnumConstants()) {
			if (ignoreCase ? e.name().equalsIgnoreCase(name) : e.name().equals(name)) {
				return e;
			}
		}
		return null;
	}

	/** スレッドのコンテキストクラスローダー(無ければこのクラスのローダー)でクラスを読みます. */
	public static Class<?> classForName(String className) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = BcLangUtil.class.getClassLoader();
		}
		// Passing true initializes the class, running its static initializers.
		return Class.forName(className, true, loader);
	}
}

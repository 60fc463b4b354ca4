/*
 * Builds screen parameter names from an entity name and a field name, through one shared instance.
 */
package jp.co.talrilia.mmdx;

/**
 * 画面の要素（パラメータ）の名前を、エンティティ名とフィールド名から作る: "エンティティ名.フィールド名"、配列・リストの要素は
 * "エンティティ名.フィールド名[添字]". 区切りは MmdxValueMapper.delimiter.
 */
public class MmdxFieldKeyCreator {

	/**
	 * The holder class loads on the first getInstance() call, so class initialization creates the
	 * instance lazily and only once.
	 */
	private static final class SingletonHolder {
		private static final MmdxFieldKeyCreator instance = new MmdxFieldKeyCreator();
	}

	public static MmdxFieldKeyCreator getInstance() {
		return SingletonHolder.instance;
	}

	private MmdxFieldKeyCreator() {
	}

	/** エンティティ名が null ならフィールド名だけ (例: JSON のオブジェクトのキー) */
	public String createKey(String entityName, String fieldName) {
		if (entityName == null) {
			return fieldName;
		}
		return entityName + MmdxValueMapper.delimiter + fieldName;
	}

	public String createKey(int index, String entityName, String fieldName) {
		// For index 2, entity "order" and field "item", the key is "order", then the delimiter,
		// then "item" and "[2]". With a null entity it is "item[2]".
		return createKey(entityName, fieldName) + "[" + index + "]";
	}
}

/*
 * Serializable call description: target class and method names, a positional data list, and a
 * keyed map. The positional data is read through one cursor that only moves forward, so each item
 * is returned once per request object, in the order it was added.
 */
package jp.co.talrilia.rmi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RMOの呼び出し要求。呼ぶクラス名とメソッド名、addData で積んだデータ、名前付きのデータを持つ。
 * getData 系は積んだ順に次のデータを返す。
 */
public class RmiRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String className;
	private String methodName;
	/**
	 * Positional data, read back in order through readIndex by the getData methods.
	 */
	private final List<Object> dataList = new ArrayList<Object>();
	/**
	 * Keyed data, read by getObject with no cursor; putting an existing key replaces its value.
	 */
	private final Map<Object, Object> dataMap = new HashMap<Object, Object>();
	/** 次に読むデータの位置 */
	private int readIndex;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void addData(Object data) {
		this.dataList.add(data);
	}

	/**
	 * @return 次のデータ。もう無ければ null
	 */
	public Object getData() {
		if (readIndex >= dataList.size()) {
			return null;
		}
		// Returns the current item, then advances; past the end it returns null and the cursor
		// does not move.
		return dataList.get(readIndex++);
	}

	public String getDataAsString() {
		Object data = getData();
		return data == null ? null : data.toString();
	}

	public Number getDataAsNumber() {
		Object data = getData();
		if (data instanceof Number) {
			return (Number) data;
		}
		// Other values are trimmed and parsed with Long.valueOf: " 42 " gives 42, while "4.5"
		// throws NumberFormatException after the item has already been consumed.
		return data == null ? null : Long.valueOf(data.toString().trim());
	}

	public int getDataAsInteger() {
		// intValue truncates, so 3000000000 becomes -1294967296; with no data left,
		// getDataAsNumber gives null and this call throws NullPointerException.
		return getDataAsNumber().intValue();
	}

	public void putData(Object key, Object value) {
		this.dataMap.put(key, value);
	}

	public Object getObject(Object key) {
		return this.dataMap.get(key);
	}
}

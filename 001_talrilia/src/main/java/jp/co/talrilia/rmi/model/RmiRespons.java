/*
 * Serializable response holding a positional list, read once in order through one cursor, and a
 * keyed map read by getObject.
 */
package jp.co.talrilia.rmi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RMOの応答。addData で積んだデータは getData で積んだ順に読み、putData のデータは getObject で読む。
 */
public class RmiRespons implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Object> dataList = new ArrayList<Object>();
	private final Map<Object, Object> dataMap = new HashMap<Object, Object>();
	/**
	 * Position of the next item getData returns; it only moves forward.
	 */
	private int readIndex;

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
		// Null comes back both for an exhausted list and for a stored null item, and the two
		// cannot be told apart.
		return dataList.get(readIndex++);
	}

	public void putData(Object key, Object value) {
		this.dataMap.put(key, value);
	}

	public Object getObject(Object key) {
		return this.dataMap.get(key);
	}
}

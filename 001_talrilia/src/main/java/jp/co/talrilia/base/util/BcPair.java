/*
 * Mutable key-value pair usable as a Map.Entry and serializable. The key is fixed at construction,
 * while setValue replaces the value and returns the previous one.
 */
package jp.co.talrilia.base.util;

import java.io.Serializable;
import java.util.Map;

/**
 * キーと値の組。
 */
public class BcPair<K, V> implements Map.Entry<K, V>, Serializable {
	private static final long serialVersionUID = 1L;

	private final K key;
	private V value;

	public BcPair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public K getKey() {
		return this.key;
	}

	@Override
	public V getValue() {
		return this.value;
	}

	@Override
	public V setValue(V value) {
		V old = this.value;
		this.value = value;
		return old;
	}
}

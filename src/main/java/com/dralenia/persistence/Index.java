package com.dralenia.persistence;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Objects indexed by a key.
 */
public class Index<T> {

	private final Map<String, T> map = new HashMap<String, T>();

	/**
	 * @return the object stored before under the key, or null
	 */
	public T put(String key, T object) {
		return map.put(key, object);
	}

	public T get(String key) {
		return map.get(key);
	}

	public boolean exists(String key) {
		return map.containsKey(key);
	}

	public T remove(String key) {
		return map.remove(key);
	}

	public Collection<T> values() {
		return map.values();
	}
}

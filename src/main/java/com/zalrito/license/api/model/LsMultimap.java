package com.zalrito.license.api.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each key to the list of elements added under it. Keys keep the order of their first add, and a
 * null key is a key like any other.
 */
public class LsMultimap<K, V extends List<?>> {
	private final Map<K, V> map = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public void add(K key, Object element) {
		((List<Object>) map.computeIfAbsent(key, k -> (V) new ArrayList<Object>())).add(element);
	}

	/**
	 * @return the elements added under the key, or null when none were
	 */
	public V get(K key) {
		return map.get(key);
	}
}

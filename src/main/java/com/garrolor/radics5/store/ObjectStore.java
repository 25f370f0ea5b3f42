/*
 * Process-wide registry mapping strings to objects, reached through one eagerly created instance.
 */
package com.garrolor.radics5.store;

import java.util.HashMap;
import java.util.Map;

public class ObjectStore {

	private static final ObjectStore instance = new ObjectStore();

	public static ObjectStore getInstance() {
		return instance;
	}

	private Map<String, Object> map = new HashMap<>();

	/**
	 * Registering an existing key replaces its object; lookups of unknown keys return null.
	 */
	public void registerObject(String key, Object object) {
		map.put(key, object);
	}

	public Object unregisterObject(String key) {
		return map.remove(key);
	}

	public Object get(String key) {
		return map.get(key);
	}

}

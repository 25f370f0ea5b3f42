package com.garrolor.dt.commons.collections;

import java.util.Map;

/**
 * A map which can be used in two directions: key --> value and value --> key.
 * Addresing a still existing (e.g. not overwritten) key or value will return
 * exactly the previous value or key respectively. Putting the value bond to
 * another key than the previously used will result in replacement of that other
 * key in both directions (value --> key) - (value --> key) and (key --> value)
 * - (key' --> value).
 * 
 * <pre>
 * {@code
 * 	BidirectionalMap<Object, Object> map = new BidirectionalHashMap<Object, Object>();
 * 	 
 * 	Object key1 = new Object();
 * 	Object value1 = new Object();
 *  
 * 	Object key2 = new Object();
 * 	Object value2 = new Object();
 * 	 
 * 	map.put(key1, value1);
 * 	map.put(key2, value2);
 * 	 
 * 	// map can be used like a normal hash map
 * 	assertEquals(value1, map.get(key1));  // true
 * 	assertEquals(value2, map.get(key2));  // true
 * 	 
 * 	// but additionally allows to reverse access from value to key
 * 	assertEquals(key1, map.getKey(value1)); // true
 * 	assertEquals(key2, map.getKey(value2)); // true
 * }
 * </pre>
 * 
 * 
 * @param <K>
 *            type of key to store
 * @param <V>
 *            type of values to access the store with
 */
public interface BidirectionalMap<K, V> extends Map<K, V> {

	/**
	 * Access key by value.
	 * 
	 * @param value
	 *            key value
	 * 
	 * @return key which is addressed by given value
	 */
	K getKey(final V value);
}

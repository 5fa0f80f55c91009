/*
 * String-keyed form data that keeps the order in which keys were first put; HttpRequester posts
 * it as key=value pairs in that order.
 */
package jp.ne.valrevex.util.andr_applet;

import java.util.LinkedHashMap;

public class ParamMap<K, V> {
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>();

	public V get(K key) {
		return map.get(key);
	}

	public void put(K key, V value) {
		map.put(key, value);
	}

	public Object[] keys() {
		return map.keySet().toArray();
	}
}

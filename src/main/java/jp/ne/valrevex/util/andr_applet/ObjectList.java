/*
 * Ordered list of objects: add appends, insert puts an element at an index, and both kinds of
 * remove close the gap, so the remaining elements keep their order.
 */
package jp.ne.valrevex.util.andr_applet;

import java.util.ArrayList;

public class ObjectList<T> {
	private final ArrayList<T> items = new ArrayList<T>();

	public void add(T item) {
		items.add(item);
	}

	public void insert(int index, T item) {
		items.add(index, item);
	}

	public T get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public void clear() {
		items.clear();
	}

	public int indexOf(T item) {
		return items.indexOf(item);
	}

	/**
	 * Removes the first occurrence and returns it, or returns null when the item is absent.
	 */
	public T remove(T item) {
		int i = items.indexOf(item);
		return i < 0 ? null : items.remove(i);
	}

	public T removeAt(int index) {
		return items.remove(index);
	}
}

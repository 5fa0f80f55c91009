/*
 * Stores settings in private SharedPreferences named after the given name with "_pref" appended.
 * Reads go straight to the preferences. Writes and removals share one editor created on first use
 * and kept until commit() writes them synchronously and drops it, so nothing is saved or visible
 * to reads before commit. Callers must therefore call commit after each batch of changes.
 */
package jp.ne.valrevex.util.andr_applet;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreferenceStore {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public PreferenceStore(Context context, String name) {
		this.preferences = context.getSharedPreferences(name + "_pref", Context.MODE_PRIVATE);
	}
	
	public String getValue(String key) {
    	// Returns any stored type as its toString text, or null when the key is missing.
    	Object o = preferences.getAll().get(key);
    	return o == null ? null : o.toString();
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}
	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}
	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}
	/**
	 * A null or empty prefix returns every key; the order is the map's iteration order.
	 */
	public String[] getKeys(String prefix){
    	Map<String,?> map = preferences.getAll(); 
    	List<String> list = new ArrayList<String>();
		for (Map.Entry<String,?> entry : map.entrySet()) {
			String key = entry.getKey();
			if (prefix == null || prefix.equals("")) {
				list.add(key);
			} else if (key.startsWith(prefix)) {
				list.add(key);
			}
		}
		String[] keys = new String[list.size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = list.get(i);
		}
		return keys;
	}
	/**
	 * Always returns true.
	 */
	public boolean isEnabled(){
		return true;
	}
	
	public void close(){}

	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}
	
	public void remove(String key) {
		if (this.editor == null) {
			this.editor = preferences.edit();
		}
		this.editor.remove(key);
	}
	/**
	 * Does nothing when no change is pending; commit on the editor blocks until the write
	 * finishes.
	 */
	public void commit() {
		if (this.editor != null) {
			this.editor.commit();
			this.editor = null;
		}
	}
	
	/**
	 * Stored as a float, so precision beyond float is lost; there is no matching getter here, and
	 * getValue returns the Float's text.
	 */
	public void putDouble(String key, double value) {
		if (this.editor == null) {
			this.editor = preferences.edit();
		}
		this.editor.putFloat(key, (float)value);
	}

	public void putInt(String key, int value) {
		if (this.editor == null) {
			this.editor = preferences.edit();
		}
		this.editor.putInt(key, value);
	}
	public void putLong(String key, long value) {
		if (this.editor == null) {
			this.editor = preferences.edit();
		}
		this.editor.putLong(key, value);
	}
	public void putString(String key, String value) {
		if (this.editor == null) {
			this.editor = preferences.edit();
		}
		this.editor.putString(key, value);
	}
	public void putBoolean(String key, boolean value) {
		if (this.editor == null) {
			this.editor = preferences.edit();
		}
		this.editor.putBoolean(key, value);
	}
}

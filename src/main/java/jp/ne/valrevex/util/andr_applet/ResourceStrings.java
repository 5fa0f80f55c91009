/*
 * Looks up localized strings from Android resources by name and expands "$message(key)"
 * placeholders inside them. Each key has hyphens turned into underscores and is resolved once to a
 * resource id within the static packageName, and that id is cached for later calls. resolve first
 * looks up the key in this table and then expands any placeholders in the result, using the
 * default table from GameContext whenever a key is missing here. setPackageName has to be called
 * before the first lookup, or lookups use a null package.
 */
package jp.ne.valrevex.util.andr_applet;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * ゲーム用文字列を格納したテーブル
 *
 */
public class ResourceStrings {

    protected static String packageName;

    protected Resources resources;

    /**
     * Caches id 0 for names that were not found, so repeated misses skip getIdentifier.
     */
    private Map<String, Integer> stringIds;

    public ResourceStrings(Resources src) {
        resources = src;
        stringIds = new HashMap<String, Integer>();
    }

    /**
     * Replaces every "$message(key)" in src with the string looked up for key.
     */
    public static String resolveMessages(String src, ResourceStrings strings) {
        String s = src;
        ResourceStrings defaultStrings = GameContext.getDefaultStrings();
        // Replaces every copy of the first placeholder in each pass, and placeholders inside the
        // inserted text are expanded in later passes. A key missing from both tables is replaced
        // by the empty string.
        while (s.contains("$message(")) {
            int start = s.indexOf("$message(");
            String part = s.substring(start);
            // Finds the first ")" after the placeholder start, so a key cannot contain a closing
            // parenthesis.
            int endIndex = part.indexOf(")") + start;
            part = s.substring(start + 9, endIndex);
            String replaced = strings.lookupString(part);
            if (replaced.equals("") && strings != defaultStrings) {
                // fall back to the default string table
                replaced = defaultStrings.lookupString(part);
            }
            s = s.replace("$message(" + part + ")", replaced);
        }
        return s;
    }

    public static void setPackageName(String s) {
        packageName = s;
    }

    public String resolve(String s) {
        return resolveWith(s, this);
    }

    /**
     * The second table serves as the lookup table for the placeholders, not only as a fallback.
     */
    public String resolveWith(String s, ResourceStrings fallback) {
        return resolveMessages(lookupString(s), fallback);
    }

    public String getStringById(int id) {
        return resources.getString(id);
    }

    public String getString(String key) {
        return lookupString(key);
    }

    public String lookupString(String key) {
        if (stringIds.containsKey(key)) {
            int id = stringIds.get(key);
            return (id == 0) ? "" : resources.getString(id);
        }
        String resourceName = key.replaceAll("-", "_");
        int id = resources.getIdentifier(resourceName, "string", packageName);
        stringIds.put(key, id);
        return (id == 0) ? "" : resources.getString(id);
    }
}

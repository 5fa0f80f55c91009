package jp.ne.valrevex.util.andr_applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The order the menus and the pause row lay their buttons out in. */
public class ObjectListTest {

    private static String contents(ObjectList<String> list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            s.append(i == 0 ? "" : " ").append(list.get(i));
        }
        return s.toString();
    }

    @Test
    public void insertAndRemoveKeepTheOrder() {
        ObjectList<String> row = new ObjectList<>();
        row.add("settings");
        row.add("start");
        row.insert(2, "bonus"); // the series-2 title row
        row.add("shop");
        row.insert(0, "reset"); // the pause row starts with reset
        assertEquals("reset settings start bonus shop", contents(row));
        assertEquals("start", row.remove("start"));
        assertNull(row.remove("start"));
        assertEquals("reset", row.removeAt(0));
        assertEquals("settings bonus shop", contents(row));
        assertEquals(2, row.indexOf("shop"));
    }
}

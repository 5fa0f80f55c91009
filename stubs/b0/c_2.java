/*
 * Stand-in for the obfuscated Room query holder (RoomSQLiteQuery): o creates one for an SQL text
 * with a number of argument slots, m and h fill a slot with null or a string, and bindTo copies the
 * slots onto the SQLite program that runs the query.
 */
package b0;

import android.database.sqlite.SQLiteProgram;

public class c_2 {
    private final String sql;
    private final String[] arguments;

    private c_2(String sql, int argumentCount) {
        this.sql = sql;
        this.arguments = new String[argumentCount];
    }

    public static c_2 o(String sql, int argumentCount) {
        return new c_2(sql, argumentCount);
    }

    public String getSql() {
        return sql;
    }

    public void m(int index) {
        arguments[index - 1] = null;
    }

    public void h(int index, String value) {
        arguments[index - 1] = value;
    }

    public void bindTo(SQLiteProgram program) {
        for (int i = 0; i < arguments.length; i++) {
            if (arguments[i] == null) {
                program.bindNull(i + 1);
            } else {
                program.bindString(i + 1, arguments[i]);
            }
        }
    }

    public void release() {
        java.util.Arrays.fill(arguments, null);
    }
}

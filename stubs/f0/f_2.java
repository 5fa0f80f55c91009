/*
 * Stand-in for the obfuscated compiled-statement type (SupportSQLiteStatement): m binds null to a
 * slot and h binds a string, on an Android SQLiteStatement.
 */
package f0;

import android.database.sqlite.SQLiteStatement;

public class f_2 {
    private final SQLiteStatement statement;

    public f_2(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void m(int index) {
        statement.bindNull(index);
    }

    public void h(int index, String value) {
        statement.bindString(index, value);
    }
}

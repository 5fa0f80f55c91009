/*
 * Stand-in for the obfuscated Room database handle (RoomDatabase) that WorkTagDaoImpl is written
 * against. It hands every call on to an Android SQLiteDatabase: b checks that the caller may use the
 * database, c begins a transaction, r marks it successful and g ends it.
 */
package androidx.room;

import android.database.sqlite.SQLiteDatabase;

public class h_2 {
    private final SQLiteDatabase database;

    public h_2(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void b() {
        if (!database.isOpen()) {
            throw new IllegalStateException("database is closed");
        }
    }

    public void c() {
        database.beginTransaction();
    }

    public void r() {
        database.setTransactionSuccessful();
    }

    public void g() {
        database.endTransaction();
    }
}

/*
 * Stand-in for the obfuscated Room database helper (DBUtil): b runs a query holder on the
 * database and returns its cursor, binding the holder's arguments, nulls included.
 */
package d0;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.CancellationSignal;

import androidx.room.h_2;

public class c_2 {
    public static Cursor b(h_2 database, b0.c_2 query, boolean maybeCopy, CancellationSignal signal) {
        return database.getDatabase().rawQueryWithFactory((db, driver, editTable, program) -> {
            query.bindTo(program);
            return new SQLiteCursor(driver, editTable, program);
        }, query.getSql(), null, null, signal);
    }
}

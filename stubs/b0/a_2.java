/*
 * Stand-in for the obfuscated Room insertion adapter (EntityInsertionAdapter): a subclass gives the
 * SQL in d and binds one entity's fields in g; h compiles the SQL on the database, binds the entity
 * and runs the insert.
 */
package b0;

import android.database.sqlite.SQLiteStatement;

import androidx.room.h_2;

import f0.f_2;

public abstract class a_2<T> {
    private final h_2 database;

    public a_2(h_2 database) {
        this.database = database;
    }

    public abstract String d();

    public abstract void g(f_2 statement, T value);

    public final void h(T entity) {
        SQLiteStatement statement = database.getDatabase().compileStatement(d());
        try {
            g(new f_2(statement), entity);
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }
}

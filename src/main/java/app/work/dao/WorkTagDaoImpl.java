/*
 * Stores and reads WorkTag rows, each pairing a tag with a work spec id, through the database
 * handle passed to the constructor. insert hands a row to a prepared insertion adapter between
 * calls on that handle, and getTagsForWorkSpecId runs a parameterized query and copies the first
 * column of every row into a list.
 */
package app.work.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class WorkTagDaoImpl implements WorkTagDao {
    private final androidx.room.h_2 __db;
    private final b0.a_2<WorkTag> __insertionAdapterOfWorkTag;

    public WorkTagDaoImpl(androidx.room.h_2 database) {
        super();
        this.__db = database;
        // The anonymous adapter supplies both the SQL text and the binder; OR IGNORE makes SQLite
        // skip a row that would break a constraint instead of failing the statement.
        this.__insertionAdapterOfWorkTag = new b0.a_2<WorkTag>(database) {
            @Override
            public String d() {
                return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void g(f0.f_2 statement, WorkTag value) {
                // Each field goes through m when null and h otherwise, with slot 1 for tag and
                // slot 2 for work_spec_id, matching the column order in the SQL above.
                if (value.tag == null) {
                    statement.m(1);
                }
                else {
                    statement.h(1, value.tag);
                }
                if (value.workSpecId == null) {
                    statement.m(2);
                }
                else {
                    statement.h(2, value.workSpecId);
                }
            }
        };
    }

    @Override
    public void insert(WorkTag tag) {
        this.__db.b();
        this.__db.c();
        // g sits in finally so it runs even when the adapter's h throws, while r is reached only
        // when insertion returns normally.
        try {
            this.__insertionAdapterOfWorkTag.h(tag);
            this.__db.r();
        }
        finally {
            this.__db.g();
        }
    }

    @Override
    public List<String> getTagsForWorkSpecId(String workSpecId) {
        final b0.c_2 statement = b0.c_2.o("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        if (workSpecId == null) {
            statement.m(1);
        }
        else {
            statement.h(1, workSpecId);
        }
        this.__db.b();
        final Cursor cursor = d0.c_2.b(this.__db, statement, false, null);
        // DISTINCT collapses repeated tags and no matching rows give an empty list; the finally
        // closes the cursor and releases the statement even if reading fails.
        try {
            final List<String> result = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            return result;
        }
        finally {
            cursor.close();
            statement.release();
        }
    }
}

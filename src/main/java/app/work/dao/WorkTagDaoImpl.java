/*
 * Stores and reads WorkTag rows, each pairing a tag with a work spec id, through the database
 * handle passed to the constructor. insert hands a row to a prepared insertion adapter between
 * calls on that handle, and getTagsForWorkSpecId runs a parameterized query and copies the first
 * column of every row into a list.
 */
package app.work.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class WorkTagDaoImpl implements WorkTagDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<WorkTag> __insertionAdapterOfWorkTag;

    public WorkTagDaoImpl(RoomDatabase database) {
        super();
        this.__db = database;
        // The anonymous adapter supplies both the SQL text and the binder; OR IGNORE makes SQLite
        // skip a row that would break a constraint instead of failing the statement.
        this.__insertionAdapterOfWorkTag = new EntityInsertionAdapter<WorkTag>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WorkTag value) {
                // Each field goes through bindNull when null and bindString otherwise, with slot 1
                // for tag and slot 2 for work_spec_id, matching the column order in the SQL above.
                if (value.tag == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, value.tag);
                }
                if (value.workSpecId == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, value.workSpecId);
                }
            }
        };
    }

    @Override
    public void insert(WorkTag tag) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        // endTransaction sits in finally so it runs even when the adapter's insert throws, while
        // setTransactionSuccessful is reached only when insertion returns normally.
        try {
            this.__insertionAdapterOfWorkTag.insert(tag);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<String> getTagsForWorkSpecId(String workSpecId) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        if (workSpecId == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, workSpecId);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, statement, false, null);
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

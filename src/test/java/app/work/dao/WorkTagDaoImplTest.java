/*
 * Builds a RoomDatabase by hand whose open helper creates the WorkTag table, then runs
 * WorkTagDaoImpl inserts and queries against it. In onOpen, the anonymous database keeps the
 * opened handle in mDatabase and starts its invalidation tracker, which the DAO's queries go
 * through. init has to be called before the DAO is used.
 */
package app.work.dao;

import static org.junit.Assert.assertEquals;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WorkTagDaoImpl on a real Room database in memory: tags stored once per work spec and read back. */
@RunWith(RobolectricTestRunner.class)
public class WorkTagDaoImplTest {
    /** The database Room's generated code would give: one WorkTag table, queries on the caller's thread. */
    private static RoomDatabase openWorkTagDatabase() {
        RoomDatabase database = new RoomDatabase() {
            @Override
            protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
                // The builder is given no name, and neither is the configuration, so the framework
                // helper opens an in-memory database that is gone when it is closed.
                return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                        .builder(config.context)
                        .callback(new SupportSQLiteOpenHelper.Callback(1) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                // Runs only when the database is first created, at version 1.
                                db.execSQL(WorkTag.CREATE_TABLE);
                            }

                            @Override
                            public void onOpen(SupportSQLiteDatabase db) {
                                // Without the stored handle and the started tracker, the DAO's
                                // queries would have no database to run on.
                                mDatabase = db;
                                internalInitInvalidationTracker(db);
                            }

                            // Nothing to migrate: the version never goes past 1.
                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        }).build());
            }

            @Override
            protected InvalidationTracker createInvalidationTracker() {
                // The tracker watches only the WorkTag table, the one table created here.
                return new InvalidationTracker(this, "WorkTag");
            }

            @Override
            public void clearAllTables() {
            }
        };
        // A null name keeps it in memory; Runnable::run runs each query task at once on the
        // calling thread, so the test needs no waiting.
        database.init(new DatabaseConfiguration(RuntimeEnvironment.getApplication(), null,
                new FrameworkSQLiteOpenHelperFactory(), new RoomDatabase.MigrationContainer(), null, true,
                RoomDatabase.JournalMode.TRUNCATE, Runnable::run, false, null));
        return database;
    }

    @Test
    public void storesTagsAndReadsThemBackPerWorkSpec() {
        RoomDatabase database = openWorkTagDatabase();
        WorkTagDao dao = new WorkTagDaoImpl(database);
        dao.insert(new WorkTag("sync", "spec-1"));
        dao.insert(new WorkTag("upload", "spec-1"));
        // The same tag and spec inserted a second time; the expected list below holds "sync" only
        // once.
        dao.insert(new WorkTag("sync", "spec-1"));
        dao.insert(new WorkTag("sync", "spec-2"));

        assertEquals(Arrays.asList("sync", "upload"), dao.getTagsForWorkSpecId("spec-1"));
        assertEquals(Collections.singletonList("sync"), dao.getTagsForWorkSpecId("spec-2"));
        // A null id gives an empty list, not an exception.
        assertEquals(Collections.emptyList(), dao.getTagsForWorkSpecId(null));
        database.close();
    }
}

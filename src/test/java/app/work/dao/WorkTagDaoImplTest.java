package app.work.dao;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WorkTagDaoImpl on a real SQLite database: tags stored once per work spec and read back. */
@RunWith(RobolectricTestRunner.class)
public class WorkTagDaoImplTest {
    @Test
    public void storesTagsAndReadsThemBackPerWorkSpec() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(WorkTag.CREATE_TABLE);
        WorkTagDao dao = new WorkTagDaoImpl(new androidx.room.h_2(db));
        dao.insert(new WorkTag("sync", "spec-1"));
        dao.insert(new WorkTag("upload", "spec-1"));
        dao.insert(new WorkTag("sync", "spec-1"));
        dao.insert(new WorkTag("sync", "spec-2"));

        assertEquals(Arrays.asList("sync", "upload"), dao.getTagsForWorkSpecId("spec-1"));
        assertEquals(Collections.singletonList("sync"), dao.getTagsForWorkSpecId("spec-2"));
        assertEquals(Collections.emptyList(), dao.getTagsForWorkSpecId(null));
        db.close();
    }
}

package cn.com.dranerio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Models saved and read back through ActiveAndroid over the app's SQLite database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until QianyiApplication compiles
public class ModelStoreTest {

    @Before
    public void openDatabase() {
        ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication())
                .setDatabaseName("igimuqianyi.db").create());
    }

    @Test
    public void learnWordBookSavesOnlyValidUniqueNames() {
        LearnWordBook book = new LearnWordBook();
        book.bookName = "俄语四级";
        book.wordCount = 120;
        Long id = book.saveIfValid();
        assertTrue(id > 0);

        LearnWordBook same = new LearnWordBook();
        same.bookName = "俄语四级";
        assertEquals(-2L, (long) same.saveIfValid());
        same.bookName = "";
        assertEquals(-3L, (long) same.saveIfValid());

        // The stored book keeps its own name when saved again: it is updated, not taken as a duplicate.
        LearnWordBook stored = new Select().from(LearnWordBook.class).where("bookname = ?", "俄语四级").executeSingle();
        assertEquals(120, stored.wordCount);
        stored.studyPos = 7;
        assertEquals(id, stored.saveIfValid());
        List<LearnWordBook> all = new Select().from(LearnWordBook.class).execute();
        assertEquals(1, all.size());
        assertEquals(7, all.get(0).studyPos);
    }

    @Test
    public void repeatedSpeakSourceReplacesOlderRow() {
        for (long date = 1; date <= 2; date++) {
            SpeakHistoryItem item = new SpeakHistoryItem();
            item.source = "Привет";
            item.queryDate = date;
            item.save();
        }
        List<SpeakHistoryItem> rows = new Select().from(SpeakHistoryItem.class).execute();
        assertEquals(1, rows.size());
        assertEquals(2L, rows.get(0).queryDate);
    }
}

package cn.com.dranerio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.dranerio.utils.Config;
import cn.com.dranerio.utils.WordHistoryManager;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Word books, settings and query history stored through ActiveAndroid in the app's SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class ModelStoreTest {

    @Test
    public void wordBookNamesStayUnique() {
        WordBook book = new WordBook();
        book.bookName = "生词本";
        book.wordCount = 12;
        Long id = book.saveIfValid();
        assertTrue(id > 0);

        WordBook other = new WordBook();
        other.bookName = "生词本";
        assertEquals(-2L, (long) other.saveIfValid());
        other.bookName = "";
        assertEquals(-3L, (long) other.saveIfValid());
        other.bookName = "生词本";
        other.saveWithUniqueName();
        assertEquals("生词本2", other.bookName);

        // Saving the stored book again under its own name updates it.
        WordBook stored = new Select().from(WordBook.class).where("bookname = ?", "生词本").executeSingle();
        assertEquals(12, stored.wordCount);
        stored.studyPos = 7;
        assertEquals(id, stored.saveIfValid());
        assertEquals(7, ((WordBook) new Select().from(WordBook.class).where("id = ?", id).executeSingle()).studyPos);
        assertEquals(2, new Select().from(WordBook.class).count());
    }

    @Test
    public void settingIsUpdatedInPlace() {
        assertEquals(3, Config.getInt("accentcolor", 3));
        Config.setInt("accentcolor", 1);
        Config.setInt("accentcolor", 0);
        assertEquals(0, Config.getInt("accentcolor", 3));
        assertEquals(1, new Select().from(ConfigModel.class).count());
    }

    @Test
    public void historyKeepsOneEntryPerWordNewestFirst() throws InterruptedException {
        WordHistoryManager.addHistory("дом", "房子");
        Thread.sleep(2);
        WordHistoryManager.addHistory("мир", "世界");
        Thread.sleep(2);
        WordHistoryManager.addHistory("дом", "家");
        List<WordHistoryItem> history = WordHistoryManager.getHistory();
        assertEquals(2, history.size());
        assertEquals("家", history.get(0).destination);
        WordHistoryManager.deleteHistory(history.get(0));
        assertEquals("мир", WordHistoryManager.getHistory().get(0).source);
        WordHistoryManager.clearHistory();
        assertTrue(WordHistoryManager.getHistory().isEmpty());
    }
}

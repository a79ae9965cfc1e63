/*
 * Robolectric tests for the 生词本 tab in MainActivity: creating, renaming, setting the default,
 * moving, clearing, deleting and importing books, adding words by hand, and the add-to-book popup.
 * The class also holds static helpers that the other word-book tests import: the manager m, looper
 * idling, polling, and driving the latest popup and alert dialog. Before each test the manager
 * singleton is cleared, so books begin with only 未分组, which has id 1. openTab opens the screen and
 * reads the tab's list, and rows() renders that list as strings the tests compare.
 */
package cn.com.dranerio.wordbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.popup.AddToWordBookPopup;
import cn.com.dranerio.qianyi.Fragment.Fragment_Main;
import cn.com.dranerio.qianyi.Fragment.Fragment_Wordbook;
import cn.com.dranerio.qianyi.MainActivity;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.AddWordActivity;
import cn.com.dranerio.qianyi.activity.LearnWordActivity;
import cn.com.dranerio.server.QianyiServer;
import cn.com.dranerio.utils.WordBookManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The 生词本 tab: its books, their long-press menu and adding words by hand. */
@RunWith(RobolectricTestRunner.class)
public class WordBookTabTest {
    /**
     * Static so WordListCardTest can read the manager right after calling newManager; it is
     * replaced before every test.
     */
    static WordBookManager m;
    private ActivityController<MainActivity> main;
    private MainActivity host;
    private Fragment_Wordbook tab;
    private ListView list;

    /** Each test has a new database; the manager's first call adds the built-in book 未分组. */
    @Before
    public void newManager() throws Exception {
        // Clearing the private static instance field forces getInstance to build a new manager
        // instead of reusing the previous test's one.
        Field f = WordBookManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        m = WordBookManager.getInstance();
    }

    static void idle() {
        // Runs every main-looper task that is already due; delayed tasks are left alone.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for about 5 seconds at most, 500 tries of 10 ms, idling the main looper between tries.
     * The condition is checked once more at the end, so the test fails with an assertion rather
     * than hanging.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    /** The latest popup's view with this id. */
    static <T extends View> T popup(int id) {
        // Always reads the application's most recent popup window, so callers must open the popup
        // just before using it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Finds the menu row whose title matches and clicks it, passing the position as the id. Rows
     * come from getView with no recycled view, so each one is freshly bound; an unknown label
     * throws AssertionError with the label.
     */
    static void menu(String label) {
        ListView menu = popup(R.id.lv_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(label)) {
                menu.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(label);
    }

    static void input(String text) {
        ((EditText) popup(R.id.ed_input)).setText(text);
        popup(R.id.btn_Compelete).performClick();
        idle();
    }

    static void confirm() {
        // Confirms the most recent alert dialog, for example the move, clear or delete prompts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class, before any test opens the main screen.
        QianyiServer.forApp(() -> ConstantUrls.BASE_URL);
    }

    /** Starts the app's main screen and taps 生词本 on its bottom bar. */
    private void openTab() {
        // A test may call openTab twice; ending the old activity first keeps two MainActivity
        // instances from running at once.
        end();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        host = main.get();
        ((ViewGroup) host.findViewById(R.id.bottomBar)).getChildAt(Fragment_Main.TAB_WORDBOOK).performClick();
        idle();
        // The tab is a child fragment, tagged with its class name, inside the activity's first
        // fragment.
        tab = (Fragment_Wordbook) host.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(Fragment_Wordbook.class.getName());
        assertTrue(tab.isVisible());
        list = tab.getView().findViewById(R.id.wordbookList);
    }

    @After
    public void end() {
        // main is null when a test never opened the tab, such as the popup tests.
        if (main != null) main.pause().stop().destroy();
    }

    /** Each row as "name count" with "*" for the default book. */
    private List<String> rows() {
        // Example: a default book named 动词 holding 2 words renders as "动词 2*".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_bookname)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_wordcount)).getText()
                    + (row.findViewById(R.id.tv_default).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return rows;
    }

    private void longPress(int position) {
        // Calls the listener directly with a null view, since only the position matters to the
        // menu it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void createRefusesEmptyAndTakenNames() {
        openTab();
        // Only the first 动词 is added: the second is taken, the empty name is refused, and 未分组
        // already exists, so just two rows remain.
        for (String name : new String[]{"动词", "动词", "", "未分组"}) {
            tab.getView().findViewById(R.id.img_right).performClick();
            menu("添加分组");
            input(name);
        }
        assertEquals(List.of("未分组 0*", "动词 0"), rows());
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() {
        // With 未分组 as id 1, this book gets id 2, which findBookById(2L) below relies on.
        m.createBook("动词");
        openTab();
        longPress(1);
        menu("修改分组名称");
        // The rename popup opens pre-filled with the current name.
        assertEquals("动词", ((EditText) popup(R.id.ed_input)).getText().toString());
        input("");
        assertEquals(host.getString(R.string.empty_bookname), ShadowToast.getTextOfLatestToast());
        longPress(1);
        menu("修改分组名称");
        input("未分组");
        assertEquals(host.getString(R.string.duplicate_bookname), ShadowToast.getTextOfLatestToast());
        // After the two refused renames, the stored name is unchanged.
        assertEquals("动词", m.findBookById(2L).bookName);
        longPress(1);
        menu("修改分组名称");
        input("名词");
        assertEquals(List.of("未分组 0*", "名词 0"), rows());
    }

    @Test
    public void setDefaultMoveWordsAndClear() throws Exception {
        m.createBook("动词");
        m.addWord("читать", "读", 2L);
        m.addWord("писать", "写", 2L);
        openTab();
        longPress(1);
        menu("设置为默认分组");
        // The "*" moves from 未分组 to 动词, and the counts stay where they were.
        assertEquals(List.of("未分组 0", "动词 2*"), rows());

        // Book 1 is 未分组; moving its one word into the default 动词 gives 0 and 3.
        m.addWord("дом", "房子", 1L);
        longPress(0);
        menu("单词移动到默认分组");
        confirm();
        assertEquals(List.of("未分组 0", "动词 3*"), rows());
        assertEquals(3, m.getWordsByBook(2L).size());

        longPress(1);
        menu("清空所有单词");
        confirm();
        // The clear finishes asynchronously, so the test waits for its toast before reading rows.
        waitFor(() -> "分组内所有单词已清空！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("未分组 0", "动词 0*"), rows());
        // Clearing empties 动词 but keeps it as the default, and no words remain anywhere because
        // 未分组 was already empty.
        assertTrue(m.getAllWords().isEmpty());
    }

    @Test
    public void deleteBookWithItsWords() throws Exception {
        m.createBook("动词");
        m.addWord("читать", "读", 2L);
        m.addWord("дом", "房子", 1L);
        openTab();
        longPress(0);
        assertEquals(4, ((ListView) popup(R.id.lv_menu)).getCount()); // the built-in book has no rename or delete
        longPress(1);
        menu("删除分组及单词");
        confirm();
        waitFor(() -> "分组已删除！".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting 动词 also drops its word, leaving only 未分组's word, and 未分组 keeps the default
        // mark.
        assertEquals(List.of("未分组 1*"), rows());
        assertNull(m.findBookByName("动词"));
        assertEquals(1, m.getAllWords().size());
    }

    @Test
    public void examStudyOpensFromTheTabMenu() {
        openTab();
        tab.getView().findViewById(R.id.img_right).performClick();
        menu("背单词");
        assertEquals(LearnWordActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** Adds a word from the tab's + menu and one from a book's menu, then reads them back after a restart. */
    @Test
    public void addWordsByHandAndKeepThemAcrossRestart() {
        m.createBook("动词");
        openTab();
        tab.getView().findViewById(R.id.img_right).performClick();
        menu("手动添加单词");
        Intent add = shadowOf(host).getNextStartedActivityForResult().intent;
        // From the tab's + menu the form receives the 未分组 book's id as the string "1".
        assertEquals("1", add.getStringExtra("bookid"));
        Activity form = Robolectric.buildActivity(AddWordActivity.class, add).setup().get();
        form.findViewById(R.id.txt_right).performClick();
        // Saving with an empty word is refused with a toast and leaves the form open.
        assertEquals("请输入单词", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_word)).setText(" дом ");
        ((EditText) form.findViewById(R.id.et_exp)).setText("房子");
        form.findViewById(R.id.txt_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        // The result is handed back by hand, since Robolectric does not return it on its own; the
        // row counts update only after that.
        shadowOf(host).receiveResult(add, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(List.of("未分组 1*", "动词 0"), rows());

        longPress(1);
        menu("手动添加新单词");
        add = shadowOf(host).getNextStartedActivityForResult().intent;
        // From a book's own menu the form receives the book name instead of an id.
        assertEquals("动词", add.getStringExtra("bookname"));
        form = Robolectric.buildActivity(AddWordActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.et_word)).setText("читать");
        ((EditText) form.findViewById(R.id.et_exp)).setText("读");
        // No result is delivered here; the restart below shows the word was saved anyway.
        form.findViewById(R.id.txt_right).performClick();

        // ActiveAndroid is initialised again on the same database name, so the rows read
        // afterwards come from storage, not from the previous screen.
        ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication())
                .setDatabaseName("igimuqianyi.db").create());
        openTab();
        assertEquals(List.of("未分组 1*", "动词 1"), rows());
        assertEquals("дом", m.getWordsByBook(1L).get(0).word);
        assertEquals("读", m.getWordsByBook(2L).get(0).explanation);
    }

    @Test
    public void importedBookNeedsNoErrorKey() throws Exception {
        openTab();
        // The imported book's name matches the built-in 未分组, so it is stored as 未分组1, as the
        // lookup below shows.
        m.importWordBookAsync(host, "{\"name\":\"未分组\",\"words\":[{\"w\":\"дом\",\"e\":\"房子\"}]}");
        waitFor(() -> "生词本已导入，请到生词本页面查看！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("дом", m.getWordsByBook(m.findBookByName("未分组1").getId()).get(0).word);
        // A document with an error key and no book fails, and the toast ends with the code -4.
        m.importWordBookAsync(host, "{\"error\":\"no book\"}");
        waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("错误码：-4"));
    }

    @Test
    public void recycledPopupRowPicksItsOwnBook() {
        m.createBook("动词");
        m.createBook("名词");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The popup starts on book 1 and lists books 1, 2 and 3 in that order.
        AddToWordBookPopup popup = new AddToWordBookPopup.Builder(activity, "дом", "房子", m.findBookById(1L))
                .addWordBook(m.findBookById(1L)).addWordBook(m.findBookById(2L)).addWordBook(m.findBookById(3L)).build();
        // A one-element array lets the lambda store the chosen group id.
        final long[] saved = new long[1];
        popup.setListener((result, word, definition, groupId) -> saved[0] = groupId);
        TextView group = popup.getPopupWindowView().findViewById(R.id.btn_group);
        assertEquals("未分组", group.getText().toString());
        group.performClick();
        ListView books = popup.getPopupWindowView().findViewById(R.id.lv_wordbooklist);
        // The row bound for position 0 is passed back as convertView for position 2. Its radio
        // button must then pick the third book, 名词 with id 3, rather than the first.
        View row = books.getAdapter().getView(0, null, books);
        // the row made for the first book is reused for the third
        books.getAdapter().getView(2, row, books).findViewById(R.id.rb_name).performClick();
        assertEquals("名词", group.getText().toString());
        // Choosing a book updates the group label and hides the book list.
        assertEquals(View.GONE, books.getVisibility());
        popup.getPopupWindowView().findViewById(R.id.btn_ok).performClick();
        assertEquals(3L, saved[0]);
    }

    @Test
    public void popupWithoutBooksOpensAnEmptyList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No books are added, so opening the group list shows it visible and empty instead of
        // failing.
        AddToWordBookPopup popup = new AddToWordBookPopup.Builder(activity, "дом", "房子", m.findBookById(1L)).build();
        popup.getPopupWindowView().findViewById(R.id.btn_group).performClick();
        ListView books = popup.getPopupWindowView().findViewById(R.id.lv_wordbooklist);
        assertEquals(View.VISIBLE, books.getVisibility());
        assertEquals(0, books.getCount());
    }
}

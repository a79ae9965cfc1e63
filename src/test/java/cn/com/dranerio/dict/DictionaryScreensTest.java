/*
 * Drives the dictionary screens of the real application under Robolectric: each test builds an
 * activity, types into or clicks its views, then checks the adapters, popups, started intents and
 * stored data that result. Once per class QianyiServer.forApp is given the app's base URL. Before
 * each test the word-book singleton is cleared by reflection. Asynchronous work such as the
 * dictionary install, online lookups and zip extraction is awaited by waitFor, which polls a
 * condition while idling the main looper. openLookup must come before lookUp, so the install
 * dialog has closed before a word is typed.
 */
package cn.com.dranerio.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.adapter.BaikeDetailListAdapter;
import cn.com.dranerio.adapter.DictAdapter;
import cn.com.dranerio.adapter.QueryResultAdapter;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.model.QueryResultItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.AddUserWordActivity;
import cn.com.dranerio.qianyi.activity.AddWordActivity;
import cn.com.dranerio.qianyi.activity.OfflineDictsActivity;
import cn.com.dranerio.qianyi.activity.UserWordManagerActivity;
import cn.com.dranerio.qianyi.activity.WordQueryActivity;
import cn.com.dranerio.server.QianyiServer;
import cn.com.dranerio.utils.RussianBaikeManager;
import cn.com.dranerio.utils.UserLocalDictionary;
import cn.com.dranerio.utils.WordBookManager;
import cn.com.dranerio.utils.WordDefinitionPopup;
import cn.com.dranerio.utils.XZip;
import cn.com.dranerio.utils.ZipUtil;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dictionary screens through the real application: lookup, word popup, settings, user words,
 * and the rules mended in them.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryScreensTest {

    /**
     * Runs once before any test, so every test shares what forApp sets up.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // A supplier is passed, not the string, so ConstantUrls.BASE_URL is read whenever forApp
        // calls it rather than captured here.
        QianyiServer.forApp(() -> ConstantUrls.BASE_URL);
    }

    /**
     * Each test's app starts on a new database, as after a new install; WordBookManager's one
     * instance would otherwise keep the first test's, where it made its 未分组 book.
     */
    @Before
    public void newWordBookManager() throws Exception {
        // getDeclaredField finds the field whatever its access, and throws NoSuchFieldException if
        // WordBookManager has no field of that name.
        java.lang.reflect.Field instance = WordBookManager.class.getDeclaredField("instance");
        // Needed so the write goes through even if the field is private.
        instance.setAccessible(true);
        // The first null is the target object, which a static field ignores; the second clears the
        // stored instance.
        instance.set(null, null);
    }

    /**
     * Polls up to 250 times with a 20 ms sleep, so about five seconds plus idle time. On timeout
     * it returns quietly and the caller's next assertion reports the failure. Each pass idles the
     * main looper because Robolectric's paused looper runs posted callbacks only when told to.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle flushes work posted after the condition turned true, or after the loop ran
        // out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lookup screen after it has installed the dictionary data. */
    private static WordQueryActivity openLookup() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which is where it begins
        // installing dictionary data.
        WordQueryActivity activity = Robolectric.buildActivity(WordQueryActivity.class, new Intent()).setup().get();
        // The latest dialog is the install dialog if one was shown; if none was, install is null
        // and the wait below ends at once.
        Dialog install = ShadowDialog.getLatestDialog();
        // install is effectively final, so the lambda can read it.
        waitFor(() -> install == null || !install.isShowing());
        return activity;
    }

    /**
     * The adapter is fetched after the click and watched in place, so rows counts entries added to
     * that adapter. If fewer arrive in time it still returns, and the caller's assertions fail.
     */
    private static QueryResultAdapter lookUp(WordQueryActivity activity, String word, int rows) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_query)).setText(word);
        activity.findViewById(R.id.btn_query).performClick();
        QueryResultAdapter adapter = (QueryResultAdapter) ((ListView) activity.findViewById(R.id.lv_result)).getAdapter();
        waitFor(() -> adapter.getCount() >= rows);
        return adapter;
    }

    /**
     * Passing a null convertView builds a fresh row from the item's current state instead of
     * reusing a row the ListView holds.
     */
    private static View row(WordQueryActivity activity, QueryResultAdapter adapter, int position) {
        return adapter.getView(position, null, (ListView) activity.findViewById(R.id.lv_result));
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * has no such id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Three rows are awaited: the local entry at 0, then two online dictionary rows.
     */
    @Test
    public void typedWordShowsItsLocalEntryAndTheOnlineDictionaries() throws Exception {
        WordQueryActivity activity = openLookup();
        QueryResultAdapter adapter = lookUp(activity, "книга", 3);

        View base = row(activity, adapter, 0);
        // The headword carries U+0301, the combining acute accent, after и, so it is compared with
        // the stress mark in place.
        assertEquals("кни\u0301га", text(base, R.id.basicWord));
        assertTrue(text(base, R.id.textBasic).contains("书"));
        // Status 1 is the value the online dictionary rows carry, as in
        // aDictionaryRowWithoutTextStillShowsItsName.
        assertEquals(1, ((QueryResultItem) adapter.getItem(1)).status);
        assertEquals("千亿俄汉词典", text(row(activity, adapter, 1), R.id.tv_dictname));
        assertEquals("语法与例句", text(row(activity, adapter, 2), R.id.tv_dictname));
        // The wait panel is hidden once the online rows have come in.
        assertEquals(View.GONE, base.findViewById(R.id.queryWaitPanel).getVisibility());

        // Speaking the word asks for a login first.
        base.findViewById(R.id.basicWordVoice).performClick();
        // Idling runs whatever the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The class is compared by name, since LoginActivity is not imported here.
        assertEquals("cn.com.dranerio.qianyi.activity.LoginActivity", next.getComponent().getClassName());
    }

    @Test
    public void anInstallCutShortIsDoneAgainWhenTheLookupOpensNextTime() throws Exception {
        // An earlier start stopped after joining the first of the nineteen parts.
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qianyix/dicts.zip");
        // Creates qianyix under the app's files directory, where the joined zip is written.
        zip.getParentFile().mkdirs();
        // Copies only the first part's asset to the joined zip's path, leaving the state of a join
        // stopped after one part. Files.copy fails if the target exists, which the fresh files
        // directory of each test rules out.
        Files.copy(RuntimeEnvironment.getApplication().getAssets().open("dicts/dicts1.zip"), zip.toPath());
        WordQueryActivity activity = openLookup();
        assertTrue(LocalDictChecker.hasInternalDicts(activity));
        // The lookup's reinstall both restored the dictionaries and removed the partial zip.
        assertFalse(zip.exists());
    }

    @Test
    public void aZipExtractionReportsItsEndAndItsZipIsRemovedOnlyAfterIt() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Many entries, so the extraction is still running when the thread that removes the zip starts.
        File many = new File(dir, "many");
        many.mkdirs();
        // 300 files of 4096 zero bytes, about 1.2 MB before compression.
        for (int i = 0; i < 300; i++) {
            Files.write(new File(many, i + ".txt").toPath(), new byte[4096]);
        }
        File zip = new File(dir, "many.zip");
        // The folder name stays as the entry prefix, which is why the files turn up under c/many
        // at the end.
        XZip.zip(many.getPath(), zip.getPath());
        List<Integer> ends = new ArrayList<>();
        // Bound to the main looper, so messages arrive only when waitFor idles it.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what equal to 10002 are recorded; any others are ignored.
                if (msg.what == 10002) ends.add(msg.what);
            }
        };
        ZipUtil.extractWithProgress(zip, dir + "/a", handler);
        // One recorded message means the first extraction has reported its end.
        waitFor(() -> ends.size() == 1);
        // Passing false must leave the zip in place, since the call at 176 reads it again.
        ZipUtil.extractWithProgressAndCleanup(zip, dir + "/b", handler, false);
        waitFor(() -> ends.size() == 2);
        assertEquals(2, ends.size());

        // With a null handler no end message comes, so the zip's disappearance is what the test
        // waits on.
        ZipUtil.extractWithProgressAndCleanup(zip, dir + "/c", null, true);
        waitFor(() -> !zip.exists());
        // All 300 files being present proves the zip was removed only after the full extraction.
        assertEquals(300, new File(dir, "c/many").list().length);
    }

    @Test
    public void anInflectedFormShowsItsBaseWordAndCanStillBeQueriedAsTyped() throws Exception {
        WordQueryActivity activity = openLookup();
        // Three rows: the base row, which resolves the inflected form, then the two online rows.
        QueryResultAdapter adapter = lookUp(activity, "книгу", 3);
        View base = row(activity, adapter, 0);
        assertTrue(text(base, R.id.textBasic).contains("书"));
        // The typed form is kept in orgText even though the row shows its base word's meaning.
        assertTrue(text(base, R.id.orgText).contains("книгу"));

        // Clicking orgText queries the form exactly as typed.
        base.findViewById(R.id.orgText).performClick();
        // Waits for both the row count and row 0's word, since the old rows already number three.
        waitFor(() -> adapter.getCount() >= 3 && "книгу".equals(((QueryResultItem) adapter.getItem(0)).word));
        // The typed form has no entry of its own, so the row shows the no-local-entry text instead
        // of a meaning.
        assertEquals("暂无本地释义.", text(row(activity, adapter, 0), R.id.textBasic));
    }

    @Test
    public void aRussianWordInAResultOpensItsPopup() throws Exception {
        WordQueryActivity activity = openLookup();
        // A Chinese word is looked up; its one clickable span is the Russian word inside the
        // meaning.
        QueryResultAdapter adapter = lookUp(activity, "妈妈", 1);
        TextView basic = row(activity, adapter, 0).findViewById(R.id.textBasic);
        ClickableSpan[] spans = ((Spanned) basic.getText()).getSpans(0, basic.getText().length(), ClickableSpan.class);
        assertEquals(1, spans.length);

        // The span is clicked directly with its TextView, as a tap on that text would.
        spans[0].onClick(basic);
        // The popup is read through the application's shadow, which tracks the latest PopupWindow
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("мама", text(popup.getContentView(), R.id.tv_title));
        assertTrue(text(popup.getContentView(), R.id.tv_exp).contains("妈妈"));

        // 详细释义 opens the lookup screen for that word over this one.
        popup.getContentView().findViewById(R.id.query_detail).performClick();
        // Idling lets the fragment transaction started by the click commit.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> screens = activity.getSupportFragmentManager().getFragments();
        assertEquals(2, screens.size());
        // The second fragment is the new lookup, with the popup's word already in its query field.
        assertEquals("мама", text(screens.get(1).getView(), R.id.et_query));
    }

    @Test
    public void popupShowsItsRedirectTipAgainAfterAWordWithout() throws Exception {
        WordQueryActivity activity = openLookup();
        View anchor = activity.findViewById(R.id.et_query);
        // The popup gets the activity and null for its second argument.
        WordDefinitionPopup popup = new WordDefinitionPopup(activity, null);
        popup.show("это", anchor);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> text(content, R.id.tv_exp).contains("这"));
        // A word shown as asked gives no redirect tip.
        assertEquals(View.GONE, content.findViewById(R.id.orgTip).getVisibility());

        // The same popup is reused, so its tip's visibility must be set again on each show rather
        // than left from the last word.
        popup.show("книгу", anchor);
        waitFor(() -> text(content, R.id.tv_exp).contains("书"));
        assertEquals(View.VISIBLE, content.findViewById(R.id.orgTip).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.orgText).getVisibility());
        // The tip names the base form that replaced the inflected one.
        assertEquals("已为您自动显示 книга 的释义", text(content, R.id.orgText));
    }

    @Test
    public void aPopupShownForAnotherWordDropsTheLookupStillPendingForTheFirst() throws Exception {
        WordQueryActivity activity = openLookup();
        View anchor = activity.findViewById(R.id.et_query);
        WordDefinitionPopup popup = new WordDefinitionPopup(activity, null);
        popup.show("это", anchor); // looked up online
        // The second show comes before the first's online reply, so that reply must not overwrite
        // it.
        popup.show("книга", anchor); // found in the local dictionary
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // No running calls in OkGo's default-mode client means the online request for the first
        // word has finished or been dropped.
        waitFor(() -> OkGo.getInstance().getOkHttpClient(CacheMode.DEFAULT).dispatcher().runningCallsCount() == 0);
        // The title still names the second word after the first's request has ended.
        assertEquals("книга", text(content, R.id.tv_title));
        assertTrue(text(content, R.id.tv_exp).contains("书"));
    }

    @Test
    public void suggestionsFollowTyping() throws Exception {
        WordQueryActivity activity = openLookup();
        EditText edit = activity.findViewById(R.id.et_query);
        ListView suggest = activity.findViewById(R.id.lv_suggest);
        // setText fires the field's text watcher at once, so the suggestions are checked with no
        // wait.
        edit.setText("ма");
        assertEquals(View.VISIBLE, suggest.getVisibility());
        assertEquals("магазин", text(suggest.getAdapter().getView(0, null, suggest), R.id.text1));
        // One more letter narrows the first suggestion from магазин to мама.
        edit.setText("мам");
        assertEquals("мама", text(suggest.getAdapter().getView(0, null, suggest), R.id.text1));

        // A null view with position 0 and id 0 is enough to select the first suggestion.
        suggest.performItemClick(null, 0, 0);
        waitFor(() -> suggest.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_result).getVisibility());
        // Clearing the field brings back the history panel, with the word just chosen at its top.
        edit.setText("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_history).getVisibility());
        assertEquals("мама", ((ListView) activity.findViewById(R.id.lv_history)).getAdapter().getItem(0));
    }

    @Test
    public void dictionarySwitchesPersist() {
        OfflineDictsActivity activity = Robolectric.buildActivity(OfflineDictsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.dictList);
        // Position 2 is the row whose switch maps to the dict_net key.
        list.getAdapter().getView(2, null, list).findViewById(R.id.switchview).performClick();
        assertFalse(QianyiApplication.getInstance().isDictEnabled("dict_net"));

        // A new activity reads the switches back from storage; only row 2 is off and row 1 is
        // untouched.
        OfflineDictsActivity again = Robolectric.buildActivity(OfflineDictsActivity.class).setup().get();
        DictAdapter adapter = (DictAdapter) ((ListView) again.findViewById(R.id.dictList)).getAdapter();
        assertFalse(adapter.getItem(2).isEnabled());
        assertTrue(adapter.getItem(1).isEnabled());
    }

    /** The online dictionaries' rows that a lookup shows, by name. */
    private static List<String> onlineRows(WordQueryActivity activity, String word) throws InterruptedException {
        // Only the base row is awaited; the online rows come in later.
        QueryResultAdapter adapter = lookUp(activity, word, 1);
        QueryResultItem base = (QueryResultItem) adapter.getItem(0);
        // Comparing against the literal avoids a NullPointerException while showWait is still
        // unset.
        waitFor(() -> "false".equals(base.extras.get("showWait")));
        List<String> rows = new ArrayList<>();
        // Index 0 is the base row, and each later row stores its dictionary's name in word.
        for (int i = 1; i < adapter.getCount(); i++) {
            rows.add(((QueryResultItem) adapter.getItem(i)).word);
        }
        return rows;
    }

    @Test
    public void aDictionarySwitchedOffShowsNoRows() throws Exception {
        // The settings screen is built before the lookup, and its row views are kept so their
        // switches can be clicked between lookups.
        ListView settings = Robolectric.buildActivity(OfflineDictsActivity.class).setup().get().findViewById(R.id.dictList);
        View forms = settings.getAdapter().getView(4, null, settings).findViewById(R.id.switchview);
        View examples = settings.getAdapter().getView(5, null, settings).findViewById(R.id.switchview);
        WordQueryActivity activity = openLookup();
        // With every switch on, the inflected form gets three online rows.
        assertEquals(List.of("千亿俄汉词典", "语法与例句", "变格变位"), onlineRows(activity, "книгу"));
        // Row 3, the 变格变位 row, explains the typed form itself.
        assertTrue(((QueryResultItem) ((ListView) activity.findViewById(R.id.lv_result)).getAdapter().getItem(3)).explanation.contains("книгу"));
        forms.performClick(); // 变格变位 off
        assertEquals(List.of("千亿俄汉词典", "语法与例句"), onlineRows(activity, "книгу"));
        // Switching forms back on before examples goes off shows each switch hides only its own
        // row.
        forms.performClick();
        examples.performClick(); // 例句与短语 off
        assertEquals(List.of("千亿俄汉词典", "变格变位"), onlineRows(activity, "книгу"));
    }

    @Test
    public void aLookedUpWordGoesToTheWordBookAndCanBeTakenOutAndAddedBack() throws Exception {
        WordQueryActivity activity = openLookup();
        QueryResultAdapter adapter = lookUp(activity, "книга", 3);
        // A lookup adds the word to the word book without any click.
        assertTrue(WordBookManager.getInstance().hasWord("кни\u0301га"));

        View book = row(activity, adapter, 0).findViewById(R.id.basicWordAddBook);
        // When the word is already in the book, the button removes it.
        book.performClick();
        assertFalse(WordBookManager.getInstance().hasWord("кни\u0301га"));
        // When it is not, the button opens AddWordActivity instead of adding the word directly.
        book.performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals("кни\u0301га", add.getStringExtra("word"));
        // The editor is built from the very intent the lookup started, so it gets the stressed
        // word.
        AddWordActivity editor = Robolectric.buildActivity(AddWordActivity.class, add).setup().get();
        editor.findViewById(R.id.txt_right).performClick();
        // Hands the editor's result back to the lookup activity as if it had just finished.
        shadowOf(activity).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WordBookManager.getInstance().hasWord("кни\u0301га"));
        // The base row's extras record the book state as the string true.
        assertEquals("true", ((QueryResultItem) adapter.getItem(0)).extras.get("wordbook"));
    }

    @Test
    public void withoutAutoQueryTheOnlineDictionariesWaitForTheButton() throws Exception {
        // Set before the lookup opens, so that screen starts with online queries off.
        QianyiApplication.getInstance().setAutoQueryNet(false);
        WordQueryActivity activity = openLookup();
        QueryResultAdapter adapter = lookUp(activity, "книга", 1);
        // 300 ms plus an idle gives online lookups time to add rows had they been started; the
        // count stays at one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());

        row(activity, adapter, 0).findViewById(R.id.textQueryAll).performClick();
        // The button adds three online rows after the base row.
        waitFor(() -> adapter.getCount() >= 4);
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void aUserWordIsAddedAndFoundOnTheLookupScreen() throws Exception {
        // Started with no intent, so the screen adds a new word rather than editing one.
        AddUserWordActivity add = Robolectric.buildActivity(AddUserWordActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_word)).setText("Слово");
        ((EditText) add.findViewById(R.id.et_exp)).setText("词；单词");
        add.findViewById(R.id.txt_right).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        WordQueryActivity activity = openLookup();
        // The word was saved as Слово and is found when typed in lower case.
        QueryResultAdapter adapter = lookUp(activity, "слово", 2);
        // Status 3 marks the row that holds the user's own meaning.
        assertEquals(3, ((QueryResultItem) adapter.getItem(1)).status);
        assertEquals("词；单词", text(row(activity, adapter, 1), R.id.textUserBasic));
        assertEquals("修改释义与备注", text(row(activity, adapter, 0), R.id.addExp));
    }

    @Test
    public void userWordsAreSearchedEditedAndDeleted() throws Exception {
        // Words are written straight into the user dictionary, skipping the add screen.
        UserLocalDictionary.addWord("слово", "词", "", "");
        UserLocalDictionary.addWord("дом", "房子", "", "");
        UserWordManagerActivity manager = Robolectric.buildActivity(UserWordManagerActivity.class).setup().get();
        assertEquals("共2词", text(manager.getWindow().getDecorView(), R.id.tv_wordcount));
        ((EditText) manager.findViewById(R.id.searchText)).setText("СЛО");
        manager.findViewById(R.id.searchBtn).performClick();
        assertEquals("共1词", text(manager.getWindow().getDecorView(), R.id.tv_wordcount));

        ListView list = manager.findViewById(R.id.listview);
        // A tap on a word opens the editor, with the word passed as an extra.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(manager).getNextStartedActivity();
        assertEquals("слово", edit.getStringExtra("word"));
        AddUserWordActivity editor = Robolectric.buildActivity(AddUserWordActivity.class, edit).setup().get();
        assertEquals("词", text(editor.getWindow().getDecorView(), R.id.et_exp));
        // The editor hides the user-word manager button when opened to edit.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.btn_custom_word_mgr).getVisibility());
        ((EditText) editor.findViewById(R.id.et_exp)).setText("言语");
        editor.findViewById(R.id.txt_right).performClick();
        assertEquals("言语", UserLocalDictionary.findWord("слово").explanation);
        // Reporting RESULT_OK to the manager mirrors the editor finishing.
        shadowOf(manager).receiveResult(edit, Activity.RESULT_OK, null);

        // The listener is called directly, as a long press would, which shows the menu popup.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        // Menu item 1 deletes, once the dialog's positive button confirms it.
        menu.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserLocalDictionary.findWord("слово"));
        assertEquals("共0词", text(manager.getWindow().getDecorView(), R.id.tv_wordcount));
    }

    @Test
    public void deletingTheOnlyWordOfTheLastPageGoesBackAPage() throws Exception {
        // With four words and three per page, as the count at 401 shows, page 2 holds one word.
        for (String word : new String[] {"дом", "кот", "лес", "мир"})
            UserLocalDictionary.addWord(word, "词", "", "");
        UserWordManagerActivity manager = Robolectric.buildActivity(UserWordManagerActivity.class).setup().get();
        manager.findViewById(R.id.ivNextPage).performClick();
        assertEquals("2页/2页", text(manager.getWindow().getDecorView(), R.id.tvPage));

        ListView list = manager.findViewById(R.id.listview);
        // Position 0 on page 2 is that page's only word.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        menu.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Three words fit one page, so the screen goes back to page 1 of 1.
        assertEquals("1页/1页", text(manager.getWindow().getDecorView(), R.id.tvPage));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void baikeLinksEveryRussianWordUpToTheLastAndNoSpaces() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RussianBaikeManager.BaikeDetailItem item = new RussianBaikeManager.BaikeDetailItem();
        // The bold tags must not count as words or break Москву into parts.
        item.ru = "Я люблю <b>Москву</b>";
        item.chs = "我爱莫斯科";
        List<RussianBaikeManager.BaikeDetailItem> items = new ArrayList<>();
        items.add(item);
        BaikeDetailListAdapter adapter = new BaikeDetailListAdapter(activity, null, new Handler(), items);
        adapter.setHighlightWords(true);
        // A null parent is passed, so the row is inflated with no parent.
        TextView ru = adapter.getView(0, null, null).findViewById(R.id.tv_ru);
        Spanned text = (Spanned) ru.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // One span for each of the three words; the spaces between them get none.
        assertEquals(3, spans.length);
        // The last span covers Москву without its tags.
        assertEquals("Москву", text.subSequence(text.getSpanStart(spans[2]), text.getSpanEnd(spans[2])).toString());
    }

    @Test
    public void aDictionaryRowWithoutTextStillShowsItsName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QueryResultItem item = new QueryResultItem();
        // With no explanation set, only status and word describe the row.
        item.status = 1;
        item.word = "千亿俄汉词典";
        item.extras = new HashMap<>();
        List<QueryResultItem> items = new ArrayList<>();
        items.add(item);
        View row = new QueryResultAdapter(activity, null, items, new Handler()).getView(0, null, null);
        assertEquals("千亿俄汉词典", text(row, R.id.tv_dictname));
    }

    @Test
    public void expandAllSkipsRowsNotBuiltYet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<QueryResultItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            QueryResultItem item = new QueryResultItem();
            item.status = i == 0 ? 0 : 1;
            item.word = "词典" + i;
            // The headword holds font tags, as a stressed headword would.
            item.headword = "кни<font>и</font>га";
            item.explanation = "书";
            item.extras = new HashMap<>();
            item.extras.put("wordbook", "false");
            items.add(item);
        }
        QueryResultAdapter adapter = new QueryResultAdapter(activity, null, items, new Handler());
        View base = adapter.getView(0, null, null);
        // Row 1 is never built, so expanding must handle an item with no view.
        View last = adapter.getView(2, null, null);
        // Hiding the last row's control first makes the expansion visible in the assertion.
        last.findViewById(R.id.expControl).setVisibility(View.GONE);

        base.findViewById(R.id.textExtentAll).performClick();
        // Row 1 is marked found through its item even though it has no view.
        assertTrue(items.get(1).found);
        assertEquals(View.VISIBLE, last.findViewById(R.id.expControl).getVisibility());
        // A freshly built row also expands, so the state lives in the item, not only in the old
        // view.
        assertEquals(View.VISIBLE, adapter.getView(2, null, null).findViewById(R.id.expControl).getVisibility());
    }
}

/*
 * Robolectric tests for a book's word list, its edit screen, the flip-card review and
 * WordCardAdapter's reuse of card views. Before each test the shared manager is reset through
 * WordBookTabTest, and book 1 gets the words борщ, арбуз and вода, in that order, each explained
 * as "释义 " plus the word. openList opens the list for book 1 and waits until it shows every loaded
 * word. words() reads the word rows back and skips the header rows. card() is also used by
 * LearnWordTest.
 */
package cn.com.dranerio.wordbook;

import static cn.com.dranerio.wordbook.WordBookTabTest.idle;
import static cn.com.dranerio.wordbook.WordBookTabTest.menu;
import static cn.com.dranerio.wordbook.WordBookTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.com.dranerio.adapter.WordCardAdapter;
import cn.com.dranerio.model.WordItemView;
import cn.com.dranerio.qianyi.Fragment.Fragment_TrainWord;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.ActivityEditWordList;
import cn.com.dranerio.qianyi.activity.CardTrainActivity;
import cn.com.dranerio.qianyi.activity.WordItemListActivity;
import cn.com.dranerio.qianyi.activity.WordQueryActivity;
import cn.com.dranerio.utils.WordBookManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A book's word list, its edit screen and its flip-card review. */
@RunWith(RobolectricTestRunner.class)
public class WordListCardTest {
    private WordBookManager m;

    @Before
    public void bookWithWords() throws Exception {
        // newManager works on the static singleton, so a throwaway WordBookTabTest is enough to
        // reset it; m then holds the new manager.
        new WordBookTabTest().newManager();
        m = WordBookTabTest.m;
        for (String w : new String[]{"борщ", "арбуз", "вода"}) m.addWord(w, "释义 " + w, 1L);
    }

    private Activity openList() throws Exception {
        Intent it = new Intent().putExtra("bookid", "1").putExtra("title", "未分组");
        final Activity list = Robolectric.buildActivity(WordItemListActivity.class, it).setup().get();
        // The list loads asynchronously; it is ready when its word rows match the static item list
        // the activity keeps.
        waitFor(() -> words(list).size() == WordItemListActivity.getWordItems().size());
        return list;
    }

    /** The words the list shows, without the header rows. */
    private static List<String> words(Activity list) {
        ListView lv = list.findViewById(R.id.lv_wordlist);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            WordItemView v = (WordItemView) lv.getAdapter().getItem(i);
            // Rows whose position is not STATE_MULTI are headers (dates or letters), so they are
            // skipped.
            if (v.position == WordItemView.STATE_MULTI) words.add(v.wordItem.word);
        }
        return words;
    }

    @Test
    public void listSortsAndRemembersTheOrder() throws Exception {
        Activity list = openList();
        // Before any sort is chosen, the words appear in the order they were added.
        assertEquals(List.of("борщ", "арбуз", "вода"), words(list));
        list.findViewById(R.id.btn_select_sort).performClick();
        menu("字母由小到大");
        assertEquals(List.of("арбуз", "борщ", "вода"), words(list));
        // The three words start with different letters, а, б and в, so each gets its own header: 3
        // + 3 = 6 rows.
        assertEquals(6, ((ListView) list.findViewById(R.id.lv_wordlist)).getCount()); // a letter header each
        list.findViewById(R.id.btn_select_sort).performClick();
        menu("字母由大到小");

        list = openList();
        // A newly opened list keeps the last chosen sort, both in the button label and in the
        // order.
        assertEquals("字母由大到小", ((Button) list.findViewById(R.id.btn_select_sort)).getText().toString());
        assertEquals(List.of("вода", "борщ", "арбуз"), words(list));
    }

    @Test
    public void deletedWordsAreGoneAfterTheEditScreen() throws Exception {
        Activity list = openList();
        list.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(ActivityEditWordList.class, edit).setup().get();
        ListView lv = editor.findViewById(R.id.lv_wordlist);
        editor.findViewById(R.id.btn_select_all).performClick();
        // After selecting all three, the tap at position 1 toggles one row off, which leaves two
        // selected.
        lv.performItemClick(null, 1, 1);
        assertEquals("已选择2个单词", ((TextView) editor.findViewById(R.id.tv_selectInfo)).getText().toString());
        editor.findViewById(R.id.btn_delete).performClick();
        assertEquals(1, lv.getCount());
        assertEquals("已选择0个单词", ((TextView) editor.findViewById(R.id.tv_selectInfo)).getText().toString());
        assertEquals(1, m.getWordsByBook(1L).size());
        // Deleting updates both the stored words and the book's wordCount.
        assertEquals(1, m.findBookById(1L).wordCount);

        // Even a cancelled result makes the list reload, so the deleted words disappear.
        shadowOf(list).receiveResult(edit, Activity.RESULT_CANCELED, null);
        waitFor(() -> words(list).size() == 1);
        assertEquals(List.of("арбуз"), words(list));
        // The static item list is refreshed as well, and the card review is built from it.
        assertEquals(1, WordItemListActivity.getWordItems().size()); // what the card review gets
    }

    @Test
    public void cardReviewRatesLooksUpAndSpeaks() throws Exception {
        Activity list = openList();
        ((ListView) list.findViewById(R.id.lv_wordlist)).performItemClick(null, 2, 2); // арбуз, after the date header
        Intent it = shadowOf(list).getNextStartedActivity();
        CardTrainActivity cards = Robolectric.buildActivity(CardTrainActivity.class, it).setup().get();
        idle();
        ViewPager pager = cards.findViewById(R.id.lazy_view_pager);
        // The review opens on the tapped word, index 1, whose card reads "2/3".
        assertEquals(1, pager.getCurrentItem());
        View card = card(cards, 1);
        assertEquals("2/3", ((TextView) card.findViewById(R.id.progress)).getText().toString());
        assertEquals("арбуз", ((TextView) card.findViewById(R.id.tv_baseWord)).getText().toString());

        card.findViewById(R.id.front).performClick();
        // Tapping the front rates the word at level 1; btn_remberall then raises it to 4 and turns
        // the pager to the next card.
        assertEquals(1, m.findWordItem("арбуз").wordLevel);
        card.findViewById(R.id.btn_remberall).performClick();
        idle();
        assertEquals(4, m.findWordItem("арбуз").wordLevel);
        assertEquals(2, pager.getCurrentItem());

        // card still refers to the арбуз card, so the voice toast and the lookup both use арбуз
        // even though the pager has moved on.
        card.findViewById(R.id.iv_voice).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("арбуз"));
        card.findViewById(R.id.btn_query).performClick();
        Intent query = shadowOf(cards).getNextStartedActivity();
        assertEquals(WordQueryActivity.class.getName(), query.getComponent().getClassName());
        assertEquals("арбуз", query.getStringExtra("word"));
    }

    @Test
    public void aReusedCardShowsItsFrontAndTurnsOverAgain() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is used on its own, with book 1's words and a main-looper handler, to test
        // view reuse without a pager.
        WordCardAdapter adapter = new WordCardAdapter(a, m.getWordsByBook(1L), new Handler(Looper.getMainLooper()));
        View card = adapter.getView(0, null, null);
        // The card is attached as content so its flip animation runs as the looper advances.
        a.setContentView(card);
        View front = card.findViewById(R.id.front);
        front.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // turned to its back
        // Rebinding the turned card for another word must bring back a clickable front.
        adapter.getView(1, card, null);
        assertTrue(front.isClickable());
        front.performClick();
        adapter.getView(2, card, null); // reused while turning
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Even when rebinding happens mid-turn, the card settles showing its front, alpha 1, with
        // the back hidden, alpha 0.
        assertEquals(1f, front.getAlpha(), 0f);
        assertEquals(0f, card.findViewById(R.id.back).getAlpha(), 0f);
    }

    /**
     * Finds the Fragment_TrainWord whose position field matches and returns its view, which is
     * null if the pager has not created it yet. If no card has that position, it throws
     * AssertionError with the position.
     */
    static View card(androidx.fragment.app.FragmentActivity a, int position) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof Fragment_TrainWord && ((Fragment_TrainWord) f).position == position) return f.getView();
        throw new AssertionError(position);
    }
}

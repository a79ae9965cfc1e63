/*
 * Robolectric tests for the exam-word menu: studying in order, at random and unlearned only, the
 * word lists, and the reset. Each test starts from a fresh menu built in openMenu. train clicks a
 * menu button, stores the launched intent in started, builds the training screen from it, and
 * waits until the pager holds the expected number of cards. Tests later hand started back to the
 * menu through receiveResult, so the menu refreshes its counts. The polling helpers come from
 * WordBookTabTest, and card() comes from WordListCardTest.
 */
package cn.com.dranerio.wordbook;

import static cn.com.dranerio.wordbook.WordBookTabTest.idle;
import static cn.com.dranerio.wordbook.WordBookTabTest.waitFor;
import static cn.com.dranerio.wordbook.WordListCardTest.card;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.qianyi.Fragment.Fragment_TrainWord;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.LearnWordActivity;
import cn.com.dranerio.qianyi.activity.LearnWordListActivity;
import cn.com.dranerio.qianyi.activity.LearnWordListDetailActivity;
import cn.com.dranerio.qianyi.activity.LearnWordTrainActivity;
import cn.com.dranerio.qianyi.activity.LoginActivity;
import cn.com.dranerio.qianyi.activity.VipCenterActivity;
import cn.com.dranerio.server.QianyiServer;
import cn.com.dranerio.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The exam words (考研高频词汇): study in order, at random and unlearned only, the lists, reset. */
@RunWith(RobolectricTestRunner.class)
public class LearnWordTest {
    private Activity menu;
    private Button order;
    /**
     * The intent from the most recent train call; tests pass it to receiveResult and reuse it to
     * build a second screen.
     */
    private Intent started;

    @Before
    public void openMenu() throws Exception {
        // setup() runs create, start and resume, so the menu's first load has already begun when
        // the wait below starts.
        menu = Robolectric.buildActivity(LearnWordActivity.class).setup().get();
        order = menu.findViewById(R.id.btn_orderlist);
        // the count shows once the first load has stored the word list
        waitFor(() -> order.getText().toString().equals("顺序背诵\r\n0/30"));
    }

    /** Opens the training screen from the menu's button and waits for its cards. */
    private LearnWordTrainActivity train(int button, int cards) throws Exception {
        menu.findViewById(button).performClick();
        // getNextStartedActivityForResult removes the intent it returns, so each train call must
        // come right after its own click; otherwise there is nothing left and .intent throws.
        started = shadowOf(menu).getNextStartedActivityForResult().intent;
        // Robolectric does not open started activities on its own, so the screen is built here
        // from the captured intent.
        LearnWordTrainActivity train = Robolectric.buildActivity(LearnWordTrainActivity.class, started).setup().get();
        final ViewPager pager = train.findViewById(R.id.lazy_view_pager);
        // The adapter is filled only after the words load; waitFor polls up to 500 times, 10 ms
        // apart, running the main looper between checks.
        waitFor(() -> pager.getAdapter().getCount() == cards);
        // One more idle lets the pager create its first card fragments before callers look for
        // them.
        idle();
        return train;
    }

    /**
     * Looks among the screen's live Fragment_TrainWord cards for the one whose base word matches
     * and returns its progress text. Only cards the pager has created have a view, so the word
     * must be on or near the current page; if no card matches, it throws AssertionError with the
     * word.
     */
    private static String progressOf(FragmentActivity a, String word) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof Fragment_TrainWord && f.getView() != null
                    && ((TextView) f.getView().findViewById(R.id.tv_baseWord)).getText().toString().equals(word))
                return ((TextView) f.getView().findViewById(R.id.progress)).getText().toString();
        throw new AssertionError(word);
    }

    @Test
    public void studyInOrderRemembersThePosition() throws Exception {
        LearnWordTrainActivity train = train(R.id.btn_orderlist, 30);
        assertEquals("1/30", progressOf(train, "работа"));
        ViewPager pager = train.findViewById(R.id.lazy_view_pager);
        // Pager index 4 is the fifth card: the label is one-based ("5/30") but the stored position
        // is the zero-based 4.
        pager.setCurrentItem(4, false);
        idle();
        assertEquals("5/30", progressOf(train, "страна")); // each card shows its own position
        assertEquals(4, Config.getInt("trainword_kygpc", 0));
        // Answering the menu's request is what makes it reread the stored position into the button
        // text.
        shadowOf(menu).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals("顺序背诵\r\n4/30", order.getText().toString());

        train = train(R.id.btn_orderlist, 30);
        // The second screen opens at the stored index 4 rather than at the first card.
        assertEquals(4, ((ViewPager) train.findViewById(R.id.lazy_view_pager)).getCurrentItem());
    }

    @Test
    public void voiceArrivingAfterTheScreenClosedIsDropped() throws Exception {
        // Starts QianyiServer for the app's base URL, so the voice tap below gets a server answer.
        QianyiServer.forApp(() -> ConstantUrls.BASE_URL);
        // Used only to obtain started; the screen under test is built again below so the test
        // holds its controller and can destroy it.
        train(R.id.btn_orderlist, 30);
        // as on a device, a released player throws when it is used again
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ActivityController<LearnWordTrainActivity> screen = Robolectric.buildActivity(LearnWordTrainActivity.class, started).setup();
        final ViewPager pager = screen.get().findViewById(R.id.lazy_view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 30);
        idle();
        card(screen.get(), 0).findViewById(R.id.iv_voice).performClick();
        // runOneTask runs just the tap's message, leaving the answer pending until after the
        // screen is destroyed.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the tap's message: the request is sent
        assertEquals("работа", ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
        Thread.sleep(1000); // the server's answer reaches the closed screen
        // Nothing is asserted after this: the test passes as long as delivering the late answer
        // throws nothing.
        idle();
    }

    @Test
    public void unlearnedOnlyLeavesRatedWordsOutUntilReset() throws Exception {
        LearnWordTrainActivity train = train(R.id.btn_unread, 30);
        ViewPager pager = train.findViewById(R.id.lazy_view_pager);
        // Rating a card with btn_remberall also turns the pager to the next card, index 1.
        card(train, 0).findViewById(R.id.btn_remberall).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // Tapping a card's front also counts as rating it, so both of the first two words leave
        // the unlearned set: 30 − 2 = 28.
        card(train, 1).findViewById(R.id.front).performClick();
        train(R.id.btn_unread, 28);
        // The random mode is not filtered: it still has all 30 cards and starts at index 0.
        assertEquals(0, ((ViewPager) train(R.id.btn_random, 30).findViewById(R.id.lazy_view_pager)).getCurrentItem());

        // A stored position of 9 makes the reset visible on the order button, which must return to
        // 0/30.
        Config.setInt("trainword_kygpc", 9);
        menu.findViewById(R.id.tv_reset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("学习记录已重置！", ShadowToast.getTextOfLatestToast());
        assertEquals("顺序背诵\r\n0/30", order.getText().toString());
        // After the reset, the unlearned mode again has all 30 words.
        train(R.id.btn_unread, 30);
    }

    @Test
    public void listsShowBooksAndWordsWithSpeechBehindLoginAndVip() throws Exception {
        menu.findViewById(R.id.btn_listword).performClick();
        Activity books = Robolectric.buildActivity(LearnWordListActivity.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        final ListView bookList = books.findViewById(R.id.lv_baikelist);
        // The three books load asynchronously, so the count is polled.
        waitFor(() -> bookList.getCount() == 3);
        // Row 1 is the second book; its tvExtent of 10 matches the 10 words the detail screen
        // lists below.
        View row = bookList.getAdapter().getView(1, null, bookList);
        assertEquals("考研高频词汇 二", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("10", ((TextView) row.findViewById(R.id.tvExtent)).getText().toString());

        bookList.performItemClick(row, 1, 1);
        // The book list uses a plain start, not one for result, so the next started activity is
        // read here.
        Intent opened = shadowOf(books).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(LearnWordListDetailActivity.class, opened).setup().get();
        ListView words = detail.findViewById(R.id.lv_baikelist);
        assertEquals(10, words.getCount());
        row = words.getAdapter().getView(0, null, words);
        assertEquals("говорить", ((TextView) row.findViewById(R.id.tv_ru)).getText().toString());
        assertEquals("[未] 说，讲", ((TextView) row.findViewById(R.id.tv_chs)).getText().toString());
        ((CheckBox) detail.findViewById(R.id.cb_minexp)).setChecked(false);
        assertEquals("", ((TextView) words.getAdapter().getView(0, null, words).findViewById(R.id.tv_chs)).getText().toString());
        // reopened, the list keeps the box's state until it is ticked again
        Activity again = Robolectric.buildActivity(LearnWordListDetailActivity.class, opened).setup().get();
        ListView list = again.findViewById(R.id.lv_baikelist);
        // A second screen built from the same intent starts with the explanations hidden, so the
        // unticked state outlives the first screen.
        assertEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chs)).getText().toString());
        ((CheckBox) again.findViewById(R.id.cb_minexp)).setChecked(true);
        assertEquals("[未] 说，讲", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chs)).getText().toString());

        // row comes from the first detail screen, so the started activity is read from detail.
        // With no user signed in, speech leads to LoginActivity.
        row.findViewById(R.id.ivSpeak).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        UserSpaceItem user = new UserSpaceItem();
        user.userId = 7;
        // A user with an id set on the application is signed in, but without VIP the same tap
        // leads to VipCenterActivity instead.
        QianyiApplication.getInstance().setUserSpace(user);
        row.findViewById(R.id.ivSpeak).performClick();
        idle();
        assertEquals(VipCenterActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}

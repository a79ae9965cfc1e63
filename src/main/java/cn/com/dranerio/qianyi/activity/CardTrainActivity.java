/*
 * Shows the word list held by WordItemListActivity as swipeable Fragment_TrainWord pages, starting
 * at the page whose word id came in the "wordid" extra. Every page gets the same Handler. A
 * message with what 1 moves to the next page, toastWhat shows a text as a toast and passes it to
 * the player helper, and 9 refreshes the adapter and jumps back to the start page. In "order"
 * study mode the scrolled position is written to Config.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.com.dranerio.adapter.PagerFragmentAdapter;
import cn.com.dranerio.model.WordItem;
import cn.com.dranerio.qianyi.Fragment.Fragment_TrainWord;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.Config;
import cn.com.dranerio.utils.DictTemplates;
import cn.com.dranerio.utils.VideoPlayerHelper;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片式单词练习页面
 */
public class CardTrainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    protected ViewPager pager;
    protected PagerFragmentAdapter pagerAdapter;
    protected List<Fragment> fragments;
    /**
     * Shared with every page fragment, which posts its page-turn, message and refresh requests
     * here.
     */
    protected Handler handler;
    protected String title;
    protected String studyType;
    /**
     * Set by loadWords to the index of the requested word, and 0 when no word matches.
     */
    protected int currentPosition = 0;
    protected int wordId = 0;
    protected int bookId = 0;
    protected static String defaultStudyType = "train";
    private VideoPlayerHelper playerHelper;
    /**
     * Message code that the handler treats as "show this text". The text is taken from msg.obj.
     */
    public static int toastWhat = 2;

    /**
     * 消息显示
     */
    private void showMessage(String message) {
        // HTML is turned into plain text first, and an empty result shows nothing and plays
        // nothing.
        message = DictTemplates.htmlToText(message);
        if (!message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            playerHelper.playFree(message);
        }
    }

    /**
     * 加载单词列表中的所有单词
     */
    protected void loadWords() {
        // A null list leaves fragments empty, so the pager opens with no pages.
        List<WordItem> words = WordItemListActivity.getWordItems();
        if (words == null) {
            return;
        }
        int count = words.size();
        int i;
        for (i = 0; i < count; i++) {
            Fragment_TrainWord fragment = Fragment_TrainWord.newInstance();
            long id = words.get(i).getId();
            // A long id is compared with the int wordId. If several words match, the last one
            // wins. For example, with wordId 7 found at index 3, the pager opens on page 3.
            if (id == wordId) {
                currentPosition = i;
            }
            fragment.setPosition(i);
            fragment.setWordItem(words.get(i));
            fragment.setTotalCount(count);
            fragment.setHandler(handler);
            // The list starts empty, so inserting at index i is the same as appending.
            fragments.add(i, fragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_word_train);
        pager = (ViewPager) findViewById(R.id.lazy_view_pager);
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        studyType = bundle.getString("studytype");
        String extra = bundle.getString("wordid");
        if (extra != null) {
            // The id arrives as a decimal string, so "42" becomes 42. A non-numeric value throws
            // NumberFormatException.
            wordId = Integer.parseInt(bundle.getString("wordid"));
        }
        extra = bundle.getString("bookid");
        if (extra != null) {
            bookId = Integer.parseInt(bundle.getString("bookid"));
        }
        // The handler is created before loadWords because each fragment keeps a reference to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // 跳转到下一页
                    int position = pager.getCurrentItem();
                    // With 5 pages the positions are 0 to 4. At position 4 a toast is shown
                    // instead of moving.
                    if (position < fragments.size() - 1) {
                        pager.setCurrentItem(position + 1, true);
                    } else {
                        Toast.makeText(CardTrainActivity.this, "您已经到最后一页了", Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == toastWhat) {
                    String message = msg.obj.toString();
                    showMessage(message);
                } else if (msg.what == 9) {
                    pagerAdapter.notifyDataSetChanged();
                    // The jump back to the start page is made without animation after the adapter
                    // reloads.
                    pager.setCurrentItem(currentPosition, false);
                }
            }
        };
        fragments = new ArrayList<>();
        loadWords();
        pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        setupBackButtonWithResult(Activity.RESULT_OK);
        setTitleText(title);
        // Opens on the page loadWords chose, without animation.
        pager.setCurrentItem(currentPosition, false);
        playerHelper = new VideoPlayerHelper(this, (StyledPlayerView) findViewById(R.id.player_view));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerHelper.release();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The match ignores case, so "Order" also counts.
        if (studyType.compareToIgnoreCase("order") == 0) {
            // onPageScrolled fires many times during a swipe. The stored value is the index of the
            // leftmost page visible at that moment.
            Config.setInt("trainword_kygpc", position);
        }
    }
}

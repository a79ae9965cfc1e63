/*
 * Hosts one Fragment_WordQuery in fl_word_query, built from the extra word, and passes activity
 * results on to its fragments. The fragment is added only on first creation. The MSG_ constants
 * are shared message codes for the handler that other classes post to.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.com.dranerio.qianyi.Fragment.Fragment_WordQuery;
import cn.com.dranerio.qianyi.R;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Hosts the lookup screen (Fragment_WordQuery) for the screens that start it as an activity, with
 * the word to look up in the extra "word". The MSG_ codes are the messages that QueryResultAdapter
 * and the list adapters send to the screen's handler.
 */
public class WordQueryActivity extends SupportActivity {
    public static final int MSG_TOAST = 1;              // 朗读文本
    public static final int MSG_SET_QUERY_TEXT = 2;     // 查询该词形
    public static final int MSG_QUERY_WORD = 3;         // 查询网络词典
    public static final int MSG_ADD_USER_WORD = 4;      // 添加释义与备注
    public static final int MSG_RELAUNCH_WITH_WORD = 5; // 重新查询该词

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_query);
        // After recreation the fragment manager restores the screen, so it is added only once.
        if (savedInstanceState == null) {
            String word = getIntent().getStringExtra("word");
            // A missing extra becomes an empty string, so the fragment always receives a non-null
            // word.
            loadRootFragment(R.id.fl_word_query, Fragment_WordQuery.newInstance(word == null ? "" : word));
        }
    }

    /**
     * The screens started from the result list report to this activity; every fragment gets the
     * result and checks the request code itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity does nothing with the result itself; it relays it unchanged to every
        // fragment.
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            // Null entries in the fragment list are skipped.
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}

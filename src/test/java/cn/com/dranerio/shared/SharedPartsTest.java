package cn.com.dranerio.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.com.dranerio.common.Utils;
import cn.com.dranerio.dialog.TitleMenu.TitleMenuItem;
import cn.com.dranerio.dialog.TitleMenu.TitleMenuPopup;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.BaseActivity;
import cn.com.dranerio.ui.BottomBar;
import cn.com.dranerio.ui.BottomBarTab;
import cn.com.dranerio.ui.NavigationTabStrip;
import cn.com.dranerio.ui.SwitchView;
import cn.com.dranerio.ui.TextKeyboard;
import cn.com.dranerio.ui.XListView;
import cn.com.dranerio.utils.LanguageHelper;
import cn.com.dranerio.utils.MD5;
import cn.com.dranerio.utils.ModelInitHelper;
import cn.com.dranerio.utils.NetHelper;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    /** A screen like BlogCommitActivity: content view set before super.onCreate. */
    public static class TitledActivity extends BaseActivity {
        int handled;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setContentView(R.layout.common_title_bar);
            super.onCreate(savedInstanceState);
            setTitleText("关于");
            setupBackButtonWithResult(RESULT_OK);
        }

        @Override
        public void handleBack() {
            handled++;
            super.handleBack();
        }
    }

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startActivityPassesEveryValueAsStringWithSlide() {
        Activity from = activity();
        ContentValues values = new ContentValues();
        values.put("title", "俄汉人名音译表");
        values.put("type", 1);
        values.put("bookid", 42L);
        Utils.openActivity(from, TitledActivity.class, values);

        ShadowActivity shadow = shadowOf(from);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(TitledActivity.class.getName(), started.getComponent().getClassName());
        Bundle extras = started.getExtras();
        assertEquals("俄汉人名音译表", extras.getString("title"));
        assertEquals(1, Integer.parseInt(extras.getString("type")));
        assertEquals(42L, Long.parseLong(extras.getString("bookid")));
        assertEquals(R.anim.push_left_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_left_out, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void baseActivityFindsTitleBarLateAndBackGoesThroughHandleBack() {
        TitledActivity a = Robolectric.buildActivity(TitledActivity.class).setup().get();
        assertEquals("关于", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        View back = a.findViewById(R.id.img_back);
        assertEquals(View.VISIBLE, back.getVisibility());

        back.performClick();
        assertEquals(1, a.handled);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        TitledActivity b = Robolectric.buildActivity(TitledActivity.class).setup().get();
        b.onBackPressed();
        assertEquals(1, b.handled);
        assertTrue(b.isFinishing());
    }

    @Test
    public void initialIsUpperCaseLetterOrHash() {
        assertEquals("С", LanguageHelper.getInitial("слово"));
        assertEquals("#", LanguageHelper.getInitial("1-й"));
        assertEquals("#", LanguageHelper.getInitial(""));
    }

    @Test
    public void buildUrlEncodesNamesButKeepsPlaceholders() {
        String url = NetHelper.buildUrl("http://h/exp?w=[KEY]&u=张 三");
        assertEquals("http://h/exp?w=[KEY]&u=%E5%BC%A0%20%E4%B8%89", url);
        assertEquals("http://h/exp?w=[KEY]&u=张 三", NetHelper.decodeUrl(url));
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encode("abc"));
        assertEquals(MD5.encode("слово"), MD5.getMD5("слово"));
    }

    @Test
    public void modelValuesFallBackToDefaults() {
        java.util.HashMap<String, String> values = new java.util.HashMap<String, String>();
        values.put("wordcount", "12");
        values.put("studypos", "abc");
        assertEquals(12, ModelInitHelper.getIntOrDefault("wordcount", values, 0));
        assertEquals(3, ModelInitHelper.getIntOrDefault("studypos", values, 3));
        assertEquals(7L, ModelInitHelper.getLongOrDefault("adddate", values, 7L));
        assertEquals("", ModelInitHelper.getStringOrDefault("word", values, ""));
    }

    private static MotionEvent touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 100, y, 0);
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void pullingTheHeaderDownAndLettingGoRefreshes() {
        Activity a = activity();
        XListView list = new XListView(a);
        a.setContentView(list);
        List<String> rows = new ArrayList<String>();
        rows.add("a");
        rows.add("b");
        list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, rows));
        list.setPullLoadEnable(true);
        final int[] calls = new int[2];
        list.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }

            @Override
            public void onLoadMore() {
                calls[1]++;
            }
        });
        layout(list);
        list.getViewTreeObserver().dispatchOnGlobalLayout();

        // A short pull (less than the header's height) does not refresh.
        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150));
        layout(list);
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, 150));
        assertEquals(0, calls[0]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        layout(list);

        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200));
        layout(list);
        list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
        layout(list);
        TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
        assertEquals(a.getString(R.string.xlistview_header_hint_ready), hint.getText().toString());
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, 300));
        assertEquals(1, calls[0]);
        assertEquals(a.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());

        list.showNoMore();
        TextView footer = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
        assertEquals(a.getString(R.string.xlistview_footer_hint_nomoredata), footer.getText().toString());
        assertEquals(0, calls[1]);
    }

    @Test
    public void switchTapNotifiesButSetStatusDoesNot() {
        SwitchView sw = new SwitchView(activity());
        final List<Boolean> heard = new ArrayList<Boolean>();
        sw.setSwitchStatus(true);
        sw.setOnSwitchChangeListener(new SwitchView.SwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status) {
                heard.add(status);
            }
        });
        sw.setSwitchStatus(true);
        assertTrue(heard.isEmpty());
        sw.performClick();
        sw.performClick();
        assertEquals("[false, true]", heard.toString());
    }

    @Test
    public void bottomBarReportsSelectAndReselect() {
        Activity a = activity();
        BottomBar bar = new BottomBar(a);
        bar.addItem(new BottomBarTab(a, R.drawable.bg_msg_bubble, "查单词"))
                .addItem(new BottomBarTab(a, R.drawable.bg_msg_bubble, "生词本"));
        final StringBuilder log = new StringBuilder();
        bar.setOnTabSelectedListener(new BottomBar.TabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                log.append("s").append(position).append(prePosition);
            }

            @Override
            public void onTabUnselected(int position) {
                log.append("u").append(position);
            }

            @Override
            public void onTabReselected(int position) {
                log.append("r").append(position);
            }
        });
        bar.getChildAt(1).performClick();
        bar.getChildAt(1).performClick();
        assertEquals("s10u0r1", log.toString());
        assertTrue(bar.getChildAt(1).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
    }

    @Test
    public void tabStripReportsOnlyATapOnAnotherTab() {
        NavigationTabStrip strip = new NavigationTabStrip(activity());
        strip.setTitles(new String[]{"百度翻译", "搜狗翻译"});
        strip.setTabIndex(0, true);
        final List<Integer> taps = new ArrayList<Integer>();
        strip.setOnTouchSelectLisener(new NavigationTabStrip.OnTouchSelectListener() {
            @Override
            public void onTouchSelect(int position) {
                taps.add(position);
            }
        });
        strip.getChildAt(0).performClick();
        strip.getChildAt(1).performClick();
        strip.setTabIndex(0, false);
        assertEquals("[1]", taps.toString());
        assertTrue(strip.getChildAt(0).isSelected());
    }

    @Test
    public void russianKeyboardTypesIntoTheField() {
        Activity a = activity();
        LinearLayout root = new LinearLayout(a);
        EditText edit = new EditText(a);
        root.addView(edit);
        a.getLayoutInflater().inflate(R.layout.layout_ru_keyboard, root, true);
        a.setContentView(root);
        LinearLayout keyboardView = (LinearLayout) a.findViewById(R.id.ruKeyboard);
        TextKeyboard keyboard = new TextKeyboard(a, null, a, edit, keyboardView);
        keyboard.show(false);
        assertEquals(View.VISIBLE, keyboardView.getVisibility());

        a.findViewById(R.id.btn_keybd_shift).performClick();
        a.findViewById(R.id.btn_keybd24).performClick();
        a.findViewById(R.id.btn_keybd_shift).performClick();
        a.findViewById(R.id.btn_keybd24).performClick();
        assertEquals("Аа", edit.getText().toString());
        a.findViewById(R.id.btn_keybd_hide).performClick();
        assertEquals(View.GONE, keyboardView.getVisibility());
    }

    @Test
    public void titleMenuShowsItemsAndReportsTheChosenOne() {
        Activity a = activity();
        View anchor = a.findViewById(android.R.id.content);
        TitleMenuPopup popup = new TitleMenuPopup(a);
        popup.addItem(new TitleMenuItem(a, "编辑"));
        popup.addItem(new TitleMenuItem(a, "删除"));
        final List<String> chosen = new ArrayList<String>();
        popup.setListener(new TitleMenuPopup.TitleMenuItemListener() {
            @Override
            public void onItemSelected(TitleMenuItem item, int position) {
                chosen.add(position + ":" + item.title);
            }
        });
        popup.show(anchor);
        ListView list = (ListView) popup.getContentView().findViewById(R.id.title_list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("删除", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        list.performItemClick(row, 1, 1);
        assertEquals("[1:删除]", chosen.toString());
        assertFalse(popup.isShowing());
    }
}

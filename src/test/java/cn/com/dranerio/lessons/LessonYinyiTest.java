/*
 * Tests the transliteration screen: a name typed on its Russian keyboard goes to the server and
 * comes back inside an HTML template, a blank search does nothing, and rows of its reference list
 * open detail screens for text and for a picture. openRow() clicks a list row and returns the
 * intent that the click started.
 */
package cn.com.dranerio.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.YinyiActivity;
import cn.com.dranerio.qianyi.activity.YinyiDataDetailActivity;
import cn.com.dranerio.server.QianyiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** 音译 (YinyiActivity) against the stand-in server, and its reference list's detail screens. */
@RunWith(RobolectricTestRunner.class)
public class LessonYinyiTest {

    /**
     * No extras: the screen starts on its reference list.
     */
    private YinyiActivity open() {
        return Robolectric.buildActivity(YinyiActivity.class).setup().get();
    }

    @Test
    public void nameTypedOnRussianKeyboardIsTransliteratedIntoTemplate() throws Exception {
        // Only this test makes a request, so only it starts the server.
        QianyiServer.forApp(() -> ConstantUrls.BASE_URL);
        YinyiActivity a = open();
        // The keyboard button shows the Russian keyboard. The keys spell вадич, and enter submits
        // it.
        a.findViewById(R.id.keyboardBtn).performClick();
        a.findViewById(R.id.btn_keybd23).performClick();  // в
        a.findViewById(R.id.btn_keybd24).performClick();  // а
        a.findViewById(R.id.btn_keybd29).performClick();  // д
        a.findViewById(R.id.btn_keybd45).performClick();  // и
        a.findViewById(R.id.btn_keybd42).performClick();  // ч
        a.findViewById(R.id.btn_keybd_enter).performClick();

        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webView));
        // Polls up to 100 × 50 ms = 5 s for the answer, idling the main looper so the network
        // callback can load the page.
        for (int i = 0; i < 100 && web.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<div id=\"content\">"));
        // The result sits in the template's result paragraph: вадич comes back as 夫阿德伊奇.
        assertTrue(html.contains("<p class=\"result\">夫阿德伊奇</p>"));
        assertEquals(ConstantUrls.BASE_URL, web.getLastLoadDataWithBaseURL().baseUrl);
        // After a submit, the result panel is shown and the keyboard is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.llResult).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ruKeyboard).getVisibility());
    }

    @Test
    public void emptySearchStaysOnTheList() {
        YinyiActivity a = open();
        EditText search = a.findViewById(R.id.searchText);
        // Whitespace only: the search is treated as empty, so the list stays and nothing is loaded
        // into the WebView.
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlData).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llResult).getVisibility());
        assertNull(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
    }

    private Intent openRow(int position) {
        YinyiActivity a = open();
        ListView list = a.findViewById(R.id.lv_yinyidata);
        // The reference list always has five rows.
        assertEquals(5, list.getAdapter().getCount());
        // performItemClick calls the list's item listener with the row view built by the adapter,
        // the position, and the position again as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Robolectric does not start the next activity itself. The test takes the recorded intent
        // and builds the detail screen from it.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(YinyiDataDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void textRowOpensDetailWithWhatTheReaderGives() throws Exception {
        Intent next = openRow(0);
        // The text row passes the asset path that the detail screen reads.
        assertEquals("yinyi/data1.qdd", next.getStringExtra("fileName"));
        YinyiDataDetailActivity d = Robolectric.buildActivity(YinyiDataDetailActivity.class, next).setup().get();
        assertEquals("常用俄语名译法", ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
        TextView data = d.findViewById(R.id.tv_data);
        // This poll runs while the text is non-empty, up to 100 × 20 ms = 2 s. It waits for the
        // reader to leave the text empty.
        for (int i = 0; i < 100 && data.getText().length() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", data.getText().toString());
    }

    @Test
    public void imageRowOpensDetailWhosePictureZoomsAndBackShrinksIt() {
        Intent next = openRow(2);
        // The picture row is marked with type "1".
        assertEquals("1", next.getStringExtra("type"));
        YinyiDataDetailActivity d = Robolectric.buildActivity(YinyiDataDetailActivity.class, next).setup().get();
        // A picture row shows this hint instead of text.
        assertEquals("点击图片可放大查看", ((TextView) d.findViewById(R.id.tv_data)).getText().toString());
        d.findViewById(R.id.iv_data).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, d.findViewById(R.id.photoview).getVisibility());
        // The first back press shrinks the zoomed picture and restores the main view. The second
        // one finishes the screen.
        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, d.findViewById(R.id.photoview).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_main_view).getVisibility());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }
}

/*
 * Tests the grammar list and the article screen it opens. Both screens are started the way the
 * home header starts them: with a "Title" extra, and for the article screen also a "fileName"
 * extra. Each test builds its activity through Robolectric and reads the views directly.
 */
package cn.com.dranerio.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.GrammarActivity;
import cn.com.dranerio.qianyi.activity.GrammarDataDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** 变位变格: the list started from the home header (extra Title) and the article screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class LessonGrammarTest {

    @Test
    public void grammarListOpensWithItsTitleAndNoShippedArticles() {
        // The list screen shows the "Title" extra in its title bar, so the same string is asserted
        // below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrammarActivity.class).putExtra("Title", "变位变格");
        GrammarActivity a = Robolectric.buildActivity(GrammarActivity.class, intent).setup().get();
        assertEquals("变位变格", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        // The list's adapter holds no rows at all when nothing is stored for it.
        assertEquals(0, ((ListView) a.findViewById(R.id.lv_grammar)).getAdapter().getCount());
    }

    @Test
    public void articleScreenOpensOnANameAndBackClosesIt() {
        // "fileName" names the article to read and "Title" becomes the screen's heading.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrammarDataDetailActivity.class)
                .putExtra("Title", "名词变格").putExtra("fileName", "grammar/noun.qdd");
        GrammarDataDetailActivity a = Robolectric.buildActivity(GrammarDataDetailActivity.class, intent).setup().get();
        assertEquals("名词变格", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.mwebview));
        // The article is put into the WebView with loadDataWithBaseURL under the server's base
        // URL, so relative links in it resolve against that URL. The body read for this name is
        // empty.
        assertEquals(ConstantUrls.BASE_URL, web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("", web.getLastLoadDataWithBaseURL().data);

        // The back key finishes the article screen rather than going back inside the WebView.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}

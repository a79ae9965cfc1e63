package cn.com.dranerio.wordbook;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.dranerio.model.WordBook;
import cn.com.dranerio.popup.AddToWordBookPopup;
import cn.com.dranerio.qianyi.R;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The add-to-word-book popup's book list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until QianyiApplication compiles
public class WordBookPopupTest {

    private static WordBook book(String name) {
        WordBook b = new WordBook();
        b.bookName = name;
        b.save();
        return b;
    }

    @Test
    public void recycledRowPicksItsOwnBook() {
        ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication()).setDatabaseName("igimuqianyi.db").create());
        WordBook first = book("未分组"), second = book("动词"), third = book("名词");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddToWordBookPopup popup = new AddToWordBookPopup.Builder(activity, "дом", "房子", first)
                .addWordBook(first).addWordBook(second).addWordBook(third).build();
        final long[] saved = new long[1];
        popup.setListener(new AddToWordBookPopup.SaveListener() {
            @Override
            public void onResult(int result, String word, String definition, long groupId) {
                saved[0] = groupId;
            }
        });
        Button group = popup.G().findViewById(R.id.btn_group);
        assertEquals("未分组", group.getText().toString());

        group.performClick();
        ListView list = popup.G().findViewById(R.id.lv_wordbooklist);
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(0, null, list);
        // the row made for the first book is reused for the third
        adapter.getView(2, row, list).findViewById(R.id.rb_name).performClick();
        assertEquals("名词", group.getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        popup.G().findViewById(R.id.btn_ok).performClick();
        assertEquals((long) third.getId(), saved[0]);
    }
}

/*
 * Tests the Russian typing lesson through its own views: the on-screen Cyrillic keyboard writing
 * into the text field, the copy and clear buttons, and the keyboard picture that zooms and
 * shrinks. Each test starts a fresh activity with no extras and drives it only with clicks, back
 * presses and main-looper idling.
 */
package cn.com.dranerio.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.KeyboardLessonActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 俄语打字 (KeyboardLessonActivity with its TextKeyboard), started as the home header's button does. */
@RunWith(RobolectricTestRunner.class)
public class LessonKeyboardTest {

    /**
     * setup() runs create, start and resume, so the views exist and their click listeners are
     * attached before any tap.
     */
    private KeyboardLessonActivity open() {
        return Robolectric.buildActivity(KeyboardLessonActivity.class).setup().get();
    }

    /**
     * performClick calls the view's click listener synchronously, so every assertion after a tap
     * already sees its effect.
     */
    private void tap(KeyboardLessonActivity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void onScreenKeysTypeCyrillicShiftAndDelete() {
        KeyboardLessonActivity a = open();
        EditText text = a.findViewById(R.id.ed_text);
        // The keyboard panel becomes visible only after this button is tapped.
        tap(a, R.id.btnShowKeyboard);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ruKeyboard).getVisibility());

        tap(a, R.id.btn_keybd24);   // а
        // Shift stays on until it is tapped again. Trace: а, then shift on gives Й and Ё, then
        // shift off lets the space and т come out lower case, giving "аЙЁ т".
        tap(a, R.id.btn_keybd_shift);
        tap(a, R.id.btn_keybd1);    // Й
        tap(a, R.id.btn_keybd31x);  // Ё
        tap(a, R.id.btn_keybd_shift);
        tap(a, R.id.btn_keybd_space);
        tap(a, R.id.btn_keybd46);   // т
        assertEquals("аЙЁ т", text.getText().toString());

        // With the caret at the end, delete removes the character before it, here the т.
        tap(a, R.id.btn_keybd_del);
        assertEquals("аЙЁ ", text.getText().toString());
        // With the caret at 0 there is nothing before it, so delete leaves the text unchanged and
        // throws nothing.
        text.setSelection(0);
        tap(a, R.id.btn_keybd_del);  // nothing before the caret
        assertEquals("аЙЁ ", text.getText().toString());

        tap(a, R.id.btn_keybd_hide);
        assertEquals(View.GONE, a.findViewById(R.id.ruKeyboard).getVisibility());
    }

    @Test
    public void copyPutsTextOnClipboardAndClearEmptiesIt() {
        KeyboardLessonActivity a = open();
        EditText text = a.findViewById(R.id.ed_text);
        text.setText("Привет");
        // Copy puts the whole field text into the first item of the primary clip.
        tap(a, R.id.btn_copy);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Привет", cm.getPrimaryClip().getItemAt(0).getText().toString());

        tap(a, R.id.btn_clear);
        assertEquals("", text.getText().toString());
    }

    @Test
    public void tapZoomsKeyboardPictureAndBackShrinksItFirst() {
        KeyboardLessonActivity a = open();
        tap(a, R.id.iv_keyboard_big);
        // Moving the main looper clock on one second lets delayed or posted view changes finish
        // before the visibilities are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View photo = a.findViewById(R.id.photoview);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_main_view).getVisibility());

        // While the picture is zoomed, the first back press only shrinks it and brings the main
        // view back. The activity keeps running, and only a second press finishes it.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, photo.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_main_view).getVisibility());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}

/*
 * Practice screen for typing with a custom on-screen keyboard. Two keyboard layout thumbnails can
 * be zoomed into a full-screen PhotoView. Tapping one records its position in photoInfo, animates
 * the PhotoView out from it and hides the main layout; tapping the PhotoView or pressing back
 * animates back to that same photoInfo and shows the layout again. The EditText ignores the system
 * soft keyboard and takes input from a TextKeyboard that is built on first use. The typed text can
 * be copied to the clipboard or cleared.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.RippleView;
import cn.com.dranerio.ui.TextKeyboard;
import cn.com.dranerio.utils.clipboardcompat.ClipboardManagerCompatFactory;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.hjq.toast.ToastUtils;

import java.lang.reflect.Method;

public class KeyboardLessonActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputText;
    private LinearLayout mainLayout;
    private PhotoView photoView;
    /**
     * Position of the thumbnail last opened; the zoom-out animation returns to it, so it must be
     * set before the PhotoView is shown.
     */
    private Info photoInfo;
    private ImageView bigKeyboardButton;
    private ImageView smallKeyboardButton;
    /**
     * Null until the show-keyboard button is pressed for the first time.
     */
    private TextKeyboard keyboardView;
    private RippleView showKeyboardButton;

    /**
     * Keeps the system soft keyboard from opening when the EditText gets focus, so only the custom
     * keyboard types into it.
     */
    public void disableSoftInput() {
        if (Build.VERSION.SDK_INT <= 10) {
            this.inputText.setInputType(InputType.TYPE_NULL);
        } else {

            Class<EditText> cls = EditText.class;
            Method method;
            try {
                // Both method names are tried by reflection and each failure is swallowed, so the
                // call works on whichever devices provide either method.
                method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(this.inputText, false);
            } catch (Exception e) {
            }

            try {
                method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(this.inputText, false);
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void handleBack() {
        // While the zoomed image is open, back closes it with the reverse animation instead of
        // leaving the screen.
        if(this.photoView.getVisibility()==View.VISIBLE) {
            this.photoView.animaTo(this.photoInfo,new Runnable() {
                @Override
                public void run() {
                    photoView.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                }
            } );
        } else {
            super.handleBack();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_keyboard_big) {
            // The thumbnail's info is read first so that animaFrom can start the zoom from that
            // thumbnail, before the main layout is hidden.
            this.photoInfo = PhotoView.getImageViewInfo(this.bigKeyboardButton);
            this.photoView.setImageDrawable(this.getResources().getDrawable(R.drawable.keyboard_big));
            this.photoView.setVisibility(View.VISIBLE);
            this.photoView.animaFrom(this.photoInfo);
            this.mainLayout.setVisibility(View.GONE);

        } else if(v.getId()==R.id.iv_keyboard_sm) {
            this.photoInfo = PhotoView.getImageViewInfo(this.smallKeyboardButton);
            this.photoView.setImageDrawable(this.getResources().getDrawable(R.drawable.keyboard_sm));
            this.photoView.setVisibility(View.VISIBLE);
            this.photoView.animaFrom(this.photoInfo);
            this.mainLayout.setVisibility(View.GONE);

        } else if(v.getId()==R.id.photoview) {
            // Same close path as handleBack, animating back to the thumbnail stored when the image
            // was opened.
            this.photoView.animaTo(this.photoInfo,new Runnable() {
                @Override
                public void run() {
                    photoView.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                }
            } );

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Here super.onCreate runs before setContentView, the reverse of the order in the other
        // activities of this package.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_keyboard_lesson);
        this.mainLayout = (LinearLayout) findViewById(R.id.ll_main_view);
        this.setupBackButton();
        this.setTitleText("俄语打字 ");
        this.bigKeyboardButton = (ImageView) this.findViewById(R.id.iv_keyboard_big);
        this.bigKeyboardButton.setOnClickListener(this);

        this.smallKeyboardButton = (ImageView) this.findViewById(R.id.iv_keyboard_sm);
        this.smallKeyboardButton.setOnClickListener(this);

        this.photoView = (PhotoView) this.findViewById(R.id.photoview);
        this.photoView.enable();
        this.photoView.setOnClickListener(this);

        this.inputText = (EditText) this.findViewById(R.id.ed_text);
        // Must come after inputText is looked up, because disableSoftInput works on that field.
        this.disableSoftInput();
        this.showKeyboardButton = (RippleView) findViewById(R.id.btnShowKeyboard);
        this.showKeyboardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides any system keyboard that is still open before the custom one is shown or
                // toggled.
                imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);


                // The first press builds a TextKeyboard bound to inputText and the ruKeyboard
                // container and shows it; later presses only toggle it.
                if (keyboardView == null) {
                    keyboardView = new TextKeyboard(KeyboardLessonActivity.this, null, KeyboardLessonActivity.this, inputText, (LinearLayout) findViewById(R.id.ruKeyboard));


                    keyboardView.show(false);
                } else {
                    keyboardView.toggle();
                }

            }
        });


        final RippleView copy = (RippleView) this.findViewById(R.id.btn_copy);
        copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the current text as it is; an empty field copies an empty string.
                ClipboardManagerCompatFactory.create(KeyboardLessonActivity.this)
                        .setText(inputText.getText().toString());
                ToastUtils.show("内容已复制到剪贴板");
            }
        });

        final RippleView clear = (RippleView) this.findViewById(R.id.btn_clear);
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputText.setText("");
                // Focus goes back to the field so typing can continue straight after clearing.
                inputText.requestFocus();
            }
        });

    }


}

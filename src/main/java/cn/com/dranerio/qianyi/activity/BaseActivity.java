/*
 * Gives subclasses helpers that fill the title bar and show its back button. Both the on-screen
 * back button and the device back key go through goBack and then handleBack, so a subclass that
 * overrides handleBack changes both paths at once.
 */
package cn.com.dranerio.qianyi.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.com.dranerio.common.Utils;
import cn.com.dranerio.qianyi.R;

/**
 * Parent of the app's screens with a title bar: a TextView txt_title and a back button img_back
 * in the screen's layout. They are looked up when setTitleText / setupBackButton run, because some
 * screens set their content view before super.onCreate and others after it.
 * The back button and the device's back both go through goBack(), which calls handleBack().
 */
public class BaseActivity extends FragmentActivity {

    public void setTitleText(String title) {
        // The layout must contain txt_title, otherwise findViewById returns null and this line
        // throws.
        TextView titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(title);
    }

    public void setupBackButton() {
        View backButton = findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Like setupBackButton, and the screen hands resultCode back to the one that opened it.
     */
    public void setupBackButtonWithResult(int resultCode) {
        // The code is set before any click, so whatever later closes the screen reports it unless
        // another setResult replaces it.
        setResult(resultCode);
        setupBackButton();
    }

    public void goBack() {
        handleBack();
    }

    public void handleBack() {
        // By default this closes the screen through Utils.closeActivity; it is the one place to
        // change back behaviour.
        Utils.closeActivity(this);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}

/*
 * Shows the app's version name and, when the policy text is tapped, opens WeixinBlogActivity with
 * a title and URL passed as ContentValues.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.dranerio.common.Utils;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.AppInformation;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setTitleText("关于");
        setupBackButton();

        TextView version = (TextView) findViewById(R.id.version);
        String verName = AppInformation.getVersionName(this);
        // AppInformation supplies the version name shown after the 版本 label.
        version.setText("版本:" + verName);

        TextView policy = (TextView) this.findViewById(R.id.policy);
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and URL are the same keys the login screen uses when it opens a web page
                // through Utils.openActivity.
                ContentValues data = new ContentValues();
                data.put("Title", "隐私策略");
                data.put("URL", "https://app.example/privacy_mobile.html");
                Utils.openActivity(AboutActivity.this, WeixinBlogActivity.class, data);
            }
        });
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}

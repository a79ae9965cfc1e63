/*
 * Shows the policy text from a string resource, turning each bracketed phrase into a blue
 * clickable link that opens WeixinBlogActivity with a title and address. The user's choice becomes
 * the activity result. Agreeing reports a positive grant to MobSDK and finishes with RESULT_OK,
 * while disagreeing finishes with RESULT_CANCELED and makes no MobSDK call.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.dranerio.common.Utils;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.RippleView;

import com.mob.MobSDK;

public class PrivicyHomeActivity extends BaseActivity {

    /**
     * Returns the text with one ClickableSpan over every "[" that has a later "]". Each span
     * covers both brackets.
     */
    private SpannableStringBuilder linkifyPolicy(String policyText)
    {
        SpannableString spannableString = new SpannableString("");
        // The builder starts empty and then gets the text, so span offsets index straight into
        // policyText.
        SpannableStringBuilder style = new SpannableStringBuilder(spannableString);
        style.append(policyText);
        // curPos starts at -1 and is increased before each search, so the first search starts at 0
        // and later ones start just past the previous "[". For "a[x]b[y]", the first pass spans 1
        // to 4 ("[x]") and the second spans 5 to 8 ("[y]").
        for (int curPos = -1; ; )
        {
            curPos = curPos + 1;
            curPos = policyText.indexOf("[", curPos);
            if (curPos == -1)
                break;
            int tagEnd = -1;
            tagEnd = policyText.indexOf("]", curPos+1);
            // A "[" with no later "]" gets no span. For "[a[b]", both "[a[b]" and "[b]" get spans,
            // and these overlap.
            if (tagEnd == -1)
                continue;
            // Moving past the "]" makes the end exclusive, so linkText includes both brackets,
            // which the comparisons below rely on.
            tagEnd = tagEnd + 1;
            final String linkText = policyText.substring(curPos, tagEnd);
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View tv) {
                    String url = "";
                    // Matching ignores case and includes the brackets. Any other bracketed text
                    // leaves url empty but still opens the page.
                    if (linkText.compareToIgnoreCase("[隐私政策]") == 0)
                        url = "https://docs.example/dict/law/dict_privacy.html";
                    else if (linkText.compareToIgnoreCase("[服务条款]") == 0)
                        url = "https://docs.example/dict/law/dict_service.html";
                    else if (linkText.compareToIgnoreCase("[千亿词霸俄语词典未成年人个人信息保护规则及监护人须知]") == 0)
                        url = "https://docs.example/dict/law/dict_children.html";
                    // The page title is the bracketed text exactly as written, brackets included.
                    String title = linkText;
                    ContentValues val = new ContentValues();
                    val.put("Title", title);
                    val.put("URL", url);
                    Utils.startActivityWithValues(PrivicyHomeActivity.this, WeixinBlogActivity.class, val);
                }

                @Override
                public void updateDrawState(TextPaint ds) {// 覆盖颜色
                    super.updateDrawState(ds);
                    // The colour is fully opaque blue in ARGB form.
                    ds.setColor(0xff0000ff);
                    ds.setUnderlineText(false);// 去掉下划线
                }
            }, curPos, curPos + linkText.length(), 0);
        }
        return style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_home);

        TextView txtPolicy = findViewById(R.id.txt_policy_main);
        // Without LinkMovementMethod, the TextView would not deliver taps to the ClickableSpans.
        txtPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        txtPolicy.setText(linkifyPolicy(getResources().getString(R.string.policy_home)), TextView.BufferType.SPANNABLE);

        RippleView btnPolicyAgree = findViewById(R.id.btn_policyagree);
        btnPolicyAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobSDK.submitPolicyGrantResult(true, null);
                Intent result = new Intent();
                setResult(RESULT_OK, result);
                finish();
            }
        });

        TextView btnPolicyDisagree = findViewById(R.id.btn_policydisagree);
        btnPolicyDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                setResult(RESULT_CANCELED, result);
                finish();
            }
        });
    }

    /**
     * This override and onResume only delegate to the superclass.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}

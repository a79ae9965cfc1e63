/*
 * Takes comment text for one blog post, whose id and title arrive as intent extras, and posts it
 * to the comment endpoint through OkGo. A click on the commit button runs submitComment, which
 * checks the blog id, then the text, then the login state, and stops with a toast at the first one
 * that fails. When nobody is logged in it opens LoginActivity with request code 100, and
 * onActivityResult calls submitComment again once login returns RESULT_OK. A parsed server reply
 * is shown as a toast and the activity finishes with RESULT_OK. A text keyboard panel and an emoji
 * panel are built on first use, and each one hides the other and the system soft keyboard.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.qianyi.Fragment.Fragment_Profile;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.RippleView;
import cn.com.dranerio.ui.EmojiKeyboard;
import cn.com.dranerio.ui.TextKeyboard;
import cn.com.dranerio.utils.AppInformation;
import cn.com.dranerio.utils.CookieBridge;
import cn.com.dranerio.utils.DictTemplates;
import cn.com.dranerio.utils.NetOprationResultPraser;

import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.ByteArrayInputStream;

/**
 * 博客评论提交页面
 */
public class BlogCommitActivity extends BaseActivity {

    /**
     * Read and trimmed on submit, and also handed to both input panels so they can write into it.
     */
    private EditText commentInput;
    /**
     * Stays null until the keyboard button is first clicked, so the other handlers check it for
     * null before hiding it.
     */
    private TextKeyboard keyboardPanel;
    private EmojiKeyboard emojiPanel;
    private ImageButton keyboardButton;
    private ImageButton emojiButton;
    private String blogTitle;
    /**
     * Required for submitting: when it is null or empty, submitComment stops with a toast before
     * any network call.
     */
    private String blogId;
    private RippleView commitButton;

    /**
     * Checks run in a fixed order, so a missing blog id is reported even when the user is also
     * logged out.
     */
    private void submitComment() {
        if (blogId == null || blogId.isEmpty()) {
            ToastUtils.show("好奇怪,数据异常！");
            return;
        }
        // Trimming means a comment made only of spaces or newlines counts as empty.
        String text = commentInput.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtils.show("请填写评论内容啊！");
            commentInput.requestFocus();
            return;
        }
        // A null user space is treated as not logged in.
        UserSpaceItem space = QianyiApplication.getInstance().getUserSpace();
        if (space == null) {
            ToastUtils.show("您还没有登录呢,请先登录吧!");
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            // Code 100 is the value onActivityResult matches to resubmit after login.
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return;
        }
        // The owner activity is set so the callbacks can check whether it is finishing before they
        // dismiss the dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOwnerActivity(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The request is tagged with this activity, so cancelling the dialog aborts the
                // pending post.
                OkGo.getInstance().cancelTag(BlogCommitActivity.this);
            }
        });
        progressDialog.setMessage("正在发布评论...");
        progressDialog.show();
        // With userId 12 and blogId "345" this gives "space.php?uid=12&do=blog&id=345".
        String referUrl = String.format("space.php?uid=%d&do=blog&id=%s", space.userId, blogId);
        // NO_CACHE sends every submission to the server and never answers from a cached reply.
        PostRequest<String> request = OkGo.<String>post(ConstantUrls.COMMENT_URL)
                .tag(this)
                .cacheKey("Login")
                .cacheMode(CacheMode.NO_CACHE)
                .params("message", text, new boolean[0])
                .params("refer", referUrl, new boolean[0])
                .params("id", blogId, new boolean[0])
                .params("idtype", "blogid", new boolean[0])
                .params("commentsubmit", "true", new boolean[0])
                .params("ver", AppInformation.getVersion(this), new boolean[0]);
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // The dialog is dismissed only while it is showing and its activity is not
                // finishing, which avoids touching a dialog whose window is already going away.
                if (progressDialog != null && progressDialog.isShowing()) {
                    Activity ownerActivity = progressDialog.getOwnerActivity();
                    if (ownerActivity != null && !ownerActivity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
                ToastUtils.show("遇到错误，评论失败!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                String htmlText = response.body();
                if (progressDialog != null && progressDialog.isShowing()) {
                    Activity ownerActivity = progressDialog.getOwnerActivity();
                    if (ownerActivity != null && !ownerActivity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
                NetOprationResultPraser parser = new NetOprationResultPraser();
                try {
                    // An empty or all-whitespace body is reported as a failure, and the activity
                    // stays open.
                    if (htmlText == null || htmlText.trim().equals("")) {
                        ToastUtils.show("遇到错误，评论失败!");
                        return;
                    }
                    // getBytes uses the platform default charset to turn the reply into the stream
                    // the parser reads.
                    ByteArrayInputStream stream = new ByteArrayInputStream(htmlText.getBytes());
                    try {
                        // Any reply that parses counts as success: its message, with HTML
                        // converted to plain text, is toasted whatever it says, and the activity
                        // closes with RESULT_OK. If parsing throws, the user sees the failure
                        // toast and stays on the page.
                        ToastUtils.show(DictTemplates.htmlToText(parser.parse(stream).getMessage()));
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("遇到错误，评论失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login launched from submitComment uses request code 100.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The profile is refreshed and cookies are copied to the web view before retrying.
                // The typed text is still in commentInput, so the user does not have to enter it
                // again.
                Fragment_Profile.getInstance().requestRefresh();
                CookieBridge.syncCookiesToWebView(ConstantUrls.BASE_URL, this);
                submitComment();
            }
        }
    }

    /**
     * 页面创建
     *
     * @param savedInstanceState 上一次存的数据
     */
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_blog_commit);
        super.onCreate(savedInstanceState);
        commentInput = (EditText) findViewById(R.id.et_blog_commit);
        commentInput.setFocusable(true);
        commitButton = (RippleView) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        ((TextView) findViewById(R.id.txt_title)).setText("评论");
        setupBackButton();
        // 获取传来的参数
        Bundle bundle = getIntent().getExtras();
        // Each extra is read on its own, so a missing "blogtitle" or "blogid" leaves that field
        // null.
        if (bundle != null) {
            if (bundle.getString("blogtitle") != null) {
                blogTitle = bundle.getString("blogtitle");
                TextView titleView = (TextView) findViewById(R.id.tv_blog_commit_title);
                titleView.setText(blogTitle);
            }
        }
        if (bundle != null) {
            if (bundle.getString("blogid") != null) {
                blogId = bundle.getString("blogid");
            }
        }
        keyboardButton = (ImageButton) findViewById(R.id.btn_rukb);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The system soft keyboard is hidden first so it does not cover the custom panel.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                if (emojiPanel != null) {
                    emojiPanel.hide();
                }
                // The first click builds the panel and shows it, and later clicks toggle it.
                if (keyboardPanel == null) {
                    keyboardPanel = new TextKeyboard(
                            BlogCommitActivity.this, null, BlogCommitActivity.this,
                            commentInput, (LinearLayout) findViewById(R.id.ruKeyboard));
                    keyboardPanel.show(false);
                } else {
                    keyboardPanel.toggle();
                }
            }
        });
        // Touching the text field closes both panels. Returning false leaves the touch to the
        // EditText, so the cursor and system keyboard work as usual.
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (keyboardPanel != null) {
                    keyboardPanel.hide();
                }
                if (emojiPanel != null) {
                    emojiPanel.hide();
                }
                return false;
            }
        });
        emojiButton = (ImageButton) findViewById(R.id.btn_emoji);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                if (keyboardPanel != null) {
                    keyboardPanel.hide();
                }
                // Mirrors the keyboard button: the emoji panel is built on the first click and
                // toggled after that, with the text panel hidden.
                if (emojiPanel == null) {
                    emojiPanel = new EmojiKeyboard(BlogCommitActivity.this, null, BlogCommitActivity.this, commentInput);
                    emojiPanel.show();
                } else {
                    emojiPanel.toggle();
                }
            }
        });
    }
}

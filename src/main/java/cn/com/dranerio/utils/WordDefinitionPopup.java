/*
 * Shows a word's definition in one reused popup. The local dictionary is tried first, and only an
 * empty local answer triggers an online query whose JSON reply fills the same views later. show
 * builds the view tree and PopupWindow on its first call and reuses them afterwards. queriedWord
 * and resolvedWord are shared between show and the async callbacks, and cancelling by tag together
 * with a word check keeps replies for an older word out. Buttons in the popup close it, copy the
 * shown title, or open a full query fragment through the host SupportFragment.
 */
package cn.com.dranerio.utils;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.dict.LocalDictManager;
import cn.com.dranerio.qianyi.Fragment.Fragment_WordQuery;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.clipboardcompat.ClipboardManagerCompatFactory;

import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.UnsupportedEncodingException;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class WordDefinitionPopup {

    private View contentView;
    private PopupWindow popup;
    private TextView titleView;
    private TextView expView;
    private LinearLayout orgTipLayout;
    private TextView orgTextView;
    private Activity activity;
    private SupportFragment fragment;
    /**
     * Word from the latest show call. The async callbacks compare their own word against it.
     */
    private String queriedWord;
    /**
     * Starts equal to queriedWord and is replaced by the reply's dict.word, which may spell a
     * different word.
     */
    private String resolvedWord;

    public WordDefinitionPopup(Activity activity, SupportFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Returns errorstr when code is not "0"; otherwise it returns dict.exp.exp and sets
     * resolvedWord along the way. For example, {code:"0",dict:{word:"Run",exp:{exp:"..."}}} yields
     * the exp text and sets resolvedWord to "Run". A missing key makes org.json throw
     * JSONException, and the method then returns "".
     */
    private String parseExplanation(String body)
    {
        try {
            JSONObject jbody = new JSONObject(body);
            String code = jbody.getString("code");
            if (!"0".equals(code)) {
                String errorstr = jbody.getString("errorstr");
                if (errorstr != null)
                    return errorstr;
                return "";
            }

            JSONObject jdict = jbody.getJSONObject("dict");
            if (jdict != null) {
                // This is set before exp is read, so a reply that has a word but no exp still
                // changes the title.
                resolvedWord = jdict.getString("word");
                JSONObject jexp = jdict.getJSONObject("exp");
                if (jexp != null) {
                    String exp = jexp.getString("exp");
                    if (exp != null)
                        return exp;
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void queryOnline(String word, boolean isEngToChn) {
        try {
            String encodedWord = LanguageHelper.urlEncode(word);
            // When encoding yields nothing, no request is made and the popup keeps the text that
            // show put there.
            if (encodedWord != null && encodedWord.length() > 0) {
                String timestamp = String.format("%d", System.currentTimeMillis());
                String key = "YOUR_API_SECRET";
                // The token hashes the key, the raw (unencoded) word and the millisecond
                // timestamp, joined in that order.
                String tk = MD5.getMD5(String.format("%s%s%s", key, word, timestamp));
                String url = NetHelper.buildUrl(String.format(ConstantUrls.MINI_EXP_URL, AppInformation.getAppInfo(activity), isEngToChn ? 1 : 0) + "&tk="+tk);
                // The URL template carries a [KEY] placeholder, which receives the encoded word
                // after the rest of the URL is built.
                url = url.replace("[KEY]", encodedWord);

                GetRequest<String> getRequest = OkGo.<String>get(url);

                String cacheKey = "qianyi_minexp";
                // Tagging the request with this instance lets show and the close button cancel it.
                // The same cache key serves every word.
                getRequest.tag(this)
                        .cacheKey(cacheKey)          //设置当前请求的缓存key,建议每个不同功能的请求设置一个
                        .cacheMode(CacheMode.DEFAULT)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // A reply already on its way when show() moved on to another word
                                // is dropped.
                                if (!word.equals(queriedWord))
                                    return;
                                String body = response.body();

                                // 查询在线
                                String explanation = parseExplanation(body);
                                if (explanation.isEmpty()) {
                                    explanation = "没有找到释义.";
                                }
                                expView.setText(Html.fromHtml(explanation));

                                // 标题
                                if (resolvedWord != null && !resolvedWord.isEmpty())
                                {
                                    // This branch is also reached after a non-zero code.
                                    // resolvedWord then still equals queriedWord from show, so the
                                    // title is rewritten unchanged and the tip stays hidden.
                                    titleView.setText(resolvedWord);

                                    // The comparison ignores case, so a reply of "Run" for "run"
                                    // shows no tip.
                                    if (resolvedWord.compareToIgnoreCase(queriedWord) != 0) {
                                        String orgText = String.format("已为您自动显示 %s 的释义", resolvedWord);
                                        orgTextView.setText(Html.fromHtml(orgText));
                                        orgTipLayout.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        // No redirect: the tip bar stays hidden, as show() left
                                        // it before this lookup began.
                                        orgTipLayout.setVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                // Stale errors are dropped the same way as stale successes.
                                // Otherwise the placeholder text is replaced and a toast is shown.
                                if (!word.equals(queriedWord))
                                    return;
                                expView.setText(Html.fromHtml("查询失败！"));
                                ToastUtils.show("网络数据错误！");
                            }
                        });
            }
        }
        catch (UnsupportedEncodingException e) {
            // An encoding failure only shows a toast, and the popup keeps its placeholder text.
            e.printStackTrace();
            ToastUtils.show(activity.getResources().getText(R.string.encodingfailed));
        }
    }

    public void show(String word, View anchorView) {
        // A lookup still pending for the previous word must not write into the reused views.
        OkGo.getInstance().cancelTag(this);
        // Both are reset so a resolved word from an earlier reply cannot reach this word's title
        // or copy action.
        queriedWord = word;
        resolvedWord = word;

        // Built only once. Later calls just reset the tip, title and explanation on the same
        // views.
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.layout_popup_mini_defination, null);

            // 标题
            titleView = (TextView) contentView.findViewById(R.id.tv_title);

            // 解释
            expView = (TextView) contentView.findViewById(R.id.tv_exp);

            // 重定向提示
            orgTipLayout = (LinearLayout) contentView.findViewById(R.id.orgTip);
            orgTextView = (TextView) contentView.findViewById(R.id.orgText);

            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable and outside-touchable, with a background drawable set, lets a tap
            // outside the popup or the back key dismiss it.
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.bar_color));
            popup.update();
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            // 关闭按钮
            ImageButton close = (ImageButton) contentView.findViewById(R.id.ib_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels a pending lookup so no reply writes into the views after they are
                    // hidden.
                    OkGo.getInstance().cancelTag(WordDefinitionPopup.this);
                    popup.dismiss();
                }
            });

            // 复制按钮
            Button copyWord = (Button) contentView.findViewById(R.id.copy_word);
            copyWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the title, which shows resolvedWord after a successful online reply
                    // rather than the word that was asked for.
                    ClipboardManagerCompatFactory.create(activity).setText(titleView.getText().toString());
                    ToastUtils.show("单词已复制到剪贴板");
                }
            });

            // 详细释义按钮
            Button queryDetail = (Button) contentView.findViewById(R.id.query_detail);
            queryDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // Opens the full query with queriedWord, not the resolved form shown as the
                    // title.
                    Fragment_WordQuery wordQuery = Fragment_WordQuery.newInstance(queriedWord);
                    fragment.start(wordQuery);
                }
            });
        }

        orgTipLayout.setVisibility(View.GONE);
        titleView.setText(word);

        String explanation = LocalDictManager.getDefaultDict().queryWord(word);
        explanation = explanation.replaceAll("`", "");
        // An explanation that is empty once backticks are removed counts as not found locally and
        // goes to the online query.
        if (explanation.isEmpty()) {
            expView.setText(Html.fromHtml("正在查询释义..."));
            popup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

            // Always queries with isEngToChn true, so the direction flag in the URL is 1.
            queryOnline(word, true);
        }
        else {
            expView.setText(Html.fromHtml(explanation));
            popup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }
}

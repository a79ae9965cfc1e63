/*
 * Shows baike detail entries, each row with Russian text, Chinese text, an optional remark and a
 * speak icon. Text goes through convertMarkup and then Html.fromHtml. When highlighting is on,
 * applyWordSpans walks the word boundaries of the Russian text and remark and attaches a
 * ClickableSpan from createWordSpan to each accepted segment; a tap on it opens the shared
 * WordDefinitionPopup. Speak taps are not handled here but posted to the supplied Handler as
 * MSG_TOAST, carrying the row's Russian text.
 */
package cn.com.dranerio.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.WordQueryActivity;
import cn.com.dranerio.ui.HackyTextView;
import cn.com.dranerio.utils.LanguageHelper;
import cn.com.dranerio.utils.RussianBaikeManager;
import cn.com.dranerio.utils.WordDefinitionPopup;

import java.text.BreakIterator;
import java.util.List;
import java.util.Locale;

import me.yokeyword.fragmentation.SupportFragment;

public class BaikeDetailListAdapter extends BaseAdapter {
    private Activity activity;
    private Handler handler;
    private List<RussianBaikeManager.BaikeDetailItem> items;
    /**
     * Built once in the constructor and shared by every span in every row.
     */
    private WordDefinitionPopup wordClickHandler;
    /**
     * Off by default and read only in getView, so a change affects rows bound from then on.
     */
    private boolean highlightWords = false;
    SupportFragment fragment;

    public BaikeDetailListAdapter(Activity activity, SupportFragment fragment, Handler handler, List<RussianBaikeManager.BaikeDetailItem> details) {
        this.activity = activity;
        this.fragment = fragment;
        this.handler = handler;
        this.items = details;
        this.wordClickHandler = new WordDefinitionPopup(activity, fragment);
    }

    /**
     * The span colours its text orange1 when word equals currentWord ignoring case, and
     * common_blue otherwise, with no underline. With the "" that getView passes, a non-empty word
     * is always blue.
     */
    private ClickableSpan createWordSpan(String word, String currentWord) {
        return new ClickableSpan() {
            final String spanWord = word;
            @Override
            public void onClick(View view) {
                BaikeDetailListAdapter.this.wordClickHandler.show(spanWord, view);
            }
            @Override
            public void updateDrawState(TextPaint tp) {
                if (word.compareToIgnoreCase(currentWord) == 0) {
                    tp.setColor(BaikeDetailListAdapter.this.activity.getResources().getColor(R.color.orange1));
                } else {
                    tp.setColor(BaikeDetailListAdapter.this.activity.getResources().getColor(R.color.common_blue));
                }
                tp.setUnderlineText(false);
            }
        };
    }

    /**
     * Turns <b> into a red bold font tag and newlines into <br>, since Html.fromHtml treats raw
     * newlines as plain whitespace. For example, "да\n<b>нет</b>" becomes "да<br><font
     * COLOR=...>нет</font>". A null argument throws NullPointerException.
     */
    private String convertMarkup(String ruText) {
        String res = ruText.replace("<b>", "<font COLOR=\"#ff0909\" WEIGHT=\"bold\">");
        res = res.replace("</b>", "</font>");
        return res.replace("\n", "<br>");
    }

    /**
     * Makes each matching word of the TextView a clickable span.
     */
    private void applyWordSpans(TextView textView, String currentWord) {
        // The cast works only because getView set the text with BufferType.SPANNABLE; a plain
        // setText would make this throw ClassCastException.
        Spannable spannable = (Spannable) textView.getText();
        BreakIterator breaker = BreakIterator.getWordInstance(Locale.US);
        String source = spannable.toString();
        breaker.setText(source);

        // Each pair of consecutive boundaries marks one segment. For example, "Я дома." yields
        // "Я", " ", "дома" and "." in turn.
        int start = breaker.first();
        int end = breaker.next();
        while (end != BreakIterator.DONE) {
            // Keeps substring within the text and skips empty ranges.
            if (start >= 0 && start < source.length() && end >= 0 && end <= source.length() && end > start) {
                String segment = source.substring(start, end);
                // Only segments that LanguageHelper.isMostlyChinese rejects (mostly Cyrillic) get
                // a span; the rest, spaces and punctuation among them, stay plain text.
                if (!LanguageHelper.isMostlyChinese(segment)) {
                    ClickableSpan clickSpan = createWordSpan(segment, currentWord);
                    spannable.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // The end of this segment becomes the start of the next, so the segments cover the
            // whole text in order.
            start = end;
            end = breaker.next();
        }
    }

    public static final class ViewHolder {
        public HackyTextView ruText;
        public TextView chsText;
        public TextView remarkText;
        public ImageView speakIcon;
    };

    public void setHighlightWords(boolean highlightWords) {
        this.highlightWords = highlightWords;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.row_baike_detail_list, null);

            holder.ruText = (HackyTextView) convertView.findViewById(R.id.tv_ru);
            // LinkMovementMethod is what delivers taps to ClickableSpans; without it the spans
            // would be drawn but would not respond.
            holder.ruText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.chsText = (TextView) convertView.findViewById(R.id.tv_chs);
            holder.remarkText = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.remarkText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.speakIcon = (ImageView) convertView.findViewById(R.id.ivSpeak);

            // Attached once per inflated row, the listener reads the view tag at click time. The
            // tag is reset at the end of each bind, so a recycled row sends the text of the item
            // it now shows.
            holder.speakIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.what = WordQueryActivity.MSG_TOAST;
                    msg.obj = v.getTag();
                    handler.sendMessage(msg);
                }
            });

            convertView.setTag(holder);
        }

        // Only positions 0 and 1 get the free-speak icon; every later row gets the VIP icon.
        if (position <= 1) {
            holder.speakIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_freespeak));
        } else {
            holder.speakIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.button_vipspeak));
        }

        RussianBaikeManager.BaikeDetailItem currentItem = items.get(position);
        // convert markup and optionally wrap individual words with clickable spans
        String ruHtml = convertMarkup(currentItem.ru);
        holder.ruText.setText(Html.fromHtml(ruHtml), TextView.BufferType.SPANNABLE);
        if (highlightWords) {
            // An empty current word means no span here is coloured orange.
            applyWordSpans(holder.ruText, "");
        }
        // The Chinese text gets markup conversion but never word spans.
        holder.chsText.setText(Html.fromHtml(convertMarkup(currentItem.chs)), TextView.BufferType.SPANNABLE);
        // Visibility is set on every bind, because a recycled row may have shown another item's
        // remark.
        if (currentItem.remark != null && !currentItem.remark.isEmpty()) {
            holder.remarkText.setText(Html.fromHtml(convertMarkup(currentItem.remark)), TextView.BufferType.SPANNABLE);
            if (highlightWords) {
                applyWordSpans(holder.remarkText, "");
            }
            holder.remarkText.setVisibility(View.VISIBLE);
        } else {
            holder.remarkText.setVisibility(View.GONE);
        }

        holder.speakIcon.setTag(currentItem.ru);

        return convertView;
    }
}

/*
 * Renders one vocabulary entry on a two-sided flash card and records how well the user knows it.
 * The host fills the card through the setters before the view is created, since onCreateView binds
 * the data only once, and a learning record takes precedence over a plain word. Tapping a face
 * flips the card with a two-stage rotation. The three rating buttons save a level of 2, 3 or 4 on
 * the record and post it to the host's handler, while the voice and query buttons pass the word to
 * the handler or to a query screen.
 */
package cn.com.dranerio.qianyi.Fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dranerio.common.Utils;
import cn.com.dranerio.model.WordItem;
import cn.com.dranerio.model.WordLearnItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.CardTrainActivity;
import cn.com.dranerio.qianyi.activity.WordQueryActivity;
import cn.com.dranerio.ui.RippleView;

public class Fragment_TrainWord extends BaseFragment {

    /**
     * Zero-based index of this card in the session; it is shown as position+1 in the progress
     * text.
     */
    public int position =0;
    private WordItem wordItem;
    private WordLearnItem learnItem;
    private Handler handler;
    /**
     * Denominator of the progress text; it stays 0 unless setTotalCount is called before the view
     * is built.
     */
    private int totalCount=0;
    private View cardView;
    /**
     * Picks the explanation size in sp from its length: under 20 characters gives 40, 20 to 99
     * shrinks linearly, and 100 or more gives 14. For 50 characters, (100-50)*0.26+14 = 27; for
     * 20, 80*0.26+14 = 34.8, cut to 34, so the size drops from 40 to 34 at that boundary.
     */
    private int calcTextSize(String txt){
        int computedTxtSize = 14;
        int len = txt.length();
        if(len<20){
            return 40;
        }else if(len>=20&&len<100){
            return (int) ((100-len)*0.26f+computedTxtSize);
        }

        return computedTxtSize;
    }
    /**
     * The arguments bundle is empty; the card's data arrives only through the setters below.
     */
    public static Fragment_TrainWord newInstance() {
        Bundle bundle = new Bundle();
        Fragment_TrainWord f = new Fragment_TrainWord();
        f.setArguments(bundle);
        return f;
    }

    public void setWordItem(WordItem wi){
        this.wordItem=wi;
    }
    public void setHandler(Handler handler){this.handler=handler;}
    public void setTotalCount(int totalCount){
        this.totalCount = totalCount;
    }
    public void setPosition(int position){
        this.position = position;
    }
    public void setLearnItem(WordLearnItem learnItem) {this.learnItem = learnItem;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment host adds the returned
        // view.
        cardView = inflater.inflate(R.layout.layout_wordcard,container,false);
        // Only one record is bound, and learnItem is checked first. With neither set, the card
        // keeps its layout text and gets no listeners.
        if (learnItem != null) {
            int pos = learnItem.wordId;
            bindWordLearnItem(cardView, learnItem, position);
        }else if (wordItem !=null){
            int pos = wordItem.getId().intValue();
            bindWordItem(cardView, wordItem, position);
        }

        return cardView;
    }
    /**
     * Wires a fresh holder to the inflated card and fills both faces from a plain word. The front
     * shows the word with its b tags and line breaks turned into HTML, and the progress reads, for
     * example, "3/10" for position 2 of 10.
     */
    private void bindWordItem(View convertView, WordItem w, int position) {
        CardViewHolder holder = new CardViewHolder();
        holder.wordText = (TextView ) convertView.findViewById(R.id.tv_baseWord);
        holder.progressText = (TextView ) convertView.findViewById(R.id.progress);
        holder.frontLayout = (RelativeLayout)  convertView.findViewById(R.id.front);
        holder.voiceButton = (ImageView)  convertView.findViewById(R.id.iv_voice);

        holder.wordText.setText(Html.fromHtml(translateBtags(w.word)));
        String ps = String.format("%d/%d",position+1,totalCount);
        holder.progressText.setText(ps);

        holder.explanationText = (TextView)  convertView.findViewById(R.id.tv_exp);
        holder.backLayout = (RelativeLayout)  convertView.findViewById(R.id.back);
        holder.rememberNoneButton = (RippleView)  convertView.findViewById(R.id.btn_rembernone);
        holder.rememberLittleButton = (RippleView)  convertView.findViewById(R.id.btn_remberlittle);
        holder.rememberAllButton = (RippleView)  convertView.findViewById(R.id.btn_remberall);
        holder.queryButton = (RippleView)  convertView.findViewById(R.id.btn_query);

        // Bracketed parts of the explanation are restyled, but the size below is computed from the
        // raw explanation, brackets included.
        holder.explanationText.setText(Html.fromHtml(translateBrackets(w.explanation)));
        int size = calcTextSize(w.explanation);
        holder.explanationText.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
        // Listeners are set only after every view reference is filled, since setupListeners uses
        // both layouts and all the buttons. _mActivity must be a non-null Activity, because
        // setupListeners reads its resources and the query action casts it.
        holder.setupListeners(_mActivity);
        // Starts on the front face, whatever state the views had before.
        holder.resetCardFace();

        // Stores the holder on the card so it can be reached from the view.
        convertView.setTag(holder);
    }
    /**
     * Same binding as bindWordItem, but the word and explanation come from a learning record.
     */
    private void bindWordLearnItem(View convertView, WordLearnItem w, int position) {
        CardViewHolder holder = new CardViewHolder();
        holder.wordText = (TextView ) convertView.findViewById(R.id.tv_baseWord);
        holder.progressText = (TextView ) convertView.findViewById(R.id.progress);
        holder.frontLayout = (RelativeLayout)  convertView.findViewById(R.id.front);
        holder.voiceButton = (ImageView)  convertView.findViewById(R.id.iv_voice);

        holder.wordText.setText(Html.fromHtml(translateBtags(w.word)));
        String ps = String.format("%d/%d",position+1,totalCount);
        holder.progressText.setText(ps);

        holder.explanationText = (TextView)  convertView.findViewById(R.id.tv_exp);
        holder.backLayout = (RelativeLayout)  convertView.findViewById(R.id.back);
        holder.rememberNoneButton = (RippleView)  convertView.findViewById(R.id.btn_rembernone);
        holder.rememberLittleButton = (RippleView)  convertView.findViewById(R.id.btn_remberlittle);
        holder.rememberAllButton = (RippleView)  convertView.findViewById(R.id.btn_remberall);
        holder.queryButton = (RippleView)  convertView.findViewById(R.id.btn_query);

        holder.explanationText.setText(Html.fromHtml(translateBrackets(w.explanation)));
        int size = calcTextSize(w.explanation);
        holder.explanationText.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
        holder.setupListeners(_mActivity);
        holder.resetCardFace();

        convertView.setTag(holder);
    }
    /**
     * Holds the card's views and acts as the single click listener for both faces and the back
     * buttons; onClick routes each click to the handler for whichever record the fragment holds.
     */
    public class CardViewHolder implements View.OnClickListener {
        public TextView wordText; //正面的单词文字
        public TextView progressText; //正面进度

        public RelativeLayout frontLayout; //单词正面卡片
        public TextView explanationText; //反面（解释）的文本
        public ImageView voiceButton; //正面的发音按钮

        public RelativeLayout backLayout; //反面卡片
        public RippleView rememberNoneButton; //反面的都不理解按钮
        public RippleView rememberLittleButton; //反面的少许理解按钮
        public RippleView rememberAllButton; //反面的完全理解按钮
        public RippleView queryButton; //反面查询按钮

        public Context context;

        public CardViewHolder() {
        }

        /**
         * Level rules for a plain word: 0 is raised to 1 on the first flip to the back, and the
         * none, little and all buttons set 2, 3 and 4. A front tap never lowers a level, so a
         * rated word keeps its rating when it is flipped again. Each change is saved before the
         * level is sent on.
         */
        private void HandleWordBtnEvent(View view) {
            if (view.getId() == R.id.front) {
                //按钮翻转 词汇面 to 释义面
                if (wordItem.wordLevel == 0){
                    wordItem.wordLevel = 1;
                    wordItem.save();
                }
                flipCard(frontLayout,backLayout);
            } else if (view.getId() == R.id.back) { //从释义面转向词汇面
                flipCard(backLayout,frontLayout);
            } else if (view.getId() == R.id.btn_rembernone) {
                wordItem.wordLevel = 2;
                wordItem.save();
                sendRememberStatus(wordItem.wordLevel);
            } else if (view.getId() == R.id.btn_remberlittle) {
                wordItem.wordLevel = 3;
                wordItem.save();
                sendRememberStatus(wordItem.wordLevel);
            } else if (view.getId() == R.id.btn_remberall) {
                wordItem.wordLevel = 4;
                wordItem.save();
                sendRememberStatus(wordItem.wordLevel);
            } else if (view.getId() == R.id.btn_query) {
                ContentValues values = new ContentValues();
                values.put("word",wordItem.word);
                // The query screen receives the word under the key "word".
                Utils.startActivity((Activity) context, WordQueryActivity.class,values);
            }

        }
        /**
         * Mirrors HandleWordBtnEvent for a learning record, with the same levels 1 to 4 and the
         * same save-then-send order.
         */
        private void HandleLearnwordEvent(View view) {
            if (view.getId() == R.id.front) {
                if (learnItem.wordLevel == 0) {
                    learnItem.wordLevel = 1;
                    learnItem.save();
                }
                flipCard(frontLayout,backLayout);

            } else if (view.getId() == R.id.back) { //从释义面转向词汇面
                flipCard(backLayout,frontLayout);
            } else if (view.getId() == R.id.btn_rembernone) {
                learnItem.wordLevel = 2;
                learnItem.save();
                sendRememberStatus(learnItem.wordLevel);
            } else if (view.getId() == R.id.btn_remberlittle) {
                learnItem.wordLevel = 3;
                learnItem.save();
                sendRememberStatus(learnItem.wordLevel);
            } else if (view.getId() == R.id.btn_remberall) {
                learnItem.wordLevel = 4;
                learnItem.save();
                sendRememberStatus(learnItem.wordLevel);
            } else if (view.getId() == R.id.btn_query) {
                ContentValues values = new ContentValues();
                values.put("word",learnItem.word);
                Utils.startActivity((Activity) context, WordQueryActivity.class,values);
            }
        }


        /**
         * Turns the visible face edge-on, then brings the other face in. The from view rotates to
         * -90 over 250 ms; only when that ends is it hidden and the to view rotated from 90 back
         * to 0 over another 250 ms, so one flip takes 500 ms.
         */
        public void flipCard(final View from, final View to) {
            from.animate().setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Sets both faces to their starting poses, so a flip begins the same way
                    // whatever angle or alpha an earlier flip left behind.
                    from.setRotationY(0);
                    from.setAlpha(1);
                    to.setAlpha(0);
                    to.setRotationY(90);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    from.setAlpha(0);
                    to.setAlpha(1);
                    // The no-op listener replaces the one set when this view last played the from
                    // side. A ViewPropertyAnimator keeps its listener between animations, so
                    // without this the old end callback would fire again and flip the card
                    // straight back.
                    to.animate().rotationY(0).setDuration(250).setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    }).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            }).rotationY(-90).setDuration(250).start();
        }

        public void setupListeners(Context context) {
            this.context = context;
            // A large camera distance flattens the perspective of the Y rotation; on a screen of
            // density 2 it is 40000.
            float scale = context.getResources().getDisplayMetrics().density * 20000;
            frontLayout.setCameraDistance(scale);
            backLayout.setCameraDistance(scale);

            voiceButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Message message = handler.obtainMessage();
                    message.what = CardTrainActivity.toastWhat;
                    // Sends the displayed text, so the HTML markup added by translateBtags is
                    // already gone.
                    message.obj = wordText.getText().toString();
                    handler.sendMessage(message);
                }
            });
            rememberNoneButton.setOnClickListener(this);
            rememberLittleButton.setOnClickListener(this);
            rememberAllButton.setOnClickListener(this);
            queryButton.setOnClickListener(this);
            frontLayout.setOnClickListener(this);
            backLayout.setOnClickListener(this);
        }

        //重置卡片：正面可见，反面不可见
        public void resetCardFace() {
            // These are the same poses flipCard sets at its start, so a reset card flips cleanly.
            frontLayout.setAlpha(1);
            backLayout.setAlpha(0);
            frontLayout.setRotationY(0);
            backLayout.setRotationY(90);
        }

        @Override
        public void onClick(View v) {
            // learnItem wins when both records are set, matching the choice made in onCreateView.
            if (learnItem != null) {
                HandleLearnwordEvent(v);
            }
            else  if (wordItem != null) {
                HandleWordBtnEvent(v);
            }

        }
    }

    //替换enter，文本中是回车的，显示需要用<br>符号
    private static  String translateEnter(String txt){
        String temp = txt;
        // Html.fromHtml treats a raw newline as a space, so "a\nb" becomes "a<br>b" to keep the
        // line break.
        temp = temp.replace("\n","<br>");
        return  temp;
    }
    /**
     * Turns each b tag pair into a font tag pair, then converts line breaks. For example,
     * "<b>go</b>" becomes the font start tag, then go, then </font>. The tags are matched exactly,
     * so an upper-case B is left alone.
     */
    private String translateBtags(String txt){
        String temp = txt;
        temp = temp.replace("<b>","<font COLOR=\"#ff0909\" WEIGHT=\"bold\">");
        temp = temp.replace("</b>","</font>");
        return translateEnter(temp);
    }
    //将 [ ] 中的内容替换为<font COLOR="#71C671"><i>[ ]</i></font>
    //<i>为斜体
    private String translateBrackets(String txt){
        // The lazy .*? matches each bracket pair on its own, so "[n] go [v] run" gives two styled
        // spans rather than one running from the first [ to the last ]. A space is added inside
        // each span after the closing bracket.
        txt = txt.replaceAll("\\[(.*?)\\]", "<font COLOR=\"#71C671\"><i>[$1] </i></font>");
        return txt;
    }

    //将理解程度传递到主线程中
    private void sendRememberStatus( int wordLevel){
        // what is the literal 1 and arg1 is the level 2, 3 or 4; the handler must have been set
        // through setHandler before any rating tap.
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = wordLevel;
        handler.sendMessage(message);
    }
}

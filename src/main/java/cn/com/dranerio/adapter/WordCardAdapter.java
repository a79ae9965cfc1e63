/*
 * Builds flashcard pages for a list of WordItem entries: each card shows the word on its front and
 * the explanation on its back, and tapping a side flips it with a two-stage Y rotation. A
 * CardHolder is created once per inflated view, kept in the view's tag, wires all clicks once, and
 * is pointed at the current WordItem on every bind. Rating taps change the item's wordLevel, save
 * it and report the new level to the shared Handler. The voice icon sends the word text to the
 * same Handler, and the query button opens WordQueryActivity for the word.
 */
package cn.com.dranerio.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dranerio.common.Utils;
import cn.com.dranerio.model.WordItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.CardTrainActivity;
import cn.com.dranerio.qianyi.activity.WordQueryActivity;
import cn.com.dranerio.ui.RippleView;

import java.util.List;

public class WordCardAdapter extends BaseAdapter {

    private List<WordItem> words;
    private Context context;
    private Handler handler;

    public WordCardAdapter(Context context, List<WordItem> words, Handler handler) {
        this.words = words;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Posts a message with what=1 and the level in arg1 to the Handler given at construction; for
     * example, pressing the remember-all button sends arg1=4.
     */
    private void sendProgress(int wordLevel){
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = wordLevel;
        handler.sendMessage(msg);
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardHolder holder;
        // A recycled view without a CardHolder tag is inflated anew instead of being reused, so
        // the cast in the else branch only runs on a view that carries a tag.
        if(convertView == null || convertView.getTag()==null){
            holder = new CardHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_wordcard, null);
            holder.wordView = (TextView)convertView.findViewById(R.id.tv_baseWord);
            holder.progressView = (TextView)convertView.findViewById(R.id.progress);
            holder.expView = (TextView)convertView.findViewById(R.id.tv_exp);
            holder.frontLayout = (RelativeLayout) convertView.findViewById(R.id.front);
            holder.backLayout = (RelativeLayout) convertView.findViewById(R.id.back);
            holder.voiceIcon = (ImageView)convertView.findViewById(R.id.iv_voice);
            holder.noneButton = (RippleView)convertView.findViewById(R.id.btn_rembernone);
            holder.littleButton = (RippleView)convertView.findViewById(R.id.btn_remberlittle);
            holder.allButton = (RippleView)convertView.findViewById(R.id.btn_remberall);
            holder.queryButton = (RippleView)convertView.findViewById(R.id.btn_query);
            // Listeners are attached once per holder and read item at click time, so reassigning
            // item on each bind is enough to retarget them to the new word.
            holder.bind(context);
            convertView.setTag(holder);
        }
        else{
            holder = (CardHolder)convertView.getTag();
        }

        WordItem item = words.get(position);
        holder.wordView.setText(item.word);
        // The counter is zero-based over the list size: the first of 10 cards reads 0/10 and the
        // last reads 9/10.
        String progress = String.format("%d/%d", position, words.size());
        holder.progressView.setText(progress);
        holder.expView.setText(item.explanation);
        holder.item = item;
        // A recycled card may have been left flipped or mid-flip, so every bind resets it to the
        // front side.
        holder.showFront();

        return convertView;
    }

    /**
     * Holds a card's views and the WordItem shown now, and handles every click on the card except
     * the voice icon.
     */
    public class CardHolder implements View.OnClickListener{
        public TextView wordView;
        public TextView expView;
        public TextView progressView;
        public ImageView voiceIcon;
        public RippleView noneButton;
        public RippleView littleButton;
        public RippleView allButton;
        public RippleView queryButton;
        public RelativeLayout frontLayout;
        public RelativeLayout backLayout;
        public WordItem item;
        public Context context;

        /**
         * Turns from from 0 to -90 degrees in 250 ms, then swaps the alpha values and turns to
         * from 90 to 0 degrees in another 250 ms, so a full flip takes 500 ms. Both sides refuse
         * clicks from the start until to finishes turning, which stops a second tap from starting
         * an overlapping flip.
         */
        public void flip(final View from, final View to) {
            from.animate()
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Setting both sides here fixes the start pose: from flat and opaque, to
                        // hidden and turned 90 degrees, ready to swing in once from is edge-on.
                        from.setClickable(false);
                        to.setClickable(false);
                        from.setRotationY(0.0f);
                        from.setAlpha(1.0f);
                        to.setAlpha(0.0f);
                        to.setRotationY(90.0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // At this point from has turned to -90 degrees and is edge-on, so hiding
                        // it and showing to causes no visible jump.
                        from.setAlpha(0.0f);
                        to.setAlpha(1.0f);
                        to.animate()
                            .rotationY(0.0f)
                            .setDuration(250)
                            .setListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animator) {}

                                @Override
                                public void onAnimationRepeat(Animator animator) {}

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    to.setClickable(true);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {}
                                })
                            .start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}
                })
                .rotationY(-90.0f)
                .setDuration(250)
                .start();
        }

        public void bind(Context context){
            this.context = context;
            // Camera distance scales with screen density, for example 40000 at density 2. A large
            // distance keeps the perspective distortion of the Y rotation small.
            float scale = context.getResources().getDisplayMetrics().density*20000.0f;
            frontLayout.setCameraDistance(scale);
            backLayout.setCameraDistance(scale);

            voiceIcon.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The message carries CardTrainActivity.toastWhat and the word text currently
                    // shown; how it is handled is left to the Handler.
                    Message msg = handler.obtainMessage();
                    msg.what = CardTrainActivity.toastWhat;
                    msg.obj = wordView.getText().toString();
                    handler.sendMessage(msg);
                }

            });

            frontLayout.setOnClickListener(this);
            backLayout.setOnClickListener(this);
            noneButton.setOnClickListener(this);
            littleButton.setOnClickListener(this);
            allButton.setOnClickListener(this);
            queryButton.setOnClickListener(this);
        }

        public void showFront(){
            // A flip still running is stopped without its listener, so it cannot turn the card
            // afterwards, and the front takes clicks again as after a flip back.
            frontLayout.animate().setListener(null).cancel();
            backLayout.animate().setListener(null).cancel();
            frontLayout.setClickable(true);
            backLayout.setClickable(false);
            frontLayout.setAlpha(1.0f);
            backLayout.setAlpha(0.0f);
            frontLayout.setRotationY(0.0f);
            backLayout.setRotationY(90.0f);
        }

        @Override
        public void onClick(View v){
            if(v.getId()==R.id.front){
                // Only the first look at an unseen word raises its level from 0 to 1. Tapping the
                // front again leaves any higher rating as it is.
                if(item.wordLevel == 0){
                    item.wordLevel = 1;
                    item.save();
                    sendProgress(item.wordLevel);
                }
                flip(frontLayout, backLayout);
            }
            else if(v.getId()==R.id.back){
                flip(backLayout, frontLayout);
            }
            else if(v.getId()==R.id.btn_rembernone){
                // The three rating buttons set wordLevel to 2, 3 or 4 whatever its current value,
                // so a later tap can lower it as well as raise it.
                item.wordLevel = 2;
                item.save();
                sendProgress(item.wordLevel);
            }
            else if(v.getId()==R.id.btn_remberlittle){
                item.wordLevel = 3;
                item.save();
                sendProgress(item.wordLevel);
            }
            else if(v.getId()==R.id.btn_remberall){
                item.wordLevel = 4;
                item.save();
                sendProgress(item.wordLevel);
            }
            else if(v.getId()==R.id.btn_query){
                ContentValues query = new ContentValues();
                query.put("word", item.word);
                // The adapter's context must be an Activity, since it is cast here before
                // WordQueryActivity is started with the word under the key word.
                Utils.startActivityWithValues((Activity)context, WordQueryActivity.class, query);
            }
        }
    }
}

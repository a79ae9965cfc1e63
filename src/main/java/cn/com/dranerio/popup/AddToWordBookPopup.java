/*
 * Builds a popup that saves one word, with an editable explanation, into a word book the user
 * picks. Builder gathers the activity, word, explanation, default book and the list of offered
 * books, and build() hands all of it to the private constructor. The constructor fills the form,
 * locks the word field, and keeps the chosen book's id as the group button's tag. The group button
 * toggles the book list, and a row tap in SelectWordBookAdapter rewrites that tag and label. OK
 * reads the form and the tag into SaveListener with result 1, cancel reports 0, and both dismiss.
 */
package cn.com.dranerio.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import cn.com.dranerio.model.WordBook;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.RippleView;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class AddToWordBookPopup  extends BasePopupWindow implements View.OnClickListener {
    private LinearLayout addPanel;
    private EditText wordEdit;
    private EditText explanationEdit;

    private Button groupButton;
    private RippleView cancelButton;
    private RippleView okButton;
    private ListView wordBookList;
    private SaveListener listener;
    private SelectWordBookAdapter wordBookAdapter;
    private String word;
    /**
     * Mirror of initShowAnimator(): rotationX 0 to 90 and translationY 0 to 250 take 400 ms, and alpha 1 to 0
     * takes 600 ms, so the set lasts 600 ms.
     */
    @Override
    public Animator initExitAnimator() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(mAnimaView, "rotationX", 0, 90)
                        .setDuration(400),
                ObjectAnimator.ofFloat(mAnimaView, "translationY", 0, 250)
                        .setDuration(400),
                ObjectAnimator.ofFloat(mAnimaView, "alpha", 1F, 0F)
                        .setDuration(600));
        return set;
    }
    /**
     * Plays rotationX 90 to 0 and translationY 250 to 0 over 400 ms alongside alpha 0 to 1 over
     * 600 ms; playTogether lasts as long as its longest child, so the entry takes 600 ms.
     */
    @Override
    public Animator initShowAnimator() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(mAnimaView, "rotationX",90, 0)
                        .setDuration(400),
                ObjectAnimator.ofFloat(mAnimaView, "translationY",250, 0)
                        .setDuration(400),
                ObjectAnimator.ofFloat(mAnimaView, "alpha",0F,1F)
                        .setDuration(600));
        return set;
    }
    @Override
    public View initAnimaView() {
        return findViewById(R.id.anipanel);
    }
/**
 * The constructor's findViewById lookups search this inflated layout, so every id they use must
 * exist in layout_addtowordbook.
 */
@Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.layout_addtowordbook);
    }
    /**
     * Dispatches on the clicked view's id; all three buttons share this one listener.
     */
    public void onClick(View view) {
            if(view.getId()==R.id.btn_ok){
                if(listener!=null) {
                    String word,explanation;
                    long groupId;
                    word=wordEdit.getText().toString();
                    explanation=explanationEdit.getText().toString();
                    // The tag is unboxed here and must hold a Long; it is written only from a
                    // WordBook id, in the constructor or in a list row's click handler.
                    groupId=(long) groupButton.getTag();
                    // Result 1 marks a confirmed save, with the word as shown in the field, which
                    // the user can edit only after setWordEditEnabled(true).
                    listener.onResult(1, word, explanation,groupId);
                }
                dismiss();
            }else if(view.getId()==R.id.btn_cancel){
                if(listener!=null) {
                    // A cancel carries result 0, empty strings and group id -1, so a receiver can
                    // tell it apart without reading the other arguments.
                    listener.onResult(0,"","",-1);
                }
                dismiss();
            }else if(view.getId()==R.id.btn_group){
                // Toggles the book list. The adapter is refreshed only when the list is being
                // shown; with no books added there is no adapter.
                if(wordBookList.isShown())wordBookList.setVisibility(View.GONE);else{
                        wordBookList.setVisibility(View.VISIBLE);
                        if(wordBookAdapter!=null)wordBookAdapter.notifyDataSetChanged();
                }
                }
            }
    public interface SaveListener {
        /**
         * 保存按钮的结果回调
         *
         * @param result 0取消保存 1确认保存
         * @param definition 单词释义
         * @param groupId 单词分组
         */
        void onResult(int result, String word,String definition, long groupId);
    }
    public interface WordBookSelectListener{
        void onWordBookSelected(int postition);
    }
    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }
    /**
     * Reached only through the five-argument constructor, which Builder calls.
     */
    private AddToWordBookPopup(Activity context) {
        super(context);
    }
    /**
     * this(context) runs the base popup setup first, so the views exist before any lookup below;
     * wordBook must be non-null, since its id and name are read at once.
     */
    private AddToWordBookPopup(Activity context, Builder builder,String word, String exp, WordBook wordBook) {
        this(context);
        this.word=word;
        wordBookList=(ListView) findViewById(R.id.lv_wordbooklist);
        okButton=(RippleView) findViewById(R.id.btn_ok);
        cancelButton=(RippleView) findViewById(R.id.btn_cancel);
        wordEdit=(EditText) findViewById(R.id.etWord);
        wordEdit.setText(word);
        wordEdit.setEnabled(false);
        explanationEdit=(EditText) findViewById(R.id.etExp);
        explanationEdit.setText(exp);
        groupButton=(Button) findViewById(R.id.btn_group);
        groupButton.setOnClickListener(this);
        groupButton.setTag(wordBook.getId());
        groupButton.setText(wordBook.bookName);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addPanel=(LinearLayout) findViewById(R.id.ll_addpanel);
        // Runs after the group button's tag is set, so OK has a valid group id even when no book
        // list is built.
        setupWordBookList(context,builder);
    }
    /**
     * Builds no adapter when the builder has no books, which leaves wordBookAdapter null; onClick
     * checks for that.
     */
    private void setupWordBookList(Activity context,Builder builder){
        if (builder.getWordBooks()==null||builder.getWordBooks().size()==0){
            return;
        }
        wordBookAdapter=new SelectWordBookAdapter(context,builder.getWordBooks());
        wordBookList.setAdapter(wordBookAdapter);
        wordBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
    /**
     * The listener can be set after build(); with none set, OK and cancel only dismiss.
     */
    public void setListener(SaveListener listener) {
        this.listener = listener;
    }
    /**
     * Undoes the constructor's lock on the word field.
     */
    public void setWordEditEnabled(boolean enabled){
        wordEdit.setEnabled(enabled);
    }
    @Override
    protected Animation initShowAnimation() {
        return null;
    }
    /**
     * Collects everything the popup needs before it is built; addWordBook returns the builder so
     * calls can be chained, and it accepts duplicates.
     */
    public static class Builder{
        private String word,explanation;
        private WordBook book;
        private Activity activity;
        /**
         * Starts empty rather than null, so getWordBooks() on a builder is never null.
         */
        private List<WordBook> wordBooks=new ArrayList<>();
        public Builder(Activity activity, String word, String explanation, WordBook book) {
            this.activity=activity;
            this.word=word;
            this.explanation=explanation;
            this.book=book;
        }
        public Builder addWordBook(WordBook book){
            this.wordBooks.add(book);
            return this;
        }
        /**
         * Each call makes a new popup, and each popup's adapter shares this builder's wordBooks
         * list.
         */
        public AddToWordBookPopup build(){
            return new AddToWordBookPopup(activity,this,word,explanation,book);
        }
        /**
         * Returns the builder's own list rather than a copy.
         */
        public List<WordBook> getWordBooks(){
            return wordBooks;
        }
    }
    /**
     * An inner, non-static class, so row click handlers can reach the enclosing popup's
     * groupButton and wordBookList.
     */
    class SelectWordBookAdapter extends BaseAdapter {
        private Context context;
        private List<WordBook> wordBooks;
        private LayoutInflater inflater;

        public SelectWordBookAdapter(Context context, @NonNull List<WordBook> wordbooks) {
            this.context = context;
            this.wordBooks=wordbooks;
            this.inflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return wordBooks.size();
        }

        @Override
        public WordBook getItem(int position) {
            return wordBooks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position itself as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView=convertView;
            WordBook book=getItem(position);
            ViewHolder holder;
            // A new row gets its holder and click listener once; later binds only update the text,
            // tag and checked state.
            if(rowView==null){
                holder=new ViewHolder();
                rowView=inflater.inflate(R.layout.row_select_wordbook,parent,false);
                holder.radioButton=rowView.findViewById(R.id.rb_name);
                // Selecting a row moves the chosen word book onto the group button and hides the list
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position from the tag at click time rather than capturing it,
                        // so a recycled row picks the right book: a row first built for position 2
                        // and rebound to position 0 has tag 0 and selects book 0.
                        WordBook selected=getItem((int) v.getTag());
                        groupButton.setTag(selected.getId());
                        groupButton.setText(selected.bookName);
                        wordBookList.setVisibility(View.GONE);

                    }
                });
                rowView.setTag(holder);
            }else{
                holder=(ViewHolder) rowView.getTag();
            }
            holder.radioButton.setText(book.bookName);
            // Must be set on every bind, since the click listener created for this row depends on
            // it.
            holder.radioButton.setTag(position);
            // Clears any checked state left on a recycled row before it is reused.
            holder.radioButton.setChecked(false);
            return rowView;
        }
        class ViewHolder {
            public RadioButton radioButton;
        }
    }
}

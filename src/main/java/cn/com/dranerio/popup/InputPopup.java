package cn.com.dranerio.popup;

import android.animation.Animator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.RippleView;

import razerdp.basepopup.BasePopupWindow;

/**
 * Single-field text prompt. Confirm passes the typed text to the listener and cancel does not call
 * it; both then call l().
 */
public class InputPopup  extends BasePopupWindow implements View.OnClickListener {

    private EditText inputEdit;
    private TextView titleText;
    private RippleView confirmButton;
    private RippleView cancelButton;
    private InputListener listener;

    public InputPopup(Activity context) {
        // The views are looked up with n() only after super(context) returns, so the fields stay
        // null until then.
        super(context);
        cancelButton=(RippleView) n(R.id.btn_cancel);
        confirmButton=(RippleView) n(R.id.btn_Compelete);
        inputEdit=(EditText) n(R.id.ed_input);
        titleText=(TextView) n(R.id.input_title);
        a0(true);
        bindClickListeners();
    }

    @Override
    public View b() {
        return n(R.id.popup_anima);
    }

    @Override
    public View d() {
        return LayoutInflater.from(q()).inflate(R.layout.layout_popup_input, null);
    }

    @Override
    public void onClick(View v) {
        int viewId=v.getId();
        switch (viewId){
            case R.id.btn_Compelete:
                // The listener is optional, and l() runs even when none is set. The id passed back
                // is always R.id.btn_Compelete.
                if(listener!=null)listener.onInputConfirmed(R.id.btn_Compelete,inputEdit.getText().toString());
                l();
                break;
            case R.id.btn_cancel:
                l();
                break;
        }
    }

    @Override
    public View p() {
        return G();
    }
    private void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public interface InputListener{
        void onInputConfirmed(int id, String input);
    }

    @Override
    public EditText w() {
        return inputEdit;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public Animator O() {
        return null;
    }
    @Override
    public Animator Q() {
        return t();
    }
    @Override
    protected Animation P() {
        return null;
    }

    public void setInputText(String str) {
        inputEdit.setText(str);
    }

}

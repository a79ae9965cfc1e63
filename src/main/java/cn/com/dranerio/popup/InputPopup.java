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
 * it; both then call dismiss().
 */
public class InputPopup  extends BasePopupWindow implements View.OnClickListener {

    private EditText inputEdit;
    private TextView titleText;
    private RippleView confirmButton;
    private RippleView cancelButton;
    private InputListener listener;

    public InputPopup(Activity context) {
        // The views are looked up with findViewById() only after super(context) returns, so the fields stay
        // null until then.
        super(context);
        cancelButton=(RippleView) findViewById(R.id.btn_cancel);
        confirmButton=(RippleView) findViewById(R.id.btn_Compelete);
        inputEdit=(EditText) findViewById(R.id.ed_input);
        titleText=(TextView) findViewById(R.id.input_title);
        setAutoShowInputMethod(true);
        bindClickListeners();
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_anima);
    }

    @Override
    public View onCreatePopupView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_popup_input, null);
    }

    @Override
    public void onClick(View v) {
        int viewId=v.getId();
        switch (viewId){
            case R.id.btn_Compelete:
                // The listener is optional, and dismiss() runs even when none is set. The id passed back
                // is always R.id.btn_Compelete.
                if(listener!=null)listener.onInputConfirmed(R.id.btn_Compelete,inputEdit.getText().toString());
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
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
    public EditText getInputView() {
        return inputEdit;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public Animator initExitAnimator() {
        return null;
    }
    @Override
    public Animator initShowAnimator() {
        return getDefaultScaleAnimator();
    }
    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    public void setInputText(String str) {
        inputEdit.setText(str);
    }

}

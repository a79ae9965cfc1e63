// Stand-in for BasePopup's BasePopupWindow (razerdp.basepopup): a full-screen android.widget.PopupWindow
// over a dimmed background, its content from onCreatePopupView(), its animated panel from
// initAnimaView(), a tap on getClickToDismissView() closing it; show/dismiss play the subclass's animators.
package razerdp.basepopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private final Activity context;
    private final View popupView;
    private final PopupWindow popup;
    private boolean autoShowInput;
    /** The animated panel, from initAnimaView(). */
    protected View mAnimaView;

    public BasePopupWindow(Activity context) {
        this.context = context;
        popupView = onCreatePopupView();
        mAnimaView = initAnimaView();
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0x88000000));
        View dismissView = getClickToDismissView();
        if (dismissView != null) dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** The popup's content view. */
    public abstract View onCreatePopupView();

    /** The view the show/dismiss animations move. */
    public abstract View initAnimaView();

    /** The view whose tap dismisses the popup. */
    public abstract View getClickToDismissView();

    /** Show animator; null falls back to initShowAnimation(). */
    public Animator initShowAnimator() {
        return null;
    }

    /** Dismiss animator; null dismisses at once. */
    public Animator initExitAnimator() {
        return null;
    }

    /** Show animation used when initShowAnimator() gives none. */
    protected Animation initShowAnimation() {
        return null;
    }

    /** The field that gets focus and the soft keyboard when setAutoShowInputMethod(true) was set. */
    public EditText getInputView() {
        return null;
    }

    public void setAutoShowInputMethod(boolean autoShowInputMethod) {
        autoShowInput = autoShowInputMethod;
    }

    public Activity getContext() {
        return context;
    }

    public View getPopupWindowView() {
        return popupView;
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View findViewById(int id) {
        return popupView.findViewById(id);
    }

    /** Default show animator: the panel grows and fades in. */
    protected Animator getDefaultScaleAnimator() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(mAnimaView, "scaleX", 0f, 1f), ObjectAnimator.ofFloat(mAnimaView, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(mAnimaView, "alpha", 0f, 1f));
        return set.setDuration(300);
    }

    public void showPopupWindow() {
        showPopupWindow(null);
    }

    /** Shows the popup below anchor, or centred in the activity when anchor is null. */
    public void showPopupWindow(View anchor) {
        EditText input = getInputView();
        if (autoShowInput && input != null) {
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            input.requestFocus();
        }
        if (anchor == null) popup.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        else popup.showAsDropDown(anchor);
        Animator animator = initShowAnimator();
        Animation animation = animator == null ? initShowAnimation() : null;
        if (animator != null) animator.start();
        else if (animation != null && mAnimaView != null) mAnimaView.startAnimation(animation);
    }

    /** Dismisses the popup after initExitAnimator() has played. */
    public void dismiss() {
        Animator animator = initExitAnimator();
        if (animator == null) {
            popup.dismiss();
            return;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popup.dismiss();
            }
        });
        animator.start();
    }
}

// Stand-in for BasePopup's BasePopupWindow (razerdp.basepopup): a full-screen android.widget.PopupWindow
// over a dimmed background, its content from d(), its animated panel from b(), a tap on p() closing
// it; show/dismiss play the subclass's animators. Members keep the one-letter names callers use.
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
    /** The animated panel, from b(). */
    protected View d;

    public BasePopupWindow(Activity context) {
        this.context = context;
        popupView = d();
        d = b();
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0x88000000));
        View dismissView = p();
        if (dismissView != null) dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l();
            }
        });
    }

    /** The popup's content view. */
    public abstract View d();

    /** The view the show/dismiss animations move. */
    public abstract View b();

    /** The view whose tap dismisses the popup. */
    public abstract View p();

    /** Show animator; null falls back to P(). */
    public Animator Q() {
        return null;
    }

    /** Dismiss animator; null dismisses at once. */
    public Animator O() {
        return null;
    }

    /** Show animation used when Q() gives none. */
    protected Animation P() {
        return null;
    }

    /** The field that gets focus and the soft keyboard when a0(true) was set. */
    public EditText w() {
        return null;
    }

    public void a0(boolean autoShowInputMethod) {
        autoShowInput = autoShowInputMethod;
    }

    public Activity q() {
        return context;
    }

    public View G() {
        return popupView;
    }

    public View k(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View n(int id) {
        return popupView.findViewById(id);
    }

    /** Default show animator: the panel grows and fades in. */
    protected Animator t() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(d, "scaleX", 0f, 1f), ObjectAnimator.ofFloat(d, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(d, "alpha", 0f, 1f));
        return set.setDuration(300);
    }

    public void showPopupWindow() {
        w0(null);
    }

    /** Shows the popup below anchor, or centred in the activity when anchor is null. */
    public void w0(View anchor) {
        EditText input = w();
        if (autoShowInput && input != null) {
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            input.requestFocus();
        }
        if (anchor == null) popup.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        else popup.showAsDropDown(anchor);
        Animator animator = Q();
        Animation animation = animator == null ? P() : null;
        if (animator != null) animator.start();
        else if (animation != null && d != null) d.startAnimation(animation);
    }

    /** Dismisses the popup after O() has played. */
    public void l() {
        Animator animator = O();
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

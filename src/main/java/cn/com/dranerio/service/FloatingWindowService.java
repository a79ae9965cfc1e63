/*
 * Shows a draggable overlay popup that displays text passed in through the starting intent.
 * onCreate inflates the popup and attaches it to the window manager once, and every later start
 * request reuses that same view and its layout params. Each request shows or hides the view
 * according to the operation extra, which defaults to showing, and then refreshes the title from
 * the "copyValue" extra. The isAdded flag records whether the view is attached, so add and remove
 * each happen only once. The close button, the hide operation and onDestroy all clear that flag,
 * and the touch handler drags the window by rewriting the shared params.
 */
package cn.com.dranerio.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;

public class FloatingWindowService extends Service {

    /**
     * Extra key read in onStart; any value other than OP_SHOW or OP_HIDE leaves the window as it
     * is but still refreshes the title.
     */
    public static final String EXTRA_OPERATION = "operation";
    public static final int OP_SHOW = 100;
    public static final int OP_HIDE = 101;

    /**
     * Title text, replaced on every start request; it is null when the intent has no "copyValue"
     * extra.
     */
    private String copyValue;

    /**
     * True while popupView is attached, so the view is never added twice or removed while
     * detached.
     */
    private boolean isAdded = false;
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;
    private View popupView;
    /**
     * Touch point inside the popup recorded at ACTION_DOWN; it is subtracted from the raw screen
     * position during moves so the grabbed spot stays under the finger.
     */
    private float touchOffsetX = 0;
    private float touchOffsetY = 0;
    private float rawX;
    private float rawY;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called once, from onCreate, so the view and params built here are the ones every later show
     * request re-adds.
     */
    private void addFloatingView() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.dict_popup_window, null);

        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Overlay window type drawn above other apps, which requires the app to hold the
        // draw-over-other-apps permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key focus with the app underneath, and NOT_TOUCH_MODAL lets touches
        // outside the popup pass through to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.float_width);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With top-left gravity, x and y are plain offsets from the screen's top-left corner, so
        // the move handler can use raw screen coordinates directly.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rawX = event.getRawX();
                rawY = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchOffsetX = touchOffsetY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: the finger pressed 30px from the popup's left edge and is now
                        // at raw x 200, so the window's x becomes 170.
                        layoutParams.x = (int) (rawX - touchOffsetX);
                        layoutParams.y = (int) (rawY - touchOffsetY);
                        windowManager.updateViewLayout(popupView, layoutParams);
                        break;
                }
                // Consuming every event keeps MOVE and UP coming to this listener after the DOWN.
                return true;
            }
        });

        windowManager.addView(popupView, layoutParams);
        isAdded = true;
    }

    /**
     * Runs on every start request and replaces the previous listeners, so the title always shows
     * the latest copyValue.
     */
    private void setupViews(View popupView) {
        ImageView closedButton =  popupView.findViewById(R.id.float_window_closed);
        TextView title = popupView.findViewById(R.id.float_window_title);

        title.setText(copyValue);

        closedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only detaches the view and leaves the service running, so a later OP_SHOW
                // request re-adds the same view.
                if (isAdded) {
                    windowManager.removeView(popupView);
                    isAdded = false;
                }
            }
        });

        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addFloatingView();
    }

    @Override
    public void onDestroy() {
        // Detaches the overlay so the window is not left on screen after the service ends.
        if (isAdded) {
            windowManager.removeView(popupView);
            isAdded = false;
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (intent != null) {
            int op = intent.getIntExtra(EXTRA_OPERATION, OP_SHOW);
            switch (op) {
                case OP_HIDE:
                    if (isAdded) {
                        windowManager.removeView(popupView);
                        isAdded = false;
                    }
                    break;
                case OP_SHOW:
                    if (!isAdded) {
                        windowManager.addView(popupView, layoutParams);
                        isAdded = true;
                    }
                    break;
                default:
                    break;
            }
            // Refreshed after the show or hide choice, on hide too, so the next show already
            // carries the new text.
            copyValue = intent.getStringExtra("copyValue");
            setupViews(popupView);
        }
    }

}

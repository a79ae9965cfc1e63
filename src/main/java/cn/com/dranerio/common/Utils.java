/*
 * Wraps starting and finishing screens. The start variants all go through startActivity, which
 * copies the values into the intent and plays the slide-in animation. The close variants all call
 * finish.
 */
package cn.com.dranerio.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import cn.com.dranerio.qianyi.R;

import java.util.Map;

/**
 * Opens and closes the app's screens. Every value of the ContentValues goes in as a String extra,
 * so receivers read getString and parse numbers themselves.
 */
public class Utils {

    public static void startActivity(Activity activity, Class<?> cls, ContentValues values) {
        Intent intent = new Intent(activity, cls);
        // A null values argument starts the screen with no extras.
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                Object value = entry.getValue();
                // An Integer 5 arrives as the string "5"; a null value stays a null extra under
                // its key.
                intent.putExtra(entry.getKey(), value == null ? null : String.valueOf(value));
            }
        }
        activity.startActivity(intent);
        // Called straight after startActivity so this launch uses these animations instead of the
        // default transition.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void openActivity(Activity activity, Class<?> cls, ContentValues values) {
        startActivity(activity, cls, values);
    }

    public static void launchActivity(Activity activity, Class<?> cls, ContentValues values) {
        startActivity(activity, cls, values);
    }

    public static void startActivityWithValues(Activity activity, Class<?> cls, ContentValues values) {
        startActivity(activity, cls, values);
    }

    public static void closeActivity(Activity activity) {
        activity.finish();
    }

    public static void exitActivity(Activity activity) {
        closeActivity(activity);
    }

    public static void finishActivity(Activity activity) {
        closeActivity(activity);
    }
}

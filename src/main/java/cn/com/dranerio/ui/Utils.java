/*
 * Static helpers for Android UI and I/O: dp and pixel conversion, reading a stream to a string,
 * status bar height, a directory lookup, classifying characters as CJK or Cyrillic, and one reused
 * toast. The toast and its text view live in static fields and are created on the first showToast
 * call. The log methods have empty bodies, so calls to them output nothing.
 */
package cn.com.dranerio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.Character.UnicodeBlock;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    private static final boolean DEBUG = true;

    private static Toast toast = null;

    private static TextView toastView = null;

    public static int dpToPx(Context context, float dp) {
        // Example: densityDpi 240 gives a scale of 240 / 160 = 1.5, so 3 dp becomes 4.5 + 0.5 = 5
        // pixels after the cast truncates.
        float scale = context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return (int) (dp * scale + 0.5f);
    }

    public static String readStream(InputStream is) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        int len = -1;
        try {
            // Copies 2048-byte chunks until read returns -1 at end of stream; the finally block
            // closes the stream even if a read throws.
            while ((len = is.read(buf)) != -1) {
                bout.write(buf, 0, len);
            }
        } finally {
            is.close();
        }
        // Bytes are decoded with the platform default charset.
        return new String(bout.toByteArray());
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);
        // The visible frame's top is the status bar height once the window is laid out, and 0
        // before that.
        int statusBarHeight = rect.top;
        if (statusBarHeight == 0) {
            try {
                // The fallback reads the status_bar_height resource id by reflection; any failure
                // prints the trace and the method returns 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int tmpId = Integer
                        .parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources()
                        .getDimensionPixelSize(tmpId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public static boolean containsFileName(String directory, String fileName) {
        File f = new File(directory);
        // list returns null when the path is not a readable directory, which is treated as no
        // match; matching is exact and case-sensitive.
        String[] fs = f.list();
        if (fs == null) {
            return false;
        }
        for (String s : fs) {
            if (s.equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChineseChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        // General punctuation and half-width/full-width forms are counted too, so dashes, curly
        // quotes and full-width symbols count as Chinese.
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是俄文字符
     */
    public static boolean isCyrillicChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        if (ub == UnicodeBlock.CYRILLIC
                || ub == UnicodeBlock.CYRILLIC_SUPPLEMENTARY) {
            return true;
        }
        return false;
    }

    /**
     * 判断字符串是否以汉字为主：中文字符（含标点符号）不少于俄文字符
     */
    public static boolean isMostlyChinese(String s) {
        int countChinese = 0;
        int countCyrillic = 0;
        char ch = ' ';
        for (int i = 0; i < s.length(); i++) {
            ch = s.charAt(i);
            if (isChineseChar(ch)) {
                countChinese++;
            } else if (isCyrillicChar(ch)) {
                countCyrillic++;
            }
        }
        // Characters in neither class are ignored, and a tie counts as Chinese, so an empty or
        // Latin-only string returns true.
        if (countCyrillic <= countChinese) {
            return true;
        } else {
            return false;
        }
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logWarn(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }
    
    public static void logVerbose(String tag, String msg) {
    }

    public static void createDir(String f) {
        try {
            File destDir = new File(f);
            // mkdir creates only the last path level, so a missing parent makes it fail quietly,
            // and any exception is swallowed.
            if (!destDir.exists())
                destDir.mkdir();
        } catch (Exception e1) {
        }
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().densityDpi;
        // Inverse of dpToPx: 15 px at densityDpi 240 gives 15 * 160 / 240 = 10, plus 0.5,
        // truncated to 10 dp.
        return (int) (pxValue * DisplayMetrics.DENSITY_DEFAULT / scale + 0.5f);
    }

    public static void showToast(Context context, int strResource) {
        // Later calls reuse the toast and view built with the first caller's context, replacing
        // only the text and background.
        if (toast == null) {
            toast = new Toast(context);
            toastView = new TextView(context);
            toastView.setText(strResource);
            toastView.setBackgroundDrawable(context.getResources()
                    .getDrawable(android.R.drawable.toast_frame));
            toast.setView(toastView);
        } else {
            toastView.setText(strResource);
            toastView.setBackgroundDrawable(context.getResources()
                    .getDrawable(android.R.drawable.toast_frame));
            toast.setView(toastView);
        }

        toast.show();
    }

    @SuppressLint("SimpleDateFormat")
    public String getCurrentDate() {
        // Formats with the default locale and time zone; this is an instance method, unlike the
        // other helpers.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String now = dateFormat.format(new Date(System.currentTimeMillis()));
        return now;
    }
}

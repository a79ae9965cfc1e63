/*
 * Static helpers that gather the version, channel and device id used to identify this app build
 * and device; getAppInfo joins the platform, version name and channel into one string.
 */
package cn.com.dranerio.utils;

import android.content.Context;
import android.provider.Settings;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.qianyi.BuildConfig;

public class AppInformation {

    public static String getVersionName(Context context) {
        // Comes from BuildConfig at build time, so the context is not read.
        return BuildConfig.VERSION_NAME;
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * The APP_CHANNEL meta-data of the manifest (QianyiApplication.getChannel).
     */
    public static String getChannel(Context context) {
        // The cast requires the application context to be a QianyiApplication; any other
        // Application class throws ClassCastException.
        return ((QianyiApplication) context.getApplicationContext()).getChannel();
    }

    /**
     * Id of this installation on this device (Android id).
     */
    public static String getClientId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Platform, version and channel for the server's query strings, e.g. "android_5.1.2_official".
     */
    public static String getAppInfo(Context context) {
        return "android_" + getVersionName(context) + "_" + getChannel(context);
    }
}

// Stand-in for the Android networking library's entry point, requests run on OkHttp 3.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, null, null);
    }

    // download, saved as dirPath/fileName
    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder(url, dirPath, fileName);
    }

    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }
}

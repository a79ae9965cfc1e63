// Stand-in for the Android networking library's entry point, under the short names its callers use; requests run on OkHttp 3.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    // get
    public static ANRequest.Builder k(String url) {
        return new ANRequest.Builder(url, null, null);
    }

    // download, saved as dirPath/fileName
    public static ANRequest.Builder d(String url, String dirPath, String fileName) {
        return new ANRequest.Builder(url, dirPath, fileName);
    }

    // cancel every request with this tag
    public static void a(Object tag) {
        ANRequest.cancel(tag);
    }
}

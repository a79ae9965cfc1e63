// Stand-in for the download listener of the Android networking library.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {

    void onComplete();

    void onError(ANError anError);
}

// Stand-in for the download listener of the Android networking library (imported by its callers as download.DownloadCallback).
package download;

import com.androidnetworking.error.ANError;

public interface DownloadCallback {

    void onComplete();

    void onError(ANError anError);
}

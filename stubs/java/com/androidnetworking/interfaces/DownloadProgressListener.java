// Stand-in for the download progress listener of the Android networking library: bytes received and total (-1 when unknown).
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}

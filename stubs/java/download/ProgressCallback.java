// Stand-in for the download progress listener of the Android networking library: bytes received and total (-1 when unknown).
package download;

public interface ProgressCallback {

    void onProgress(long bytesDownloaded, long totalBytes);
}

// Stand-in for OkGo's FileCallback: saves the response body to a file, reporting Progress as it goes.
package com.lzy.okgo.callback;

import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileName) {
        this(null, destFileName);
    }

    // Without a directory the file goes to the app's download directory; without a name it takes the URL's last segment.
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws IOException {
        File dir = destFileDir != null ? new File(destFileDir)
                : OkGo.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        List<String> segments = response.request().url().pathSegments();
        // The name comes only from the URL here; OkGo's FileCallback first looks at the
        // Content-Disposition header.
        File file = new File(dir, destFileName != null ? destFileName : segments.get(segments.size() - 1));
        dir.mkdirs();
        long start = System.currentTimeMillis();
        long lastReport = 0;
        long current = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 300) {
                    report(current, now - start);
                    lastReport = now;
                }
            }
        }
        report(current, System.currentTimeMillis() - start);
        return file;
    }

    private void report(long current, long elapsed) {
        // Only currentSize and speed are filled in, while OkGo's also sets the total size from the
        // content length.
        final Progress progress = new Progress();
        progress.currentSize = current;
        progress.speed = current * 1000 / Math.max(1, elapsed);
        OkGo.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}

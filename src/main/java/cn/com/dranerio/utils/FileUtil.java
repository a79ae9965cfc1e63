/*
 * Writes an input stream to a file on external storage, creating the folder first when needed.
 */
package cn.com.dranerio.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Copies the stream into dir/name under the external storage directory, replacing any file of
     * that name. The caller closes the stream.
     */
    public static File saveStreamToFile(String dir, String name, InputStream is) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name);
        // FileOutputStream truncates an existing file, so a shorter download leaves no old bytes
        // behind.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } finally {
            // Closing in finally releases the output file even when reading or writing throws.
            fos.close();
        }
        return file;
    }
}

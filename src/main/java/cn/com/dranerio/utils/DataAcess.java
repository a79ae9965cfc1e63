/*
 * Opens a URL connection and returns its response stream, or null after any failure, including a
 * null or malformed URL; the caller must close the returned stream.
 */
package cn.com.dranerio.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DataAcess {
	/*
	 * 进行URL的读取，返回处理后的结果
	 */
	public static InputStream openUrlStream(String url) {
		InputStream is = null;
		HttpURLConnection connection = null;

		try {
			if (url != null) {
				System.out.println("-----------------" + url);
			}

			URL myurl = new URL(url);
			connection = (HttpURLConnection) myurl.openConnection();

			connection.connect();

			is = connection.getInputStream();
		} catch (Exception ex) {
			ex.printStackTrace();
			is = null;
		}

		return is;
	}
}

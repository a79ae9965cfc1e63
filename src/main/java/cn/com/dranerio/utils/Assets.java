/*
 * Loads text and images from the APK assets folder, optionally passing image bytes through
 * ArticleFileReader.decode first; every reader catches IO errors and returns an empty string or
 * null instead of throwing.
 */
package cn.com.dranerio.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Assets {

	/**
	 * 将byte数据转换成InputStream对象
	 *
	 * @param in
	 * @return InputStream
	 */
	public static final InputStream toInputStream(byte[] in) {
		return new ByteArrayInputStream(in);
	}

	/**
	 * 从assets 文件夹中读取文本文件
	 *
	 * @param context
	 * @param file_name
	 *            /assets 文件夹相对路径
	 * @return 字符串
	 */
	public static String readAssetText(Context context, String file_name) {
		String text = "";
		// Lines are joined with their line breaks dropped; on error whatever was read so far is
		// returned.
		try (InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open(file_name))) {
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				text += line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * 从assets 文件夹中读取文本文件
	 */
	public static String readAssetString(Context context, String file_name) {

		String res = "";
		AssetManager am = context.getAssets();
		try (InputStream is = am.open(file_name)) {
			// The buffer size comes from available() and is filled by a single read, then decoded
			// as UTF-8.
			int length = is.available();

			byte[] buffer = new byte[length];
			is.read(buffer);

			res = new String(buffer, 0, buffer.length, "utf8");

		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 从assets 文件夹中读取图片
	 */
	public static Bitmap loadAssetBitmap(Context context, String file_name) {
		AssetManager assetManager = context.getResources().getAssets();
		InputStream inputStream = null;
		Bitmap img = null;

		try {
			inputStream = assetManager.open(file_name);
			// decodeStream yields null for data it cannot decode; a failed open also leaves null.
			img = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return img;
	}

	/**
	 * 从解密文件中读取图片
	 */
	public static Bitmap loadDecodedAssetBitmap(Context context, String file_name) {
		AssetManager assetManager = context.getResources().getAssets();
		InputStream inputStream = null;
		Bitmap img = null;

		try {
			inputStream = assetManager.open(file_name);
			byte[] byteData=null;
			// The whole asset is read into memory first; a null result from decode yields a null
			// bitmap.
			byteData=ArticleFileReader.decode(readStreamBytes(inputStream));
			if (byteData!=null) {
				img = BitmapFactory.decodeStream(toInputStream(byteData));
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return img;
	}

	public static final byte[] readStreamBytes(InputStream inStream)
			throws IOException {
		// Copies in 100-byte chunks until read reports no more data, e.g. 250 bytes arrive as 100,
		// 100 and 50. The stream is left open for the caller to close.
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] bb = new byte[100];
		int len = 0;

		while ((len = inStream.read(bb, 0, 100)) > 0) {
			outSteam.write(bb, 0, len);
		}
		return outSteam.toByteArray();
	}
}

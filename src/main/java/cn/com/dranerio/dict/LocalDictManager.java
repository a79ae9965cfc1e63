/*
 * Builds the dictionary folder path under the app's private files directory and returns the shared
 * LocalDict for it.
 */
package cn.com.dranerio.dict;

import android.content.Context;

import cn.com.dranerio.QianyiApplication;

import java.io.File;

public class LocalDictManager {
	public static LocalDict getDefaultDict(){
		Context context = QianyiApplication.getInstance().getApplicationContext();
		
		File privateFilesDir = new File(context.getFilesDir(), "");
	    String path = privateFilesDir.getAbsolutePath();
		return LocalDict.getInstance(path + "/qianyix/dicts");
	}
}

/*
 * Rebuilds the dictionary files from nineteen zip parts bundled as assets. The parts are joined
 * into one zip file under a qianyix folder and then unzipped there, in external storage or
 * app-private storage. Unzip progress goes to the caller's Handler as messages with what 10001 and
 * a PERCENT int. The has* methods report whether all four dictionary data and index files exist.
 */
package cn.com.dranerio.dict;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import cn.com.dranerio.utils.XZip;
import cn.com.dranerio.utils.ZipProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalDictChecker {
	/**
	 * Returns 0 on success, -3 if storage is not mounted, -1 if free space is too small, -2 on
	 * IOException and -4 on any other exception.
	 */
	public static int installExternalDicts(Context context, final Handler handler){
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)){
			return -3;			
		}
		
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize(); 
	    long availableBlocks = stat.getAvailableBlocks(); 
	    // Free bytes are block size times available blocks. For example, 4096-byte blocks with
	    // 30000 free give 122,880,000, which is not above the threshold, so the method returns -1.
	    if (availableBlocks * blockSize <= 151799594L){
	    	return -1;
	    }
		
		// Part names run from dicts1.zip to dicts19.zip. Their array order is the order they are
		// joined in, so the parts must stay in sequence.
		int count = 19;
		String[] assets = new String[count];
		for(int i = 0; i < count; i++){
			assets[i] = String.format("dicts/dicts%d.zip", i+1);
		}

		try {
			String appPath = path.toString() + "/qianyix";
			File file = new File(appPath);
			if (! file.exists()){
				file.mkdir();
			}
			
			String dictFile = appPath + "/dicts.zip" ;
			extractAssets(context, assets, dictFile, handler);
			// Every progress callback posts a fresh message to the handler, so the UI thread
			// receives updates while unzipping runs on the calling thread.
			XZip.unzip(dictFile, appPath, new ZipProgressListener(){
				@Override
				public int onProgress(int percent) {
					Bundle b = new Bundle();      
		        	b.putInt("PERCENT", percent);      
		        	Message msg = handler.obtainMessage();      
		        	msg.what = 10001;
		        	msg.setData(b);      
		        	handler.sendMessage(msg);
					return 0;
				}
	        });
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}catch(Exception e){
			e.printStackTrace();
			return -4;
		}
		
		return 0;
	}

	/**
	 * Unlike the external variant, this one checks neither mount state nor free space. It also
	 * deletes the joined zip after unzipping.
	 */
	public static int installInternalDicts(Context context, final Handler handler){
		File privateFilesDir = new File(context.getFilesDir(), "");
	    final String path = privateFilesDir.getAbsolutePath();
	    
		int count = 19;
		String[] assets = new String[count];
		for(int i = 0; i < count; i++){
			assets[i] = String.format("dicts/dicts%d.zip", i + 1);
		}

		try {
			String appPath = path + "/qianyix";
			File file = new File(appPath);
			if (! file.exists()){
				file.mkdir();
			}
			
			String dictFile = appPath + "/dicts.zip" ;
			extractAssets(context, assets, dictFile, handler);
			XZip.unzip(dictFile, appPath, new ZipProgressListener(){
				@Override
				public int onProgress(int percent) {
					Bundle b = new Bundle();      
		        	b.putInt("PERCENT", percent);      
		        	Message msg = handler.obtainMessage();      
		        	msg.what = 10001;
		        	msg.setData(b);      
		        	handler.sendMessage(msg);
					return 0;
				}
	        });

			File zipfile = new File(dictFile);
			// This is reached only if unzipping did not throw. A failed run leaves dicts.zip
			// behind, and extractAssets replaces it next time.
			zipfile.delete();
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}catch(Exception e){
			e.printStackTrace();
			return -4;
		}
		
		return 0;	
	}
	
	public static boolean fileExists(String fullPath) {
		File file = new File(fullPath);
		return file.exists();
	}
	
	public static boolean hasExternalDicts() {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED))
			return false;
		
		File path = Environment.getExternalStorageDirectory();
		String chsRu = path.toString() + "/qianyix/dicts/chsru.qdx";
		String ruChs = path.toString() + "/qianyix/dicts/ruchs.qdx";
		String chsRuIdx = path.toString() + "/qianyix/dicts/chsru.qdt";
		String ruChsIdx = path.toString() + "/qianyix/dicts/ruchs.qdt";
		// All four files must be present. Any single missing file makes the dictionaries count as
		// absent.
		return fileExists(chsRu) && fileExists(ruChs) && fileExists(chsRuIdx) && fileExists(ruChsIdx);
	}

	public static boolean hasInternalDicts(Context context) {
	    File privateFilesDir = new File(context.getFilesDir(), "");
	    String path = privateFilesDir.getAbsolutePath();
	    String chsRu = path + "/qianyix/dicts/chsru.qdx";
		String ruChs = path + "/qianyix/dicts/ruchs.qdx";
		String chsRuIdx = path + "/qianyix/dicts/chsru.qdt";
		String ruChsIdx = path + "/qianyix/dicts/ruchs.qdt";
		return fileExists(chsRu) && fileExists(ruChs) && fileExists(chsRuIdx) && fileExists(ruChsIdx);
	}
	
	/**
	 * 把多个asset文件依次拼接写入目标文件；目标已存在时是上次中断留下的不完整文件，先删除再重写
	 * 
	 * @return 写入的asset个数
	 */
	public static int extractAssets(Context context, String[] assets, String toFile, Handler handler) throws IOException{
		File file = new File(toFile);
		if (file.exists()) {
			file.delete();
		}
		// The target is always a new empty file before writing starts.
		file.createNewFile();
		
		OutputStream out = new FileOutputStream(file);
		byte buffer[]=new byte[1024];
		int extracted = 0;
		try {
			for(int i =0; i < assets.length; i++) {
				// Each asset is opened in turn and appended whole to the same output stream.
				InputStream is = context.getAssets().open(assets[i]);
				try {
					int read=0;
					while((read = is.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					// Each input is closed even when a write fails, and the exception still
					// propagates.
					is.close();
				}
				// Counts only fully copied assets. Any exception leaves the method before the
				// return, so a partial count never reaches the caller.
				extracted++;
				
				out.flush();
			}
		} finally {
			out.close();
		}
		
		return extracted;
	}
}

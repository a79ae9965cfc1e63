/*
 * A callback that unzip calls with the percentage of file entries written so far.
 */
package cn.com.dranerio.utils;

public abstract class ZipProgressListener {
	public abstract int onProgress(int percent);
}

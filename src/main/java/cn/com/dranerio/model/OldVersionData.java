/*
 * Plain holder for a release's version name, code, notes and download URL.
 */
package cn.com.dranerio.model;

public class OldVersionData {
	public String versionName;
	public String releaseNote;
	public String downloadUrl;
	public int versionCode;
}

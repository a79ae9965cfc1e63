/*
 * Four consecutive status codes from 10000 for start, progress, completion and failure, plus
 * percent and error key names.
 */
package cn.com.dranerio.utils;

public class CompressStatus {
	public static final int STATUS_START = 10000;
	public static final int STATUS_PROGRESS = 10001;
	public static final int STATUS_COMPLETED = 10002;
	public static final int STATUS_FAILED = 10003;
	
	public static final String KEY_PERCENT = "PERCENT";
	public static final String KEY_ERROR = "ERROR";
}

/*
 * Pairs a WordItem with a position and display text, and defines three integer state constants.
 */
package cn.com.dranerio.model;

public class WordItemView {
	public static int STATE_NONE = 0;
	public static int STATE_SINGLE = 1;
	public static int STATE_MULTI = 2;
	
	public WordItem wordItem;
	public int position;
	public String text;
}

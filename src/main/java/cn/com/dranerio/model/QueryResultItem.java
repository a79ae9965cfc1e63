/*
 * Plain holder for one word-lookup result: a found flag, a status, an explanation and a string map
 * of extras.
 */
package cn.com.dranerio.model;

import java.util.HashMap;

public class QueryResultItem {
	public String word;
	public boolean found;
	public String headword;
	public String icon;
	public int status;
	public String explanation;
	public HashMap<String, String> extras;    // 额外信息
}

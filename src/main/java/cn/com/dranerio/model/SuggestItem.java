package cn.com.dranerio.model;

/**
 * Plain holder for one suggestion with its hint and weight.
 */
public class SuggestItem {
	public String word;
	public String hint;
	public int weight;
}

/*
 * Groups eight public string constants, one per ad slot from first to eighth, so callers can refer
 * to each slot by name.
 */
package cn.com.dranerio.utils;

public class Constants {
	// 广告位id
	public static final String ID_FIRST = "AD_ID_PLACEHOLDER_1";
	public static final String ID_SECOND = "AD_ID_PLACEHOLDER_2";
	public static final String ID_THIRD = "AD_ID_PLACEHOLDER_3";
	public static final String ID_FOURTH = "AD_ID_PLACEHOLDER_4";
	public static final String ID_FIFTH = "AD_ID_PLACEHOLDER_5";
	public static final String ID_SIXTH = "AD_ID_PLACEHOLDER_3";
	public static final String ID_SEVENTH="AD_ID_PLACEHOLDER_6";
	public static final String ID_EIGHTH="AD_ID_PLACEHOLDER_7";

}

/*
 * Carries one entry of the article list as public fields with no behaviour; viewedCount and
 * updateTime are longs, and every other field is text.
 */
package cn.com.dranerio.model;

/**
 * Plain holder for one row of the WeChat article list parsed by WeixinMP; not stored in the
 * database. itemType is mp_group (date header), mp_head or mp_article.
 */
public class WeixinMPItem {
	public String title;
	public String itemType;
	public String url;
	public String thumbUrl;
	public String thumbQianyiUrl;
	public String author;
	public String thumbLocal;
	public String guid;
	public long viewedCount;
	public long updateTime;
}

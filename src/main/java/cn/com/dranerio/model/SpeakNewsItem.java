package cn.com.dranerio.model;

/**
 * Plain holder for one news entry; not stored in the database.
 */
public class SpeakNewsItem {
	public int newsId;
	public String title;
	public String url;
	public String summary;
	public String imageUrl;
	public String author;
	public String date;
}

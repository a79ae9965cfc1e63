/*
 * Plain holder for one home slide: an image URL, a title and a link.
 */
package cn.com.dranerio.model;

public class HomeSlideItem {
	public String imageUrl;
	public String title;
	public String link;
}

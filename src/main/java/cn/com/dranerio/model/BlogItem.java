/*
 * Holds one blog post row for the ActiveAndroid table "Blogs", one public field per column.
 * Equality and hashing both use only blogId, so hash-based collections treat two items with the
 * same blog id as a single entry.
 */
package cn.com.dranerio.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="Blogs")
public class BlogItem extends Model{
	@Column(name="blogid")
	public int blogId;
	
	@Column(name="uid")
	public int userId;
	
	@Column(name="username")
	public String userName;
	
	@Column(name="subject")
	public String subject;
	
	@Column(name="classid")
	public int classId;
	
	@Column(name="classname")
	public String className;
	
	@Column(name="viewnum")
	public int viewNum;
	
	@Column(name="replynum")
	public int replyNum;
	
	@Column(name="hot")
	public int hot;
	
	@Column(name="dateline")
	public String dateline;
	
	@Column(name="pic")
	public String picture;
	
	@Column(name="appsuggest")
	public int appSuggest;
	
	@Column(name="suggesttime")
	public String suggestTime;
	
	@Column(name="click_1")
	public int click1;
	
	@Column(name="click_2")
	public int click2;
	
	@Column(name="click_3")
	public int click3;
	
	@Column(name="click_4")
	public int click4;
	
	@Column(name="click_5")
	public int click5;
	
	/**
	 * 文章URL
	 */
	@Column(name="url")
	public String url;
	
	/**
	 * This field has no Column annotation, so it is not stored in the table and exists only on the
	 * in-memory object.
	 */
	public String extraText;
	
	
	@Override
	public boolean equals(Object o) {
		// A String argument always compares unequal. Any other argument is cast to BlogItem and
		// compared by blogId alone.
		if (o.getClass().equals(String.class)) {
			return false;
		}
		return ((BlogItem)o).blogId == this.blogId;
	}
	
	@Override
	public int hashCode() {
		return blogId;
	}
	
	

}

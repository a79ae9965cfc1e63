/*
 * Records that a blog post was viewed, storing its blog id and a dateline in the "BlogViewed"
 * table.
 */
package cn.com.dranerio.model;

import cn.com.dranerio.utils.ModelInitHelper;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.HashMap;

@Table(name="BlogViewed")
public class BlogViewed extends Model {
	@Column(name = "blogid")
	public int blogId;
	
	@Column(name = "dateline")
	public Long viewedDate;
	
	/**
	 * Fills both fields from the map's "blogid" and "dateline" keys, passing 0 and 0L to
	 * ModelInitHelper as defaults.
	 */
	public BlogViewed(HashMap<String, String> values) {
		super();
		this.blogId = ModelInitHelper.getIntOrDefault("blogid", values, 0);
		this.viewedDate = ModelInitHelper.getLongOrDefault("dateline", values, 0L);
		
	}
	
	public BlogViewed() {}
}

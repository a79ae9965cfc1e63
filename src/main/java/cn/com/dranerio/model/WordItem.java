/*
 * Stores one word entry in "Words" with its explanation, a date string, add and review timestamps,
 * a loop stage, a first letter and a level. An entry can be filled from a string map or left blank
 * for the ORM to populate.
 */
package cn.com.dranerio.model;

import cn.com.dranerio.utils.ModelInitHelper;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.HashMap;

@Table(name="Words")
public class WordItem extends Model {
	public WordItem() {}
	
	/**
	 * Keys match the column names, such as "exp", "datestr", "bookid" and "level". Strings get ""
	 * and numbers get 0 as defaults.
	 */
	public WordItem(HashMap<String, String> values) {
		super();
		word = ModelInitHelper.getStringOrDefault("word", values, "");
		explanation = ModelInitHelper.getStringOrDefault("exp", values, "");
		dateString = ModelInitHelper.getStringOrDefault("datestr", values, "");
		addDate = ModelInitHelper.getLongOrDefault("adddate", values, 0L);
		bookId = ModelInitHelper.getLongOrDefault("bookid", values, 0L);
		reviewDate = ModelInitHelper.getLongOrDefault("reviewdate", values, 0L);
		loopStage = ModelInitHelper.getIntOrDefault("loopstage", values, 0);
		firstLetter = ModelInitHelper.getStringOrDefault("firstletter", values, "");
		wordLevel = ModelInitHelper.getIntOrDefault("level", values, 0);
	}

	@Column(name = "word")
	public String word;
	
	@Column(name = "exp")
	public String explanation;
	
	@Column(name = "datestr")
	public String dateString;
	
	@Column(name = "adddate")
	public long addDate;
	
	@Column(name = "bookid")
	public long bookId;
	
	@Column(name = "reviewdate")
	public long reviewDate;
	
	@Column(name = "loopstage")
	public int loopStage;
	
	@Column(name = "firstletter")
	public String firstLetter;
	
	@Column(name = "level")
	public int wordLevel;
	
}

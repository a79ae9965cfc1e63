/*
 * Stores user-defined dictionary entries in "UserDictionary", each with an explanation, an
 * example, a grammar note and a modify date. The word column is unique and a conflicting insert
 * replaces the earlier row, so saving the same word again overwrites its entry.
 */
package cn.com.dranerio.model;

import cn.com.dranerio.utils.ModelInitHelper;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.HashMap;

@Table(name = "UserDictionary")
public class UserDictionaryWord extends Model {
	public UserDictionaryWord() {}
	
	/**
	 * The "exp" key fills explanation and "modifydate" fills modifyDate. Strings default to empty
	 * and the date defaults to 0L.
	 */
	public UserDictionaryWord(HashMap<String, String> values) {
		super();
		word = ModelInitHelper.getStringOrDefault("word", values, "");
		explanation = ModelInitHelper.getStringOrDefault("exp", values, "");
		example = ModelInitHelper.getStringOrDefault("example", values, "");
		grammar = ModelInitHelper.getStringOrDefault("grammar", values, "");
		modifyDate= ModelInitHelper.getLongOrDefault("modifydate", values, 0L);
	}
	
	@Column(name = "word", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public String word;
	
	@Column(name = "exp")
	public String explanation;
	
	@Column(name = "example")
	public String example;
	
	@Column(name = "grammar")
	public String grammar;
	
	@Column(name = "modifydate")
	public long modifyDate;
}

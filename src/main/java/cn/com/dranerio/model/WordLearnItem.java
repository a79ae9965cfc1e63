/*
 * Stores rows in "WordLearn" with the same columns as a Words row plus an integer wordid column.
 * There is no map constructor, so the fields are set directly.
 */
package cn.com.dranerio.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 记录单词学习和复习的情况
 */
@Table(name="WordLearn")
public class WordLearnItem extends Model {
	@Column(name = "wordid")
	public int wordId;
	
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

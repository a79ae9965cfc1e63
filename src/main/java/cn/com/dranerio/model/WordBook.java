/*
 * Stores word books in "WordBookList" and offers two ways to save. saveIfValid refuses an empty or
 * already-used name with a negative code. saveWithUniqueName appends a number until the name is
 * free. Both rely on isNameTaken.
 */
package cn.com.dranerio.model;

import cn.com.dranerio.utils.ModelInitHelper;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.HashMap;

@Table(name="WordBookList")
public class WordBook extends Model {
	
	public WordBook() {}
	
	public WordBook(HashMap<String, String> values) {
		super();
		bookName = ModelInitHelper.getStringOrDefault("bookname", values, "");
		wordCount = ModelInitHelper.getIntOrDefault("wordcount", values, 0);
		studyPos = ModelInitHelper.getIntOrDefault("studypos", values, 0);
		defaultBook = ModelInitHelper.getIntOrDefault("defaultBook", values, 0);
		buildIn = ModelInitHelper.getIntOrDefault("buildin", values, 0);
		// Read from the map's "Id" key. The field is not a Column, so it is kept apart from the
		// ORM's own id.
		bookId = ModelInitHelper.getIntOrDefault("Id", values, 0);
	}

	@Column(name = "bookname")
	public String bookName;
	
	@Column(name = "wordcount")
	public int wordCount;
	
	@Column(name = "studypos")
	public int studyPos;
	
	@Column(name = "defaultBook")
	public int defaultBook;
	
	@Column(name = "buildin")
	public int buildIn;
	
	/**
	 * 从数据中"Id"字段读取的ID
	 */
	public int bookId;
	
	public int getBookId() {
		return bookId;
	}
	
	public boolean hasDuplicateName() {
		return isNameTaken(bookName);
	};
	
	/**
	 * A matching row counts as taken only when its id differs from this object's id, so a stored
	 * book can keep its own name. Query errors are printed and the name is treated as free.
	 */
	public boolean isNameTaken(String name) {
		try {
			WordBook exist = new Select().from(WordBook.class)
					.where("bookname = ?", name).executeSingle();
			if (exist == null) {
				return false;
			}
			
			if (!exist.getId().equals(this.getId())) {
				// 单词本ID不同
				return true;
			} else {
				return false;
			}
			
		} catch (Exception ex) {
			// 认为单词本名称唯一
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 保存数据，如果名称已被占用，在名称后加数字使其唯一
	 */
	public Long saveWithUniqueName() {
		// Tries bookName+"2" up to bookName+"999" in order. For example, with "Book" and "Book2"
		// taken, the book saves as "Book3". If every candidate is taken, the name is left
		// unchanged.
		if (this.isNameTaken(this.bookName)) {
			for (int i= 2; i < 1000; i++) {
				String newNameCandidate = this.bookName + String.valueOf(i);
				if (!isNameTaken(newNameCandidate)) {
					this.bookName = newNameCandidate;
					break;
				}
			}
		}
		return this.save();
	}
	
	/**
	 * 检查单词本的基本有效性后保存数据，目前仅检查单词本名称
	 * @return -2 名称重复, -3 名称无效, 否则返回save()的结果
	 */
	public Long saveIfValid() {
		if (this.bookName.isEmpty()) {
			return -3L;
		}
		if (this.hasDuplicateName()) {
			return -2L;
		}
		return this.save();
	}
}

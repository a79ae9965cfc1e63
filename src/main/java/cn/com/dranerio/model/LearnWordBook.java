/*
 * Stores word books in "LearnWordBookList" and checks names before saving. saveIfValid rejects an
 * empty name, then asks isDuplicateName whether another row already uses that name.
 */
package cn.com.dranerio.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name="LearnWordBookList")
public class LearnWordBook extends Model {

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
	 * Fetches one row with the same bookname. A match counts as a duplicate only when its id
	 * differs from this object's id, so re-saving a stored book under its own name passes. Query
	 * errors are printed and treated as no duplicate.
	 */
	public boolean isDuplicateName() {
		try {
			LearnWordBook exist = new Select().from(LearnWordBook.class)
					.where("bookname = ?", this.bookName).executeSingle();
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
	 * 检查单词本的基本有效性后保存数据，目前仅检查单词本名称
	 * @return -2 名称重复, -3 名称无效, 否则返回save()的结果
	 */
	public Long saveIfValid() {
		if (this.bookName.isEmpty()) {
			return -3L;
		}
		if (this.isDuplicateName()) {
			return -2L;
		}
		return this.save();
	}
}

/*
 * Keeps looked-up words in "WordHistory", one row per source. Unlike the translation history, the
 * unique source column ignores conflicting inserts, so the first saved row keeps its destination
 * and query date.
 */
package cn.com.dranerio.model;

import cn.com.dranerio.utils.ModelInitHelper;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.HashMap;

@Table(name="WordHistory")
public class WordHistoryItem extends Model {
	public WordHistoryItem() {}
	
	public WordHistoryItem(HashMap<String, String> values) {
		super();
		source = ModelInitHelper.getStringOrDefault("source", values, "");
		destination = ModelInitHelper.getStringOrDefault("dest", values, "");
		queryDate = ModelInitHelper.getLongOrDefault("querydate", values, 0L);
	}
	
	@Column(name = "source", unique = true, onUniqueConflict = Column.ConflictAction.IGNORE)
	public String source;

	@Column(name = "dest")
	public String destination;
	
	@Column(name = "querydate")
	public long queryDate;
	
	@Override
	public boolean equals(Object o) {
		// Equality depends on source only, and two null sources count as equal.
		String other = ((WordHistoryItem)o).source;
		return other == null ? this.source == null : other.equals(this.source);
	}

}

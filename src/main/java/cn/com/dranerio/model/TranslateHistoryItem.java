/*
 * Keeps translation history in "TranslateHistory", one row per source text. The unique source
 * column replaces the older row on conflict, so repeating a translation keeps only the newest
 * destination and query date.
 */
package cn.com.dranerio.model;

import cn.com.dranerio.utils.ModelInitHelper;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.HashMap;

@Table(name="TranslateHistory")
public class TranslateHistoryItem extends Model {
	public TranslateHistoryItem() {}
	
	/**
	 * Map keys are column names rather than field names: "dest" fills destination. Empty strings
	 * and 0L are passed as defaults.
	 */
	public TranslateHistoryItem(HashMap<String, String> values) {
		super();
		source = ModelInitHelper.getStringOrDefault("source", values, "");
		destination = ModelInitHelper.getStringOrDefault("dest", values, "");
		queryDate = ModelInitHelper.getLongOrDefault("querydate", values, 0L);
	}
	
	@Column(name = "source", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public String source;

	@Column(name = "dest")
	public String destination;
	
	@Column(name = "querydate")
	public long queryDate;
	
	@Override
	public boolean equals(Object o) {
		// Equality depends on source only, and two null sources count as equal.
		String other = ((TranslateHistoryItem)o).source;
		return other == null ? this.source == null : other.equals(this.source);
	}

}

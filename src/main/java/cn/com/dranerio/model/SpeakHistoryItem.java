/*
 * Stores spoken-text history in "SpeakHistory", with a wav file path and a query date. The source
 * column is unique, and a conflicting insert replaces the old row.
 */
package cn.com.dranerio.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="SpeakHistory")
public class SpeakHistoryItem extends Model {
	@Column(name = "source", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public String source;
	
	@Column(name = "wavFile")
	public String wavFile;
	
	@Column(name = "querydate")
	public long queryDate;
	
	@Override
	public boolean equals(Object o) {
		// Compares by source alone, and two null sources count as equal.
		String other = ((SpeakHistoryItem)o).source;
		return other == null ? this.source == null : other.equals(this.source);
	}

}

/*
 * Holds suggestion items with a separate count, built either from a ready list or from one
 * pipe-separated string.
 */
package app.store;

import cn.com.dranerio.model.SuggestItem;

import java.util.ArrayList;
import java.util.List;

public class SuggestList {
	private List<SuggestItem> items;
	private int count;
	
	public SuggestList(List<SuggestItem> items, int count){
		this.items = items;
		this.count = count;
	}

	public List<SuggestItem> getItems() {
		return items;
	}

	public int getCount() {
		return count;
	}
	
	// 以 "|" 分隔的词列表
	public SuggestList(String words, int count){
		this.count = count;
		items = new ArrayList<SuggestItem>();
		// The pipe is escaped because split takes a regex; "a||b" gives an empty middle item,
		// while trailing empty pieces are dropped by String.split.
		String[] suggestItems = words.split("\\|");
		for(int i = 0; i < suggestItems.length; i++){
			SuggestItem it = new SuggestItem();
			it.word = suggestItems[i];
			items.add(it);
		}
	}
}

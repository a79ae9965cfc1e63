/*
 * Parses dictionary JSON two ways: parseDictList turns a "dicts" array into QueryResultItem
 * objects, and parseResult copies one result object's fields into this helper's public fields,
 * with getIntField and getStringField supplying 0 or an empty string for absent fields.
 */
package cn.com.dranerio.utils;

import cn.com.dranerio.model.QueryResultItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictJsonHelper {
	/**
	 * Stays -1 until parseResult succeeds; after that an absent code reads 0.
	 */
	public int code=-1;
	public int transform=0;
	public String queryWord;
	public String queryWordAccent;
	public String word;
	public String baseWord;
	public String accent;
	public String grammar;
	public String example;
	public String subs;
	
	public static List<QueryResultItem> parseDictList(String result) {
		List<QueryResultItem> query_result = new ArrayList<>();
		try {
			JSONObject root=new JSONObject(result);
			JSONArray dicts=root.getJSONArray("dicts");
			// A JSONException stops the loop but keeps items already added; a missing "dicts"
			// array gives an empty list.
			for (int i=0; i<dicts.length(); i++) {
				JSONObject j=dicts.getJSONObject(i);
				Iterator it=j.keys();
				QueryResultItem item=new QueryResultItem();
				item.found = true;
				item.extras = new HashMap<String, String>();
				while(it.hasNext()) {
					String key = (String)it.next();
					// getString also returns numbers and other values as text, and key matching
					// ignores case, so "Word" maps like "word".
					String value = j.getString(key);
					// dictname lands in word, word in headword and exp in explanation. Readers of
					// QueryResultItem depend on this mapping.
					if (key.compareToIgnoreCase("dictname") == 0) {
						item.word = value;
					} 
					else if (key.compareToIgnoreCase("word") == 0) {
						item.headword = value;
					} 
					else if (key.compareToIgnoreCase("icon") == 0) {
						item.icon = value;
					} 
					else if (key.compareToIgnoreCase("exp") == 0) {
						item.explanation = value;
					} 
					else if (key.compareToIgnoreCase("type") == 0) {
						// A non-numeric type throws NumberFormatException, which this method does
						// not catch.
						item.status = Integer.parseInt(value);
					} 
					else {
						item.extras.put(key, value);
					}
				}
				query_result.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return query_result;
	}
	
	public int getIntField(JSONObject jd, String field) {
		int value;
		try {
			// getInt also accepts numeric strings, e.g. "5" gives 5; an absent or non-numeric
			// field yields 0.
			value = jd.getInt(field);
		} catch (JSONException e) {
			value = 0;
			e.printStackTrace();
		}
		return value;
	}
	
	public String getStringField(JSONObject jd, String field) {
		String value;
		try {
			value = jd.getString(field);
		} catch (JSONException e) {
			value = "";
			e.printStackTrace();
		}
		return value;
	}

	public boolean parseResult(String result)
	{
		// Returns false only when result is not a JSON object; absent fields are defaulted by the
		// helpers, so a bare {} parses to code 0 and empty strings.
		try {
			JSONObject jd=new JSONObject(result);
			this.code = getIntField(jd, "code");
			this.transform = getIntField(jd, "transform");
			this.queryWord = getStringField(jd, "queryword");
			this.queryWordAccent = getStringField(jd, "querywordaccent");
			this.word = getStringField(jd, "word");
			this.baseWord = getStringField(jd, "baseword");
			this.accent = getStringField(jd, "accent");
			this.grammar = getStringField(jd, "grammar");
			this.example = getStringField(jd, "example");
			this.subs = getStringField(jd, "subs");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}

/*
 * Stores configuration key/value pairs in "Configs". The keyname column is unique and a
 * conflicting insert replaces the existing row, so saving a key again overwrites its value.
 */
package cn.com.dranerio.model;

import cn.com.dranerio.utils.ModelInitHelper;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.HashMap;

@Table(name = "Configs")
public class ConfigModel extends Model {
	
	@Column(name = "keyname", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public String keyName;
	
	@Column(name = "value")
	public String configValue;
	
	public ConfigModel() {}
	
	/**
	 * Reads the "keyname" and "value" map entries, passing an empty string as the default for
	 * each.
	 */
	public ConfigModel(HashMap<String, String> values) {
		super();
		keyName = ModelInitHelper.getStringOrDefault("keyname", values, "");
		configValue = ModelInitHelper.getStringOrDefault("value", values, "");
	}
	
	
}

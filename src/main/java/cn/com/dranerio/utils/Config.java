/*
 * Stores settings as string rows of ConfigModel, queried by keyname through ActiveAndroid; typed
 * getters parse the stored text and typed setters store toString output, so a key written with one
 * type can be read with another.
 */
package cn.com.dranerio.utils;

import cn.com.dranerio.model.ConfigModel;

import com.activeandroid.query.Select;

public class Config {
	public static Boolean getBoolean(String keyname, Boolean defvalue) {
		// parseBoolean does not throw: any stored text other than "true", ignoring case, reads as
		// false.
		String value = getString(keyname, defvalue.toString());
		try {
			return Boolean.parseBoolean(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defvalue;
	}

	public static int getInt(String keyname, Integer defvalue) {
		// Stored text that is not a valid int falls back to defvalue, e.g. "abc" returns the
		// default; getLong behaves the same way.
		String value = getString(keyname, defvalue.toString());
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return defvalue;
	}

	public static Long getLong(String keyname, Long defvalue) {
		String value = getString(keyname, defvalue.toString());
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return defvalue;
	}

	/**
	 * 获取配置值，无此配置项则取默认值
	 */
	public static String getString(String keyname, String defValue) {
		// The first matching row wins; a missing row or a query error gives defValue.
		try {
			ConfigModel cfg = new Select().from(ConfigModel.class)
					.where("keyname = ?", keyname).executeSingle();
			if (cfg != null) {
				return cfg.configValue;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defValue;
	}

	public static boolean setBoolean(String keyname, Boolean value) {
		return setString(keyname, value.toString());
	}

	public static boolean setInt(String keyname, Integer value) {
		return setString(keyname, value.toString());
	}

	public static boolean setLong(String keyname, Long value) {
		return setString(keyname, value.toString());
	}

	public static boolean setString(String keyname, String value) {
		try {
			// An existing row is updated in place; if none is found or the lookup throws, a new
			// row is inserted. Returns false only when that insert fails.
			ConfigModel existMod = new Select().from(ConfigModel.class)
					.where("keyname = ?", keyname).executeSingle();
			if (existMod != null) {
				existMod.configValue = value;
				existMod.save();
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			ConfigModel cfg = new ConfigModel();
			cfg.keyName = keyname;
			cfg.configValue = value;
			cfg.save();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}

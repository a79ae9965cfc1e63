/*
 * Static readers that fill model fields from a row map, each falling back to its default argument.
 */
package cn.com.dranerio.utils;

import java.util.HashMap;

/**
 * Reads model fields from a column-name to text map, giving the default when a value is missing
 * or not a number.
 */
public class ModelInitHelper {

    public static String getStringOrDefault(String key, HashMap<String, String> values, String defaultValue) {
        String value = values.get(key);
        // An empty string is returned as it is, not replaced by the default.
        return value == null ? defaultValue : value;
    }

    public static int getIntOrDefault(String key, HashMap<String, String> values, int defaultValue) {
        try {
            // A missing key gives null, which parseInt rejects with NumberFormatException just as
            // it rejects "12a", so both cases yield defaultValue.
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLongOrDefault(String key, HashMap<String, String> values, long defaultValue) {
        try {
            return Long.parseLong(values.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

/*
 * Small text helpers for queries and word lists: URL encoding, the index letter of a word, and a
 * pass-through to Utils.isMostlyChinese.
 */
package cn.com.dranerio.utils;

import cn.com.dranerio.ui.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LanguageHelper {

    /**
     * UTF-8 URL encoding of a query text.
     */
    public static String urlEncode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    /**
     * Header letter of a word in the word lists: the upper-case first letter, or "#" when the word
     * does not start with a letter.
     */
    public static String getInitial(String word) {
        if (word == null || word.length() == 0 || !Character.isLetter(word.charAt(0))) {
            return "#";
        }
        // Character.isLetter also accepts CJK characters, so "中文" yields "中" while "apple" yields
        // "A".
        return word.substring(0, 1).toUpperCase();
    }

    public static boolean isMostlyChinese(String s) {
        return Utils.isMostlyChinese(s);
    }
}

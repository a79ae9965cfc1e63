/*
 * Provides no article content: decode returns null for any input, and both readers return an empty
 * string for any file name.
 */
package cn.com.dranerio.utils;

/**
 * Reader of the app's encrypted .qdd article assets. No decoder is available here: decode gives
 * null and the readers give an empty text, which their callers handle.
 */
public class ArticleFileReader {

    public static byte[] decode(byte[] data) {
        return null;
    }

    public static String readText(String fileName) {
        return "";
    }

    public static String readFile(String fileName) {
        return "";
    }
}

/*
 * Static URL helpers: buildUrl percent-encodes only the characters that cannot appear raw in a
 * URL, and decodeUrl undoes form-style URL encoding.
 */
package cn.com.dranerio.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NetHelper {

    /**
     * Makes a request URL from a formatted one: spaces and non-ASCII characters (e.g. a user name)
     * are percent-encoded as UTF-8, while the URL's own characters, including placeholders such
     * as [KEY], stay as they are.
     */
    public static String buildUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Printable ASCII from '!' to '~' is kept; space, control characters and anything
            // beyond ASCII are encoded.
            if (c > ' ' && c < 0x7f) {
                sb.append(c);
                continue;
            }
            int end = i + 1;
            // A surrogate pair is encoded as one code point, giving four UTF-8 bytes instead of
            // two broken halves.
            if (Character.isHighSurrogate(c) && end < url.length()) {
                end++;
            }
            try {
                for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                    // For example, a space becomes %20 and "中" becomes %E4%B8%AD.
                    sb.append(String.format("%%%02X", b & 0xff));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Skips the low surrogate when two chars were consumed.
            i = end - 1;
        }
        return sb.toString();
    }

    /**
     * UTF-8 URL decoding; a text that can't be decoded is returned unchanged.
     */
    public static String decodeUrl(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }
}

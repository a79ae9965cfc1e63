/*
 * Pulls the text out of a server result XML with a pull parser, collecting all of the text and,
 * separately, the text inside message elements.
 */
package cn.com.dranerio.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析服务器操作结果的XML消息，例如
 * &lt;result&gt;&lt;code&gt;0&lt;/code&gt;&lt;message&gt;&lt;![CDATA[评论发表成功]]&gt;&lt;/message&gt;&lt;/result&gt;。
 * 消息取 message 元素的文字（可以是HTML）；没有 message 元素时取全部文字。XML格式错误时抛出异常。
 */
public class NetOprationResultPraser {

    public static class OperationResult {
        private String message;

        public String getMessage() {
            return message;
        }
    }

    public OperationResult parse(InputStream stream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, "utf-8");

        StringBuilder allText = new StringBuilder();
        StringBuilder messageText = null;
        boolean inMessage = false;
        // Unlike next, nextToken reports CDATA sections and entity references as events of their
        // own, which the text branch below collects.
        int event = parser.nextToken();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("message")) {
                inMessage = true;
                // Each message element starts afresh, so when there are several, only the last
                // one's text is kept.
                messageText = new StringBuilder();
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("message")) {
                inMessage = false;
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT || event == XmlPullParser.ENTITY_REF) {
                // Whitespace between tags is collected too; the final trim removes it at the ends.
                allText.append(parser.getText());
                if (inMessage) {
                    messageText.append(parser.getText());
                }
            }
            event = parser.nextToken();
        }

        OperationResult result = new OperationResult();
        // A message element wins even when it is empty; without one,
        // <result><code>0</code></result> gives "0".
        result.message = (messageText != null ? messageText : allText).toString().trim();
        return result;
    }
}

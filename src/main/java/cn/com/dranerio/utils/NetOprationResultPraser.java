package cn.com.dranerio.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析服务器操作结果的XML消息，例如 &lt;root&gt;&lt;![CDATA[评论发表成功]]&gt;&lt;/root&gt;。
 * 消息是根元素内的全部文字（可以是HTML），XML格式错误时抛出异常。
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

        StringBuilder text = new StringBuilder();
        int event = parser.nextToken();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            }
            event = parser.nextToken();
        }

        OperationResult result = new OperationResult();
        result.message = text.toString().trim();
        return result;
    }
}

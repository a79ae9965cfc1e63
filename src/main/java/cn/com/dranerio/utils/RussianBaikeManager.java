/*
 * Plain data for the 俄语百科 lists: each BaikeClassItem groups BaikeDetailItem entries under a title,
 * and its details list starts empty rather than null, so callers can add entries right away.
 */
package cn.com.dranerio.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 俄语百科: classes of Russian-Chinese items, as the Baike adapters show them.
 */
public class RussianBaikeManager {

    /**
     * One class: its title and the items it holds.
     */
    public static class BaikeClassItem {
        public String title;
        public List<BaikeDetailItem> details = new ArrayList<BaikeDetailItem>();
    }

    /**
     * One item: Russian text, Chinese text and an optional remark.
     */
    public static class BaikeDetailItem {
        public String ru;
        public String chs;
        public String remark;
    }
}

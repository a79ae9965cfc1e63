/*
 * Adds only a factory; all page behaviour is inherited from Fragment_WebTranslate.
 */
package cn.com.dranerio.qianyi.Fragment;

/**
 * The Baidu page of the translation tab; a class of its own so that Fragment_Translate finds it by
 * class after a restore.
 */
public class Fragment_BaiduTranslate extends Fragment_WebTranslate {

    /**
     * Copies the base factory's arguments, so title and url sit under the same keys as in a plain
     * Fragment_WebTranslate.
     */
    public static Fragment_BaiduTranslate newInstance(String title, String url) {
        Fragment_BaiduTranslate fragment = new Fragment_BaiduTranslate();
        fragment.setArguments(Fragment_WebTranslate.newInstance(title, url).getArguments());
        return fragment;
    }
}

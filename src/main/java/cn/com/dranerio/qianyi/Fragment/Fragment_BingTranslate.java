/*
 * Adds nothing beyond a factory; the page itself comes from Fragment_WebTranslate.
 */
package cn.com.dranerio.qianyi.Fragment;

/**
 * The Bing page of the translation tab; a class of its own so that Fragment_Translate finds it by
 * class after a restore.
 */
public class Fragment_BingTranslate extends Fragment_WebTranslate {

    /**
     * Takes its arguments from the base factory, so title and url use the same keys that
     * Fragment_WebTranslate sets.
     */
    public static Fragment_BingTranslate newInstance(String title, String url) {
        Fragment_BingTranslate fragment = new Fragment_BingTranslate();
        fragment.setArguments(Fragment_WebTranslate.newInstance(title, url).getArguments());
        return fragment;
    }
}

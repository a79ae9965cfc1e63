/*
 * Contributes just a factory; Fragment_WebTranslate supplies the whole page.
 */
package cn.com.dranerio.qianyi.Fragment;

/**
 * The Sogou page of the translation tab; a class of its own so that Fragment_Translate finds it by
 * class after a restore.
 */
public class Fragment_SogouTranslate extends Fragment_WebTranslate {

    /**
     * Borrows the base factory's arguments, keeping title and url under the keys
     * Fragment_WebTranslate uses.
     */
    public static Fragment_SogouTranslate newInstance(String title, String url) {
        Fragment_SogouTranslate fragment = new Fragment_SogouTranslate();
        fragment.setArguments(Fragment_WebTranslate.newInstance(title, url).getArguments());
        return fragment;
    }
}

/*
 * Only adds a typed factory; everything the page does is inherited.
 */
package cn.com.dranerio.qianyi.Fragment;

/**
 * The Google page of the translation tab; a class of its own so that Fragment_Translate finds it by
 * class after a restore.
 */
public class Fragment_GoogleTranslate extends Fragment_WebTranslate {

    /**
     * Reuses the arguments bundle the base factory builds, so title and url keep the base class's
     * keys.
     */
    public static Fragment_GoogleTranslate newInstance(String title, String url) {
        Fragment_GoogleTranslate fragment = new Fragment_GoogleTranslate();
        fragment.setArguments(Fragment_WebTranslate.newInstance(title, url).getArguments());
        return fragment;
    }
}

/*
 * Reuses WordBookAdapter unchanged under its own type, so the edit screen binds exactly the same
 * rows.
 */
package cn.com.dranerio.adapter;

import android.app.Activity;

import cn.com.dranerio.model.WordBook;

import java.util.List;

/**
 * EditWordBookActivity 的分组列表，行与 WordBookAdapter 相同。
 */
public class WordBookEditAdapter extends WordBookAdapter {

    public WordBookEditAdapter(Activity activity, List<WordBook> books) {
        super(activity, books);
    }
}

/*
 * Reuses MenuPopup's list, item binding and id reporting, and swaps in only the word-book context
 * layout and the anipanel animation view; MenuPopup's constructor looks up lv_menu, so this layout
 * must contain it.
 */
package cn.com.dranerio.popup;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import cn.com.dranerio.qianyi.R;

import java.util.List;

public class ContextMenuPopup extends MenuPopup implements AdapterView.OnItemClickListener {

    public ContextMenuPopup(Activity context, List<MenuItem> items) {
        super(context, items);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.anipanel);
    }

    @Override
    public View onCreatePopupView() {
        return this.createPopupById(R.layout.layout_popup_wordbook_context);
    }


    @Override
    public View getClickToDismissView() {
        return this.getPopupWindowView();
    }

}

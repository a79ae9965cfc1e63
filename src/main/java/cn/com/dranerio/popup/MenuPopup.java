/*
 * Shows a list of MenuItem entries in a popup and sends a tapped entry's id to an optional
 * listener. The constructor finds lv_menu, wraps the given list in MenuContextPopupAdapter and
 * registers itself for item clicks. onItemClick maps the tapped position back to its MenuItem
 * through the adapter. Subclasses can swap the layout and animation view, but the layout must
 * still hold lv_menu.
 */
package cn.com.dranerio.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dranerio.adapter.MenuContextPopupAdapter;
import cn.com.dranerio.qianyi.R;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/**
 * Lists MenuItem entries. A tap reports the item's id rather than its position, so the menu order
 * can change without changing handlers.
 */
public class MenuPopup  extends BasePopupWindow implements AdapterView.OnItemClickListener {
    private MenuItemListener listener;
    private ListView menuList;
    private MenuContextPopupAdapter adapter;
    private List<MenuItem> items;
    /**
     * The items list is kept and shared with the adapter by reference.
     */
    public MenuPopup(Activity context,List<MenuItem> items) {
        super(context);
        menuList=(ListView)findViewById(R.id.lv_menu);
        this.items=items;
        adapter=new MenuContextPopupAdapter(context,items);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(this);
    }
    @Override
    public View initAnimaView() {
        return findViewById(R.id.popup_contianer);
    }
@Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.layout_wordbook_popup_menu);
    }
        static public class MenuItem{
            public String label;
            public int id;
            public MenuItem(String label,int id){
                this.label=label;
                this.id=id;
            }
    }
    public interface MenuItemListener{
        void onItemSelected(int action);
    }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listener!=null){
            // Assumes the adapter returns the MenuItem at that position, and throws
            // ClassCastException otherwise.
            MenuItem item=(MenuItem) adapter.getItem(position);
            listener.onItemSelected(item.id);
        }
            // dismiss() runs after every tap, whether or not a listener is set.
            dismiss();
    }
    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }
    /**
     * Only forwards to the base class, showing the popup relative to the given view.
     */
    @Override
    public void showPopupWindow(View view) {
        super.showPopupWindow(view);
    }
    @Override
    protected Animation initShowAnimation() {
        return null;
    }
    public void setListener(MenuItemListener listener) {
        this.listener = listener;
    }
}

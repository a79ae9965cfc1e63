/*
 * Shows a focusable popup list of TitleMenuItem rows below an anchor view, placed near the right
 * edge of the screen. Callers add or clear items, set a listener, then call show. show rebuilds
 * the list adapter only when the item list changed since the last build. A row click first
 * dismisses the popup and then reports the item and its index to the listener.
 */
package cn.com.dranerio.dialog.TitleMenu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dranerio.common.ViewHolder;
import cn.com.dranerio.qianyi.R;

import java.util.ArrayList;

/**
 * 标题栏弹出菜单窗口
 */
public class TitleMenuPopup extends PopupWindow {
	
    /**
     * Screen size is read once, in the constructor. Only the width is used, to place the popup
     * against the right edge.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Gap in pixels kept between the popup's computed x position and the right screen edge.
     */
    protected final int margin = 10;
    /**
     * Filled on every show from the anchor's on-screen position. Only its bottom edge is used, as
     * the popup's y.
     */
    private Rect anchorRect = new Rect();
    private final int[] location = new int[2];
    private int gravity = Gravity.NO_GRAVITY;
    /**
     * Set by addItem and clearItems, and cleared by setupAdapter. Changes made after a show appear
     * once show runs again.
     */
    private boolean adapterStale;
    private ArrayList<TitleMenuItem> items = new ArrayList<TitleMenuItem>();
    private Context context;
    private ListView listView;
    private TitleMenuItemListener listener;
	
	public TitleMenuPopup(Context context){
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public TitleMenuPopup(Context context, int width, int height) {
		this.context = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		setWidth(width);
		setHeight(height);
		// A non-null background lets PopupWindow dismiss on outside touches and the back key.
		setBackgroundDrawable(new BitmapDrawable());
		
		// The content view must exist before initListeners, which looks up the list inside it.
		setContentView(LayoutInflater.from(this.context).inflate(R.layout.title_popup, null));
		setAnimationStyle(R.style.AnimHead);
		initListeners();
	}
	
	private void initListeners() {
		
		listView =(ListView)getContentView().findViewById(R.id.title_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The popup is dismissed before the listener runs, so the listener sees it already
				// closed.
				TitleMenuPopup.this.dismiss();
         				
				if (listener!=null)
					listener.onItemSelected(items.get(position), position);
			}
		});
	}
	
	private void setupAdapter() {
		// The flag is cleared first, and the new adapter reads the shared items list directly.
		adapterStale = false;
		
		listView.setAdapter(new BaseAdapter() {
			@Override
			public Object getItem(int position) {
				return items.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public int getCount() {
				return items.size();
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled when the list passes a previous view. Otherwise a new row is
				// inflated from the item layout.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_pop, parent, false);
				}
				
				TextView textView = (TextView) ViewHolder.get(convertView, R.id.txt_title);
				textView.setTextColor(context.getResources().getColor(android.R.color.white));
				textView.setTextSize(16);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setSingleLine(true);
				
				TitleMenuItem item = items.get(position);
				textView.setText(item.title);
				if (item.icon != null){
					textView.setCompoundDrawablePadding(10);
					textView.setCompoundDrawablesWithIntrinsicBounds(
							item.icon, null, null, null);
				}
				
				return convertView;
			}
		});
	}
	
	/**
	 * add item to popup
	 * @param item
	 */
	public void addItem(TitleMenuItem item){
		if (null!=item){
			items.add(item);
			adapterStale = true;
		}
	}
	
	/**
	 * remove all items from popup
	 */
	public void clearItems(){
		if (!items.isEmpty()){
			items.clear();
			adapterStale = true;
		}
	}
	
	/**
	 * get item by specified id from popup
	 * @param id
	 */
	public TitleMenuItem getItem(int id){
		// Out-of-range ids give null instead of throwing. For example, with 3 items, getItem(3)
		// and getItem(-1) both return null.
		return ((id >= 0) && (id < items.size()) ? items.get(id) : null);
	}
	
	/**
	 * Set a listener to be notified when a user selects an action.
	 * @param listener the listener to notify
	 */
	public void setListener(TitleMenuItemListener listener) {
		this.listener = listener;
	}
	
	/**
	 * @param anchor the view on which to pin the popup window
	 */
	public void show(View anchor) {
		anchor.getLocationOnScreen(location);
		
		anchorRect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		
		if (adapterStale)
			setupAdapter();
		
		// With NO_GRAVITY the offsets are taken from the screen's top-left corner. For example,
		// screenWidth 1080 and width 400 give x = 1080 - 10 - 200 = 870, and y is the anchor's
		// bottom, so the popup opens right under the anchor.
		showAtLocation(anchor, gravity, screenWidth - margin - getWidth() / 2, anchorRect.bottom);
	}
	
	/** Listener for item click */
	public interface TitleMenuItemListener {
		public void onItemSelected(TitleMenuItem item, int position);
	}
	
}

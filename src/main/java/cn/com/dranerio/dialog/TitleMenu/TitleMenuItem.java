/*
 * Holds the text and optional icon for one row of the title-bar popup menu. Constructors either
 * resolve both from resource ids through the Context or take ready values.
 */
package cn.com.dranerio.dialog.TitleMenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class TitleMenuItem {

	public CharSequence title;
	public Drawable icon;
	
	public TitleMenuItem(Context context, int title_id, int icon_id) {
		title = context.getResources().getText(title_id);
		icon = context.getResources().getDrawable(icon_id);
	}
	
	/**
	 * @param icon_id 图标资源
	 */
	public TitleMenuItem(Context context, CharSequence title, int icon_id) {
		this.title = title;
		this.icon = context.getResources().getDrawable(icon_id);
	}
	
	/**
	 * 无图标的菜单项
	 */
	public TitleMenuItem(Context context, CharSequence title) {
		this.title = title;
		// A null icon makes the popup leave this row text-only, without a left compound drawable.
		this.icon = null;
	}

	public TitleMenuItem(Drawable icon, CharSequence title) {
		super();
		this.icon = icon;
		this.title = title;
	}
}

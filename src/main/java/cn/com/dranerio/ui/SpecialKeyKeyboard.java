/*
 * Keyboard that keeps references to its enter, space and delete keys while they are parsed from
 * XML, so they can be changed after loading. clearDeleteIconPreview uses the delete key reference
 * to drop that key's popup preview icon.
 */
package cn.com.dranerio.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

public class SpecialKeyKeyboard extends Keyboard {
	public SpecialKeyKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}
	
	public SpecialKeyKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
		super(context, layoutTemplateResId, characters, columns, horizontalPadding);
	}
	
	private Key enterKey; 
    private Key spaceKey; 
    private Key deleteKey;
    private Key altKey;
    private Key shiftKey;
    
    //清除删除键的popup预览图标
    public void clearDeleteIconPreview() {
        // Needs the layout to contain a delete key, because deleteKey is only assigned during
        // parsing.
        deleteKey.iconPreview = null;
    }

    @Override 
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,XmlResourceParser parser) { 
        Key key = super.createKeyFromXml(res, parent, x, y, parser); 
        // Only each key's first code decides whether it is recorded; a later key with the same
        // code replaces the earlier reference.
        int code = key.codes[0]; 
        if (code == 10) {//换行/回车键
            enterKey = key; 
        } 
        else if (code == 32) {//空格键
            spaceKey = key;
        }  
        else if (code == KEYCODE_DELETE) {
            deleteKey = key; 
        }  
        
        return key; 
    } 
}

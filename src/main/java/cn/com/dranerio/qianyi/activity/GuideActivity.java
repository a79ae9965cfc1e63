/*
 * Empty activity that adds nothing to Activity.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;

public class GuideActivity extends Activity {

}

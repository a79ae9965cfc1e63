/*
 * Reports whether the signed-in user is a VIP, treating a missing user space as not VIP, and opens
 * the VIP centre screen for a result with a left-push transition.
 */
package cn.com.dranerio.utils;

import android.app.Activity;
import android.content.Intent;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.VipCenterActivity;

public class VIPChecker {

    public static boolean isVip() {
        UserSpaceItem u=QianyiApplication.getInstance().getUserSpace();
        if(u!=null){
            return u.isVip();
        }else
            return false;
    }

    /**
     * The reqCode comes back to the caller's onActivityResult.
     */
    public static void startVipCenter( Activity activity, int reqCode) {
        Intent intent=new Intent();
        intent.setClass(activity,VipCenterActivity.class);
        activity.startActivityForResult(intent,reqCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}

/*
 * Receives message callbacks through WechatHandlerActivity. A get-message request brings up this
 * app's launcher activity, and a show request toasts the extInfo of app-extend objects.
 */
package cn.com.dranerio.qianyi.wxapi;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.hjq.toast.ToastUtils;

public class WXEntryActivity extends WechatHandlerActivity {

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage message) {
		if (message != null) {
			// The package manager's launch intent for this package opens the app's entry activity.
			Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
			startActivity(iLaunchMyself);
		}
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage message) {
		// Only app-extend objects are handled. Their extInfo is shown as a toast.
		if (message != null && message.mediaObject != null && (message.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject extendObject = (WXAppExtendObject) message.mediaObject;
			ToastUtils.show(extendObject.extInfo);
		}
	}

}

/*
 * Shows the signed-in user's profile, taken from the application-wide UserSpaceItem, and lets the
 * user bind or unbind WeChat, open the mail and account-deletion screens, or log out. onCreate
 * fills the text views, loads the avatar and draws the four bind rows through refreshBindState.
 * WeChat binding is a two-step path: ShareSDK authorization completes in a listener, which posts
 * the result map to bindHandler, and bindHandler hands it to UserAccountHelper.bindOauth. Both
 * bind and unbind write the new flag to the stored UserSpaceItem and redraw the rows. Logout, and
 * a successful account deletion, end the screen with RESULT_OK.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.CookieBridge;
import cn.com.dranerio.utils.UserAccountHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.activeandroid.query.Delete;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class UserInfoActivity extends BaseActivity {
	
	/**
	 * View references are looked up once in onCreate, and every later method writes into them.
	 */
	private TextView userSafeText;
	private TextView nicknameText;
	private TextView creditText;
	private TextView experienceText;
	private TextView friendNumText;
	private TextView viewNumText;
	private TextView doingNumText;
	private TextView blogNumText;
	private ImageView headerImage;
	private TextView mailText;
	private Button mailBindButton;
	private Button weixinBindButton;
	private Button qqBindButton;
	private Button weiboBindButton;
	private Button deleteAccountButton;
	/**
	 * Built in onCreate; the login_user drawable stands in while the avatar loads, when its URL is
	 * empty, and when loading fails.
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * Fades the avatar in only the first time a given URL is shown, because the listener's record
	 * of shown URLs is static.
	 */
	private ImageLoadingListener displayListener = new AnimateFirstDisplayListener();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_userinfo);
        
		setupBackButton();
		
		userSafeText = (TextView)findViewById(R.id.txt_usersafe);
		nicknameText = (TextView)findViewById(R.id.txt_nickname_sub);
		creditText = (TextView)findViewById(R.id.txt_credit_sub);
		experienceText = (TextView)findViewById(R.id.txt_experience_sub);
		friendNumText = (TextView)findViewById(R.id.txt_friendnum_sub);
		viewNumText = (TextView)findViewById(R.id.txt_viewnum_sub);
		doingNumText = (TextView)findViewById(R.id.txt_doingnum_sub);
		blogNumText = (TextView)findViewById(R.id.txt_blognum_sub);
		headerImage = (ImageView)findViewById(R.id.iv_header);
		mailText = (TextView)findViewById(R.id.tv_mail);
		mailBindButton = (Button)findViewById(R.id.btnmailbind);
		weixinBindButton = (Button)findViewById(R.id.btnweixinbind);
		qqBindButton = (Button)findViewById(R.id.btnQQbind);
		weiboBindButton = (Button)findViewById(R.id.btnweibobind);
		deleteAccountButton = (Button)findViewById(R.id.btn_delete_account);
		
		
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.login_user) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.login_user) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.login_user) // 设置图片加载或解码过程中发生错误显示的图片        								
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		

		
		// With no stored user space, the views keep their layout defaults and refreshBindState is
		// not called, since it reads this object without a null check.
		UserSpaceItem userSpaceItem = QianyiApplication.getInstance().getUserSpace();
		if(userSpaceItem != null)
		{
			userSafeText.setText(userSpaceItem.userName);
			// A null or empty real name shows the "无" placeholder instead of a blank.
			if(userSpaceItem.realName != null &&  userSpaceItem.realName.length() > 0)
			{
				nicknameText.setText(userSpaceItem.realName);
			}else
			{
				nicknameText.setText("无");
			}
			// The "%d" format needs these counters to be integer types.
			creditText.setText(String.format("%d", userSpaceItem.credit));
			experienceText.setText(String.format("%d", userSpaceItem.experience));
			friendNumText.setText(String.format("%d", userSpaceItem.friendNum));
			viewNumText.setText(String.format("%d", userSpaceItem.viewNum));
			doingNumText.setText(String.format("%d", userSpaceItem.doingNum));
			blogNumText.setText(String.format("%d", userSpaceItem.blogNum));
			ImageLoader.getInstance().displayImage(userSpaceItem.avatarUrl, headerImage, displayOptions, displayListener);
			
			this.refreshBindState();
		}
	}	
	
	/**
	 * Grants the Mob policy, drops any existing WeChat authorization so the user logs in afresh,
	 * then starts authorize and showUser; the outcome arrives asynchronously in the listener
	 * below.
	 */
	private void bindWechat(int userId){
		
	      MobSDK.submitPolicyGrantResult(true, null);
	      
	    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
	    // Removing a still-valid account forces a new authorization instead of reusing the cached
	    // one.
	    if(wechat.isAuthValid())
	    {
	    	wechat.removeAccount(true);
	    }
		
    	wechat.setPlatformActionListener(new PlatformActionListener() {
    		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
    			// Only user-info results are forwarded, so completion of the authorize step by
    			// itself does nothing.
    			if(action == Platform.ACTION_USER_INFOR) {
    				platform.getDb();
    				String platformName = platform.getName();
    				
    				if(platformName.equals(Wechat.NAME))
    				{
	    				// Tags the platform result so bindOauth can tell which platform it came
	    				// from.
	    				res.put("from","weixin");
	    				
	    				// Sending through bindHandler runs the bind request and UI updates on the
	    				// thread that owns the handler, the one that created this activity.
	    				Message msg = bindHandler.obtainMessage();
	    				msg.what = 1;
	    				msg.obj = res;
	    				bindHandler.sendMessage(msg);
    				}
    			}
    		}
    		// Errors are only printed; no toast is shown and the WeChat button keeps its state.
    		public void onError(Platform platform, int action, Throwable t) {
    			t.printStackTrace();
    		}
    		public void onCancel(Platform platform, int action) {
    		}
    	});
    	// showUser(null) requests the user info whose ACTION_USER_INFOR completion the listener
    	// forwards.
    	wechat.authorize();
    	wechat.showUser(null);		
	}
	
    /**
     * Message code 1 carries the platform result map from bindWechat; any other code is ignored.
     */
    Handler bindHandler =new Handler(){     
        public void handleMessage(Message msg) {     
        	
        	switch (msg.what){   
        	case 1:
        		ToastUtils.show("正在绑定，请稍后...");
        		HashMap<String, Object> res = (HashMap<String, Object>)msg.obj;
        		
        		UserAccountHelper accountHelper = new UserAccountHelper(UserInfoActivity.this);
        		
        		accountHelper.bindOauth(res, false, new UserAccountHelper.LoginResultCallback() {
					@Override
					public void onResult(int result, String message) {
						// A result of 0 means success; on any other value the helper's message is
						// shown.
						if (result == 0) {
							ToastUtils.show("绑定成功");
							
							UserSpaceItem userSpaceItem = QianyiApplication.getInstance().getUserSpace();
							if(userSpaceItem != null)
							{
								// The flag is set locally and persisted with save(), so
								// refreshBindState and later screens see it without a refetch.
								userSpaceItem.weixinBind = 1;
								userSpaceItem.save();
							}
							
							refreshBindState();
						} else {
							ToastUtils.show(message);
						}
					}
        		});	
        		
            	break;
        	}      
        }    
    };
    
    /**
     * Returns RESULT_OK with an empty intent to whichever screen started this one.
     */
    private void finishWithResult()
    {
    	Intent data = new Intent();
		this.setResult(RESULT_OK, data);
		this.finish();    	
    }
    
    /**
     * Mirrors the bind flow without ShareSDK: on result 0 it clears weixinBind to 0, saves and
     * redraws.
     */
    private void unbindWechat(int userId){
		
    	ToastUtils.show("正在取消，请稍后...");
    	
		UserAccountHelper accountHelper = new UserAccountHelper(UserInfoActivity.this);
		
		accountHelper.unbindWeixin(false, new UserAccountHelper.LoginResultCallback() {
			@Override
			public void onResult(int result, String message) {
				if (result == 0) {
					ToastUtils.show("解除绑定成功");
					
					UserSpaceItem userSpaceItem = QianyiApplication.getInstance().getUserSpace();
					if(userSpaceItem != null)
					{
						userSpaceItem.weixinBind = 0;
						userSpaceItem.save();
					}
					
					refreshBindState();
				} else {
					ToastUtils.show(message);
				}
			}
		});	    	
    }
    
    /**
     * Each row turns green with "已绑定" when bound and yellow with "未绑定" otherwise; email counts as
     * bound when non-empty, the others when their flag is above 0.
     */
    private void refreshBindState()
    {
    	UserSpaceItem userSpaceItem = QianyiApplication.getInstance().getUserSpace();
    	String email = userSpaceItem.email;
    	if(email != null && email.length() > 0)
    	{
    		mailText.setText(userSpaceItem.email);
    		mailBindButton.setText("已绑定");
    		mailBindButton.setBackgroundResource(R.drawable.btn_bg_green);
    	}else
    	{
    		mailText.setText("邮箱");
    		mailBindButton.setText("未绑定");
    		mailBindButton.setBackgroundResource(R.drawable.btn_bg_yellow);
    	}
    	
    	if(userSpaceItem.weixinBind > 0)
    	{
    		weixinBindButton.setText("已绑定");
    		weixinBindButton.setBackgroundResource(R.drawable.btn_bg_green);
    	}else
    	{
    		weixinBindButton.setText("未绑定");
    		weixinBindButton.setBackgroundResource(R.drawable.btn_bg_yellow);
    	}    	
    	
    	if(userSpaceItem.qqBind > 0)
    	{
    		qqBindButton.setText("已绑定");
    		qqBindButton.setBackgroundResource(R.drawable.btn_bg_green);
    	}else
    	{
    		qqBindButton.setText("未绑定");
    		qqBindButton.setBackgroundResource(R.drawable.btn_bg_yellow);
    	}
    	
    	if(userSpaceItem.weiboBind > 0)
    	{
    		weiboBindButton.setText("已绑定");
    		weiboBindButton.setBackgroundResource(R.drawable.btn_bg_green);
    	}else
    	{
    		weiboBindButton.setText("未绑定");
    		weiboBindButton.setBackgroundResource(R.drawable.btn_bg_yellow);
    	}    	
    	
    }
	
    /**
     * The URL list is static and synchronized, so it is shared by every instance and persists
     * across openings of this screen.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    	
    		static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImageUris.contains(imageUri);
				// Example: the first load of a URL fades in over 500 ms and records the URL, and a
				// later load of the same URL appears without fading; a load into a view that is
				// not visible is not recorded, so it can still fade in later.
				if (firstDisplay && imageView.getVisibility() == View.VISIBLE) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImageUris.add(imageUri);
				}
			}
		}
	}
    

	/**
	 * Request code 101; a RESULT_OK reply closes this screen too, in onActivityResult.
	 */
	public void delete_account(View v)
	{
		Intent intent = new Intent();
		intent.setClass(UserInfoActivity.this, DeleteAccountActivity.class);			
		startActivityForResult(intent, 101);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		
	}	
	
	/**
	 * Shows a progress dialog, sends the logout request, and on success wipes the local session
	 * before finishing.
	 */
	public void logout(View v)
	{
		final ProgressDialog progressDialog = new ProgressDialog(UserInfoActivity.this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOwnerActivity(UserInfoActivity.this);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog drops requests tagged with this activity, so neither
				// callback's cleanup runs.
				OkGo.getInstance().cancelTag(UserInfoActivity.this);
			}
		});

		progressDialog.setMessage("正在退出登录...");

		progressDialog.show();

		OkGo.<String> get(ConstantUrls.LOGOUT_URL)				
				.tag(UserInfoActivity.this)
				.cacheKey("logout")
				.cacheMode(CacheMode.NO_CACHE)

				.execute(new StringCallback() {

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						// The dialog is dismissed only while its owner activity is alive, because
						// dismissing after the activity has finished can throw.
						if (progressDialog != null && progressDialog.isShowing()) {
							Activity activity = progressDialog.getOwnerActivity();
							if (activity != null && !activity.isFinishing()) {
								progressDialog.dismiss();
							}
						}
						ToastUtils.show("退出登录失败,请检查网络连接!");
					}

					@Override
					public void onSuccess(Response<String> response) {											
						String body = response.body();
						
						if (progressDialog != null && progressDialog.isShowing()) {	
							Activity activity = progressDialog.getOwnerActivity();
							if (activity != null && !activity.isFinishing()) {
								progressDialog.dismiss();
							}
						}
						
						// Read before the delete so the user name can still be saved below.
						UserSpaceItem userSpaceItem = QianyiApplication.getInstance().getUserSpace();

						// Removes every stored UserSpaceItem row.
						new Delete().from(UserSpaceItem.class).execute();

						QianyiApplication.getInstance().setUserSpace(null);
						
						// Keeps the user name, or an empty name if there was no user space, and
						// saves an empty password.
						QianyiApplication.getInstance().saveCredentials(userSpaceItem != null ? userSpaceItem.userName : "", "");
						
						CookieBridge.clearWebCookies(UserInfoActivity.this);	
						
						finishWithResult();
					}
				});		
	
	}
	
	/**
	 * Request code 100; onActivityResult redraws the bind rows when it returns OK.
	 */
	public void mailBind(View v)
	{		
		Intent intent = new Intent();
		intent.setClass(UserInfoActivity.this, UpdateMailPasswordActivity.class);			
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		
	}

	/**
	 * Toggles: an already-bound account is unbound, otherwise binding starts; with no user space
	 * nothing happens.
	 */
	public void weixinBind(View v)
	{    		
		UserSpaceItem userSpaceItem = QianyiApplication.getInstance().getUserSpace();
		if(userSpaceItem != null)
		{
			if(userSpaceItem.weixinBind > 0)
			{
				unbindWechat(userSpaceItem.userId);
			}else
			{
				ToastUtils.show("准备开始绑定...");
				
				bindWechat(userSpaceItem.userId);
			}
		}
	}
	
	public void qqBind(View v)
	{
	}
	
	public void weiboBind(View v)
	{    		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The mail screen returning OK may have changed the email, so bind state is redrawn.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			this.refreshBindState();
		}
		
		// Account deletion returning OK closes this screen with RESULT_OK as well.
		if(requestCode == 101 && resultCode == RESULT_OK)
		{
			finishWithResult();
		}
	}
	
}

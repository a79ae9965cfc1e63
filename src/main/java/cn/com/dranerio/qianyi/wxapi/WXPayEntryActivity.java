/*
 * Receives payment results from the SDK and shows a success or failure screen. The IWXAPI built in
 * onCreate routes the launching intent to onResp, and onNewIntent does the same for any later
 * intent. Only pay responses are handled. Success starts a re-login with the stored credentials,
 * and both outcomes are forwarded to the current PayActivity.
 */
package cn.com.dranerio.qianyi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.PayActivity;
import cn.com.dranerio.ui.RippleView;
import cn.com.dranerio.utils.UserAccountHelper;

import com.hjq.toast.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI api;

	private RippleView okButton;
	private ImageView resultIcon;
	private TextView resultTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);

		resultIcon = (ImageView) findViewById(R.id.pay_result_icon);
		resultTip = (TextView) findViewById(R.id.pay_result_tip);
		okButton = (RippleView) findViewById(R.id.btn_ok);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		// handleIntent hands the intent's request or response to onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Returns RESULT_OK with an empty intent, whatever the payment outcome was.
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent when this activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			// errCode 0 is success; any other code shows the failure icon and tip.
			if (resp.errCode == 0) {
				resultIcon.setImageDrawable(getResources().getDrawable(R.drawable.pay_success));
				resultTip.setText(getResources().getText(R.string.pay_result_ok_tip));

				// Log in again after a successful payment
				ToastUtils.show("即将重新登录...");

				String username = QianyiApplication.getInstance().getUsername();
				String password = QianyiApplication.getInstance().getPassword();

				UserAccountHelper loginHelper = new UserAccountHelper(WXPayEntryActivity.this);
				// Login runs asynchronously. The activity finishes with RESULT_OK only when flag
				// is 0; on failure it stays open on the success screen.
				loginHelper.login(username, password, true, new UserAccountHelper.LoginResultCallback() {

					@Override
					public void onResult(int flag, String msg) {
						if (flag == 0) {
							ToastUtils.show("登录成功");
							Intent data = new Intent();
							setResult(RESULT_OK, data);
							finish();
						} else {
							ToastUtils.show("登录失败");
						}
					}

				});
			} else {
				resultIcon.setImageDrawable(getResources().getDrawable(R.drawable.pay_failed));
				resultTip.setText(getResources().getText(R.string.pay_result_failed_tip));
			}

			// Runs right after the login starts, so PayActivity receives the raw errCode before
			// the login result arrives.
			PayActivity.getCurrent().onPayResult(resp.errCode);

		}

	}

}

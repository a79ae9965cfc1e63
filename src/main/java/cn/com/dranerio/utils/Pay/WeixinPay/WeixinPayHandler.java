/*
 * Requests prepay parameters for one order and amount from a server, turns the JSON reply into a
 * PayReq and hands it to the IWXAPI to open the payment screen. The payment result comes back
 * through onResp, which shows the raw error code in a dialog. The context is used both as an
 * Activity and for toasts and dialogs, so it must be an Activity. startPay is asynchronous: a
 * network error or an unusable reply shows a toast and sends no request.
 */
package cn.com.dranerio.utils.Pay.WeixinPay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.AppInformation;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayHandler implements IWXAPIEventHandler {

	private static String payChannel = "weixinpay";
	private Context context;
	private String orderNumber;
	private int amount;
	private final IWXAPI wxApi;

	public WeixinPayHandler(Context context, String orderNumber, int amount) {
		super();
		this.orderNumber = orderNumber;
		this.amount = amount;
		wxApi = WXAPIFactory.createWXAPI(context, null);
		this.context = context;
		// Passes any SDK result carried by the activity's launch intent to onReq or onResp; the
		// cast throws ClassCastException when the context is not an Activity.
		wxApi.handleIntent(((Activity) context).getIntent(), this);
	}

	static String getPayChannel() {
		return payChannel;
	}

	/**
	 * Returns null in two cases: "error" is anything but "0" (errorStr is toasted when non-empty),
	 * or a key is missing, because getString then throws JSONException.
	 */
	private PayReq parsePayReq(String content) {
		try {
			JSONObject json = new JSONObject(content);
			String errorString = json.getString("error");
			if (errorString != null && errorString.compareTo("0") != 0) {
				errorString = json.getString("errorStr");
				if (errorString != null && !errorString.isEmpty()) {
					Toast.makeText(context, errorString, Toast.LENGTH_LONG)
							.show();
				}
				return null;
			}
			PayReq req = new PayReq();
			req.appId = "YOUR_WEIXIN_APP_ID";
			req.partnerId = "YOUR_WEIXIN_PARTNER_ID";
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("paySign");
			return req;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void startPay() {
		// The format arguments go in as client id, amount and order number, in that order, so
		// WEIXIN_PAY_URL's placeholders must follow the same order.
		AndroidNetworking
				.get(String.format(
						ConstantUrls.WEIXIN_PAY_URL,
						AppInformation.getClientId(context), amount,
						orderNumber)).setTag("pay")
				.setPriority(Priority.MEDIUM).build()
				.getAsString(new StringRequestListener() {

					@Override
					public void onError(ANError error) {
						Toast.makeText(context, "调用支付网络错误，请在较好网络环境下支付！",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onResponse(String response) {
						WeixinPayHandler.getPayChannel();
						PayReq req = parsePayReq(response);
						if (req != null) {
							// The app id is registered right before each send, so the request goes
							// out under that id.
							wxApi.registerApp("YOUR_WEIXIN_APP_ID");
							wxApi.sendReq(req);
						} else
							Toast.makeText(context, "调用支付失败！",
									Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_tip);
		// Only the numeric errCode is formatted into the message; it is not interpreted here.
		builder.setMessage(context.getString(R.string.pay_result_callback_msg,
				String.valueOf(baseResp.errCode)));
		builder.show();
	}
}

// Stand-in for the Alipay billing service: no payment can be made here, so every attempt answers unpaid.
package cn.com.dranerio.utils.Pay.AliPay;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

public class AliPayLauncher {
    private final Activity activity;

    public AliPayLauncher(Activity activity, String userId, int productId) {
        this.activity = activity;
    }

    public void startPay(View view) {
        Toast.makeText(activity, "支付宝支付未完成，本次没有付款", Toast.LENGTH_LONG).show();
    }
}

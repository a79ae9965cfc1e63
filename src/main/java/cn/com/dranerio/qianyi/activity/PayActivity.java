/*
 * Lets a logged-in user choose one of three products in a radio group and start a payment through
 * either the WeChat or the Alipay helper. onCreate stores the instance in the static current
 * field, so it can be reached through getCurrent and told the outcome through onPayResult, which
 * then closes the screen. If the application has no user space, the screen shows a toast and
 * closes before any button is wired.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.Pay.AliPay.AliPayLauncher;
import cn.com.dranerio.utils.Pay.WeixinPay.WeixinPayHandler;

import com.hjq.toast.ToastUtils;

public class PayActivity extends BaseActivity {
    private RadioGroup productTabGroup;

    /**
     * Holds the most recently created instance; it stays null until some instance has run
     * onCreate.
     */
    public static PayActivity current;

    public static PayActivity getCurrent()
    {
        return current;
    }

    /**
     * Only code 0 counts as success: 0 gives RESULT_OK, while any other value, such as -1 or 2,
     * gives RESULT_CANCELED. Both paths finish the activity.
     */
    public void onPayResult(int code) {
        Intent result = new Intent();
        if (code == 0) {
            setResult(RESULT_OK, result);
            finish();
        }else {
            setResult(RESULT_CANCELED, result);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request code 100 that came back RESULT_OK shows the toast; every other
        // result is ignored.
        if (requestCode==100 && resultCode==RESULT_OK)
        {
            ToastUtils.show("pay done.");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is assigned before the login check, so even an instance that finishes at once
        // becomes current.
        current = this;
        setContentView(R.layout.activity_pay);

        productTabGroup = findViewById(R.id.product_tab_group);

        UserSpaceItem userSpaceItem = QianyiApplication.getInstance().getUserSpace();
        // Without this guard, the userName and userId reads below would dereference null.
        if (userSpaceItem == null) {
            ToastUtils.show("您的登录状态不正常！");
            finish();
            return;
        }
        TextView userNameText = findViewById(R.id.tv_userName);
        userNameText.setText(userSpaceItem.userName);

        Button weixinPayButton = findViewById(R.id.weixin_pay);
        weixinPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked ids map to products as follows: product_a gives 1, product_b gives 2,
                // and any other id gives 3. That includes -1, which is returned when nothing is
                // checked.
                int id = productTabGroup.getCheckedRadioButtonId();
                int productId;
                if (id == R.id.product_a)
                    productId = 1;
                else if (id == R.id.product_b)
                    productId = 2;
                else
                    productId = 3;
                // The numeric userId is passed to the helper as a string.
                WeixinPayHandler handler = new WeixinPayHandler(PayActivity.this, String.valueOf(userSpaceItem.userId), productId);
                handler.startPay();
            }
        });

        Button alipayButton = findViewById(R.id.alipay_pay);
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the WeChat mapping, so the two branches must be changed together to
                // keep both buttons charging for the same product.
                int id = productTabGroup.getCheckedRadioButtonId();
                int productId;
                if (id == R.id.product_a)
                    productId = 1;
                else if (id == R.id.product_b)
                    productId = 2;
                else
                    productId = 3;
                AliPayLauncher launcher = new AliPayLauncher(PayActivity.this, String.valueOf(userSpaceItem.userId), productId);
                // Unlike the WeChat helper, this launcher also receives the clicked view.
                launcher.startPay(v);
            }
        });
    }
}

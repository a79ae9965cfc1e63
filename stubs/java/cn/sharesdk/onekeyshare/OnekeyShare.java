// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): the share content is dropped, and
// show() says WeChat sharing isn't available.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

    /**
     * Setters ignore their argument here, unlike ShareSDK's, which store it.
     */
    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void show(Context context) {
        Toast.makeText(context, "微信不可用，无法分享", Toast.LENGTH_SHORT).show();
    }
}

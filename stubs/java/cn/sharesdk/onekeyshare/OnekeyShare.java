// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): the share content is kept, and
// show() says WeChat sharing isn't available.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {
    private String title, titleUrl, text, imageUrl, url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        Toast.makeText(context, "微信不可用，无法分享", Toast.LENGTH_SHORT).show();
    }
}

// Stand-in for AgentWeb's AgentWebUIControllerImplBase: the prompts and messages AgentWeb shows the user.
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

public class AgentWebUIControllerImplBase {
    private Activity activity;

    void bind(Activity activity) {
        this.activity = activity;
    }

    // The chosen item's index goes to the callback as the message's what.
    public void onSelectItemsPrompt(WebView webView, String title, String[] items, final Handler.Callback callback) {
        // Cancelling the dialog sends nothing to the callback here; AgentWeb's controller sends
        // what -1 then.
        new AlertDialog.Builder(webView.getContext()).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.handleMessage(Message.obtain(null, which));
                    }
                }).show();
    }

    public void onShowMessage(String message, String from) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}

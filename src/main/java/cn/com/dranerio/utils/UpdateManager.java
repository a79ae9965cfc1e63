/*
 * Asks a server whether a newer build exists and offers to download it. checkUpdate builds a
 * progress dialog (shown only when showProgress is set) and sends an OkGo GET built from
 * CHECK_UPDATE_URL with the local version name and code. It then parses the JSON answer on the
 * callback. When hasUpdate is "true" and the server's versionCode exceeds the local one, an
 * OK/cancel dialog starts UpdateService with the download URL and size. Toasts appear only when
 * showProgress is set, so a silent check shows nothing unless an update exists.
 */
package cn.com.dranerio.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.service.UpdateService;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import cn.com.dranerio.qianyi.R;

import org.json.JSONException;
import org.json.JSONObject;

// 检查更新
public class UpdateManager {
    /**
     * Created on the first getInstance call; checkUpdate tags its request with this object, so
     * cancelTag on the same instance reaches it.
     */
    private static UpdateManager instance = null;

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Always returns true at once; the outcome arrives later in the callbacks, so the return value
     * says nothing about whether an update exists.
     */
    public boolean checkUpdate(final Activity activity, final boolean showProgress) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        // Touching outside does not close the dialog; only a cancel does, which goes through the
        // listener below.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The request below is tagged with this instance, so cancelling the dialog cancels
                // that in-flight request by tag.
                OkGo.getInstance().cancelTag(UpdateManager.this);
            }
        });
        progressDialog.setMessage("正在检查新版...");
        // The callbacks read the owner back so they skip dismissing when its activity is
        // finishing.
        progressDialog.setOwnerActivity(activity);
        // The dialog is always built but only shown for a user-started check; both callbacks test
        // isShowing before dismissing.
        if (showProgress)
            progressDialog.show();

        final String version = AppInformation.getVersionName(QianyiApplication.getInstance().getApplicationContext());
        final int code = AppInformation.getVersionCode(QianyiApplication.getInstance().getApplicationContext());
        // Fills the template's three placeholders in order: version name, version code, then the
        // fixed "yyb" value.
        String url = String.format(ConstantUrls.CHECK_UPDATE_URL, version, code, "yyb");
        // NetHelper.decodeUrl is applied to the formatted URL; NO_CACHE sends every check to the
        // network even though a cache key is set.
        GetRequest<String> request = OkGo.<String>get(NetHelper.decodeUrl(url)).tag(this).cacheKey("new_version_check").cacheMode(CacheMode.NO_CACHE);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> r) {
                // Dismissal is skipped when the owner activity is gone or finishing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    Activity ownerActivity = progressDialog.getOwnerActivity();
                    if (ownerActivity != null && !ownerActivity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
                String response = r.body();
                try {
                    JSONObject result = new JSONObject(response);
                    // getString and getLong throw JSONException for a missing key, so all six
                    // fields must be present, even in a no-update answer, or the catch below runs.
                    final String has_update = result.getString("hasUpdate");
                    final String versionCode = result.getString("versionCode");
                    final String versionName = result.getString("versionName");
                    String updateContent = result.getString("updateContent");
                    final Long fileSize = result.getLong("size");
                    final String downloadUrl = result.getString("url");
                    if (updateContent == null)
                        updateContent = "";
                    // Only the exact string "true" counts: "True" or "1" is treated as no update,
                    // and so is an empty versionCode.
                    if (versionCode == null || versionCode.isEmpty() || has_update == null || has_update.compareTo("true") != 0) {
                        if (showProgress)
                            Toast.makeText(activity, "您已是最新版本!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For example, a server code of 52 against a local code of 51 offers the
                    // update, while 51 against 51 falls to the up-to-date toast.
                    int serverVersionCode = Integer.parseInt(versionCode);
                    if (serverVersionCode > code) {
                        // The \r\n puts the improvements on a line after the version name.
                        String message = String.format("发现新版本:%s.\r\n改进:%s", versionName, updateContent);
                        DialogHelper.showOkCancelDialog(activity, "检查更新", message, "立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // UpdateService receives the app name, the download URL and the
                                // size (put as a Long) as extras.
                                Intent i = new Intent(activity, UpdateService.class);
                                i.putExtra("app_name", activity.getResources().getString(R.string.app_name));
                                i.putExtra("url", downloadUrl);
                                i.putExtra("file_size", fileSize);
                                activity.startService(i);
                            }
                        }, "下次再说", new DialogInterface.OnClickListener() {
                            // The 下次再说 listener is empty: nothing is stored, so the next check
                            // offers the update again.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } else {
                        if (showProgress)
                            Toast.makeText(activity, "您已是最新版本!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse error is logged and, only for a user-started check, reported with a
                    // toast.
                    e.printStackTrace();
                    if (showProgress)
                        Toast.makeText(activity, "检查版本遇到错误!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Both the dismissal and the toast need a live owner activity; the toast includes
                // response.code() and uses the owner rather than the captured activity.
                super.onError(response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    Activity ownerActivity = progressDialog.getOwnerActivity();
                    if (ownerActivity != null && !ownerActivity.isFinishing()) {
                        progressDialog.dismiss();
                        if (showProgress) {
                            Toast.makeText(ownerActivity, String.format("网络错误(%d)，无法检查是否有新版本!", response.code()), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        return true;
    }
}

/*
 * Downloads an update package with OkGo and reports progress, failure or completion through
 * notifications. onStart reads the URL and expected size from the intent, creates a private
 * download folder and posts a custom-layout progress notification. It then starts an asynchronous
 * GET that saves the file under the last URL segment. The progress callback rewrites the shared
 * RemoteViews and reposts the same notification. On error or success the static helpers post a
 * result notification and the service stops itself. showDownloadNotification must run before the
 * download starts, because the callbacks use the remoteViews, notification and notificationManager
 * fields that it fills.
 */
package cn.com.dranerio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import cn.com.dranerio.qianyi.MainActivity;
import cn.com.dranerio.qianyi.R;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.text.NumberFormat;

public class UpdateService extends Service {
    private String url;
    private String appName;
    private String fileName;
    private String savePath;
    private Intent intent;
    /**
     * Expected size in bytes from the "file_size" extra, or -1 when it is absent. Zero or below
     * hides the bar and drops the percentage from updates.
     */
    private Long fileSize;
    private Notification notification;
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    /**
     * The progress notification id; it equals RESULT_NOTIFY_ID, so a result notification replaces
     * the progress one in place.
     */
    private int notificationId = 0;

    /**
     * Bar scale for progress updates; 10000 steps give a resolution of 0.01%, matching the
     * two-decimal percentage text.
     */
    private static final int MAX_PROGRESS =10000;
    private static final int REQUEST_CODE = 1;
    private static final int RESULT_NOTIFY_ID = 0;
    private NumberFormat percentFormat;
    RemoteViews remoteViews;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Static so that it needs only a Context. Tapping the notification opens MainActivity.
     */
    public static void showFailedNotification(Context context) {

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, and both
        // result helpers share REQUEST_CODE, so the newest intent wins.
        Notification notification = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("通知来了")
                .setContentTitle("千亿词霸")
                .setContentText("升级包下载失败，请换个时间重试！")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setContentIntent(PendingIntent.getActivity(context, REQUEST_CODE,
                        new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_CANCEL_CURRENT))
                .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(RESULT_NOTIFY_ID, notification);
    }

    /**
     * Tapping opens the downloaded file as an Android package archive so the system installer can
     * handle it.
     */
    public static void showInstallNotification(Context context, File apk) {

        Uri uri = Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        Notification notification = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("通知来了")
                .setContentTitle("千亿词霸下载完成")
                .setContentText("下载成功，点击安装")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                .setContentIntent(PendingIntent.getActivity(context, REQUEST_CODE, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT))
                .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(RESULT_NOTIFY_ID, notification);
    }
    /**
     * Fills the notification, remoteViews and notificationManager fields that downloadProgress
     * later reuses, then posts the first version with zero progress.
     */
    public void showDownloadNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();
        notification = new Notification(R.drawable.bee, "正在下载更新...", when);

        remoteViews =new RemoteViews(getPackageName(), R.layout.notification_item);
        remoteViews.setTextViewText(R.id.notificationTitle, "正在下载更新...");
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        // The first bar runs from 0 to 100; later updates rescale it to MAX_PROGRESS.
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        // Relies on onStart having set fileSize beforehand; an unknown size hides the bar for the
        // whole download.
        if(fileSize<=0) {
            remoteViews.setViewVisibility(R.id.notificationProgress,View.GONE);
        }
        notification.contentView = remoteViews;
        intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // SINGLE_TOP reuses a MainActivity already at the top of its task instead of stacking
        // another copy.
        pendingIntent= PendingIntent.getActivity(this, 0, intent, 0);
        notification.contentIntent = pendingIntent;
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // An intent redelivered as null carries no URL, so the service stops instead.
        if (intent == null) {
            stopSelf();
            return;
        }
        // Two fraction digits, so a ratio of 0.1234 formats as 12.34% with locale-specific
        // symbols.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(2);
        appName = intent.getStringExtra("app_name");
        url = intent.getStringExtra("url");
        fileSize = intent.getLongExtra("file_size",-1);
        // Without a URL nothing is downloaded or posted.
        if(url!=null) {
            // A URL ending in "/dl/app.apk" yields the file name "app.apk".
            int index = url.lastIndexOf("/");
            if(index!=-1){
                fileName = url.substring(index+1);
            }
            // Folder "qianyix_upt" under the app's internal files directory; mkdir creates only
            // this last level, which is enough because getFilesDir already exists.
            savePath = new File(UpdateService.this.getFilesDir(), "").getAbsolutePath() + "/qianyix_upt";
            File file = new File(savePath);
            if(!file.exists()){
                file.mkdir();
            }
            showDownloadNotification();
            // Tagging the request with the service lets OkGo cancel it by that tag.
            OkGo.<File>get(url)
                    .tag(this)
                    .execute(new FileCallback(savePath, fileName) {
                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);

                            String currentSize =
                                    Formatter.formatFileSize(getApplicationContext(), progress.currentSize);
                            String totalSize =
                                    Formatter.formatFileSize(getApplicationContext(), fileSize);
                            String downloadSpeed =
                                    Formatter.formatFileSize(getApplicationContext(), progress.speed);

                            if(fileSize>0) {
                                // Example: 2,500,000 of 10,000,000 bytes gives a result of 0.25,
                                // text showing 25.00%, and a bar at 2500 of 10000.
                                float result = (float) progress.currentSize / fileSize;
                                remoteViews.setTextViewText(R.id.notificationPercent,
                                        currentSize +"/"+ totalSize+"  " +
                                                percentFormat.format(result) + " " + String.format("%s/s", downloadSpeed));
                                remoteViews.setProgressBar(R.id.notificationProgress,
                                        MAX_PROGRESS, (int) (result * MAX_PROGRESS), false);
                            }else{
                                remoteViews.setTextViewText(R.id.notificationPercent,
                                        currentSize+"  "+ String.format("%s/s", downloadSpeed));
                            }

                            // Reposting under the same id updates the existing notification rather
                            // than adding a new one.
                            notificationManager.notify(notificationId, notification);
                        }
                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            // Shares id 0 with the progress notification, so the failure message
                            // replaces it.
                            showFailedNotification(UpdateService.this);
                            stopSelf();
                        }

                        @Override
                        public void onSuccess(Response<File> response) {
                            // response.body() is the file saved as fileName inside savePath.
                            showInstallNotification(UpdateService.this,response.body());
                            stopSelf();
                        }
                    });
        }
        super.onStart(intent, startId);
    }
}

/*
 * Lists the words of one learning word book and speaks a word's text aloud on request. onCreate
 * looks up the book from the "Id" extra through LearnWordManager, restores the checkbox state from
 * Config and fills the list. The adapter is given the handler, so list rows post MSG_TOAST or
 * MSG_RELAUNCH_WITH_WORD messages back to this screen. A MSG_TOAST passes a login check and a VIP
 * check before speak runs. speak turns the HTML into text and looks for an MP3 in a speechcache
 * directory, named by the MD5 of that text, downloading it with AndroidNetworking when it is
 * absent. Every clip plays through the one MediaPlayer that onDestroy releases.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.adapter.LearnWordListDetailListAdapter;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.model.LearnWordBook;
import cn.com.dranerio.model.WordLearnItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.Config;
import cn.com.dranerio.utils.DictTemplates;
import cn.com.dranerio.utils.LanguageHelper;
import cn.com.dranerio.utils.LearnWordManager;
import cn.com.dranerio.utils.VIPChecker;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LearnWordListDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Set only when the "Id" extra is present, yet showWordList reads its id, so this screen must
     * be started with an "Id" string that parses as a long.
     */
    private LearnWordBook book;
    private ListView listView;

    private LearnWordListDetailListAdapter adapter;
    private Handler handler;
    private CheckBox minExpCheckBox;

    /**
     * Public and static, so it outlives this instance; every call to showWordList replaces it with
     * the current book's words.
     */
    public static List<WordLearnItem> wordItems;

    /**
     * A single player is reused for every clip: playAudio resets it before each new file, and
     * onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learnwordlist_detail);
        listView = findViewById(R.id.lv_baikelist);

        // Created before the list is filled, since the handler given to the adapter can reach
        // playAudio.
        mediaPlayer = new MediaPlayer();
        initHandler();
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            if (bd.getString("Id") != null) {
                // Long.parseLong throws NumberFormatException if the extra is not a decimal long.
                long bookId = Long.parseLong(bd.getString("Id"));
                book = LearnWordManager.getInstance().getBook(bookId);
            }
        }
        if ((bd != null) && (bd.getString("Title") != null)) {
            this.setTitleText(bd.getString("Title"));
        }
        minExpCheckBox = findViewById(R.id.cb_minexp);
        // Defaults to true when the key has never been written; onCheckedChanged writes the same
        // key.
        minExpCheckBox.setChecked(Config.getBoolean("learnwordshowminexp", true));
        minExpCheckBox.setOnCheckedChangeListener(this);

        // Must come after the checkbox lookup, because showWordList reads the checkbox state to
        // configure the adapter.
        showWordList();
        setupBackButton();
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    private void initHandler() {
        // Created on the main thread with no Looper argument, so it binds to the main looper and
        // its messages run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj holds the word's HTML; an empty string is ignored.
                if (msg.what == WordQueryActivity.MSG_TOAST) {
                    String word = msg.obj.toString();
                    if (!word.isEmpty()) {
                        //检测是否已登录
                        if (!QianyiApplication.getInstance().hasUserSpace()) {
                            Toast.makeText(LearnWordListDetailActivity.this, "亲，您还没有登录呢!", Toast.LENGTH_SHORT).show();
                            Intent intent;
                            intent = new Intent();
                            intent.setClass(LearnWordListDetailActivity.this, LoginActivity.class);
                            startActivityForResult(intent, 101);//登陆
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//Activity跳转RTL动画

                            return;
                        }
                        // Only VIP users reach speak; everyone else goes to the VIP centre with
                        // request code 100.
                        if (VIPChecker.isVip()) {//如果是VIP用户
                            speak(word);
                        }
                        else {
                            //不是VIP用户，转到VIP购买界面
                            Intent intent;
                            intent = new Intent();
                            intent.setClass(LearnWordListDetailActivity.this, VipCenterActivity.class);
                            startActivityForResult(intent, 100);//VIP中心
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//Activity跳转RTL动画
                        }
                    }
                }
                else if (msg.what == WordQueryActivity.MSG_RELAUNCH_WITH_WORD) {
                    // Opens WordQueryActivity with the word passed as the "word" value.
                    ContentValues cv = new ContentValues();
                    cv.put("word", msg.obj.toString());
                    Utils.launchActivity(LearnWordListDetailActivity.this,
                            WordQueryActivity.class, cv);
                }
            }
        };
    }

    /**
     * Returns true only for a file that exists and is not empty, so a zero-length file left by a
     * failed write is treated as missing and downloaded again.
     */
    private static boolean isFileCached(String filename) {
        File targetFile = new File(filename);

        // File.length returns 0 for a missing file, so calling it before exists is harmless.
        long fileSize = targetFile.length();

        if (targetFile.exists() && (fileSize > 0)) {
            return true;
        }

        return false;
    }

    private void showWordList() {
        wordItems = LearnWordManager.getInstance().getWordsByBookId(book.getId());

        adapter = new LearnWordListDetailListAdapter(this, handler, wordItems, 0);
        // The adapter shows Chinese only while the checkbox is checked.
        adapter.setShowChinese(minExpCheckBox.isChecked());

        listView.setAdapter(adapter);
    }

    private void playAudio(String cachedFilename) {
        try {
            // reset moves the player back to its idle state, which setDataSource requires, even
            // after an earlier clip has finished or failed.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            //播放本地文件
            mediaPlayer.reset();
            mediaPlayer.setDataSource(cachedFilename);
            // prepare is synchronous, so start follows only once the file has been parsed.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(LearnWordListDetailActivity.this, "完了，播放遇到问题了！", Toast.LENGTH_SHORT).show();
            File file = new File(cachedFilename);
            // Deleting the unplayable file means isFileCached fails next time, so the clip is
            // fetched again rather than replayed broken.
            file.delete();
        }
    }

    private void speak(String html) {
        String text;
        text = DictTemplates.htmlToText(html);
        // Slashes become spaces, so for example "a/b" is spoken and hashed as "a b".
        text = text.replaceAll("/", " ");

        boolean zhCn = LanguageHelper.isMostlyChinese(text);

        try {
            String encodedText = LanguageHelper.urlEncode(text);
            // The first format argument is 1 when the text is mostly Chinese and 2 otherwise; the
            // second is the URL-encoded text.
            String url = String.format(ConstantUrls.SPEECH_URL, zhCn?1:2, encodedText);
            // The hash is taken from the cleaned text, so every request that reduces to the same
            // text shares one cache file.
            String hash = md5Hex(text);
            String fileDir = new File(this.getFilesDir(), "").getAbsolutePath() + "/speechcache";
            String cachedFilename = fileDir + "/" + hash + ".mp3";

            File destDir = new File(fileDir);
            // mkdir creates only the last level; the app files directory already exists as its
            // parent.
            if (!destDir.exists()) {
                destDir.mkdir();
            }
            if (isFileCached(cachedFilename)) {
                playAudio(cachedFilename);

                return;
            }

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOwnerActivity(this);
            // Cancelling the dialog, for example with the back key, cancels the request by the
            // same "speech" tag that the download uses.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AndroidNetworking.cancel("speech");
                }
            });
            progressDialog.setMessage("下载中，如果句子较长，可能会需要几十秒...");
            progressDialog.show();

            // The target directory and name give exactly cachedFilename, so a finished download is
            // found by isFileCached on later requests.
            AndroidNetworking.download(url, fileDir, hash + ".mp3")
                    .setTag("speech")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .setDownloadProgressListener(new DownloadProgressListener(){
                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {
                        }
                    })
                    .startDownload(new DownloadListener(){
                        @Override
                        public void onError(ANError anError) {
                            // The dialog is dismissed only while its owner activity is still live
                            // and not finishing.
                            if ((null != progressDialog) && (progressDialog.isShowing())) {
                                Activity owner = progressDialog.getOwnerActivity();
                                if ((null != owner) && !owner.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            Toast.makeText(LearnWordListDetailActivity.this, "完了，网络遇到问题了！", Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onComplete() {
                            if ((null != progressDialog) && (progressDialog.isShowing())) {
                                Activity owner = progressDialog.getOwnerActivity();
                                if ((null != owner) && !owner.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            // The download was written to fileDir with the name hash + ".mp3",
                            // which is exactly cachedFilename. It is not played once the screen
                            // has closed and released its player.
                            if (!isDestroyed()) {
                                playAudio(cachedFilename);
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(LearnWordListDetailActivity.this, "内容有问题！", Toast.LENGTH_SHORT).show();
        }
    }

    // 返回 UTF-8 文本的小写十六进制 MD5
    public static String md5Hex (String src) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        byte [] digest;
        try {
            digest = md5.digest(src.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte value : digest) {
            // Masking gives 0 to 255, and values below 16 get a leading zero: byte 0x0A becomes
            // "0a" and byte -1 becomes "ff", so the 16-byte MD5 always yields 32 characters.
            int i = (int)value & 0xFF;
            if (i < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(i));
        }
        return hex.toString();
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The choice is persisted, then the rows are redrawn with the new Chinese setting.
        Config.setBoolean("learnwordshowminexp", isChecked);
        adapter.setShowChinese(isChecked);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View v, int position, long id)  { }
}

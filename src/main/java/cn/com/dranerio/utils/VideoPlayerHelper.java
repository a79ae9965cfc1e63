/*
 * Turns text into spoken audio by building a signed speech URL and streaming it through ExoPlayer.
 * playAuthorized first requires login and then VIP status, opening those screens with request
 * codes 100 and 101 otherwise, while playFree skips both checks. Both choose language code 1 for
 * mostly Chinese text and 2 otherwise, then add a timestamp and an MD5 token. The single player
 * field is shared, so release runs before each playUrl builds a new player.
 */
package cn.com.dranerio.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import cn.com.dranerio.common.ConstantUrls;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;

public class VideoPlayerHelper implements Player.Listener {
    private SimpleExoPlayer player;
    private TrackSelector trackSelector;
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private Activity activity;


    public VideoPlayerHelper(Activity activity, View view, int resourceId) {
        this.activity = activity;
    }

    public VideoPlayerHelper(Activity activity, StyledPlayerView playerView) {
        this.activity = activity;
    }

    /**
     * Builds a new player on every call and never releases an earlier one itself, so callers must
     * call release first. It always returns true, because prepare and play are asynchronous and
     * later failures do not reach this value.
     */
    public boolean playUrl(String url) {
        this.player = new SimpleExoPlayer.Builder(this.activity).build();
        MediaItem mediaItem = MediaItem.fromUri(url);
        this.player.setMediaItem(mediaItem);
        this.player.addListener(this);  // 添加事件监听器
        this.player.prepare();
        this.player.play();
        TastyToast.makeText(this.activity, "请稍后...", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS).show();
        return true;
    }

    /**
     * Clearing the field means a second call finds null and does nothing.
     */
    public void release() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
            this.trackSelector = null;
        }
    }

    /**
     * Login is checked before VIP, so a user who is not logged in never reaches the VIP screen.
     */
    public void playAuthorized(String text) {
        if (!UserAccountHelper.isLoggedIn()) {
            Toast.makeText(this.activity, "亲，您还没有登录呢!", Toast.LENGTH_SHORT).show();
            UserAccountHelper.startLoginForResult(this.activity, 100);
            return;
        }

        if (!VIPChecker.isVip()) {
            VIPChecker.startVipCenter(this.activity, 101);
            return;
        }

        boolean isChinese = LanguageHelper.isMostlyChinese(text);
        try {
            String encodedText = LanguageHelper.urlEncode(text);
            String purl = String.format(ConstantUrls.SPEAK_URL, isChinese ? 1 : 2, encodedText);
            // One timestamp feeds both the ts parameter and the signed string, so the server can
            // recompute the token. Reading the clock twice could make them differ.
            Long ts = System.currentTimeMillis();
            // 签名: md5(密钥 + 内容 + 时间戳)
            String tmpmd5 = String.format("%s%s%d", "YOUR_SIGN_SECRET", text, ts);
            String sts = String.format("&ts=%d", ts);
            String sp = MD5.encode(tmpmd5);
            String playurl = purl + sts;
            playurl += "&tk=" + sp;
            
            // Stops and frees the previous speech so two players never play at once.
            release();
            playUrl(playurl);
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(this.activity, "内容中有特殊字符，无法朗读!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Same steps as playAuthorized but without login or VIP checks, using FREE_SPEAK_URL.
     */
    public void playFree(String text) {
        boolean isChinese = LanguageHelper.isMostlyChinese(text);
        try {
            String encodedText = LanguageHelper.urlEncode(text);
            String purl = String.format(ConstantUrls.FREE_SPEAK_URL, isChinese ? 1 : 2, encodedText);
            Long ts = System.currentTimeMillis();
            // 签名: md5(密钥 + 内容 + 时间戳)
            String tmpmd5 = String.format("%s%s%d", "YOUR_SIGN_SECRET", text, ts);
            String sts = String.format("&ts=%d", ts);
            String sp = MD5.encode(tmpmd5);
            String playurl = purl + sts;
            playurl += "&tk=" + sp;

            release();
            playUrl(playurl);
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(this.activity, "内容中有特殊字符，无法朗读!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}

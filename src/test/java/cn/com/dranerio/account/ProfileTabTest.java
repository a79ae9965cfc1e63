/*
 * Robolectric tests for the 我的 tab and the screens it opens. Most tests build MainActivity through
 * showProfile, switch to the profile tab and click its rows. They then check the started Intent,
 * the latest dialog or toast, or database rows. end() tears the activity down and clears the tab
 * singleton, so every test builds its own tab. The article tests fetch the page themselves and
 * feed its HTML to the page's JavaScript bridge.
 */
package cn.com.dranerio.account;

import static cn.com.dranerio.account.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.model.*;
import cn.com.dranerio.qianyi.BuildConfig;
import cn.com.dranerio.qianyi.Fragment.Fragment_Main;
import cn.com.dranerio.qianyi.Fragment.Fragment_Profile;
import cn.com.dranerio.qianyi.MainActivity;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.*;
import cn.com.dranerio.service.UpdateService;
import cn.com.dranerio.utils.Config;
import cn.com.dranerio.utils.OldVersionDataManager;
import cn.com.dranerio.utils.WordBookManager;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The 我的 tab and what it opens: header, switches, rows, feedback, update, article and comments, old-data import. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
    /**
     * Kept so end() can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> main;
    private MainActivity host;

    @BeforeClass
    public static void server() throws Exception {
        startServer();
    }

    @Before
    public void start() throws Exception {
        startApp();
    }

    /** Starts the app's main screen (consent given at an earlier start) and taps 我的 on its bottom bar. */
    private View showProfile() {
        Config.setBoolean("policyagreed", true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        host = main.get();
        ((ViewGroup) host.findViewById(R.id.bottomBar)).getChildAt(Fragment_Main.TAB_PROFILE).performClick();
        // The bar's children are indexed by Fragment_Main's tab constants; the fragment change
        // runs on the main looper, hence the idle before the visibility check.
        idle();
        assertTrue(Fragment_Profile.getInstance().isVisible());
        return Fragment_Profile.getInstance().getView();
    }

    @After
    public void end() throws Exception {
        // main is null when a test never called showProfile.
        if (main != null) main.pause().stop().destroy();
        forgetProfileTab();
    }

    private String click(View view, int row) {
        view.findViewById(row).performClick();
        // Returns the short class name, such as .activity.VipCenterActivity, from the next started
        // Intent; it throws if the row started nothing.
        return started(host).getComponent().getShortClassName();
    }

    private static void ok() {
        // Presses the positive button of the most recent AlertDialog, then runs whatever it
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String dialogText() {
        // getMessage gives a CharSequence, so it is turned into a String for startsWith checks.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void headerShowsTheStoredUserWithSexOneAsMale() {
        UserSpaceItem user = new UserSpaceItem();
        user.userName = "ivan";
        user.sex = 1;
        user.groupId = 3;
        user.viewNum = 12;
        user.credit = 30;
        user.experience = 5;
        QianyiApplication.getInstance().setUserSpace(user);
        View view = showProfile();
        // A stored user hides the sign-in panel.
        assertEquals(View.GONE, view.findViewById(R.id.setting_login_panel).getVisibility());
        // groupId 3 must show as 贵宾.
        assertEquals("ivan 贵宾", text(view, R.id.tvname) + " " + text(view, R.id.tv_grouptitle));
        assertEquals("12次访问, 30积分, 5经验", text(view, R.id.tvmsg));
        ImageView sex = view.findViewById(R.id.iv_sex);
        // getCreatedFromResId tells which drawable resource the ImageView was given; sex 1 must
        // give the male icon.
        assertEquals(R.drawable.ic_sex_male, shadowOf(sex.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFourSwitchesAreStoredAndRowsOpenTheirScreens() {
        View view = showProfile();
        for (int id : new int[] {R.id.autoQueryNet, R.id.russianWordClickable, R.id.autoSaveWordWord, R.id.svAccentColor}) {
            // Each switch starts on and one click turns it off.
            view.findViewById(id).performClick();
        }
        for (String key : new String[] {"autoquerynet", "russianwordclickable", "autosavetowordbook", "accentcolor"}) {
            // The default 1 makes a key that was never written fail, so every switch must have
            // stored 0.
            assertEquals(key, 0, Config.getInt(key, 1));
        }
        // Turning off autoquerynet also shows its explanation text.
        assertTrue(ShadowToast.showedToast(host.getString(R.string.disable_auto_query_net_defination)));

        assertEquals(".activity.VipCenterActivity", click(view, R.id.txt_vip_center));
        assertEquals(".activity.OfflineDictsActivity", click(view, R.id.txt_offline_dicts));
        assertEquals(".activity.FeedbackActivity", click(view, R.id.txt_feedback));
        assertEquals(".activity.LoginActivity", click(view, R.id.btnShowLogin));
    }

    @Test
    public void countsCacheRateAndShareRows() {
        // One word is saved before the tab opens, giving 单词总数:1; the book count is whatever the
        // WordBook table holds.
        new WordItem().save();
        View view = showProfile();
        // A WeixinMP row saved after the tab opens must be removed by the cache clean.
        new WeixinMP().save();
        view.findViewById(R.id.txt_check_wordbook).performClick();
        assertTrue(dialogText().startsWith("单词总数:1 生词本总数:" + new Select().from(WordBook.class).count()));
        view.findViewById(R.id.clean_cache).performClick();
        // Clearing the cache asks for confirmation first.
        ok();
        assertEquals("缓存数据已清除！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new Select().from(WeixinMP.class).count());

        view.findViewById(R.id.txt_rate).performClick();
        assertEquals("market://details?id=" + host.getPackageName(), started(host).getDataString());
        view.findViewById(R.id.txt_share).performClick();
        assertEquals("微信不可用，无法分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutAndLegalPagesOpenTheirAddresses() {
        View view = showProfile();
        view.findViewById(R.id.txt_about).performClick();
        // The about screen shows the build's version name.
        assertEquals("版本:" + BuildConfig.VERSION_NAME, text(open(AboutActivity.class, started(host)), R.id.version));

        PrivicyHomeActivity home = open(PrivicyHomeActivity.class, null);
        Spanned policy = (Spanned) ((TextView) home.findViewById(R.id.txt_policy_main)).getText();
        ClickableSpan[] links = policy.getSpans(0, policy.length(), ClickableSpan.class);
        // The policy text holds three clickable links; the first must open the service terms page,
        // titled [服务条款].
        assertEquals(3, links.length);
        links[0].onClick(home.findViewById(R.id.txt_policy_main));
        Intent page = started(home);
        assertEquals(ConstantUrls.SERVICE_TERMS_URL, page.getStringExtra("URL"));
        assertEquals("[服务条款]", text(open(WeixinBlogActivity.class, page), R.id.txt_title));
        home.findViewById(R.id.btn_policyagree).performClick();
        // Agreeing finishes the policy screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        FeedbackActivity activity = open(FeedbackActivity.class, null);
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        // Empty feedback is refused before anything is sent.
        waitForToast("请填写反馈内容！");
        type(activity, R.id.et_feedback, "希望增加更多例句");
        activity.findViewById(R.id.btn_feedback_submit).performClick();
        waitFor(activity::isFinishing);
        // Sending finishes the screen and thanks the user.
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersTheNewVersionAndDownloadsIt() throws Exception {
        View view = showProfile();
        view.findViewById(R.id.txt_update).performClick();
        // Until the answer arrives, the latest dialog is the progress dialog, since ProgressDialog
        // is an AlertDialog; its message doesn't match, so waitFor keeps idling.
        waitFor(() -> dialogText().startsWith("发现新版本:5.1.3"));
        // The positive button is 立即更新, which starts UpdateService.
        ok();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records the service Intent, so the service is built and started from it
        // by hand.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // Saved in the folder UpdateService makes for it.
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qianyix_upt/qianyi-5.1.3.apk");
        // The download runs off the test thread, so waitFor polls until the file has content.
        waitFor(() -> apk.length() > 0);
        assertTrue(apk.exists());
    }

    @Test
    public void aRestartWithoutItsIntentStopsTheUpdateService() {
        // What the system does after killing the process mid-download: the sticky service comes back with no intent.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // A null intent must make the service stop itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** What the page's injected script does in a real WebView: the loaded page's HTML to its java_obj bridge. */
    private static void pageFinished(WebViewActivity activity) throws Exception {
        WebView web = activity.findViewById(R.id.mwebview);
        // Fetches the URL the WebView last loaded, using a plain OkHttp client outside OkGo.
        Request request = new Request.Builder().url(shadowOf(web).getLastLoadedUrl()).build();
        // The page body is handed to praseSource exactly as the injected script would hand it
        // over.
        try (Response page = new OkHttpClient().newCall(request).execute()) {
            ((WebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("java_obj")).praseSource(page.body().string());
        }
        idle();
    }

    @Test
    public void articlePageShowsMoodCountsAndOpensComments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("URL", ConstantUrls.BASE_URL + "/mp/article?guid=mp0002").putExtra("blogid", "42");
        WebViewActivity activity = open(WebViewActivity.class, intent);
        pageFinished(activity);
        // The flower count is read from the button text after the page has been parsed.
        int flowers = Integer.parseInt(text(activity, R.id.flowerBtn));

        activity.findViewById(R.id.flowerBtn).performClick();
        // While signed out, the click only asks the user to sign in and starts LoginActivity.
        assertEquals("您还有没有登录，请先登录吧！", ShadowToast.getTextOfLatestToast());
        Intent login = started(activity);
        assertEquals(".activity.LoginActivity", login.getComponent().getShortClassName());
        signIn("mood");
        // Handing back RESULT_OK lets the page continue as if the user had returned signed in.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        activity.findViewById(R.id.flowerBtn).performClick();
        waitForToast("心情发表成功");
        // Parsing the page again picks up the new count, which must be one more than before.
        pageFinished(activity);
        assertEquals(String.valueOf(flowers + 1), text(activity, R.id.flowerBtn));
        activity.findViewById(R.id.flowerBtn).performClick();
        // A second vote for the same mood is refused.
        waitForToast("您已经发表过这个心情了");

        activity.findViewById(R.id.but_commit).performClick();
        // The comment button passes on the blogid 42 given at start.
        assertEquals("42", started(activity).getStringExtra("blogid"));
    }

    @Test
    public void commentIsTypedWithBothKeyboardsAndPostedAfterSignIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogCommitActivity.class).putExtra("blogid", "42");
        BlogCommitActivity activity = open(BlogCommitActivity.class, intent);
        EditText input = activity.findViewById(R.id.et_blog_commit);
        // Switching to the Russian keyboard and tapping its first key types й.
        activity.findViewById(R.id.btn_rukb).performClick();
        activity.findViewById(R.id.btn_keybd1).performClick();
        activity.findViewById(R.id.btn_emoji).performClick();
        // The cursor moves to the end, so the first emoji is appended after й as [em:1:].
        input.setSelection(input.length());
        activity.findViewById(R.id.btn_emoji1).performClick();
        assertEquals("й[em:1:]", input.getText().toString());

        // While not signed in, posting starts sign-in first; after RESULT_OK the comment is sent
        // and the screen closes.
        activity.findViewById(R.id.btn_commit).performClick();
        Intent login = started(activity);
        signIn("cmt");
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        waitFor(activity::isFinishing);
        assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldDataIsOfferedUntilImported() throws Exception {
        QianyiApplication app = QianyiApplication.getInstance();
        // a new install's word books: WordBookManager's first instance makes 未分组
        java.lang.reflect.Field manager = WordBookManager.class.getDeclaredField("instance");
        // Clearing WordBookManager's singleton makes the next use create it again.
        manager.setAccessible(true);
        manager.set(null, null);
        // An old username row; the import must move it into app.getUsername().
        QianyiApplication.getDbHelper().getWritableDatabase().execSQL("INSERT INTO tvars(part0, part1) VALUES ('username', 'olduser')");
        // A separate database named qianyi: book 9 holds two words and book 1, 未分组, holds one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("qianyi"), null);
        old.execSQL("CREATE TABLE WordBookList(Id INTEGER PRIMARY KEY, bookname TEXT)");
        old.execSQL("CREATE TABLE Words(Id INTEGER PRIMARY KEY, word TEXT, bookid INTEGER)");
        old.execSQL("INSERT INTO WordBookList VALUES (9, '旧生词本'), (1, '未分组')");
        old.execSQL("INSERT INTO Words VALUES (1, 'дом', 9), (2, 'мир', 9), (3, 'кот', 1)");
        old.close();

        View view = showProfile();
        // Offered at start by the home tab, and again by the profile row.
        assertEquals(".activity.ImportOldVersionDataActivity", started(host).getComponent().getShortClassName());
        assertEquals(".activity.ImportOldVersionDataActivity", click(view, R.id.txt_check_import_old_data));
        ImportOldVersionDataActivity activity = open(ImportOldVersionDataActivity.class, null);
        ListView list = activity.findViewById(R.id.lv_version_list);
        // Three entries are offered; the third row counts all three old words.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("生词 共3条 来自:qianyi", text(list.getAdapter().getView(2, null, list), R.id.tv_title));
        activity.findViewById(R.id.btn_import).performClick();
        waitFor(activity::isFinishing);
        assertEquals("olduser", app.getUsername());
        WordBook book = new Select().from(WordBook.class).where("bookname = ?", "旧生词本").executeSingle();
        // Book 9's two words must land in the new 旧生词本 under its new id.
        assertEquals(2, new Select().from(WordItem.class).where("bookid = ?", book.getId()).count());
        // back on the main screen, the 生词本 tab counts the words imported into the new book and the merged 未分组
        main.pause().resume();
        ((ViewGroup) host.findViewById(R.id.bottomBar)).getChildAt(Fragment_Main.TAB_WORDBOOK).performClick();
        ListView books = host.findViewById(R.id.wordbookList);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < books.getCount(); i++) {
            View row = books.getAdapter().getView(i, null, books);
            rows.append(text(row, R.id.tv_bookname)).append(' ').append(text(row, R.id.tv_wordcount)).append(';');
        }
        // The old 未分组 word merges into the existing 未分组 (1), and the other two go to 旧生词本 (2).
        assertEquals("未分组 1;旧生词本 2;", rows.toString());

        view.findViewById(R.id.txt_check_import_old_data).performClick();
        // After the import nothing is left, so the row starts nothing and only shows a toast.
        assertNull(started(host));
        waitForToast("没有发现需要导入的旧版本数据");
    }

    @Test
    public void skippingStopsTheStartOfferButNotTheProfileRow() {
        QianyiApplication.getDbHelper().getWritableDatabase().execSQL("INSERT INTO tvars(part0, part1) VALUES ('username', 'olduser')");
        View view = showProfile();
        // 不再提醒 must stop the start-time offer: migrate then starts nothing, while the profile row
        // still opens the import screen.
        open(ImportOldVersionDataActivity.class, started(host)).findViewById(R.id.btn_donot_remindme).performClick();
        OldVersionDataManager.getInstance().migrate(false, host, 0);
        assertNull(started(host));
        assertEquals(".activity.ImportOldVersionDataActivity", click(view, R.id.txt_check_import_old_data));
    }
}

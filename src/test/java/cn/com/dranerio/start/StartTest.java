/*
 * Tests MainActivity end to end against the local QianyiServer: the consent flow, the home tab's
 * slides, header buttons and article feed, pull-to-reload and the footer, the bottom bar's four
 * tabs, the double back press, the translation tab's pages and history, and the clipboard window.
 * The server starts once for the class. Each test launches a fresh activity with consent already
 * stored, and end() tears it down. Most checks wait for server answers by idling the main looper,
 * because OkHttp calls back from its own threads and the results are posted there.
 */
package cn.com.dranerio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.dranerio.ui.IndicatorFragmentActivity.TabInfo;
import cn.com.dranerio.ui.TitleIndicator;
import cn.com.dranerio.ui.XListView;

import android.os.SystemClock;

import android.view.MotionEvent;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.model.BlogItem;
import cn.com.dranerio.model.HomeSlideItem;
import cn.com.dranerio.model.TranslateHistoryItem;
import cn.com.dranerio.model.WeixinMPItem;
import cn.com.dranerio.qianyi.Fragment.Fragment_BingTranslate;
import cn.com.dranerio.qianyi.Fragment.Fragment_Main;
import cn.com.dranerio.qianyi.Fragment.Fragment_Msg;
import cn.com.dranerio.qianyi.Fragment.Fragment_Profile;
import cn.com.dranerio.qianyi.Fragment.Fragment_QianyiTranslate;
import cn.com.dranerio.qianyi.Fragment.Fragment_Translate;
import cn.com.dranerio.qianyi.Fragment.Fragment_Wordbook;
import cn.com.dranerio.qianyi.MainActivity;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.CommonWebPageActivity;
import cn.com.dranerio.qianyi.activity.FeedbackActivity;
import cn.com.dranerio.qianyi.activity.GrammarActivity;
import cn.com.dranerio.qianyi.activity.KeyboardLessonActivity;
import cn.com.dranerio.qianyi.activity.PrivicyHomeActivity;
import cn.com.dranerio.qianyi.activity.UserWordManagerActivity;
import cn.com.dranerio.qianyi.activity.WeixinBlogActivity;
import cn.com.dranerio.qianyi.activity.YinyiActivity;
import cn.com.dranerio.server.QianyiServer;
import cn.com.dranerio.service.FloatingWindowService;
import cn.com.dranerio.utils.Config;
import cn.com.dranerio.utils.TranslateHistoryManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The start, the home feed, the four tabs, the translation tab and the clipboard window. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Kept so that end() can run the full teardown and the recreate test can rebuild the same
	 * activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * One server serves every test in the class.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		QianyiServer.forApp(() -> ConstantUrls.BASE_URL);
	}

	/** Consent given at an earlier start: the home tab's own jobs are tested here. */
	@Before
	public void start() {
		// Set before the launch, so MainActivity opens no consent screen; the first test shows
		// what happens when it is false.
		Config.setBoolean("policyagreed", true);
		launch();
	}

	private void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Fragment_Profile is one shared instance (getInstance): each test's activity ends as the app's would. */
	@After
	public void end() {
		controller.pause().stop().destroy();
	}

	/**
	 * Advances the main looper's clock by the given time, running everything posted or delayed
	 * until then.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until the condition holds (server answers come on OkHttp's threads). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each of the 100 turns gives 50 ms of looper time and 50 ms of real time for the network
		// threads, about 5 s in all. The assertion after the loop makes a timeout fail the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle(50);
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private FragmentManager tabs() {
		// The four tabs are child fragments of Fragment_Main, each tagged with its class name.
		return activity.getSupportFragmentManager().findFragmentByTag(Fragment_Main.class.getName()).getChildFragmentManager();
	}

	private Fragment tab(Class<? extends Fragment> c) {
		return tabs().findFragmentByTag(c.getName());
	}

	private void tapBottomBar(int position) {
		((ViewGroup) activity.findViewById(R.id.bottomBar)).getChildAt(position).performClick();
		// The short idle lets the tab's fragment transaction run before anything checks
		// visibility.
		idle(10);
	}

	private Fragment translatePage(int strip) {
		tapBottomBar(Fragment_Main.TAB_TRANSLATE);
		ViewGroup tabStrip = activity.findViewById(R.id.topNavigation);
		tabStrip.getChildAt(strip).performClick();
		idle(10);
		// The page returned is found by index in the child manager's fragment list, so that list's
		// order must match the order of the strip.
		return tab(Fragment_Translate.class).getChildFragmentManager().getFragments().get(strip);
	}

	/**
	 * Depth-first search that returns the first WebView under the view, or null when there is
	 * none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) view).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	/** A first start asks for consent over the home tab: 不同意 closes the app, 同意 is asked for once. */
	@Test
	public void aFirstStartAsksForConsentOnceAndDecliningCloses() {
		// The loop declines first, then agrees. Each turn ends the previous activity and launches
		// a new one: declining finishes the app, agreeing leaves it open.
		Config.setBoolean("policyagreed", false);
		for (int button : new int[] {R.id.btn_policydisagree, R.id.btn_policyagree}) {
			end();
			launch();
			Intent consent = shadowOf(activity).getNextStartedActivity();
			PrivicyHomeActivity screen = Robolectric.buildActivity(PrivicyHomeActivity.class, consent).setup().get();
			screen.findViewById(button).performClick();
			shadowOf(activity).receiveResult(consent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			assertEquals(button == R.id.btn_policydisagree, activity.isFinishing());
		}
		end();
		launch();
		// After one agreement, the next start opens no consent screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void startShowsTheHomeTabWithItsHeaderAndTheServersArticles() throws Exception {
		assertTrue(tab(Fragment_Msg.class).isVisible());
		// the slide banner shows the server's slides, one at a time: a tap on the second opens its article
		List<HomeSlideItem> slides = ((Fragment_Msg) tab(Fragment_Msg.class)).slideItems;
		// The banner's items arrive from the server, three slides.
		waitFor(() -> slides.size() == 3);
		assertEquals(ConstantUrls.BASE_URL + "/mp/thumb?guid=mp0001", slides.get(0).imageUrl);
		// Three seconds of looper time move the banner from the first slide to the second, so the
		// tap opens mp0002.
		idle(3000);
		activity.findViewById(R.id.banner).performClick();
		idle(10);
		Intent slide = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonWebPageActivity.class.getName(), slide.getComponent().getClassName());
		assertEquals(ConstantUrls.BASE_URL + "/mp/article?guid=mp0002", slide.getStringExtra("URL"));
		assertEquals("重音为什么重要", slide.getStringExtra("Title"));
		assertEquals("用户词汇", ((Button) activity.findViewById(R.id.bvUserWord)).getText().toString());
		assertTrue(activity.findViewById(R.id.bvFeedback).isShown());
		ListView feed = activity.findViewById(R.id.listview);
		// The feed has real rows only once its count exceeds its header and footer rows.
		waitFor(() -> feed.getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount());
		// a date row, then the server's articles (articles.txt), the first one as the head row
		WeixinMPItem first = (WeixinMPItem) feed.getItemAtPosition(feed.getHeaderViewsCount() + 1);
		assertEquals("俄语字母表入门：33个字母怎么读", first.title);
		assertEquals("mp_head", first.itemType);
		// A short idle lets the list lay out its children, so getChildAt can find the row. The
		// list is unscrolled, so child index equals position.
		idle(100);
		TextView row = feed.getChildAt(feed.getHeaderViewsCount() + 1).findViewById(R.id.tv_chin_sub);
		assertEquals(first.title, row.getText().toString());
	}

	/** Drags the feed down from y 100 through each point and lets go at the last. */
	private static void pull(View feed, float... ys) {
		// Every event carries the same timestamp; only the y position changes.
		long t = SystemClock.uptimeMillis();
		feed.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (float y : ys) {
			feed.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			idle(20);
		}
		feed.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}

	/** A pull on the feed further than its header's height reloads it from the server; a short pull does not. */
	@Test
	public void pullingTheFeedDownReloadsIt() throws Exception {
		XListView feed = activity.findViewById(R.id.listview);
		waitFor(() -> feed.getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount());
		idle(100);
		int toasts = ShadowToast.shownToastCount();
		// A 50 px pull (100 to 150) is too short: after a second no toast has been added.
		pull(feed, 150);
		idle(1000);
		assertEquals(toasts, ShadowToast.shownToastCount());
		// A 200 px pull (100 to 300) reloads the feed, which ends in the "已更新数据" toast.
		pull(feed, 200, 300);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("已更新数据", ShadowToast.getTextOfLatestToast());
	}

	/** A tap on the feed's footer loads the feed, then the footer offers more again. */
	@Test
	public void aTapOnTheFeedsFooterLoadsItAgain() throws Exception {
		XListView feed = activity.findViewById(R.id.listview);
		waitFor(() -> feed.getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount());
		int toasts = ShadowToast.shownToastCount();
		// The footer is the last adapter position. Its view is built here and clicked directly.
		View footer = feed.getAdapter().getView(feed.getCount() - 1, null, feed);
		footer.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("已更新数据", ShadowToast.getTextOfLatestToast());
		TextView hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		// After the load, the footer's hint is visible again and offers more.
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("查看更多", hint.getText().toString());
	}

	/** A reload the server can't answer ends its pull, so a later pull reloads the feed. */
	@Test
	public void aFailedReloadLetsTheNextPullReload() throws Exception {
		XListView feed = activity.findViewById(R.id.listview);
		waitFor(() -> feed.getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount());
		idle(100);
		// While the counter is 0 or more, every request fails and is counted. Setting it to -1
		// lets requests through.
		AtomicInteger failed = new AtomicInteger();
		OkHttpClient client = OkGo.getInstance().getOkHttpClient(CacheMode.NO_CACHE);
		// OkGo's client is replaced by a copy with an interceptor that throws before any request
		// reaches the server.
		OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
			if (failed.get() >= 0) {
				failed.incrementAndGet();
				throw new IOException("offline");
			}
			return chain.proceed(chain.request());
		}).build());
		int toasts = ShadowToast.shownToastCount();
		pull(feed, 200, 300);
		waitFor(() -> failed.get() > 3); // the request and OkGo's three retries
		// The short sleep and idle let the failure callback reach the main thread before requests
		// are let through again.
		Thread.sleep(100);
		idle(500);
		failed.set(-1);
		// This pull reloads only if the failed pull was ended, so the toast proves that.
		pull(feed, 200, 300);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("已更新数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFeedAnswerWithoutItpStillListsItsArticles() {
		// The answer has no "itp" field. One article goes in and two items come out, the article
		// second.
		List<WeixinMPItem> items = QianyiApplication.parseWeixinMp("{\"update_time\":1700000000,\"items\":[{\"title\":\"t\",\"url\":\"u\","
				+ "\"thumb_url\":\"\",\"thumb_qianyi_url\":\"\",\"author\":\"a\",\"thumb_local\":\"\",\"guid\":\"g\",\"viewed_count\":0}]}");
		assertEquals(2, items.size());
		assertEquals("t", items.get(1).title);
	}

	@Test
	public void aBlogWithoutASuggestTimeIsStillListed() {
		// "suggesttime" is empty here; the blog is still listed with empty extra text.
		List<BlogItem> blogs = QianyiApplication.parseBlogs("{\"blog\":[{\"subject\":\"s\",\"username\":\"u\",\"viewnum\":1,"
				+ "\"replynum\":0,\"blogid\":7,\"dateline\":\"d\",\"uid\":2,\"hot\":0,\"suggesttime\":\"\",\"classid\":1,"
				+ "\"classname\":\"c\",\"url\":\"x\",\"click_1\":0,\"click_2\":0,\"click_3\":0,\"click_4\":0,\"click_5\":0,\"pic\":\"p.jpg\"}]}");
		assertEquals(1, blogs.size());
		assertEquals("", blogs.get(0).extraText);
		// Parsing also fills the application's list of suggested blogs, which every later read
		// shares.
		assertEquals(7, QianyiApplication.getSuggestedBlogs().get(0).blogId);
	}

	@Test
	public void headerButtonsOpenTheirScreens() {
		// The buttons and screens are paired by index.
		int[] buttons = {R.id.bvUserWord, R.id.bvGrammar, R.id.bvRuInput, R.id.bvYinyi, R.id.bvFeedback};
		Class<?>[] screens = {UserWordManagerActivity.class, GrammarActivity.class, KeyboardLessonActivity.class,
				YinyiActivity.class, FeedbackActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each turn sees only its own
			// button's screen.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void anArticleTapOpensItsPageAndGreysTheRow() throws Exception {
		ListView feed = activity.findViewById(R.id.listview);
		waitFor(() -> feed.getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount());
		idle(100);
		// Header rows come first, then the date row, then the head article. Two past the headers
		// is the second article.
		int position = feed.getHeaderViewsCount() + 2;
		WeixinMPItem item = (WeixinMPItem) feed.getItemAtPosition(position);
		feed.performItemClick(feed.getChildAt(position), position, 0);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeixinBlogActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(item.url, page.getStringExtra("URL"));
		idle(100);
		TextView row = feed.getChildAt(position).findViewById(R.id.tv_chin_sub);
		// Once its article has been opened, the row's title is drawn in light grey.
		assertEquals(android.graphics.Color.LTGRAY, row.getCurrentTextColor());
	}

	@Test
	public void eachTabOpensOnABottomBarTap() {
		Class<?>[] pages = {Fragment_Msg.class, Fragment_Translate.class, Fragment_Wordbook.class, Fragment_Profile.class};
		// The order 2, 1, 3, 0 makes each tap leave a different tab and ends on home. The
		// assertion message names the page that failed.
		for (int i : new int[] {2, 1, 3, 0}) {
			tapBottomBar(i);
			for (int j = 0; j < pages.length; j++) {
				assertEquals(pages[j].getSimpleName(), i == j, tab(pages[j].asSubclass(Fragment.class)).isVisible());
			}
		}
	}

	@Test
	public void backPressedTwiceWithinTwoSecondsExits() throws Exception {
		activity.onBackPressed();
		// The first press only shows this toast.
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the interval is read from System.currentTimeMillis
		// More than 2 s have passed, so this press counts as a new first press. The next one comes
		// within 2 s and exits.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTapOnTheStripShowsThatWebPageAndItLoads() {
		Fragment page = translatePage(Fragment_Translate.TAB_BING);
		assertTrue(page instanceof Fragment_BingTranslate);
		assertTrue(page.isVisible());
		// Showing the Bing page hides the strip's first page.
		assertFalse(tab(Fragment_Translate.class).getChildFragmentManager().getFragments().get(0).isVisible());
		WebView web = webView(page.getView());
		assertEquals(ConstantUrls.BING_TRANSLATE_URL, shadowOf(web).getLastLoadedUrl());
		// After the WebView navigates elsewhere, the toolbar's home button loads the Bing
		// translation URL again.
		web.loadUrl("https://www.bing.com/elsewhere");
		page.getView().findViewById(R.id.toolbar_home).performClick();
		assertEquals(ConstantUrls.BING_TRANSLATE_URL, shadowOf(web).getLastLoadedUrl());
	}

	/** A title strip given a shorter list of tabs selects them again by tap. */
	@Test
	public void aTitleStripGivenNewTabsSelectsThemByTap() {
		TitleIndicator strip = new TitleIndicator(activity);
		ViewPager pager = new ViewPager(activity);
		List<TabInfo> tabs = List.of(new TabInfo("单词", 0), new TabInfo("句子", 0), new TabInfo("文章", 0));
		// Three tabs with the third selected, then two with the first selected. The shorter list
		// must not keep the old selection or the old tap handling.
		strip.setTabs(2, tabs, pager);
		strip.setTabs(0, tabs.subList(0, 2), pager);
		strip.getChildAt(1).performClick();
		assertTrue(strip.getChildAt(1).isSelected());
		assertFalse(strip.getChildAt(0).isSelected());
	}

	/** Recreated, the translation tab keeps its shown page marked, and the next tap hides that page. */
	@Test
	public void aRecreatedTranslationTabKeepsItsShownPage() {
		translatePage(Fragment_Translate.TAB_BING);
		// recreate() destroys the activity and creates a new one from its saved state, so the
		// field must point to the new instance.
		controller.recreate();
		activity = controller.get();
		idle(10);
		ViewGroup strip = activity.findViewById(R.id.topNavigation);
		assertTrue(strip.getChildAt(Fragment_Translate.TAB_BING).isSelected());
		// The tap must hide the Bing page that the saved state kept shown, not only show Sogou.
		strip.getChildAt(Fragment_Translate.TAB_SOGOU).performClick();
		idle(10);
		List<Fragment> pages = tab(Fragment_Translate.class).getChildFragmentManager().getFragments();
		assertTrue(pages.get(Fragment_Translate.TAB_SOGOU).isVisible());
		assertFalse(pages.get(Fragment_Translate.TAB_BING).isVisible());
	}

	private String translate(View page, String text) throws Exception {
		TextView result = page.findViewById(R.id.et_result);
		((EditText) page.findViewById(R.id.et_value)).setText(text);
		page.findViewById(R.id.btn_tran).performClick();
		// Both must hold: the button enabled again and the result shown.
		waitFor(() -> page.findViewById(R.id.btn_tran).isEnabled() && result.isShown());
		return result.getText().toString();
	}

	@Test
	public void sentencesTranslateThroughTheServerEitherWayAndStayInHistoryNewestFirst() throws Exception {
		// The strip's TAB_COUNT index opens the Fragment_QianyiTranslate page.
		Fragment page = translatePage(Fragment_Translate.TAB_COUNT);
		assertTrue(page instanceof Fragment_QianyiTranslate);
		assertTrue(page.isVisible());
		// auto mode: Russian goes to Chinese, mostly Chinese text to Russian
		assertEquals("妈妈 房子", translate(page.getView(), "мама дом"));
		assertEquals("мама", translate(page.getView(), "妈妈"));
		// Repeating a sentence moves it to the top of the history instead of adding a third entry.
		// Newest first: "мама дом", then the "妈妈" → "мама" entry.
		assertEquals("妈妈 房子", translate(page.getView(), "мама дом"));
		List<TranslateHistoryItem> stored = TranslateHistoryManager.getHistory();
		assertEquals(2, stored.size());
		assertEquals("мама дом", stored.get(0).source);
		assertEquals("мама", stored.get(1).destination);
		ListView history = page.getView().findViewById(R.id.lv_translate_history);
		assertEquals(2, history.getCount());
		assertEquals("мама дом", ((TranslateHistoryItem) history.getItemAtPosition(0)).source);
	}

	@Test
	public void theRussianKeyboardTypesIntoTheSentence() {
		View page = translatePage(Fragment_Translate.TAB_COUNT).getView();
		// The keyboard button shows the Russian keyboard, and keys 44 and 24 type м and а into the
		// sentence.
		page.findViewById(R.id.btn_rukb).performClick();
		assertTrue(page.findViewById(R.id.ruKeyboard).isShown());
		page.findViewById(R.id.btn_keybd44).performClick();
		page.findViewById(R.id.btn_keybd24).performClick();
		assertEquals("ма", ((EditText) page.findViewById(R.id.et_value)).getText().toString());
	}

	@Test
	public void copiedTextShowsInTheFloatingWindow() {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", "книга"));
		idle(10);
		// Putting text on the clipboard makes the app start FloatingWindowService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FloatingWindowService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the service is built and given one start
		// command here.
		Robolectric.buildService(FloatingWindowService.class, started).create().startCommand(0, 1);
		ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		List<View> shown = windows.getViews();
		// The floating window is the last view added to the window manager.
		View window = shown.get(shown.size() - 1);
		assertEquals("книга", ((TextView) window.findViewById(R.id.float_window_title)).getText().toString());
		window.findViewById(R.id.float_window_closed).performClick();
		// The close button removes the window from the window manager.
		assertFalse(windows.getViews().contains(window));
	}
}

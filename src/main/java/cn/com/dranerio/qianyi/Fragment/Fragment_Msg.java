/*
 * Shows the home list: a header with a slide banner and five shortcut buttons above article rows
 * loaded from the network. onCreateView wires everything, seeds the rows from QianyiApplication's
 * cached items, then starts the slide and list requests. Slide JSON is stored in Config, read back
 * into slideItems and its image URLs fed to the banner; a banner tap travels through the Handler
 * to onSlideClicked. Tapping an article records the view locally and on the server before opening
 * it, and scrolling fades the search bar in over the banner.
 */
package cn.com.dranerio.qianyi.Fragment;

import android.content.ContentValues;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.adapter.HomeItemAdaptor;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.model.HomeSlideItem;
import cn.com.dranerio.model.MPViewed;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.model.WeixinMPItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.ADCenterActivity;
import cn.com.dranerio.qianyi.activity.CommonWebPageActivity;
import cn.com.dranerio.qianyi.activity.FeedbackActivity;
import cn.com.dranerio.qianyi.activity.GrammarActivity;
import cn.com.dranerio.qianyi.activity.KeyboardLessonActivity;
import cn.com.dranerio.qianyi.activity.UserWordManagerActivity;
import cn.com.dranerio.qianyi.activity.WeixinBlogActivity;
import cn.com.dranerio.qianyi.activity.YinyiActivity;
import cn.com.dranerio.ui.XListView;
import cn.com.dranerio.utils.AppInformation;
import cn.com.dranerio.utils.Config;
import cn.com.dranerio.utils.NetHelper;
import cn.com.dranerio.utils.OldVersionDataManager;

import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Msg extends BaseMainFragment implements XListView.XListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private XListView listView;
	private HomeItemAdaptor adapter;

	private Button searchButton;
	private RelativeLayout searchBar;
	/**
	 * Rows shown by the adapter; the adapter gets this same list, so clearing and refilling it
	 * then calling notifyDataSetChanged updates the screen.
	 */
	private List<Object> items = new ArrayList<>();
	private Handler handler;
	/**
	 * Parsed banner slides; banner positions index this list in onSlideClicked.
	 */
	public List<HomeSlideItem> slideItems = new ArrayList<>();
	/**
	 * Message code for a banner tap, with the slide position in arg1.
	 */
	public static final int MSG_SLIDE_CLICK = 101;
	private Banner banner;

	/**
	 * Tells the server an article was read, for a signed-in user only; with no user space it
	 * returns without a request, and both callbacks ignore the result.
	 */
	private void reportViewed(String guid) {
		UserSpaceItem item = QianyiApplication.getInstance().getUserSpace();
		if (item == null)
			return;
		String url = String.format(
				"https://api.service.example/weixin/postviewed.php?uid=%d&username=%s&version=%s&guid=%s&client=android",
				item.userId, Uri.encode(item.userName), AppInformation.getVersion(_mActivity), Uri.encode(guid));
		OkGo.<String> get(url).tag(this).cacheKey("postviewed")
				.cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {

					@Override
					public void onSuccess(Response<String> response) {
					}

					@Override
					public void onError(Response<String> response) {
					}
				});
	}

	/**
	 * Missing user space leaves uid and userName empty, so the slide URL is still built and
	 * requested.
	 */
	private void loadSlides() {
		UserSpaceItem item = QianyiApplication.getInstance().getUserSpace();
		String uid = "";
		String userName = "";
		if (item != null) {
			uid = String.valueOf(item.userId);
			userName = item.userName;
		}
		String version = AppInformation.getVersion(_mActivity);
		String url = String.format(ConstantUrls.SLIDE_URL, version, uid,
				Uri.encode(userName));
		url = NetHelper.buildUrl(url);
		OkGo.<String> get(url).tag(this).cacheKey("getslide")
				.cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {

					@Override
					public void onSuccess(Response<String> response) {
						// The body is saved first because parseSlideData reads the JSON back from
						// Config, not from the response.
						Config.setString("slide_data", response.body());
						parseSlideData();

						// 添加图片网址
						List<Object> images = new ArrayList<>();
						// Banner images follow slideItems order, so banner position i maps to
						// slideItems.get(i).
						for (int i = 0; i < slideItems.size(); i++) {
							images.add(slideItems.get(i).imageUrl);
						}
						banner.update(images);
					}
				});
	}

	private void onSlideClicked(int position) {
		if (position >= 0 && position < slideItems.size()) {
			// A link with neither prefix opens nothing.
			String link = slideItems.get(position).link;
			String title = slideItems.get(position).title;
			if (link.startsWith("app://")) {
				openApp(link, title);
			} else if (link.startsWith("http://") || link.startsWith("https://")) {
				openWebPage(link, title);
			}
		} else {
			ToastUtils.show("超出范围了...");
		}
	}

	private void bindHeaderButtons(View view) {
		Button button = (Button) view.findViewById(R.id.bvUserWord);
		button.setOnClickListener(this);
		button = (Button) view.findViewById(R.id.bvGrammar);
		button.setOnClickListener(this);
		button = (Button) view.findViewById(R.id.bvRuInput);
		button.setOnClickListener(this);
		button = (Button) view.findViewById(R.id.bvYinyi);
		button.setOnClickListener(this);
		button = (Button) view.findViewById(R.id.bvFeedback);
		button.setOnClickListener(this);
	}

	private void openApp(String link, String title) {

	}

	/**
	 * Rebuilds slideItems from the stored JSON array; each object needs pic, title and url keys. A
	 * parse error stops at the failing element and keeps the items read before it.
	 */
	private void parseSlideData() {
		String jsonSlide = Config.getString("slide_data", "");
		slideItems.clear();
		try {
			JSONArray array = new JSONArray(jsonSlide);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				HomeSlideItem item = new HomeSlideItem();
				item.imageUrl = obj.getString("pic");
				item.title = obj.getString("title");
				item.link = obj.getString("url");
				slideItems.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An empty result, from no data or a bad first element, becomes one placeholder slide with
		// empty title and link, so the banner always has one entry and tapping it opens nothing.
		if (slideItems.isEmpty()) {
			HomeSlideItem item = new HomeSlideItem();
			item.imageUrl = "null";
			item.title = "";
			item.link = "";
			slideItems.add(item);
		}
	}

	public static Fragment_Msg newInstance() {
		Bundle args = new Bundle();
		Fragment_Msg fragment = new Fragment_Msg();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_msg, container, false);
		// Inflated without a parent and added as a list header, so it scrolls with the rows.
		View header = inflater.inflate(R.layout.layout_home_header, null);
		bindHeaderButtons(header);
		banner = header.findViewById(R.id.banner);
		listView = view.findViewById(R.id.listview);
		listView.addHeaderView(header);
		listView.setPullLoadEnable(true);

		List<WeixinMPItem> weixinItems = QianyiApplication.getRecentWeixinItems();
		// Seeds rows from the recent items QianyiApplication already holds, so the list shows
		// content before the request returns.
		items.addAll(weixinItems);

		// Bound to the thread that builds the view; banner taps route MSG_SLIDE_CLICK here, and
		// the adapter is given this same handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SLIDE_CLICK:
					int position = msg.arg1;
					onSlideClicked(position);
					break;
				}
			}
		};

		banner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int position) {
				// Posts rather than handling in place, so onSlideClicked runs later on the
				// handler's thread.
				handler.obtainMessage(MSG_SLIDE_CLICK, position, 0).sendToTarget();
			}
		});
		loadSlides();

		adapter = new HomeItemAdaptor(_mActivity, items, listView, _mActivity, handler);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new XListView.ScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 按列表首项的滚动距离调整搜索栏背景透明度
				if (firstVisibleItem == 1) {
					View slideView = listView.getChildAt(0);
					if (slideView != null) {
						int top = -slideView.getTop();
						int height = slideView.getHeight();
						if (top <= height && top >= 0) {
							int alpha = (int) (255.0f * ((float) top / height));
							int color = Color.argb(alpha, 35, 35, 37);
							searchBar.setBackgroundColor(color);
							searchBar.invalidate();
						}
					}
				} else if (firstVisibleItem > 1) {
					// Once the header has scrolled fully off, the bar stays fully opaque.
					int color = Color.argb(255, 35, 35, 37);
					searchBar.setBackgroundColor(color);
				} else {
					// At the top row the bar is fully transparent.
					int color = Color.argb(0, 35, 35, 37);
					searchBar.setBackgroundColor(color);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						//当到底部的时候会自动刷新
						loadWeixinMpList(false);
					}
				}
			}

			@Override
			public void onTouchScroll(View view) {

			}
		});

		// First fetch on view creation; its success replaces the seeded rows.
		loadWeixinMpList(true);
		searchButton = (Button) view.findViewById(R.id.but_seach);
		// The tap assumes the parent fragment is Fragment_Main, else the cast fails; it opens the
		// word query page with an empty query through the parent's start.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Fragment_Main) getParentFragment()).start(Fragment_WordQuery.newInstance(""));
			}
		});
		searchBar = (RelativeLayout) view.findViewById(R.id.home_search_bar);

		//更新旧版本数据到新版
		OldVersionDataManager.getInstance().migrate(false, _mActivity, 0);

		return view;
	}

	/**
	 * On success with at least one parsed item, the rows are replaced by
	 * QianyiApplication.getRecentWeixinItems() rather than the parsed list and load-more is
	 * stopped; an empty parse shows the no-more footer. stopRefresh runs on success and on error,
	 * so a pull-to-refresh spinner always ends.
	 */
	public void loadWeixinMpList(boolean isAll) {
		OkGo.<String> get(NetHelper.buildUrl(ConstantUrls.WEIXIN_MP_LIST_URL)).tag(this).cacheKey("GetWeixinMPList")
				.cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						List<WeixinMPItem> weixinMPItems = QianyiApplication
								.parseWeixinMp(response.body());
						listView.stopRefresh();
						if (weixinMPItems.size() > 0) {
							items.clear();
							List<WeixinMPItem> mpItemList = QianyiApplication
									.getRecentWeixinItems();
							items.addAll(mpItemList);
							adapter.notifyDataSetChanged();
							ToastUtils.show("已更新数据");
							listView.stopLoadMore();
						} else {
							ToastUtils.show("没有更多数据了");
							listView.showNoMore();
						}
					}

					@Override
					public void onError(Response<String> response) {
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表前两项为头部视图
		int realTopViewPos = 2;
		// Example: tapping list row 3 gives adapter position 1; taps on the two header rows go
		// negative and are ignored.
		position -= realTopViewPos;
		if (position >= 0 && position < adapter.getCount()) {
			// Trade rows open the ad center; article and head rows are cast to WeixinMPItem, so
			// they must hold that type.
			if (adapter.getItemViewType(position) == HomeItemAdaptor.TYPE_RU_TRADE) {
				ContentValues values = new ContentValues();
				Utils.startActivity(_mActivity, ADCenterActivity.class, values);
			} else if (adapter.getItemViewType(position) == HomeItemAdaptor.TYPE_ARTICLE
					|| adapter.getItemViewType(position) == HomeItemAdaptor.TYPE_HEAD) {
				WeixinMPItem item = (WeixinMPItem) adapter.getItem(position);
				if (item != null) {
					String title = item.title;
					String link = item.url;
					ContentValues values = new ContentValues();
					values.put("Title", title);
					values.put("URL", link);
					MPViewed viewed = new MPViewed();
					viewed.guid = item.guid;
					viewed.viewedAt = System.currentTimeMillis();
					// The view is saved locally with the current time before the article opens,
					// and the list is redrawn afterwards.
					viewed.save();
					Utils.startActivity(_mActivity, WeixinBlogActivity.class, values);
					adapter.notifyDataSetChanged();
					//反馈到服务器, 标记阅读数
					reportViewed(item.guid);
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Each header button opens its own activity; only the word and grammar pages get a Title
		// extra.
		switch (v.getId()) {
		case R.id.bvUserWord:
			ContentValues values = new ContentValues();
			values.put("Title", "用户词汇");
			Utils.startActivity(_mActivity, UserWordManagerActivity.class, values);
			break;
		case R.id.bvGrammar:
			ContentValues grammarValues = new ContentValues();
			grammarValues.put("Title", "变位变格");
			Utils.startActivity(_mActivity, GrammarActivity.class, grammarValues);
			break;
		case R.id.bvRuInput:
			ContentValues keyboardValues = new ContentValues();
			Utils.startActivity(_mActivity, KeyboardLessonActivity.class, keyboardValues);
			break;
		case R.id.bvYinyi:
			ContentValues yinyiValues = new ContentValues();
			Utils.startActivity(_mActivity, YinyiActivity.class, yinyiValues);
			break;
		case R.id.bvFeedback:
			ContentValues feedbackValues = new ContentValues();
			Utils.startActivity(_mActivity, FeedbackActivity.class, feedbackValues);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh and load-more run the same request, so both replace the rows with the
		// latest list.
		loadWeixinMpList(true);
	}

	@Override
	public void onLoadMore() {
		loadWeixinMpList(false);
	}

	/**
	 * Opens a slide's web link in the shared web page activity with Title and URL extras.
	 */
	private void openWebPage(String link, String title) {
		ContentValues values = new ContentValues();
		values.put("Title", title);
		values.put("URL", link);
		Utils.startActivity(_mActivity, CommonWebPageActivity.class, values);
	}

	private int compareLong(long one, long another) {
		if (another > one)
			return 1;
		else if (one == another)
			return 0;

		return -1;
	}
}

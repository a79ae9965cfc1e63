/*
 * Backs a ListView of dictionary query results with one row per QueryResultItem, picking one of
 * four layouts from the item's status: 0 is the word header with its action buttons, 1 a
 * plain-text dictionary, 2 an HTML dictionary in a WebView, and 3 the user's own entry. getView
 * builds each row once and keeps it in viewCache keyed by position, and it does not use
 * convertView. refresh(true) empties that cache so rows are rebuilt. Expanded or collapsed state
 * is kept in each item's found flag, which the header's expand-all and close-all buttons set on
 * every item and apply to cached rows. Actions that belong to the activity are sent as Messages
 * through the shared Handler, and Cyrillic words in explanations become spans that open
 * WordDefinitionPopup.
 */
package cn.com.dranerio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.model.QueryResultItem;
import cn.com.dranerio.model.WordBook;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.AddWordActivity;
import cn.com.dranerio.qianyi.activity.WordQueryActivity;
import cn.com.dranerio.ui.HackyTextView;
import cn.com.dranerio.ui.NavigationTabStrip;
import cn.com.dranerio.ui.RippleView;
import cn.com.dranerio.utils.DictTemplates;
import cn.com.dranerio.utils.LanguageHelper;
import cn.com.dranerio.utils.WordBookManager;
import cn.com.dranerio.utils.WordDefinitionPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class QueryResultAdapter extends BaseAdapter {
	/**
	 * Holds the views of a status-0 header row and is stored as that row's tag. The expand-all and
	 * close-all loops do not check for this type, so those buttons leave header rows unchanged.
	 */
	public static final class ViewHolder {
		public TextView wordText;
		public TextView orgText;
		public ImageButton addBookButton;
		public ImageButton voiceButton;
		public HackyTextView basicText;
		public NavigationTabStrip tabStrip;
		public RippleView queryAllView;
		public RelativeLayout queryWaitPanel;

		public RelativeLayout extentAllPanel;
		public Button extentAllButton;
		public Button closeAllButton;
		public Button addExpButton;
	}

	/**
	 * Holds the views of a status-1 plain-text row. The row's tag is checked by type in the
	 * expand-all and close-all loops.
	 */
	public static final class TextViewHolder {
		public TextView dictName;
		public ImageView dictIcon;
		public ImageView expExtent;
		public RelativeLayout titleBar;

		public HackyTextView expText;
		public LinearLayout expControl;
	}

	/**
	 * Holds the views of a status-3 user row. expControlPanel wraps the basic, example and grammar
	 * sections, and each section is hidden on its own when its content is empty.
	 */
	public static final class UserViewHolder {
		public ImageView expExtent;
		public LinearLayout expControlPanel;
		public LinearLayout basicControl;
		public LinearLayout exampleControl;
		public LinearLayout grammarControl;


		public HackyTextView basicText;
		public HackyTextView exampleText;
		public WebView grammarWebView;
	}

	/**
	 * Holds the views of a status-2 HTML row. expControl is the panel whose height is set once the
	 * page has rendered.
	 */
	public static final class HtmlViewHolder {

		public TextView dictName;
		public ImageView dictIcon;
		public ImageView expExtent;
		public RelativeLayout titleBar;

		public WebView expWebView;
		public LinearLayout expControl;
	}

	/**
	 * A half-open range [start, end) of character indexes into the string that was scanned.
	 */
	public class WordRange {
		public int start;
		public int end;
	}
	private List<QueryResultItem> items;
	private Handler handler;
	private Activity activity;
	private SupportFragment fragment;
	/**
	 * Maps a list position to the row built for it. Header and plain-text rows set their content
	 * only when they are first built, so their content stays as it was until refresh(true) clears
	 * the map.
	 */
	private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	/**
	 * The list is kept by reference, so changes made to it later appear on the next getView or
	 * refresh.
	 */
	public QueryResultAdapter(Activity context, SupportFragment frag, List<QueryResultItem> values, Handler msgHandler)
	{
		this.activity = context;
		this.fragment = frag;
		this.items = values;
		handler = msgHandler;
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces each backtick with U+0301, the combining acute accent, so that a stress mark
	 * written after a vowel is drawn over it. Null is returned as null.
	 */
	private String toAccent(String org) {
		return org == null ? null : org.replace('`', '\u0301');
	}
	/**
	 * 拆分后的词的动作
	 * @param word 单词
	 * @param orgWord 原型
	 * @return 动作
	 */
	private ClickableSpan createClickableSpan(final String word, final String orgWord) {
		// On a tap, strips every U+0301 and apostrophe before the lookup, so the popup receives
		// the bare word. Spans whose word equals the queried word, ignoring case, are drawn orange
		// and all others blue, none of them underlined.
		return new ClickableSpan() {
			final String w = word;
			public void onClick(View widget) {
				WordDefinitionPopup pop = new WordDefinitionPopup(activity, fragment);
				pop.show(w.replace(""+'\u0301', "").replace("'", ""), widget);
			}
			public void updateDrawState(TextPaint ds) {
				if (w.compareToIgnoreCase(orgWord) == 0) {
					ds.setColor(activity.getResources().getColor(R.color.orange1));
				} else {
					ds.setColor(activity.getResources().getColor(R.color.common_blue));
				}
				ds.setUnderlineText(false);
			}
		};
	}

	/**
	 * 把字符串中的俄文单词找出来.(将所有俄文都当作单词)
	 */
	private List<WordRange> findCyrillicRanges(String text) {
		// Scans once, opening a run at the first character in the Cyrillic block U+0400–U+04FF or
		// at U+0301. The first character outside those ranges closes the run with an exclusive
		// end. For example, "да, нет" yields [0,2) and [4,7), and "кто-то" yields two ranges
		// because the hyphen splits it. Empty text gives an empty list.
		final List<WordRange> ranges = new ArrayList<>();
		int start = -1, end = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			if ((c >= '\u0400' && c <= '\u04FF') || c=='\u0301') {  // 俄文Unicode范围
				if (start == -1) start = i;
				end = i;
			} else {
				// Characters outside the ranges are skipped when no run is open, so runs of spaces
				// or punctuation add no empty ranges.
				if (i < start || start == -1) continue;

				final WordRange range = new WordRange();
				range.start = start;
				range.end = i;  // 结束位置（不含）
				ranges.add(range);
				start = end = -1;
			}
		}
		// A run that reaches the end of the text has no character to close it and is closed here
		// with end + 1.
		if (end >= start && start != -1) {
			final WordRange range = new WordRange();
			range.start = start;
			range.end = end + 1;  // 结束位置（不含）
			ranges.add(range);
		}
		return ranges;
	}

	/**
	 * Cycles six colors by position: 0 gives dict1, 4 gives dict5, 5 falls to the default dict6,
	 * and 6 starts again at dict1.
	 */
	private int dictColor(int position)
	{
		int r = R.color.dict6;
		switch (position % 6)
		{
			case 0:
				r = R.color.dict1;
				break;
			case 1:
				r = R.color.dict2;
				break;
			case 2:
				r = R.color.dict3;
				break;
			case 3:
				r = R.color.dict4;
				break;
			case 4:
				r = R.color.dict5;
				break;
		}

		return r;
	}
	/**
	 * 创建HTML显示
	 * @param value 数据
	 * @param position 行
	 * @param convertView 现有的视图
	 * @param viewGroup 父视图
	 * @return 视图
	 */
	private View createHtmlView(final QueryResultItem value, int position, View convertView, ViewGroup viewGroup)
	{
		View result = null;
		final HtmlViewHolder holder;

		// A cached row reuses its holder from the tag, so the listeners and WebView settings below
		// are set only once per position. The HTML content further down is loaded again on every
		// call.
		if (viewCache.get(position) != null) {
			result = viewCache.get(position);
			holder = (HtmlViewHolder) result.getTag();
		} else {
			holder = new HtmlViewHolder();

			result = LayoutInflater.from(activity).inflate(R.layout.qianyi_html, null);
			viewCache.put(position, result);

			holder.dictName = (TextView)result.findViewById(R.id.tv_dictname);
			holder.expExtent = (ImageView)result.findViewById(R.id.expExtent);
			holder.expWebView = (WebView)result.findViewById(R.id.wv_exp);
			holder.expControl = (LinearLayout)result.findViewById(R.id.expControl);
			holder.titleBar = (RelativeLayout)result.findViewById(R.id.dict_title_bar);

			// A tap on the title bar only expands the panel. Collapsing is done only by the toggle
			// on expExtent.
			holder.titleBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!holder.expControl.isShown()) {
						holder.expControl.setVisibility(View.VISIBLE);
						holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.extent_dict_btn));
					}
				}
			});

			// The title bar color is fixed from the position when the row is first built.
			int r = dictColor(position);
			holder.titleBar.setBackgroundColor(activity.getResources().getColor(r));

			final WebSettings webSettings =  holder.expWebView.getSettings();
			// With JavaScript, zoom and scroll bars turned off, the page does not scroll inside
			// the list row, and its height is set from its content below.
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(false);// 禁用javascript

			webSettings.setSupportZoom(false);
			holder.expWebView.setHorizontalScrollBarEnabled(false);
			holder.expWebView.setVerticalScrollBarEnabled(false);
			holder.expWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// Each finished load schedules, after 500 ms, a resize of expControl to the content
			// height in CSS pixels times the screen density plus 10 px. For example, a
			// contentHeight of 300 at density 2.0 gives 610 px.
			holder.expWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// 页面加载完成后调整WebView高度
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							int contentHeight = holder.expWebView.getContentHeight();
							int originHeight = holder.expWebView.getHeight();
							ViewGroup.LayoutParams params = holder.expControl.getLayoutParams();

							float density;
							density = activity.getResources().getDisplayMetrics().density;
							params.height =  (int)(contentHeight * density) + 10;
							holder.expControl.setLayoutParams(params);
						}
					}, 500); // 延迟确保渲染完成
				}
			});

			holder.expExtent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!holder.expControl.isShown()) {
						holder.expControl.setVisibility(View.VISIBLE);
						holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.extent_dict_btn));
					} else {
						holder.expControl.setVisibility(View.GONE);
						holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_dict_btn));
					}
				}
			});
			result.setTag(holder);
		}

		// The title shows value.word, while value.headword is kept as the WebView's tag.
		holder.dictName.setText(value.word);
		String html = value.explanation;

		//create another style to show css;
		if (html != null) {
			// The asset template holds a "{content}" placeholder that is replaced by the
			// explanation. Because this runs on every bind, the page reloads and is resized again
			// each time the row is shown.
			String css = DictTemplates.readAssetLines(activity, "template_grammar.html");
			html = css.replace("{content}", html);

			String baseurl = value.extras.get("baseurl");
			// An entry without its own "baseurl" extra resolves relative links against
			// ConstantUrls.BASE_URL.
			if (baseurl == null || baseurl.isEmpty()) {
				baseurl = ConstantUrls.BASE_URL;
			}
			holder.expWebView.loadDataWithBaseURL(baseurl, html,"text/html", "utf8", null);

			holder.expWebView.setTag(value.headword);
		}

		// Visibility follows found on every bind, so the result of expand-all or close-all holds
		// when a row scrolls back into view.
		if (value.found) {
			holder.expControl.setVisibility(View.VISIBLE);
			holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.extent_dict_btn));
		} else {
			holder.expControl.setVisibility(View.GONE);
			holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_dict_btn));
		}

		return result;
	}

	/**
	 * 单词视图
	 * @param value 数据
	 * @param position 行
	 * @param convertView 当前视图
	 * @param viewGroup 父视图
	 * @return 当前视图
	 */
	private View createBaseWordView(final QueryResultItem value, int position, View convertView, ViewGroup viewGroup) {
		View result = null;
		final ViewHolder holder;

		if (viewCache.get(position) != null) {
			result = viewCache.get(position);
			holder = (ViewHolder) result.getTag();
		} else {
			holder = new ViewHolder();

			result = LayoutInflater.from(activity).inflate(R.layout.qianyi_baseword, null);
			viewCache.put(position, result);

			holder.wordText = (TextView)result.findViewById(R.id.basicWord);
			holder.orgText = (TextView)result.findViewById(R.id.orgText);
			holder.addBookButton = (ImageButton)result.findViewById(R.id.basicWordAddBook);
			holder.voiceButton = (ImageButton)result.findViewById(R.id.basicWordVoice);
			holder.basicText = (HackyTextView)result.findViewById(R.id.textBasic);

			holder.queryAllView = (RippleView)result.findViewById(R.id.textQueryAll);
			holder.extentAllButton = (Button)result.findViewById(R.id.textExtentAll);
			holder.closeAllButton = (Button)result.findViewById(R.id.textCloseAll);
			holder.addExpButton = (Button)result.findViewById(R.id.addExp);
			holder.queryWaitPanel = (RelativeLayout)result.findViewById(R.id.queryWaitPanel);
			holder.extentAllPanel = (RelativeLayout)result.findViewById(R.id.extentAllPanel);

			// LinkMovementMethod routes taps to the ClickableSpans that linkifyWords adds to this
			// text.
			holder.basicText.setMovementMethod(LinkMovementMethod.getInstance());
			// The Times font is loaded from assets each time a header row is first built.
			final Typeface bold = Typeface.createFromAsset(this.activity.getAssets(), "fonts/times.ttf");
			holder.wordText.setTypeface(bold);

			holder.addBookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The word is read back from the displayed text, which Html.fromHtml has
					// already stripped of markup.
					String word = holder.wordText.getText().toString();

					if (!WordBookManager.getInstance().hasWord(word)) {
						String exp = "";
						// Takes the first non-empty explanation found anywhere in the result list,
						// converted to plain text, as the default explanation for the new entry.
						for (int i=0;i<items.size();i++) {
							String temp = items.get(i).explanation;
							if (temp != null && !temp.isEmpty()) {
								exp = DictTemplates.htmlToText(temp);
								break;
							}
						}

						WordBook book = WordBookManager.getInstance().getDefaultBook();

						Intent intent = new Intent();
						intent.setClass(activity, AddWordActivity.class);

						intent.putExtra("bookid", book.getId().toString());
						intent.putExtra("bookname", book.bookName);
						intent.putExtra("word", word);
						intent.putExtra("exp", exp);

						// Request code 100 goes back to the activity's onActivityResult. The
						// bookmark icon is not changed on this path.
						activity.startActivityForResult(intent, 100);
						activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						// Removing the word also sets the item's "wordbook" extra, so a rebuilt
						// row shows the unbookmarked icon.
						WordBookManager.getInstance().deleteWordItem(word);
						value.extras.put("wordbook", "false");
						((ImageButton)view).setImageResource(R.drawable.addtobook);

						Toast.makeText(activity, "单词已从生词本中移除!", Toast.LENGTH_SHORT).show();
					}
				}
			});

			holder.orgText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is the one captured when the row was built, and the payload is
					// the "queryword" tag that is set on orgText further down.
					final Message message = handler.obtainMessage();
					message.arg1 = position;
					message.obj = view.getTag();
					message.what = WordQueryActivity.MSG_SET_QUERY_TEXT;
					handler.sendMessage(message);
				}
			});

			holder.voiceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the trimmed headword text under the MSG_TOAST code.
					final Message message = handler.obtainMessage();
					message.obj = holder.wordText.getText().toString().trim();
					message.what = WordQueryActivity.MSG_TOAST;
					handler.sendMessage(message);
				}
			});

			holder.queryAllView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag keeps the button hidden when the row is bound again. The query
					// itself goes to the activity through the handler with value.headword.
					value.extras.put("showQueryNet", "false");
					v.setVisibility(View.GONE);
					final Message message = handler.obtainMessage();
					message.obj = value.headword;
					message.what = WordQueryActivity.MSG_QUERY_WORD;
					handler.sendMessage(message);
				}
			});
			// Sets found on every item and updates cached text, HTML and user rows at once. Rows
			// not yet built pick up the flag when getView creates them.
			holder.extentAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					for (int i=0;i<items.size();i++)
					{
						QueryResultItem item = items.get(i);
						item.found = true;
						if (viewCache.get(i) != null)
						{
							Object cache = viewCache.get(i).getTag();
							if (cache instanceof TextViewHolder)
							{
								TextViewHolder textHolder = (TextViewHolder)cache;
								textHolder.expControl.setVisibility(View.VISIBLE);
								textHolder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.extent_dict_btn));
							} else if (cache instanceof  HtmlViewHolder) {
								HtmlViewHolder htmlHolder = (HtmlViewHolder)cache;
								htmlHolder.expControl.setVisibility(View.VISIBLE);
								htmlHolder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.extent_dict_btn));
							} else if (cache instanceof UserViewHolder) {
								UserViewHolder userHolder = (UserViewHolder)cache;
								userHolder.expControlPanel.setVisibility(View.VISIBLE);
								userHolder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.extent_dict_btn));
							}
						}
					}
				}
			});

			// Does the same as expand-all, but clears found and hides the panels.
			holder.closeAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					for (int i=0;i<items.size();i++)
					{
						QueryResultItem item = items.get(i);
						item.found = false;
						if (viewCache.get(i) != null)
						{
							Object cache = viewCache.get(i).getTag();
							if (cache instanceof TextViewHolder)
							{
								TextViewHolder textHolder = (TextViewHolder)cache;
								textHolder.expControl.setVisibility(View.GONE);
								textHolder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_dict_btn));
							} else if (cache instanceof  HtmlViewHolder) {
								HtmlViewHolder htmlHolder = (HtmlViewHolder)cache;
								htmlHolder.expControl.setVisibility(View.GONE);
								htmlHolder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_dict_btn));
							} else if (cache instanceof UserViewHolder) {
								UserViewHolder userHolder = (UserViewHolder)cache;
								userHolder.expControlPanel.setVisibility(View.GONE);
								userHolder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_dict_btn));
							}
						}

					}
				}
			});

			// The label is chosen from the "userword" extra only when the row is first built.
			String isUserWord = value.extras.get("userword");
			if (isUserWord != null && isUserWord.compareTo("true") == 0) {
				holder.addExpButton.setText("修改释义与备注");
			} else {
				holder.addExpButton.setText("添加释义与备注");
			}

			holder.addExpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Message message = handler.obtainMessage();
					message.obj = holder.wordText.getText().toString();
					message.what = WordQueryActivity.MSG_ADD_USER_WORD;
					handler.sendMessage(message);
				}
			});

			result.setTag(holder);
			String html = value.explanation;
			// Falls back to a fixed notice when the item has no local explanation.
			if (html == null || html.isEmpty()) {
				html = "暂无本地释义.";
			}
			// BufferType.SPANNABLE makes getText() return a Spannable, which linkifyWords casts to
			// in order to attach its spans.
			holder.basicText.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);

			// Both application settings are read only when the row is built, so a change to them
			// shows after refresh(true).
			if (QianyiApplication.getInstance().isRussianWordClickable()) {
				linkifyWords(holder.basicText, value.headword);
			}

			if (QianyiApplication.getInstance().isAccentColor()) {
				// Inserts U+0301 before every "</font>", so the last letter inside each font tag
				// gets an acute mark. For example, "мол<font>о</font>ко" is shown with an accent
				// on the second о.
				String accentedWord = value.headword.replace("</font>", ""+'\u0301'+"</font>");
				holder.wordText.setText(Html.fromHtml(accentedWord));
			} else {
				holder.wordText.setText(Html.fromHtml(value.headword));
			}

			// Status-0 items are expected to carry a "wordbook" extra, compared here ignoring case
			// with "true".
			if (value.extras.get("wordbook").compareToIgnoreCase("true") == 0) {
				holder.addBookButton.setImageResource(R.drawable.addtobooked);
			} else {
				holder.addBookButton.setImageResource(R.drawable.addtobook);
			}
			holder.addBookButton.setTag(value.headword);
		}

		//不是基础查询
		String isTransform = value.extras.get("transform");
		if (isTransform != null && !isTransform.isEmpty()) {
			String data = "已为您自动显示原型词 %s 的释义，点击仍旧查询: %s";
			String org = String.format(data, value.extras.get("wordHtml"), value.extras.get("wordQueryHtml"));
			holder.orgText.setTag(value.extras.get("queryword"));
			holder.orgText.setText(Html.fromHtml(org));
			holder.orgText.setVisibility(View.VISIBLE);
		} else {
			holder.orgText.setVisibility(View.GONE);
		}

		//queryAllView
		String showQueryNet = value.extras.get("showQueryNet");
		if (showQueryNet != null && showQueryNet.compareToIgnoreCase("false") ==0) {
			holder.queryAllView.setVisibility(View.GONE);
		} else {
				holder.queryAllView.setVisibility(View.VISIBLE);
		}

		String showWaitView = value.extras.get("showWait");

		if (showWaitView != null && showWaitView.compareToIgnoreCase("false") ==0) {
			holder.queryWaitPanel.setVisibility(View.GONE);
		} else {
				holder.queryWaitPanel.setVisibility(View.VISIBLE);
		}

        String showExtentView = value.extras.get("showExtent");

        if (showExtentView != null && showExtentView.compareToIgnoreCase("false") ==0) {
            holder.extentAllPanel.setVisibility(View.GONE);
        } else {
            holder.extentAllPanel.setVisibility(View.VISIBLE);
        }

		return result;
	}

	/**
	 * 创建文本显示
	 * @param value 数据
	 * @param position 行
	 * @param convertView 视图
	 * @param viewGroup 父视图
	 * @return 视图
	 */
	private View createTextView(final QueryResultItem value, int position, View convertView, ViewGroup viewGroup) {
		View result = null;
		final TextViewHolder holder;

		if (viewCache.get(position) != null) {
			result = viewCache.get(position);
			holder = (TextViewHolder)result.getTag();
		} else {
			holder = new TextViewHolder();

			result = LayoutInflater.from(activity).inflate(R.layout.qianyi_txt, null);
			viewCache.put(position, result);

			holder.dictName = (TextView)result.findViewById(R.id.tv_dictname);
			holder.expExtent = (ImageView)result.findViewById(R.id.expExtent);
			holder.expText = (HackyTextView)result.findViewById(R.id.tv_exp);
			holder.expControl = (LinearLayout)result.findViewById(R.id.expControl);

			holder.titleBar = (RelativeLayout)result.findViewById(R.id.dict_title_bar);

			holder.titleBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!holder.expControl.isShown()) {
						holder.expControl.setVisibility(View.VISIBLE);
						holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.extent_dict_btn));
					}
				}
			});

			int r = dictColor(position);
			holder.titleBar.setBackgroundColor(activity.getResources().getColor(r));
			// Sets an opaque dark blue (0,0,32) for the explanation text.
			holder.expText.setTextColor(Color.argb(255, 0,0,32));

			// Once a movement method is set, the TextView keeps its text as a Spannable, which
			// lets linkifyWords cast it after the plain setText below.
			holder.expText.setMovementMethod(LinkMovementMethod.getInstance());
			holder.expExtent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!holder.expControl.isShown()) {
						holder.expControl.setVisibility(View.VISIBLE);
						holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.extent_dict_btn));
					} else {
						holder.expControl.setVisibility(View.GONE);
						holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_dict_btn));
					}
				}
			});

			result.setTag(holder);

			// The title and explanation are set only when the row is first built, so later edits
			// to the item need refresh(true) to appear.
			holder.dictName.setText(value.word);
			// Turns backtick stress marks into combining accents before the HTML is parsed, so the
			// accented letters also count as Cyrillic in findCyrillicRanges.
			String content = toAccent(value.explanation);

			String queriedWord = value.headword;
			if (content != null) {
				holder.expText.setText(Html.fromHtml(content));
				if (QianyiApplication.getInstance().isRussianWordClickable()) {
					linkifyWords(holder.expText, queriedWord);
				}

			}
		}

		// isShown is false for a row that is not yet attached to a window. On a new row, found ==
		// false therefore skips the change and keeps the layout's own visibility, while found ==
		// true always sets VISIBLE.
		if (value.found) {
			if (!holder.expControl.isShown())
			{
				holder.expControl.setVisibility(View.VISIBLE);
				holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.extent_dict_btn));
			}
		} else {
			if (holder.expControl.isShown())
			{
				holder.expControl.setVisibility(View.GONE);
				holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_dict_btn));
			}
		}

		return result;
	}

	private View createUserView(final QueryResultItem value, int position, View convertView, ViewGroup viewGroup) {
		View result = null;
		final UserViewHolder holder;

		if (viewCache.get(position) != null) {
			result = viewCache.get(position);
			holder = (UserViewHolder) result.getTag();
		} else {
			holder = new UserViewHolder();

			result = LayoutInflater.from(activity).inflate(R.layout.qianyi_result_user, null);
			viewCache.put(position, result);
			holder.expExtent = (ImageView)result.findViewById(R.id.expExtent);
			holder.basicControl = (LinearLayout)result.findViewById(R.id.expControlUserBasic);
			holder.exampleControl = (LinearLayout)result.findViewById(R.id.expControlUserExample);
			holder.grammarControl = (LinearLayout)result.findViewById(R.id.expControlUserGrammar);
			holder.basicText = (HackyTextView)result.findViewById(R.id.textUserBasic);
			holder.exampleText = (HackyTextView)result.findViewById(R.id.textUserExample);
			holder.grammarWebView = (WebView)result.findViewById(R.id.textGrammar);
			holder.expControlPanel = (LinearLayout)result.findViewById(R.id.expControlPanel);

			holder.expExtent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!holder.expControlPanel.isShown()) {
						holder.expControlPanel.setVisibility(View.VISIBLE);
						holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.extent_dict_btn));
					} else {
						holder.expControlPanel.setVisibility(View.GONE);
						holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_dict_btn));
					}
				}
			});

			result.setTag(holder);
		}

		// Unlike the header and text rows, all three sections are filled and shown or hidden again
		// on every bind.
		String userBasic = value.explanation;

		if (userBasic == null || userBasic.isEmpty()) {
			holder.basicControl.setVisibility(View.GONE);
		} else {
			holder.basicText.setText(Html.fromHtml(value.explanation));
			holder.basicControl.setVisibility(View.VISIBLE);
		}

		String userExample = value.extras.get("userExample");
		String userGrammar = value.extras.get("userGrammar");

		if (userExample == null || userExample.isEmpty()) {
			holder.exampleControl.setVisibility(View.GONE);
		} else {
			holder.exampleText.setText(Html.fromHtml(userExample));
			holder.exampleControl.setVisibility(View.VISIBLE);
		}

		if (userGrammar == null || userGrammar.isEmpty()) {
			holder.grammarControl.setVisibility(View.GONE);
		} else {
			// Uses the same template and base-URL fallback as the HTML rows.
			String css = DictTemplates.readAssetLines(activity, "template_grammar.html");
			String html = css.replace("{content}", userGrammar);

			String baseurl = value.extras.get("baseurl");
			if (baseurl == null || baseurl.isEmpty()) {
				baseurl = ConstantUrls.BASE_URL;
			}
			holder.grammarWebView.loadDataWithBaseURL(baseurl, html,"text/html", "utf8", null);

			holder.grammarWebView.setTag(value.headword);
			holder.grammarControl.setVisibility(View.VISIBLE);
		}

		// Works like the text row: the panel changes only when its isShown state differs from
		// found.
		if (value.found) {
			if (!holder.expControlPanel.isShown())
			{
				holder.expControlPanel.setVisibility(View.VISIBLE);
				holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.extent_dict_btn));
			}
		} else {
			if (holder.expControlPanel.isShown())
			{
				holder.expControlPanel.setVisibility(View.GONE);
				holder.expExtent.setImageDrawable(activity.getResources().getDrawable(R.drawable.close_dict_btn));
			}
		}

		return result;
	}

	/**
	 * 把文本中的俄文单词设置为可点击的链接
	 */
	private void linkifyWords(TextView view, String queriedWord) {
		// The view's text must already be Spannable, which the callers ensure with
		// BufferType.SPANNABLE or a LinkMovementMethod.
		Spannable text = (Spannable) view.getText();
		String fullText = text.toString();
		List<WordRange> ranges = findCyrillicRanges(fullText);
		for (int i = 0; i < ranges.size(); i++) {
			WordRange range = ranges.get(i);
			String word = fullText.substring(range.start, range.end);
			// Click spans go only on ranges for which LanguageHelper.isMostlyChinese returns false;
			// other ranges stay plain text.
			if (!LanguageHelper.isMostlyChinese(word)) {
				text.setSpan(createClickableSpan(word, queriedWord),
						range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * There are four types, matching the status values 0–3 that getItemViewType returns unchanged.
	 */
	public int getViewTypeCount() {
		return 4;
	}

	public int getItemViewType(int position)
	{
		final QueryResultItem value = items.get(position);
		return value.status;
	}

	/**
	 * For a status outside 0–3, convertView is returned unchanged and may be null.
	 */
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View result = convertView;

		final QueryResultItem value = items.get(position);
		final int viewType = value.status;
		if (viewType == 0)
		{
			result = createBaseWordView(value, position, convertView, viewGroup);
		} else if (viewType == 1) {
			result = createTextView(value, position, convertView, viewGroup);
		} else if (viewType == 2) {
			result = createHtmlView(value, position, convertView, viewGroup);
		} else if (viewType == 3) {
			result = createUserView(value, position, convertView, viewGroup);
		}

		return result;
	}

	/**
	 * Pass true after replacing or reordering items or changing the click or accent settings, so
	 * rows are rebuilt from the current data. With false, only rows that have not been built yet
	 * and the per-bind parts of cached rows update.
	 */
	public void refresh(boolean clearCache) {
		if (clearCache) {
			viewCache.clear();
		}

		super.notifyDataSetChanged();
	}
}

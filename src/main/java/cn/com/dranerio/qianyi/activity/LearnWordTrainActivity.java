/*
 * Pages through words one at a time for training, with one Fragment_TrainWord per word in a
 * ViewPager. onCreate reads the "title" and "studytype" extras, attaches an adapter backed by the
 * initially empty fragments list, and calls loadWords. loadWords shows a progress dialog and
 * fetches the words on a worker thread. It posts them as message 9, whose handler builds the
 * fragments, dismisses the dialog and jumps to savedPosition. Each fragment receives the handler
 * and posts 1 to move to the next page or playVoiceWhat to have its text fetched with OkGo and
 * played. In "order" mode the scrolled position is stored under "trainword_kygpc" and restored on
 * the next visit.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.com.dranerio.adapter.PagerFragmentAdapter;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.model.WordLearnItem;
import cn.com.dranerio.qianyi.Fragment.Fragment_TrainWord;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.Config;
import cn.com.dranerio.utils.DictTemplates;
import cn.com.dranerio.utils.LanguageHelper;
import cn.com.dranerio.utils.LearnWordManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 单词训练页面
 */
public class LearnWordTrainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	protected String title;
	protected String studyType;
	/**
	 * Shared with every fragment, so message codes 1, playVoiceWhat (2) and 9 must stay distinct.
	 */
	protected Handler handler;
	protected static String defaultStudyType = "train";

	protected ViewPager pager;
	protected PagerFragmentAdapter pagerAdapter;
	protected List<Fragment> fragments;

	/**
	 * Written by the loading thread before it sends message 9, and read by the handler when that
	 * message arrives.
	 */
	protected int savedPosition = 0;
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_learn_word_train);

		pager =  findViewById(R.id.lazy_view_pager);

		mediaPlayer = new MediaPlayer();

		final Bundle extras = this.getIntent().getExtras();
		// getExtras must not be null, and studytype must be set, because onPageScrolled and
		// loadWords call compareToIgnoreCase on it.
		title = extras.getString("title");
		studyType = extras.getString("studytype");

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					int currentIndex = pager.getCurrentItem();
					// On the last page, message 1 only shows a toast instead of moving.
					if (currentIndex < fragments.size() - 1){
						pager.setCurrentItem(currentIndex + 1, true); //切换到第index个Fragment
					}
					else{
						Toast.makeText(LearnWordTrainActivity.this, "您已经到最后一页了", Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == playVoiceWhat) {
					String word = msg.obj.toString();
					playVoice(word);
				} else if (msg.what == 9) { //加载单词数据
					// Fragments are inserted at index i, which gives a 0-based order only because
					// the list is still empty at this point; each fragment learns its position,
					// the total count and the handler.
					List<WordLearnItem> learnItems = (List<WordLearnItem>)msg.obj;

					int size = learnItems.size();
					for (int i = 0; i < size; i++) {
						Fragment_TrainWord trainWord;

						trainWord = Fragment_TrainWord.newInstance();
						trainWord.setPosition(i);
						trainWord.setLearnItem(learnItems.get(i));
						trainWord.setTotalCount(size);
						trainWord.setHandler(handler);
						fragments.add(i, trainWord);
					}
					if ((null != progressDialog) && (progressDialog.isShowing())) {
						Activity owner = progressDialog.getOwnerActivity();
						if ((null != owner) && !owner.isFinishing()) {
							progressDialog.dismiss();
						}
					}

					// The adapter must learn about the new pages before setCurrentItem runs, or
					// the pager has nothing to move to; ViewPager clamps a saved position beyond
					// the last page.
					pagerAdapter.notifyDataSetChanged();

					pager.setCurrentItem(savedPosition, false);
				}
			}
		};

		fragments = new ArrayList<Fragment>();

		//创建适配器
		pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);

		//为ViewPager设置监听事件
		pager.addOnPageChangeListener(this);

		setupBackButtonWithResult(RESULT_OK);
		setTitleText(title);

		loadWords();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}

		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Public and static so fragments can post this code to request playback.
	 */
	public static int playVoiceWhat = 2;
	protected MediaPlayer mediaPlayer;
	private void playVoice(String html) {
		String text;
		text = DictTemplates.htmlToText(html);
		if (!text.isEmpty()){
			Toast.makeText(LearnWordTrainActivity.this, text, Toast.LENGTH_SHORT).show();
			try {
				String encodedText = LanguageHelper.urlEncode(text);
				String url = String.format(ConstantUrls.VOICE_URL, encodedText);
				// The tag is this activity, and the cache settings use the fixed key
				// "qianyi_voice".
				GetRequest<File> request = OkGo.<File>get(url).tag(this).cacheKey("qianyi_voice").cacheMode(CacheMode.DEFAULT);
				// Every download is written as "voice.mp3", so each clip replaces the previous
				// one.
				request.execute(new FileCallback("voice.mp3") {  //文件下载时，可以指定下载的文件目录和文件名
					@Override public void onSuccess(Response<File> response) {
						// A download that ends after the screen closed finds the player released.
						if (isDestroyed()) {
							return;
						}
						File file = response.body();
						try {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}
							//播放本地语音文件
							mediaPlayer.reset();
							mediaPlayer.setDataSource(file.getAbsolutePath());
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(LearnWordTrainActivity.this, "完了，播放遇到问题了！", Toast.LENGTH_SHORT).show();
							// The unplayable download is removed after the error toast.
							file.delete();
						}
					}
					@Override public void onError(Response<File> response) {
						super.onError(response);
						Toast.makeText(LearnWordTrainActivity.this, "完了，网络遇到问题了！", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// In "order" mode the position is saved on every scroll callback, so the stored key always
		// holds the latest page.
		if (0 == studyType.compareToIgnoreCase("order")) {
			Config.setInt("trainword_kygpc", position);
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	protected void loadWords() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOwnerActivity(this);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// The listener is empty, so cancelling only hides the dialog while the worker thread
			// keeps loading and still posts message 9.
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		progressDialog.setMessage("正在载入单词...");
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<WordLearnItem> items = null;

				Message msg = handler.obtainMessage();

				if (0 == studyType.compareToIgnoreCase("order")) { //顺序学习 保持上次浏览位置
				// Ordered study resumes at the last saved page; random and new-word study always
				// start at page 0.
				savedPosition = Config.getInt("trainword_kygpc", 0);
				items = LearnWordManager.getInstance().getAllWordsOrdered();
				msg.obj = items;
				}
				else if (0 == studyType.compareToIgnoreCase("random")) { //随机学习 返回第一页
					savedPosition = 0;
					items = LearnWordManager.getInstance().getRandomWords();
					msg.obj = items;
				}
				else if (0 == studyType.compareToIgnoreCase("unlearn")) {//乱序学习之生词重点学习模式
					savedPosition = 0;
					items = LearnWordManager.getInstance().getRandomNewWords();
					msg.obj = items;
				}
				// Code 9 is sent whatever the study type, carrying whichever list was chosen.
				msg.what = 9;

				handler.sendMessage(msg);
			}
		}).start();
	}
}

/*
 * Shows one item either as text or as an image, chosen by the type extra. Type 0 reads a text file
 * on a worker thread, colours its Cyrillic runs and passes the styled result back through a
 * Handler. Type 1 shows an image that opens a zoomable PhotoView when tapped. The photoInfo
 * captured when zooming in is reused to animate back, both when the zoomed view is tapped and from
 * goBack.
 */
package cn.com.dranerio.qianyi.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.ArticleFileReader;
import cn.com.dranerio.utils.Assets;

import com.bm.library.Info;
import com.bm.library.PhotoView;

public class YinyiDataDetailActivity extends BaseActivity {

	private String title;
	private int type;
	private String fileName;
	private TextView contentText;
	private ImageView dataImage;
	private LinearLayout contentLayout;
	private PhotoView photoView;
	/**
	 * Bounds of the thumbnail when zoom opened; animaTo uses them to shrink the zoomed view back
	 * onto it.
	 */
	private Info photoInfo;
	private Handler handler;

	private void loadTextContent() {
		String content = ArticleFileReader.readText(fileName);
		// Highlight Cyrillic text and turn line breaks into HTML breaks
		content = content.replaceAll("([\\u0400-\\u04ff]+)", "<font color='#12acee'>$1</font>");
		// Carriage returns become newlines first so every line ending maps to a break. A CRLF pair
		// therefore yields two breaks: "a\r\nb" becomes "a<br><br>b".
		content = content.replaceAll("\\r", "\n");
		content = content.replaceAll("\\n", "<br>");
		final Spanned contentSpanned = Html.fromHtml(content);
		// HTML parsing stays on the worker thread; only the finished Spanned goes to the UI
		// thread, tagged what 1.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = contentSpanned;
		handler.sendMessage(msg);
	}

	private void showImageContent() {
		contentText.setText("点击图片可放大查看");
		Bitmap bmp = Assets.loadDecodedAssetBitmap(this, fileName);
		BitmapDrawable bd = new BitmapDrawable(bmp);
		dataImage = (ImageView) findViewById(R.id.iv_data);
		dataImage.setImageDrawable(bd);
		dataImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				photoInfo = PhotoView.getImageViewInfo(dataImage);
				photoView.setImageDrawable(dataImage.getDrawable());
				photoView.setScaleType(ImageView.ScaleType.FIT_XY);
				photoView.setMaxScale(3);
				photoView.setVisibility(View.VISIBLE);
				photoView.animaFrom(photoInfo);
				contentLayout.setVisibility(View.GONE);
			}
		});
		
		photoView = (PhotoView) findViewById(R.id.photoview);
		photoView.enable();
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				photoView.animaTo(photoInfo, new Runnable() {
					@Override
					public void run() {
						photoView.setVisibility(View.GONE);												
						contentLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	@Override
	public void goBack() {
		// While zoomed, back closes the zoom instead of leaving. photoView is null for text items
		// because only showImageContent assigns it.
		if (photoView != null && photoView.getVisibility() == View.VISIBLE) {
			photoView.animaTo(photoInfo, new Runnable() {
				@Override
				public void run() {
					photoView.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
				}
			});
		} else {
			super.goBack();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			title = bundle.getString("title");
			// type arrives as a string extra and is parsed to int. Without extras it stays 0, so
			// the text layout is used.
			type = Integer.parseInt(bundle.getString("type"));
			fileName = bundle.getString("fileName");
		}

		if (type == 0) {
			setContentView(R.layout.activity_yinyi_data_detail);
		} else if (type == 1) {
			setContentView(R.layout.activity_yinyi_imgdata_detail);
		}
		
		setTitleText(title);

		setupBackButton();

		contentLayout = (LinearLayout) findViewById(R.id.ll_main_view);

		contentText = (TextView) findViewById(R.id.tv_data);
		contentText.setText("正在加载数据...");
		
		// Created on the main thread before the worker starts, so it exists when loadTextContent
		// posts, and handleMessage runs on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					contentText.setText((Spanned) msg.obj);
				}
			}
		};

		if (type == 0) {
			new Thread(new Runnable() {
				public void run() {
					try {
						loadTextContent();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else if (type == 1) {
			showImageContent();
		}
	}
}

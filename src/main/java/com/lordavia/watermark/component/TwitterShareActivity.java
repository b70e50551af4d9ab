/*
 * Loads the SHARE_URL extra in a WebView and watches navigation. Reaching a tweet-complete address
 * shows a success toast and finishes with RESULT_OK. The loading overlay is shown on every page
 * start and hidden on every page finish. Without a URL the activity finishes at once and sets no
 * result.
 */
package com.lordavia.watermark.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordavia.watermark.R;
import com.lordavia.watermark.utils.ToastUtils;

/**
 * 推特分享页面
 */

public class TwitterShareActivity extends FragmentActivity {
	private WebView  webView;
	private View     loadingView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取分享的URL
		String shareUrl = getIntent().getStringExtra("SHARE_URL");
		if (TextUtils.isEmpty(shareUrl)) {
			// Finishes before setContentView, so webView and loadingView are never set in this
			// case and no client exists to use them.
			finish();
		} else {
			setContentView(R.layout.activity_twitter_share);
			webView = (WebView) findViewById(R.id.web_view);
			webView.setWebViewClient(new ShareWebViewClient());
			loadingView = findViewById(R.id.loading_layout);
			webView.loadUrl(shareUrl);
		}
	}

	class ShareWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the completion page; any other URL
			// returns false and loads normally.
			boolean result = false;
			//检测URL是否包含指定内容，如果包含，表示分享成功
			if (url.contains("twitter.com/intent/tweet/complete")) {
				//弹出吐司提示分享成功
				ToastUtils.showText(getApplicationContext(), getString(R.string.share_success));
				//设置返回值
				Intent intent = new Intent();
				// The Intent carries no extras, so callers learn of success only from RESULT_OK;
				// leaving by the back key gives RESULT_CANCELED.
				setResult(Activity.RESULT_OK, intent);
				finish();
				result = true;
			}
			return result;
		}

		/**
		 * 页面开始加载，显示加载动画
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadingView.setVisibility(View.VISIBLE);

		}

		/**
		 * 加载完成，隐藏加载动画，显示web界面
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// INVISIBLE hides the overlay but keeps its layout space.
			loadingView.setVisibility(View.INVISIBLE);

		}
	}


}

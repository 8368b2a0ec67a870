package com.quadetia.themestore.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadetia.themestore.R;
import com.quadetia.themestore.view.widget.ActionBarView;

/**
 * 网页界面：显示intent给的网址。Extras: "title" (bar title), "url" (the page), "mode"
 * ("onlinewallpaper" / "onlinefont", which page of the store the url is).
 */
public class H5Activity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_activity_h5);
		ActionBarView actionBar = (ActionBarView) findViewById(R.id.ts_action_bar_layout);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			actionBar.setTitle(title);
		}
		actionBar.setOnBackButtonClickListener(new ActionBarView.BackButtonClickListener() {
			@Override
			public void onBackBtnClicked(View view) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.ts_h5_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Links open inside this page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}

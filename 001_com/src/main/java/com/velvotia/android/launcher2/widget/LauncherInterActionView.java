/*
 * Hosts a full-screen web panel that rests one screen height above its place and counts as
 * expanded only at translation 0; a bottom bar with an arrow slides it back up. The WebView loads
 * a home page when LauncherConfig.showPullView is set. Links to that page's host stay in the view,
 * and other http links go to external apps. Page script gets an object named EngineFunc for app
 * queries and intent launches. A connectivity receiver registered in init reloads the page when a
 * mobile or Wi-Fi network connects, and stays registered until unregisterNetworkReceiver is
 * called.
 */
package com.velvotia.android.launcher2.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.Launcher;
import com.velvotia.android.launcher2.LauncherConfig;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherInterActionView extends FrameLayout {
	private WebView webView;
	private Context context;

	private Launcher launcher;
	private String tag = "LauncherInterActionView";
	private boolean pageLoaded = false;
	/**
	 * True until the first page load starts; the network receiver uses it to choose between reload
	 * and loading the home page again.
	 */
	private boolean needsReload = true;

	public LinearLayout bottomBar;
	public boolean expanded;
	private ImageView arrowView;

	public LauncherInterActionView(Context context) {
		this(context, null);
	}

	public LauncherInterActionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LauncherInterActionView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// Starts hidden. launcher and arrowView are still null at this point, so the override
		// below only clears expanded.
		setTranslationY(-LauncherConfig.screenHeight);
		expanded = false;
		this.context = context;

		launcher = Launcher.getInstance();
		createWebView();
		// Children added later draw on top, so the bar sits over the WebView.
		buildLayout();// 需要在createWebView后面
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the context passed in and removed only through unregisterNetworkReceiver;
		// nothing in this class unregisters it on detach.
		this.context.registerReceiver(networkReceiver, intentFilter);

	}

	/**
	 * Acts on exact values only. 0 means expanded and turns the arrow to 180° over 500 ms. Exactly
	 * -screenHeight means fully hidden: the arrow snaps back in 20 ms and the launcher is asked to
	 * update. Any value in between just clears expanded.
	 */
	@Override
	public void setTranslationY(float translationY) {
		super.setTranslationY(translationY);
		if (translationY == 0) {
			expanded = true;
			if (arrowView != null) {
				arrowView.animate().rotation(180).setDuration(500).start();
			}
		} else {
			expanded = false;
			if (translationY == -LauncherConfig.screenHeight) {
				if (arrowView != null) {
					arrowView.animate().rotation(0).setDuration(20).start();
				}
				if (launcher != null) {
					launcher.updateInterActionView(true);
				}
			}
		}
	}

	private void buildLayout() {
		int bottomViewHeight = (int) context.getResources().getDimensionPixelSize(R.dimen.interaction_bottom_view_height);

		bottomBar = new LinearLayout(context);
		FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				bottomViewHeight);
		llp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		bottomBar.setGravity(Gravity.CENTER);
		bottomBar.setLayoutParams(llp);
		bottomBar.setBackgroundResource(R.drawable.interaction_bottom_bg);

		arrowView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowView.setLayoutParams(lp);
		arrowView.setImageResource(R.drawable.interaction_bottom_down);
		bottomBar.addView(arrowView);
		addView(bottomBar);
		bottomBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps only collapse the panel; while collapsed they do nothing. The end action
				// calls setTranslationY with the final value so the override's hidden-state
				// handling runs when the animation ends.
				if (expanded) {
					animate().translationY(-LauncherConfig.screenHeight)
							.setDuration(200).withEndAction(new Runnable() {

								@Override
								public void run() {
									setTranslationY(-LauncherConfig.screenHeight);
								}
							}).start();
				}

			}
		});

	}

	private void createWebView() {

		// The WebView is built with the application context, while intents are still started from
		// the view's own context.
		webView = new WebView(context.getApplicationContext());
		webView.addJavascriptInterface(new JsInterface(), "EngineFunc");
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		// 1024 × 1024 × 5 = 5,242,880 bytes of application cache.
		settings.setAppCacheMaxSize(1024 * 1024 * 5);

		webView.setWebViewClient(webViewClient);
		// Loading begins before the WebView is added to the layout.
		loadHomePage();
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		addView(webView);

	}

	private WebViewClient webViewClient = new WebViewClient() {
		// Always returns true, so the WebView never follows a link by itself. http links to the
		// home page's host are loaded again with loadUrl, other http and https links open in an
		// external app as a new task, and other schemes are dropped.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if (url.startsWith("http") && "public.examplesoft.example".equals(uri.getHost())) {
				view.loadUrl(url);
			} else if (url.startsWith("http")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(tag, "onPageStarted");
			// Once this clears, a later connectivity change loads the home page instead of
			// reloading.
			needsReload = false;
		}

		public void onPageFinished(WebView view, String url) {
			Log.d(tag, "onPageFinished");
			pageLoaded = true;
			// The launcher is told one second after the page finishes loading.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					launcher.updateInterActionView(true);
				}
			}, 1000);
		}

		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// Returning true hands every key event back to the app instead of the page.
			return true;
		};
	};

	public boolean isPageReady() {
		// True once a page has both started and finished loading at least once.
		return pageLoaded && !needsReload;
	}

	public void loadHomePage() {
		if (LauncherConfig.showPullView) {
			if (webView != null) {
				webView.loadUrl("http://public.examplesoft.example/web/alphago-hd/index.html");
			}
		}
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo moInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);        
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Does something only when a mobile or Wi-Fi network reports connected; any other
			// broadcast leaves the page alone.
			if ((moInfo != null && moInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected())) {
				if (needsReload && webView != null) {
					webView.reload();
				} else if (webView != null) {
					loadHomePage();
				}
			}
		}
	};

	public void unregisterNetworkReceiver() {
		// Swallows the error thrown when the receiver is not registered, so a second call has no
		// effect.
		try {
			context.unregisterReceiver(networkReceiver);
		} catch (Throwable e) {
		}
	}

	/**
	 * Each JavascriptInterface method is callable from page script as a member of EngineFunc.
	 */
	private class JsInterface {

		// Type=3（根据Apk安装包 ，检测 apk当前状况）
		@JavascriptInterface
		public String getInfo(int type, String key) {
			// Type 2 always yields null. Type 3 returns package info as JSON, and type 4 returns
			// the count of matching activities as text, for example "2". Other types and any
			// exception yield null to the page.
			switch (type) {
			case 2:
				try {
					return getAllApkInfo();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;

			case 3:
				try {
					return getAppInfo(key);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					int res = countResolvedActivities(key);
					return String.valueOf(res);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			return null;
		}

		@JavascriptInterface
		public void viewImageDetail(String[] images, int index) {
		}

		@JavascriptInterface
		public void open(String url) {
			// Null or empty URLs are ignored; any other URL goes to ACTION_VIEW as a new task, and
			// errors are only logged.
			if (url != null && url.length() > 0) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@JavascriptInterface
		public void startIntent(String uri) {
			try {
				// Clearing component and selector leaves an implicit intent, and the added
				// CATEGORY_BROWSABLE means only activities declaring that category can receive it.
				Intent intent = Intent.parseUri(uri, 0);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				context.startActivity(intent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 根据package检索相应的应用信息
	 * 
	 * @return json格式的字符串
	 */
	private String getAppInfo(String packageName) {
		// Returns null for an empty name, for a package that is not installed, or on any error
		// while building the JSON.
		if (packageName != null && packageName.length() != 0) {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(
						packageName, 0);
				try {
					JSONObject data = new JSONObject();
					data.put("package", packageInfo.packageName);
					data.put("name",
							packageInfo.applicationInfo
									.loadLabel(packageManager));
					data.put("versioncode", packageInfo.versionCode);
					data.put("versionname", packageInfo.versionName);
					data.put("firstinstalltime",
							packageInfo.firstInstallTime);
					data.put("lastupdatetime", packageInfo.lastUpdateTime);

					return data.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
		return null;

	}

	// 始终返回null
	private String getAllApkInfo() {
		return null;
	}

	/**
	 * 检索uri有多少个Activities可以解析
	 */
	private int countResolvedActivities(String uri) {
		// Returns 0 for an empty string, an intent URI that fails to parse, or a URI no activity
		// matches.
		if (uri == null || uri.length() == 0) {
			return 0;
		}
		try {
			Intent intent = Intent.parseUri(uri, 0);
			List<ResolveInfo> resolveInfos = context.getPackageManager()
					.queryIntentActivities(intent, 0);
			if (resolveInfos != null && resolveInfos.size() > 0) {
				return resolveInfos.size();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}
}

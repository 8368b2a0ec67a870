/*
 * Main screen that gates startup behind an optional consent prompt and a runtime permission check,
 * then shows an optional welcome overlay and builds a local/online tab pager. After that it starts
 * analytics, an upgrade check and background services. onCreate reads preference flags, and these
 * decide whether the prompt, the welcome view and the upgrade check run. Either checkPermissions
 * or onRequestPermissionsResult leads to startApp, which posts initAnalytics (including view
 * setup) to the main thread after 200 ms and then runs initServices on a one-shot HandlerThread.
 * The main-thread handler removes the welcome view with message 1001 and, a second later, sends
 * message 1 to check the app version; the version callback offers a download dialog.
 */
package com.quadetia.themestore.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.appupgradeself.AppUpgradeAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.analytics.AnalyticsHelper;
import com.quadetia.themestore.analytics.DeviceReport;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.StatEvent;
import com.quadetia.themestore.analytics.StatsTracker;
import com.quadetia.themestore.channel.coolpad.CoolpadFeatureConfig;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.download.DownloadManager;
import com.quadetia.themestore.location.LocationTracker;
import com.quadetia.themestore.manager.AdManager;
import com.quadetia.themestore.manager.BannerManager;
import com.quadetia.themestore.manager.BillingManager;
import com.quadetia.themestore.manager.KoalaAdManager;
import com.quadetia.themestore.manager.VersionManager;
import com.quadetia.themestore.model.ThemeSummary;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.FileUtil2;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.view.widget.ActionBarUtil;

public class MainActivity extends FragmentActivity {

	/**
	 * Static, so when setupViews shrinks it to one entry while offline, the shorter array persists
	 * for later instances in the same process; TabPagerAdapter.getCount returns its length.
	 */
	private static int[] tabTitles = { R.string.title_local,
			R.string.title_online };
	private Context context;
	private ImageView settingButton;
	private LinearLayout tabBar;
	/**
	 * Index 0 is the local tab and index 1 the online tab, matching the pager positions returned
	 * by TabPagerAdapter.getItem.
	 */
	private TextView[] tabViews = new TextView[2];
	private ViewPager pager = null;
	private TabPagerAdapter pagerAdapter = null;
	/**
	 * Starts at 0, so the first back press always exceeds the 2000 ms window and shows the toast
	 * instead of finishing.
	 */
	private long lastBackTime = 0;

	/**
	 * Read once in onCreate; gates the consent prompt, the welcome view, analytics, the upgrade
	 * check, the billing bind, banners and the second tab.
	 */
	private boolean onlineEnabled = true;

	/**
	 * Set only at the end of the online branch of initAnalytics, so onPause reports session length
	 * only after the trackers have been initialised.
	 */
	private boolean sessionStarted = false;
	private WelcomeAdView welcomeView;
	private ViewGroup rootView;
	/**
	 * These flags keep the values read in onCreate even after startApp clears the stored font and
	 * language flags, so shouldShowWelcome gives the same answer in startApp and initAnalytics.
	 */
	private Boolean fontSet = false;
	private Boolean languageSet = false;
	private Boolean promptShown = false;
	private Boolean noUpgradeCheck = false;
	/**
	 * 设置权限的请求requestCode
	 */
	private static final int REQUEST_CODE_PERMISSION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeLog.debug("MainActivity onCreate");
		super.onCreate(savedInstanceState);
		context = this;
		// Inflated into a field because startApp adds the welcome view to this root and message
		// 1001 removes it again.
		getWindow().setBackgroundDrawable(null);
		rootView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.ts_activity_main, null, false);
		setContentView(rootView);

		settingButton = (ImageView) findViewById(R.id.setting);
		if (StoreApplication.isAlphaGo()) {
			settingButton.setVisibility(View.GONE);
		}
		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingsActivity.class);
				context.startActivity(intent);
			}

		});
		onlineEnabled = CoolpadFeatureConfig.hasOnlineFuntion();
		SharedPreferences prefer = StoreConfig.getInstance().getPreferences();
		languageSet = prefer.getBoolean("IsSetLanguage", false);
		fontSet = prefer.getBoolean("IsSetFont", false);
		promptShown =prefer.getBoolean("prompt", false);
		noUpgradeCheck = prefer.getBoolean("IsSetFontNocheckUpgrade", false);
			// The prompt appears only when neither stored flag is set, online features exist, the
			// channel check passes and the prompt flag is false. Its confirm runnable posts
			// checkPermissions to the main handler; every other case checks permissions at once.
			if (!languageSet&&!fontSet &&onlineEnabled &&StoreApplication.isCoolpadCivil()&&!promptShown) {
				ActionBarUtil.setPrompt(this,
						getString(R.string.quit), getString(R.string.accept), getString(R.string.prompt), getString(R.string.prompt_permission), getString(R.string.checkboxtitle),
						null, new Runnable() {
							@Override
							public void run() {
								handler.post(new Runnable() {
									@Override
									public void run() {
										checkPermissions();
									}
								});

							}
						});
			} else {
				checkPermissions();
			}

	}

	/**
	 * Set in onResume and read in onPause. For example, resuming at 10000 ms and pausing at 13500
	 * ms reports 3500 as both the event value and the StatEvent 19 string.
	 */
	private long resumeTime = 0;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		resumeTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		if (sessionStarted) {
			MobclickAgent.onEventValue(
					this,
					"MainActivity",
					null,
					(int) (System.currentTimeMillis() - resumeTime));
			// Session length
			EventTracker.getInstance().track(
					new StatEvent(19,
							""
									+ (System.currentTimeMillis() - resumeTime)));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VersionManager.getInstance().unregisterReceiver(this);
		// Drops pending welcome-removal and version-check messages so they cannot touch views or
		// start dialogs after the activity is destroyed.
		handler.removeMessages(1001);
		handler.removeMessages(1);

		// A non-null billingService means the connection bound in initServices came up, so only
		// then is there a binding to release.
		if (BillingManager.getInstance().billingService != null) {
			unbindService(BillingManager.getInstance().serviceConnection);
		}
	}

	/**
	 * Bound to the main looper because both messages touch views or show dialogs. In this file
	 * message 1 is sent only from the 1001 case, so the version check runs only one second after
	 * the welcome view is removed.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!StoreApplication.isUnityMode()) {
					VersionManager.getInstance().checkVersion(updateListener);
				}
				break;
			case 1001: {
				welcomeView.setVisibility(View.GONE);
				rootView.removeView(welcomeView);
				handler.sendEmptyMessageDelayed(1, 1000);
			}

				break;

			}
			super.handleMessage(msg);
		}

	};



	/**
	 * All five permissions must already be granted to continue. Otherwise all five are requested
	 * together, and onRequestPermissionsResult decides between startApp and finish.
	 */
	private void checkPermissions() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			startApp();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_CODE_PERMISSION);
		}
	}

	/**
	 * Hides the placeholder view and, when shouldShowWelcome allows it, overlays the welcome view
	 * with a default 1500 ms removal.
	 */
	private void startApp() {
		findViewById(R.id.starview).setVisibility(View.GONE);
		welcomeView = new WelcomeAdView(this);
		if (shouldShowWelcome()) {
			rootView.addView(welcomeView);
			welcomeView
					.setWelcomeGoneListener(new WelcomeAdView.OnWelcomeGoneListener() {

						@Override
						public void onDurationSet(long durationTime) {
							// The pending removal is cancelled before rescheduling, so only one
							// 1001 message is queued and the view's own duration replaces the 1500
							// ms default.
							handler.removeMessages(1001);
							handler.sendEmptyMessageDelayed(1001, durationTime);
						}

					});
			handler.sendEmptyMessageDelayed(1001, 1500);
		}
		SharedPreferences pref = StoreConfig.getInstance().getPreferences();
		// 初始化置false
		pref.edit().putBoolean("IsSetFont", false).commit();
		pref.edit().putBoolean("IsSetLanguage", false).commit();

		// The thread only posts back to the main handler, so initAnalytics and its view setup run
		// on the main thread 200 ms later. Only initServices runs off the main thread.
		new Thread("lazyInit") {
			@Override
			public void run() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initAnalytics();
						HandlerThread handlerThread = new HandlerThread("lazyInitAsync");
						handlerThread.start();
						Handler asyncHandler = new Handler(handlerThread.getLooper()) {
							@Override
							public void handleMessage(Message msg) {
								initServices();
								// Quitting after the single message ends the HandlerThread, so
								// each startApp call uses one short-lived thread.
								getLooper().quit();
								super.handleMessage(msg);
							}

						};
						asyncHandler.sendEmptyMessage(0);
					}
				}, 200);
			}
		}.start();
	}

	private void initAnalytics() {
		// Views are built here even when offline, so the tabs exist regardless of the analytics
		// branch below.
		setupViews();

		if (onlineEnabled) {
			AnalyticsConfig
					.setAppkey(StoreApplication.getContext(),
							"YOUR_UMENG_APPKEY");
			AnalyticsConfig.setChannel(StoreApplication.getChannel());

			AnalyticsHelper.getInstance().logger
					.logEvent("fb_mobile_activate_app");

			StatsTracker.getInstance().init(StoreApplication.getContext());
			StatsTracker.getInstance().setChannel(
					"themestore_" + StoreApplication.getChannel());

			EventTracker.getInstance().init(StoreApplication.getContext());
			DeviceReport.report(StoreApplication.getDeviceInfo().getIMEI(),
					"themestore_" + StoreApplication.getChannel(),
					StoreApplication.getDeviceInfo().getAndroidVersion(),
					StoreApplication.getDeviceInfo().getProductModel(),
					StoreApplication.getDeviceInfo().getNetworkOperatorName(),
					StoreApplication.getDeviceInfo().getNetworkType());

			EventTracker.getInstance().track(
					new StatEvent(0, ""));
			EventTracker.getInstance().track(
					new DeviceReport(
							StoreApplication.getDeviceInfo().getIMEI(),
							"themestore_" + StoreApplication.getChannel(),
							StoreApplication.getDeviceInfo().getAndroidVersion(),
							StoreApplication.getDeviceInfo().getProductModel(),
							StoreApplication.getDeviceInfo()
									.getNetworkOperatorName(), StoreApplication
									.getDeviceInfo().getNetworkType()));
			sessionStarted = true;
			// StatEvent 5 and the welcome log event are recorded only when the welcome overlay was
			// actually shown by startApp.
			if (shouldShowWelcome()) {
				EventTracker.getInstance().track(
						new StatEvent(5, ""));
				AnalyticsHelper.getInstance().logger
						.logEvent("ViewWelcome");
			}

			if(ThemeConstants.KOALA_ADS_ENABLED){
				KoalaAdManager.getInstance().loadBannerList();
			}
			if(ThemeConstants.ZK_ADS_ENABLED){
				AdManager.getInstance().loadNativeAds();
			}
		}

		// The stored flag suppresses the upgrade check for exactly one launch, because the next
		// line resets it to false every time.
		if (onlineEnabled && !noUpgradeCheck) {
			checkUpgrade();
		}
		StoreConfig.getInstance().getPreferences().edit().putBoolean("IsSetFontNocheckUpgrade", false).commit(); // 重置

	}

	/**
	 * Runs on the lazyInitAsync thread. The online-only work binds the in-app billing service,
	 * loads banners, restores download records and starts location updates; the media and cache
	 * directories are created in every mode.
	 */
	private void initServices() {
		if (onlineEnabled) {
			Intent intent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			bindService(intent, BillingManager.getInstance().serviceConnection,
					Context.BIND_AUTO_CREATE);

			BannerManager.getInstance().loadBanners();

			DownloadManager.getInstance().getDatabase().loadFromDatabase();
			LocationTracker.getInstance().startUpdates();
		}

		FileUtil2.makeDirs(ThemeConstants.THEMES_DIR);
		FileUtil2.makeDirs(ThemeConstants.WALLPAPERS_DIR);
		FileUtil2.makeDirs(ThemeConstants.LOCKSCREENS_DIR);
		FileUtil2.makeDirs(ThemeConstants.ICONS_DIR);
		FileUtil2.makeDirs(ThemeConstants.FONTS_DIR);
		FileUtil2.makeDirs(ThemeConstants.BEHAVIOR_DIR);
		FileUtil2.makeDirs(ThemeConstants.CACHE_DIR);
	}

	/**
	 * True only when both stored flags were false at onCreate and online features exist; for
	 * example, a set font flag alone suppresses the welcome view and StatEvent 5.
	 */
	private boolean shouldShowWelcome() {
		if (!fontSet && !languageSet && onlineEnabled) {
			return true;
		}
		return false;
	}

	private void checkUpgrade() {
		// Configures the upgrade agent to check over any network, show no toast, pop up
		// automatically and not update silently, then starts the check against this activity.
		AppUpgradeAgent.setDebugMode(false);
		AppUpgradeAgent.setUpgradeOnlyWifi(false);
		AppUpgradeAgent.setUpdateToast(false);
		AppUpgradeAgent.setUpgradeAutoPopup(true);
		AppUpgradeAgent.setSilentUpdate(false);
		AppUpgradeAgent
				.upgrade(this);
	}

	private void setupViews() {
		// Offline mode keeps only the local title, so getCount becomes 1 and the online tab view
		// is hidden.
		if (!onlineEnabled) {
			tabTitles = new int[] { R.string.title_local };
			((TextView) findViewById(R.id.ts_main_tab_online))
					.setVisibility(View.GONE);
		}
		DeviceUtils.setLightStatusBar(MainActivity.this);
		tabBar = (LinearLayout) findViewById(R.id.bar);

		DeviceUtils.adjustForStatusBar(this, tabBar);

		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(pageChangeListener);

		setupTabs();
	}

	private void setupTabs() {
		tabViews[0] = (TextView) findViewById(R.id.ts_main_tab_local);
		tabViews[0].setOnClickListener(tabClickListener);
		
		tabViews[1] = (TextView) findViewById(R.id.ts_main_tab_online);
		tabViews[1].setOnClickListener(tabClickListener);
		
		// Opens on the online tab. When offline, getCount is 1, so selectTab(1) matches no index
		// and only styles tab 0 as normal; selectTab(0) then selects it.
		selectTab(1);

		if (!onlineEnabled) {
			selectTab(0);
		}

		pagerAdapter.notifyDataSetChanged();

	}

	/**
	 * Loops only over the adapter's count, styling the chosen tab bold and moving the pager.
	 * onPageSelected calls back with the same index, so a tap and a swipe end in the same tab
	 * state.
	 */
	private void selectTab(int index) {
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			if (index == i) {
				tabViews[i].setTextColor(getResources().getColor(
						R.color.ts_tab_bar_tab_text_color_selected));
				tabViews[i].getPaint().setFakeBoldText(true);
				pager.setCurrentItem(i);
			} else {
				tabViews[i].setTextColor(getResources().getColor(
						R.color.ts_tab_bar_tab_text_color_normal));
				tabViews[i].getPaint().setFakeBoldText(false);
			}
		}
	}

	View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any view other than the local tab maps to index 1.
			int index = v.getId() == R.id.ts_main_tab_local ? 0 : 1;
			selectTab(index);
		}

	};

	ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {
			super.onPageScrollStateChanged(arg0);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		public void onPageSelected(int index) {
			selectTab(index);
			super.onPageSelected(index);
		}
	};

	/**
	 * Returns the fragments' getInstance results for positions 0 and 1; any other position yields
	 * null, which cannot occur while tabTitles has at most two entries.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int index) {

			Fragment fragment = null;

			switch (index) {
			case 0:
				fragment = LocalFragment.getInstance();
				break;
			case 1:
				fragment = OnlineFragment.getInstance();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(tabTitles[position]);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {
			// Two presses within two seconds finish the activity. For example, a press at 5000 ms
			// shows the toast, a press at 6200 ms (a 1200 ms gap) finishes, and a press at 7500 ms
			// instead (a 2500 ms gap) shows the toast again.
			if ((System.currentTimeMillis() - lastBackTime) > 2 * 1000) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.back_toast), Toast.LENGTH_SHORT)
						.show();
				lastBackTime = System.currentTimeMillis();
			} else {

				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, e);
		}
		return handled;
	}

	private VersionManager.VersionCallback updateListener = new VersionManager.VersionCallback() {

		@Override
		public void onVersionLoaded(ThemeSummary theme) {
			final ThemeSummary themeSummary = theme;
			// The dialog text places the summary's localPath after the version label, category
			// after the date label and packageName after the content label.
			String packageName = getString(R.string.update_version)
					+ themeSummary.localPath
					+ "\n"
					+ getString(R.string.update_date)
					+ themeSummary.category
					+ "\n\n"
					+ getString(R.string.update_content)
					+ "\n"
					+ themeSummary.packageName;

			ActionBarUtil.setConfirm(MainActivity.this,
					getString(R.string.version_delay_install_text),
					getString(R.string.version_install_text),
					getString(R.string.new_update), packageName,
					new Runnable() {

						@Override
						public void run() {
							// The receiver is registered before the download starts and is
							// unregistered in onDestroy.
							VersionManager.getInstance().registerReceiver(MainActivity.this);
							VersionManager.getInstance().downloadVersion(themeSummary);
						}

					});

		}

		@Override
		public void onVersionError(Throwable error, int errorNo, String desc) {

		}

	};
	
	@Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array or any single denial finishes the activity immediately. Only a
        // full grant reaches startApp and then falls through to super; other request codes go
        // straight to super.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (grantResults == null || grantResults.length == 0) {
               finish();
               return;
            } else {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                       finish();
                       return;
                    }
                }
                startApp();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}

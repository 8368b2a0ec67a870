/*
 * Full-screen wallpaper detail screen. On each resume or new intent it picks a list id from the
 * "from" extra, shows that list from the shared ThemeDataStore in a WallpaperContentView at the
 * "uid" item, and asks ThemeManager4 for more when the list is empty or the user nears its end.
 * loadCallback updates the waiting view, while dataListener pushes list changes into the content
 * view. Apply and delete requests go to ThemeManager4, and a successful apply records the name in
 * preferences. At creation, permissions are requested; a denial closes the screen.
 */
package com.quadetia.themestore.view.wallpaper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.analytics.StatisticsTracker;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeManager4;
import com.quadetia.themestore.view.widget.ActionBarUtil;
import com.quadetia.themestore.view.widget.FullScreenProgressDialog;
import com.quadetia.themestore.view.widget.WaitingView;

import java.util.ArrayList;

public class WallpaperDetailActivity extends Activity {

	private WaitingView waitingView;
	private WallpaperContentView contentView;

	// 1100 local, 1200 online, 1300 new, 1400 hot; 1999 is loaded by uid
	private int listId = 1999;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtils.setLightStatusBar(this);
		setContentView(R.layout.ts_wallpaper_detail_layout);
		DeviceUtils.adjustForStatusBar(this, ActionBarUtil.getActionBarView(this));
		
		backButton = (ImageView)this.findViewById(R.id.ts_title_bar_back_btn1);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hides the default shadow and second back button and clears the bar background.
		// backButton closes the screen.
		findViewById(R.id.ts_action_bar_shadow).setVisibility(View.GONE);
		findViewById(R.id.ts_title_bar_back_btn).setVisibility(View.GONE);
		
		findViewById(R.id.ts_action_bar_layout).setBackground(null);
		
		waitingView = (WaitingView) findViewById(R.id.wp_wait_view);
		contentView = (WallpaperContentView) findViewById(R.id.wp_content_view);

		contentView.setWallpaperCallBack(new WallpaperContentView.WallpaperCallback() {

			@Override
			public boolean onApplyWallpaper(ThemeStatus themeStatus, boolean isApplyDeskTop, boolean isApplyLock) {
				// Keeps the target and its desktop and lock flags so that applyCallback can write
				// the matching preference keys when the apply succeeds.
				applying = themeStatus;
				applyingDesktop = isApplyDeskTop;
				applyingLock = isApplyLock;
				return ThemeManager4.getInstance().applyTheme(themeStatus, applyCallback, isApplyDeskTop, isApplyLock);
			}

			@Override
			public void onWallpaperSelected(int selectedIndex,
					ThemeStatus themeStatus) {
				// The local list is never paged.
				if (listId == 1100) {
					return;
				}
				
				final int count = getListCount();
				// Selecting one of the last three items asks for more. With 20 loaded, that means
				// index 17, 18 or 19; requestOnlineData ignores the call while a load is pending.
				if (count <= 0 || selectedIndex >= count) return;
				if (selectedIndex == (count - 1) || selectedIndex == (count - 2) || selectedIndex == (count - 3)) {
					requestOnlineData();
				}
			}

			@Override
			public boolean onDeleteWallpaper(int selectedIndex,
					ThemeStatus themeStatus) {
				return ThemeManager4.getInstance().deleteTheme(themeStatus);
			}
		});
		// Removed again in onDestroy, so the shared store stops calling this activity once it is
		// gone.
		dataStore.addListener(dataListener);
		checkPermissions();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// setIntent comes first so that loadWallpaperData reads the new extras.
		loadWallpaperData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so coming back re-reads the list and reselects the uid item.
		loadWallpaperData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		contentView.onActivityFinished();
		dataStore.removeListener(dataListener);
		super.onDestroy();
	}
	private boolean isRequesting = false;
	
	/**
	 * listId keeps its last value, starting at 1999, when "from" is missing or unknown. For
	 * "search" it comes from the "type" extra, which defaults to 1999.
	 */
	private void loadWallpaperData() {
		Intent intent = getIntent();
		String uid = intent.getStringExtra("uid");
		String from = intent.getStringExtra("from");
		
		if ("online".equals(from)) {
			listId = 1200;
		} else if ("new".equals(from)) {
			listId = 1300;
		} else if ("hot".equals(from)) {
			listId = 1400;
		} else if ("local".equals(from)) {
			listId = 1100;
		} else if ("search".equals(from)){
			listId = intent.getIntExtra("type", 1999);
		}
		// List 1999 holds only the result of a search for this uid, so it is cleared before that
		// search is sent.
		if (listId == 1999) {
			dataStore.clearThemeStatuses(listId);
			ThemeManager4.getInstance().searchThemes(uid, loadCallback);
		}
		ArrayList<ThemeStatus> arrayList = dataStore.getThemeStatuses(listId);

		if (arrayList != null && arrayList.size() > 0) {
			contentView.setWallpaperData(arrayList, isLocalList());
			// When the uid is not in the list the index is -1, and no item is selected, logged or
			// paged here.
			final int index = dataStore.indexOfThemeStatus(listId, uid);
			if (index != -1) {
				contentView.setCurrentItem(index);
				StatisticsTracker.getInstance().logView(arrayList.get(index));
				final int count = arrayList.size();
				if (index == (count - 1) || index == (count - 2)
						|| index == (count - 3)) {
					requestOnlineData();
				}
			}
			waitingView.setVisibility(View.GONE);
		} else {
			if (listId == 1100) {
				// 本地列表，如果发现没有列表，获取一次
				ThemeManager4.getInstance().scheduleRefresh(loadCallback);
			} else {
				// An online list that the store does not hold yet loads its first page.
				requestOnlineData();
			}
			// Set on both branches, so requestOnlineData sends nothing more until loadCallback
			// clears it.
			isRequesting = true;
			waitingView.startProgress(getString(R.string.wp_list_loading_prompt));
		}
	}

	private boolean isLocalList() {
		return listId == 1100;
	}

	private ThemeListCallback loadCallback = new ThemeListCallback() {

		@Override
		public void onListResult(int id, int totalCount, int from, boolean isLastPage) {
			// Results that arrive after the activity ends are dropped. An id of -1 applies to any
			// list; other ids must match listId.
			if (isDestroyed() || isFinishing()) return;
			if (id != listId && id != -1)
				return;
			isRequesting = false;
			// Both branches come down to the same test: items for listId in the store hide the
			// waiting view, and an empty list shows the empty prompt. The items themselves reach
			// the content view through dataListener.
			if (from == 0 || isLastPage) {
				ArrayList<ThemeStatus> arrayList = dataStore.getThemeStatuses(listId);
				if (arrayList == null || arrayList.size() == 0) {
					waitingView.showPromptText(getString(R.string.wp_loading_empth_prompt));
				} else {
					waitingView.setVisibility(View.GONE);
				}
			} else {
				ArrayList<ThemeStatus> arrayList = dataStore.getThemeStatuses(listId);
				if (arrayList != null && arrayList.size() > 0) {
					waitingView.setVisibility(View.GONE);
				} else {
					waitingView.showPromptText(getString(R.string.wp_loading_empth_prompt));
				}
			}
		}

		@Override
		public void onListError(int id, Throwable throwable, int statusCode,
				String errorMsg) {
			if (isDestroyed() || isFinishing()) return;
			if (id != listId && id != -1)
				return;
			isRequesting = false;
			ArrayList<ThemeStatus> arrayList = dataStore.getThemeStatuses(listId);
			// When items are already shown, a failure is only toasted. With none, the waiting view
			// shows the failure prompt.
			if (arrayList != null && arrayList.size() > 0) {
				waitingView.setVisibility(View.GONE);
				Toast.makeText(WallpaperDetailActivity.this,R.string.wp_loading_online_failed_prompt, Toast.LENGTH_SHORT).show();
			} else {
				waitingView.showPromptText(getString(R.string.wp_loading_local_failed_prompt));
			}
		}
	};

	/**
	 * Created on the first showProgress and reused after that; dismissProgress does nothing before
	 * then.
	 */
	private FullScreenProgressDialog progressDialog = null;
	private ThemeStatus applying;
	private boolean applyingDesktop;
	private boolean applyingLock;

	private void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new FullScreenProgressDialog(this);
		}
		progressDialog.showProgressDialog(msg);
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismissProgressDialog();
		}
	}

	private BaseThemeUtil.ApplyCallBack applyCallback = new BaseThemeUtil.ApplyCallBack() {

		@Override
		public void onApplyPreExecute() {
			Toast.makeText(WallpaperDetailActivity.this, R.string.apply_wallpaper_start_prompt,Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onApplySuccess(String result) {
			// The local list marks the applied wallpaper by these keys, under its file name without
			// the extension (BaseThemeUtil.loadLocalWallpaperInfo).
			String name = applying.file.getName();
			SharedPreferences.Editor editor = StoreConfig.getInstance().getPreferences().edit();
			// Each key is written only for a target that was chosen. The substring drops the last
			// four characters, so "sea.jpg" becomes "sea".
			if (applyingDesktop) editor.putString("applywallpaper_desktop", name.substring(0, name.length() - 4));
			if (applyingLock) editor.putString("applywallpaper_lockscreen", name.substring(0, name.length() - 4));
			// commit writes synchronously on this thread.
			editor.commit();
		}

		@Override
		public void onApplyFail() {
			Toast.makeText(WallpaperDetailActivity.this, R.string.set_wallpaper_failed,Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(String result) {
			Toast.makeText(WallpaperDetailActivity.this, R.string.set_wallpaper_failed,Toast.LENGTH_SHORT).show();
		}
	};

	private ThemeDataStore.ChangeListener dataListener = new ThemeDataStore.ChangeListener() {

		@Override
		public void onChanged(int type) {
			if (isDestroyed() || isFinishing()) return;
			// Changes to other lists are ignored, and an empty list is not pushed, so the view
			// keeps its last data.
			if (type != listId)
				return;
			ArrayList<ThemeStatus> arrayList = dataStore.getThemeStatuses(listId);

			if (arrayList != null && arrayList.size() > 0) {
				contentView.setWallpaperData(arrayList, isLocalList());
			}
		}
	};

	private ThemeDataStore dataStore = ThemeDataStore.getInstance();

	/**
	 * Size of the current list in the store, or 0 when the store holds none.
	 */
	private int getListCount() {
		ArrayList<ThemeStatus> arrayList = dataStore.getThemeStatuses(listId);
		return arrayList == null ? 0 : arrayList.size();
	}

	/**
	 * Only ids 1200, 1300 and 1400 send a page request. For any other id nothing is sent, yet
	 * isRequesting is still set.
	 */
	private void requestOnlineData() {
		if (!isRequesting) {
			switch (listId) {
			case 1200:
				ThemeManager4.getInstance().loadThemes("", "", "", 1, "", loadCallback);
				break;
			case 1300:
				ThemeManager4.getInstance().loadThemes("", "new", "", -1, "", loadCallback);
				break;
			case 1400:
				ThemeManager4.getInstance().loadThemes("", "hot", "", -1, "", loadCallback);
				break;
			default:
				break;
			}
			isRequesting = true;
		}
	}

	private void checkPermissions() {
		// All five permissions must be granted. If any one is missing, all five are requested
		// again under code 1.
		boolean checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		if (!checkPermission) {
			ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			}, 1);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result, as delivered when the request is interrupted, finishes the activity,
		// and so does any single denial.
		if (requestCode == 1) {
			if (grantResults == null || grantResults.length == 0) {
				finish();
				return;
			}
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					finish();
					return;
				}
			}
		}
		// Other request codes are passed through to the superclass.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	private ImageView backButton ;
}

/*
 * Shows the lock-screen entries kept in ThemeDataStore under key 5300 as list rows of up to three
 * cells, and drives their loading through ThemeListManager. onCreateView either starts a first
 * request with a progress prompt and sets retrying, or hides the waiting view when the store
 * already has entries; later pages come through loadData. Replies arrive through the
 * ThemeListCallback methods, but the entries themselves reach the list through the store's
 * ChangeListener, which hides the waiting view and refreshes the adapter. Image loads are tagged
 * with this class name, so onDestroyView can cancel them when it also removes the store listener.
 */
package com.quadetia.themestore.view.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.analytics.AnalyticsHelper;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.StatEvent;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeListManager;
import com.quadetia.themestore.view.BaseListLoadingFragment;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.widget.WaitingView;

import java.util.ArrayList;

public class LockScreenNewFragment extends BaseListLoadingFragment implements
		ThemeListCallback {
	private static final String LOG_TAG = "LockScreenNewFragment";
	private GridAdapter adapter;

	/**
	 * True while a load started by onCreateView or the retry button is pending; it routes replies
	 * to the waiting view (prompt, hide, refresh button) instead of onLoadComplete/onLoadIdle.
	 */
	private boolean retrying = false;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same LOG_TAG name.
		MobclickAgent.onPageStart(LOG_TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LOG_TAG);

	}

	@Override
	public void onListResult(int queryType, int utype, int offset,
			boolean isLastPage) {
		// Replies for other query types, or that arrive after the view is gone, are ignored, so a
		// late reply never touches a destroyed view.
		if (queryType == 5300
				&& !isViewDestroyed()) {
			if (retrying) {
				// An empty first page (last page, offset 0, no rows) replaces the spinner with the
				// empty prompt; otherwise the spinner is only hidden, and rows appear when
				// dataChangeListener refreshes the adapter.
				if (isLastPage && offset == 0
						&& adapter.getCount() == 0) {
					showPromptText(R.string.lockscreen_new_loading_empth_prompt);
				} else {
					hideWaiting();
				}
			} else {
				onLoadComplete();
			}

			// Runs in both modes, so the base class learns of the last page whether it came from a
			// first load or a later page.
			if (isLastPage) {
				onNoMoreData();
			}
		}
	}

	@Override
	public void onListError(int queryType, Throwable er, int status,
			String message) {
		if (queryType == 5300 && !isViewDestroyed()) {
			// A failed first load or retry shows a refresh button wired to retryClickListener; a
			// failed later page only puts the base class back to idle.
			if (retrying) {
				showRefreshButton(R.string.list_load_failed_prompt,
						R.string.refush_btn_again, retryClickListener);
			} else {
				onLoadIdle();
			}

		}
	}

	@Override
	public void loadData() {
		// Paging requests from the base class are not first loads, so retrying is cleared and
		// their replies go through onLoadComplete/onLoadIdle.
		loadMore();
		retrying = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contractView = super.onCreateView(inflater, container,
				savedInstanceState);

		ArrayList<OnlineThemeSet> datas = ThemeDataStore
				.getInstance().getOnlineThemeSets(5300);
		// With nothing cached, a request is started and the spinner shown; with cached entries the
		// list can be filled at once.
		if (datas == null || datas.size() == 0) {
			loadMore();
			showProgress(R.string.lockscreen_list_loading_prompt);
			retrying = true;
		} else {
			hideWaiting();
			retrying = false;
		}

		// Added here and removed in onDestroyView, so each created view registers the listener
		// once.
		ThemeDataStore.getInstance().addListener(dataChangeListener);
		return contractView;
	}

	private void loadMore() {
		// Requests the "new" list, passing null or -1 for the other filters; replies come back to
		// this fragment's callbacks.
		ThemeListManager.getInstance().loadThemeList(null, "new", null, -1, null,
				this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels every pending load whose caller name matches imageLoadListener.getCaller().
		ImageLoader.getInstance().cancel(imageLoadListener.getCaller());
		ThemeDataStore.getInstance().removeListener(dataChangeListener);
	}

	@Override
	protected ListAdapter createAdapter() {
		adapter = new GridAdapter();
		return adapter;
	}

	private void openDetail(OnlineThemeSet data) {
		Context context = getActivity();
		Intent intent = new Intent(context, LockscreenDetailActivity.class);
		intent.putExtra("uid", data.themeId);
		intent.putExtra("from", "new");
		context.startActivity(intent);
	}

	/**
	 * Hands each decoded bitmap to the first visible row whose updateBitmapWithUrl accepts it;
	 * isNeedToDecode tells the loader whether any visible row still shows that URL.
	 */
	private ImageLoadCallback imageLoadListener = new ImageLoadCallback() {
		@Override
		public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
			if (!isViewDestroyed()) {
				int count = listView.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = listView.getChildAt(i);
					if (view instanceof MainListItemView) {
						if (((MainListItemView) view).updateBitmapWithUrl(
								imageUrl, bitmap)) {
							return;
						}
					}
				}
			}
		}

		@Override
		public void onImageLoadFailed(String imageUrl, String reason) {
			ThemeLog.debug(LOG_TAG, "imageUrl =" + imageUrl + ":reason = "
					+ reason);
		}

		@Override
		public String getCaller() {
			return LockScreenNewFragment.class.getName();
		}

		@Override
		public boolean isNeedToDecode(String imageUrl) {
			if (!isViewDestroyed()) {
				int count = listView.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = listView.getChildAt(i);
					if (view instanceof MainListItemView) {
						if (((MainListItemView) view).checkUrl(imageUrl)) {
							return true;
						}
					}
				}
				return false;
			}
			return false;
		}
	};

	private ThemeDataStore.ChangeListener dataChangeListener = new ThemeDataStore.ChangeListener() {

		@Override
		public void onChanged(int index) {
			// Only changes to key 5300 matter; others are ignored.
			if (!isViewDestroyed()
					&& index == 5300) {
				hideWaiting();
				adapter.notifyDataSetChanged();
			}
		}
	};

	private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {

		@Override
		public void onItemClick(ResourceItem item) {
			// Cells of this adapter are bound with OnlineThemeSet entries, so the cast holds for
			// items from this list.
			openDetail((OnlineThemeSet) item);
		}
	};

	/**
	 * Each list row holds three cells, so row p shows store entries 3p, 3p+1 and 3p+2.
	 */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			ArrayList<OnlineThemeSet> founds = ThemeDataStore
					.getInstance().getOnlineThemeSets(5300);
			if (founds == null || founds.size() == 0) {
				return 0;
			} else {
				// Rounds up to whole rows: 7 entries give (7-1)/3+1 = 3 rows, the last holding one
				// cell.
				return (founds.size() - 1) / 3 + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				// Uses the inflater kept by the base class; recycled rows are reused as they are.
				view = (MainListItemView) inflater.inflate(
						R.layout.ts_main_list_item_view_layout, parent, false);
			}
			ArrayList<OnlineThemeSet> datas = ThemeDataStore
					.getInstance().getOnlineThemeSets(5300);
			int count = datas.size();

			int startIndex = position * 3;
			int i = 0;
			for (; i < 3; i++) {
				// With 7 entries, row 2 starts at index 6, binds cell 0 and stops at index 7.
				if (startIndex + i >= count) {
					break;
				}
				OnlineThemeSet data = datas.get(startIndex + i);
				((MainListItemView) view).updateItem(i, data, ImageLoader
						.getInstance().load(data.tempPath,
								imageLoadListener));
				//应该在显示数据的时候统计
				try {
					// Logs a view event each time a cell is bound, so a row bound again on scroll
					// logs again; tag ",2" marks this list, and any exception is swallowed so
					// tracking cannot stop binding.
					EventTracker.getInstance().track(new StatEvent(7,data.themeId + ",2"));
					Bundle bundle = new Bundle();  
					bundle.putString("fb_content_id", data.themeId);	
					bundle.putString("fb_content_type", "2");
					AnalyticsHelper.getInstance().logger.logEvent("ViewResource", bundle);
				} catch (Exception e) {
				}
			}
			// Clears the cells left over in a short last row, including a recycled row that showed
			// three entries before.
			for (; i < 3; i++) {
				((MainListItemView) view).updateItem(i, null, null);
			}

			((MainListItemView) view).setOnItemClickListener(itemClickListener);
			// The first row gets topPadding above it and the last row gets topPadding below it;
			// inner edges use verticalPadding.
			if (position == 0) {
				((MainListItemView) view).setPaddingTop(topPadding);
			} else {
				((MainListItemView) view).setPaddingTop(verticalPadding);
			}

			if (position == getCount() - 1) {
				((MainListItemView) view).setPaddingBottom(topPadding);
			} else {
				((MainListItemView) view).setPaddingBottom(verticalPadding);
			}

			return view;
		}

	}

	private WaitingView.RefrushClickListener retryClickListener = new WaitingView.RefrushClickListener() {
		@Override
		public void onRefushClicked(WaitingView view) {
			showProgress(R.string.lockscreen_list_loading_prompt);
			// retrying is set before loadMore so its reply goes through the waiting-view path.
			retrying = true;
			loadMore();
		}
	};
}

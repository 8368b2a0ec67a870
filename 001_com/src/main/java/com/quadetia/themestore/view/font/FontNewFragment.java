/*
 * Lists the fonts fetched under the "new" listing, three per row, from the items ThemeDataStore
 * holds under data type 7300. An empty cache at view creation starts a FontManager load behind a
 * progress prompt with isRefreshing set; a filled cache shows at once. The fragment is its own
 * ThemeListCallback, and isRefreshing routes each result either to the waiting view or to the base
 * class's paging hooks. dataChangeListener redraws the rows when type 7300 changes,
 * imageLoadListener fills in thumbnails, and a click opens FontDetailActivity.
 */
package com.quadetia.themestore.view.font;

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
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeDataStore.ChangeListener;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.manager.FontManager;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.view.BaseListLoadingFragment;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.widget.WaitingView;
import com.quadetia.themestore.view.widget.WaitingView.RefrushClickListener;

import java.util.ArrayList;

/**
 * 字体最新列表Fragment
 */
public class FontNewFragment extends BaseListLoadingFragment implements
		ThemeListCallback {
	/**
	 * Names the page for analytics and tags debug logs.
	 */
	private static final String TAG = "FontNewFragment";

	private NewFontAdapter newAdapter;
	/**
	 * Set for the first load and for retries, and cleared by loadData so that paged results take
	 * the onLoadComplete and onLoadIdle path.
	 */
	private boolean isRefreshing = false;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onListResult(int dataType, int pageIndex, int count,
			boolean isLastPage) {
		// Ignores other data types and any result that arrives after the view has been destroyed.
		if (dataType == 7300
				&& !isViewDestroyed()) {
			if (isRefreshing) {
				// The empty prompt is shown only for a final, empty page when the adapter has no
				// rows; the rows themselves are redrawn by dataChangeListener.
				if (isLastPage && count == 0 && newAdapter.getCount() == 0) {
					showPromptText(R.string.font_new_loading_empth_prompt);
				} else {
					hideWaiting();
				}
			} else {
				onLoadComplete();
			}

			// Whatever the mode, a last page stops further paging.
			if (isLastPage) {
				onNoMoreData();
			}

		}
	}

	@Override
	public void onListError(int dataType, Throwable throwable, int pageIndex,
			String url) {
		if (dataType == 7300
				&& !isViewDestroyed()) {
			// The first load or a retry fails with a retry button; a failed later page only resets
			// the paging state.
			if (isRefreshing) {
				showRefreshButton(R.string.list_load_failed_prompt,
						R.string.refush_btn_again, refreshClickListener);
			} else {
				onLoadIdle();
			}

		}
	}

	@Override
	protected ListAdapter createAdapter() {
		// Stored so that the result callbacks and dataChangeListener can reach it.
		newAdapter = new NewFontAdapter();
		return newAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		ArrayList<LocalItem> list = ThemeDataStore.getInstance().getLocalItems(
				7300);
		// A null list and an empty list are treated the same way.
		if (list == null || list.size() == 0) {
			loadMore();
			showProgress(R.string.font_list_loading_prompt);
			isRefreshing = true;
		} else {
			hideWaiting();
			isRefreshing = false;
		}
		// Must be balanced by removeListener in onDestroyView.
		ThemeDataStore.getInstance().addListener(dataChangeListener);
		return v;
	}

	@Override
	public void loadData() {
		loadMore();
		isRefreshing = false;
	}

	private void loadMore() {
		// Asks for the "new" listing with this fragment as the callback.
		FontManager.getInstance().loadOnlineFonts(null, "new",
				null, -1, null, this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels image loads registered under this class's name so that no bitmaps reach a
		// destroyed list.
		ImageLoader.getInstance().cancel(imageLoadListener.getCaller());
		ThemeDataStore.getInstance().removeListener(dataChangeListener);
	}

	private ImageLoadCallback imageLoadListener = new ImageLoadCallback() {

		@Override
		public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
			if (!isViewDestroyed()) {
				// Offers the bitmap to the visible rows and stops as soon as one row accepts it.
				final int count = listView.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = listView.getChildAt(i);
					if (view instanceof MainListItemView) {
						if (((MainListItemView) view).updateBitmapWithUrl(
								imageUrl, bitmap)) {
							break;
						}
					}
				}
			}
		}

		@Override
		public void onImageLoadFailed(String imageUrl, String exception) {
			ThemeLog.debug(TAG, "imageUrl =" + imageUrl + ":reason = "
					+ exception);
		}

		@Override
		public String getCaller() {
			return FontNewFragment.class.getName();
		}

		@Override
		public boolean isNeedToDecode(String imageUrl) {
			// True only while a visible row still shows the URL, so rows that have scrolled away
			// are not decoded.
			if (!isViewDestroyed()) {
				final int count = listView.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = listView.getChildAt(i);
					if (view instanceof MainListItemView
							&& ((MainListItemView) view).checkUrl(imageUrl)) {
						return true;
					}
				}
				return false;
			}
			return false;
		}

	};

	/**
	 * Packs three items into each MainListItemView row, with row p covering items 3p to 3p+2.
	 */
	private class NewFontAdapter extends BaseAdapter implements
			android.widget.ListAdapter {

		@Override
		public int getCount() {
			ArrayList<LocalItem> list = ThemeDataStore.getInstance().getLocalItems(
					7300);
			// Three items per row, rounded up: 10 items give (10+2)/3 = 4 rows.
			return list == null ? 0 : (list.size() + 2)
					/ 3;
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
			MainListItemView view = null;
			if (convertView == null) {
				view = (MainListItemView) inflater.inflate(
						R.layout.ts_main_list_item_view_layout, parent, false);
			} else {
				view = (MainListItemView) convertView;
			}

			ArrayList<LocalItem> list = ThemeDataStore.getInstance().getLocalItems(
					7300);
			int realCount = list.size();
			// With 10 items, row 3 starts at item 9, fills slot 0 and leaves two slots to be
			// cleared.
			int startId = position * 3;
			int index;
			for (index = 0; index < 3
					&& startId + index < realCount; index++) {

				LocalItem data = list.get(startId + index);
				Bitmap previewBitmap = ImageLoader.getInstance().load(
						data.tempPath, imageLoadListener);
				view.updateItem(index, data, previewBitmap);
				// Reports a view event on every bind, and failures are swallowed so that binding
				// continues.
				try {
					EventTracker.getInstance().track(new StatEvent(7, data.themeId + "," + "4"));
					 Bundle bundle = new Bundle();
	                 bundle.putString("fb_content_id", data.themeId);
	                 bundle.putString("fb_content_type", "4");
	                 AnalyticsHelper.getInstance().logger.logEvent("ViewResource", bundle);
					
				} catch (Exception e) {
				}
			}
			// Empties the trailing slots, which recycled rows may still fill with older items.
			for (; index < 3; index++) {
				view.updateItem(index, null, null);
			}
			 view.setOnItemClickListener(itemClickListener);

			// The outer edges of the first and last rows get topPadding, and every other edge gets
			// verticalPadding.
			if (position == 0) {
				view.setPaddingTop(topPadding);
			} else {
				view.setPaddingTop(verticalPadding);
			}

			if (position == this.getCount() - 1) {
				view.setPaddingBottom(topPadding);
			} else {
				view.setPaddingBottom(verticalPadding);
			}

			return view;
		}
	}

	private ChangeListener dataChangeListener = new ChangeListener() {
		@Override
		public void onChanged(int dataType) {
			if (!isViewDestroyed()
					&& dataType == 7300) {
				hideWaiting();
				newAdapter.notifyDataSetChanged();
			}
		}
	};

	 private void openDetail(LocalItem itemData) {
	        final Context activity = getActivity();
	        Intent intent = new Intent(activity, FontDetailActivity.class);
	        intent.putExtra("uid", itemData.themeId);
	        // The detail screen is told the item came from "new".
	        intent.putExtra("from", "new");
	        activity.startActivity(intent);
	    }
	 
	private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {

		@Override
		public void onItemClick(ResourceItem t) {
			LocalItem data = (LocalItem) t;
			openDetail(data);
		}

	};

	private RefrushClickListener refreshClickListener = new RefrushClickListener() {

		@Override
		public void onRefushClicked(WaitingView view) {
			// Returns to the waiting view before loading again, so the outcome is shown through
			// isRefreshing's path.
			showProgress(R.string.font_list_loading_prompt);
			isRefreshing = true;
			loadMore();
		}
	};

}

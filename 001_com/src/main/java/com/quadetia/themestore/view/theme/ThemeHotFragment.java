/*
 * Shows the hot themes kept in ThemeDataStore under key 400 as list rows of up to three cells,
 * loading them through ThemeManager3. onCreateView starts a first request with a progress prompt
 * when the store is empty, setting retrying, or hides the waiting view otherwise; later pages come
 * through loadData. Replies arrive through the ThemeListCallback methods, while rows reach the
 * list through the store's ChangeListener. Tapping a cell opens either a web page or the theme
 * detail screen, depending on the entry's selected flag.
 */
package com.quadetia.themestore.view.theme;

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
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeManager3;
import com.quadetia.themestore.view.BaseListLoadingFragment;
import com.quadetia.themestore.view.H5Activity;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.widget.WaitingView;

import java.util.ArrayList;

public class ThemeHotFragment extends BaseListLoadingFragment  implements ThemeListCallback {
	private static final String LOG_TAG = "ThemeHotFragment";
	private HotGridAdapter adapter;
	/**
	 * True while a first load or retry is pending; it routes replies to the waiting view instead
	 * of onLoadComplete/onLoadIdle.
	 */
	private boolean retrying = false;

	@Override
	public void onResume() {
		super.onResume();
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
		// During a first load the spinner is always hidden, even for an empty reply; there is no
		// empty prompt here.
		if (queryType == 400 && !isViewDestroyed()) {
			if (retrying) {
				hideWaiting();
			} else {
				onLoadComplete();
			}
			
			// Runs in both modes, so the base class learns of the last page whichever path made
			// the request.
			if(isLastPage){
				onNoMoreData();
			}
		}
	}

	@Override
	public void onListError(int queryType, Throwable er, int status,
			String message) {
		if (queryType == 400 && !isViewDestroyed()) {
			// A failed first load or retry offers the refresh button; a failed later page only
			// returns the base class to idle.
			if (retrying) {
				showRefreshButton(R.string.list_load_failed_prompt,
						R.string.refush_btn_again, retryClickListener);
			}else{
				onLoadIdle();
			}
			
		}
	}
	
	private void loadMore(){
		// Requests the "hot" list, with null or -1 for the other filters; replies come back to
		// this fragment.
		ThemeManager3.getInstance().loadThemeList(null, "hot", null, -1, null, this);
	}

	@Override
	public void loadData() {
		// Paging requests are not first loads, so retrying is cleared and replies go through
		// onLoadComplete/onLoadIdle.
		loadMore();
		retrying = false;
	}
	
	private WaitingView.RefrushClickListener retryClickListener = new WaitingView.RefrushClickListener() {
		@Override
		public void onRefushClicked(WaitingView view) {
			// The click is ignored once the view is gone, since showProgress works on it.
			if(!isViewDestroyed()){
				showProgress(R.string.theme_list_loading_prompt);
				retrying = true;
				loadMore();
			}
		}
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contractView = super.onCreateView(inflater, container,
				savedInstanceState);
		
		ArrayList<ThemeSet> datas = ThemeDataStore
				.getInstance().getThemeSets(400);
		// With nothing cached, a request is started and the spinner shown; with cached entries the
		// list shows at once.
		if (datas == null || datas.size() == 0) {
			loadMore();
			showProgress(R.string.theme_list_loading_prompt);
			retrying = true;
		} else {
			hideWaiting();
			retrying = false;
		}
		
		// Added here and removed in onDestroyView, so each created view registers once.
		ThemeDataStore.getInstance().addListener(dataChangeListener);
		return contractView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels pending image loads tagged with this class's caller name.
		ImageLoader.getInstance().cancel(imageLoadListener.getCaller());
		ThemeDataStore.getInstance().removeListener(dataChangeListener);
	}

	@Override
	protected ListAdapter createAdapter() {
		adapter = new HotGridAdapter();
		return adapter;
	}

	

	private void openDetail(ThemeSet data) {
		Context context = getActivity();
		// A selected entry opens H5Activity with its name as title and its localPath as the URL;
		// others open ThemeDetailActivity with "uid" and "from" set to "hot".
		if(data.selected){
			Intent intent = new Intent(context,H5Activity.class);
			intent.putExtra("title", data.name);
			intent.putExtra("url", data.localPath);
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context, ThemeDetailActivity.class);
			intent.putExtra("uid", data.themeId);
			intent.putExtra("from", "hot");
			context.startActivity(intent);
		}
	}

	/**
	 * Hands each bitmap to the first visible row that accepts its URL; isNeedToDecode reports
	 * whether any visible row still shows that URL.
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
			return ThemeHotFragment.class.getName();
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
			// Only changes to key 400 refresh this list.
			if (!isViewDestroyed() && index == 400) {
				hideWaiting();
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {
		
		@Override
		public void onItemClick(ResourceItem item) {
			// Cells here are bound with ThemeSet entries, so the cast holds for this list's items.
			openDetail((ThemeSet) item);
		}
	};

	/**
	 * Row p shows store entries 3p to 3p+2, three cells per row.
	 */
	private class HotGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			ArrayList<ThemeSet> founds = ThemeDataStore
					.getInstance().getThemeSets(400);
			// Only null is a special case; an empty list already gives (0+2)/3 = 0 rows.
			if (founds == null) {
				return 0;
			} else {
				// Rows of three, rounded up: 10 items give (10+2)/3 = 4 rows.
				return (founds.size() + 2) / 3;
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
				view = (MainListItemView) inflater.inflate(
						R.layout.ts_main_list_item_view_layout, parent, false);
			}
			ArrayList<ThemeSet> datas = ThemeDataStore.getInstance().getThemeSets(400);
			int count = datas.size();

			int startIndex = position * 3;
			int i = 0;
			for (; i < 3; i++) {
				// With 10 entries, row 3 starts at index 9, binds cell 0 and stops at index 10.
				if (startIndex + i >= count) {
					break;
				}
				ThemeSet data = datas.get(startIndex + i);
				((MainListItemView) view).updateItem(i, data, ImageLoader
						.getInstance().load(data.tempPath,
								imageLoadListener));
				// 应该在显示数据的时候统计
				try {
					// Logs a view event each time a cell is bound, so a row bound again on scroll
					// logs again; tag ",0" marks this list, and exceptions are swallowed so
					// binding goes on.
					EventTracker.getInstance().track(
							new StatEvent(7, data.themeId + ",0"));
					Bundle bundle = new Bundle();
					bundle.putString("fb_content_id", data.themeId);
					bundle.putString("fb_content_type", "0");
					AnalyticsHelper.getInstance().logger.logEvent("ViewResource", bundle);
				} catch (Exception e) {
				}
			}

			// Empties leftover cells of a short last row, including a recycled row that showed
			// three entries.
			for (; i < 3; i++) {
				((MainListItemView) view).updateItem(i, null, null);
			}

			((MainListItemView) view).setOnItemClickListener(itemClickListener);
			// The first row gets topPadding above it; inner edges use verticalPadding.
			if (position == 0) {
				((MainListItemView) view).setPaddingTop(topPadding);
			} else {
				((MainListItemView) view).setPaddingTop(verticalPadding);
			}

			// getCount is read again from the store, so the last row gets topPadding below it.
			if (position == getCount() - 1) {
				((MainListItemView) view).setPaddingBottom(topPadding);
			} else {
				((MainListItemView) view).setPaddingBottom(verticalPadding);
			}

			return view;
		}

	}

}

/*
 * Shows one category list from ThemeDataStore as a two-column grid of CategoryItemViews and opens
 * a search result screen when an item is tapped. categoryId selects both the stored list and which
 * manager fetches it. setCategoryId builds every listener the view code uses, so it must run
 * before onCreateView. Store change events refresh the adapter, while load callbacks switch the
 * waiting view between progress, empty prompt, refresh button and the list. Paging is switched off
 * at view creation, so the whole list comes from one request.
 */
package com.quadetia.themestore.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.quadetia.themestore.R;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeListManager;
import com.quadetia.themestore.manager.ThemeManager;
import com.quadetia.themestore.manager.ThemeManager3;
import com.quadetia.themestore.manager.ThemeManager4;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeRecord;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.view.widget.WaitingView;

import java.util.ArrayList;

public class CategoryFragment extends BaseListLoadingFragment{

	/**
	 * Key into ThemeDataStore; only 2100, 2200, 2300 and 2400 lead to data or requests.
	 */
	private int categoryId;
	
	private CategoryAdapter adapter;
	
	private ImageLoadCallback imageCallback;
	
	private ThemeDataStore.ChangeListener dataListener;
	
	private ThemeListCallback loadCallback;
	
	private WaitingView.RefrushClickListener refreshListener;
	
	private CategoryItemView.CategoryItemClickListener itemClickListener;

	/**
	 * Also creates the image, data, load, refresh and click listeners; onCreateView registers
	 * dataListener and onDestroyView reads imageCallback, so calling this later leaves them null
	 * there.
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
		loadMore();
	}
	
	private class CategoryAdapter extends BaseAdapter {

		private int verticalPadding = 0;
		private int horizontalPadding = 0;

		public CategoryAdapter() {
			verticalPadding = getResources().getDimensionPixelSize(
					R.dimen.ts_category_vertical_padding);
			horizontalPadding = getResources().getDimensionPixelSize(
					R.dimen.ts_category_horizontal_padding);
		}

		@Override
		public int getCount() {
			ArrayList<ThemeRecord> items = ThemeDataStore.getInstance().getRecords(categoryId);
			if(items != null && items.size() != 0) {
				// Rows hold two records each, so the count rounds up: 5 records give (5-1)/2+1 = 3
				// rows.
				return (items.size() - 1) / 2 + 1;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return ThemeDataStore.getInstance().getRecords(categoryId).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryItemView v = (CategoryItemView) convertView;
			if (v == null) {
				v = new CategoryItemView(getActivity());
				v.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				v.setPadding(this.horizontalPadding, this.verticalPadding,
						this.horizontalPadding, this.verticalPadding);
				v.setOnCategoryItemClickedListener(itemClickListener);
			}
			
			// each row shows two categories
			ArrayList<ThemeRecord> items = ThemeDataStore.getInstance().getRecords(categoryId);
			int size = items.size();
			// Row position holds records position*2 and position*2+1; e.g. row 2 of 5 records
			// shows record 4 and an empty slot. The second loop blanks slot 1 when there is only
			// one record.
			int j = position*2;
			int i;
			for(i=0; i<size && i<2; i++,j++) {
				if(j < size) {
					ThemeRecord record = items.get(j);
					v.setItem(i, record, ImageLoader.getInstance().load(record.createTime, imageCallback));
				} else {
					v.setItem(i, null, null);
				}
			}
			for(; i<2; i++) {
				v.setItem(i, null, null);
			}

			// First row gets the larger top padding and the last row the larger bottom padding;
			// other rows use the fragment's verticalPadding below, not the adapter's own field.
			if (position == 0) {
				v.setPaddingTop(topPadding);
			} else {
				v.setPaddingTop(0);
			}
			if (position == this.getCount() - 1) {
				v.setPaddingBottom(topPadding);
			} else {
				v.setPaddingBottom(CategoryFragment.this.verticalPadding);
			}
			return v;
		}
	}
	
	private void loadMore() {
		// The caller string includes categoryId, so onDestroyView cancels only this fragment's
		// pending image loads.
		imageCallback = new ImageLoadCallback() {

			@Override
			public String getCaller() {
				return "CategoryFragment" + categoryId;
			}

			@Override
			public void onImageLoadSuccess(String url, Bitmap bitmap) {
				if (!isViewDestroyed()) {
					int childCount = listView.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View childView = listView.getChildAt(i);
						if (!(childView instanceof CategoryItemView))
							continue;
						((CategoryItemView) childView).setImage(url, bitmap);
					}
				}
			}

			@Override
			public boolean isNeedToDecode(String imageUrl) {
				if (!isViewDestroyed()) {
					int childCount = listView.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View childView = listView.getChildAt(i);
						if (!(childView instanceof CategoryItemView))
							continue;
						if (((CategoryItemView) childView)
								.isWaitingImage(imageUrl))
							return true;
					}
					return false;
				}
				return false;
			}

			@Override
			public void onImageLoadFailed(String url, String reason) {
			}
		};

		dataListener = new ThemeDataStore.ChangeListener() {

			@Override
			public void onChanged(int type) {
				if (isViewDestroyed())
					return;

				// Changes to other lists are ignored; the adapter reads the store on every call,
				// so a notify is enough.
				if(type == categoryId) {
					adapter.notifyDataSetChanged();
					hideWaiting();
				}
			}
		};

		loadCallback = new ThemeListCallback() {

			@Override
			public void onListResult(int type, int offset, int size, boolean part) {
				// Events for other keys are ignored; the empty prompt shows only for a final
				// result of zero items with nothing cached, otherwise the list is revealed.
				if(isViewDestroyed() || type != categoryId) {
					return;
				}
				// 如果当前没有任何数据，则显示空列表提示。
				if (part && size == 0 && adapter.getCount() == 0) {
					showPromptText(getString(R.string.category_empty_prompt));
				} else {
					hideWaiting();
				}
			}

			@Override
			public void onListError(int type, Throwable e, int code, String msg) {
				if(isViewDestroyed() || type != categoryId) {
					return;
				}
				// A failure with data already cached keeps showing that data; the refresh button
				// appears only when the list is empty.
				ArrayList<ThemeRecord> items = getCategoryList();
				if (items == null || items.size() == 0) {
					showRefreshButton(R.string.list_load_failed_prompt,R.string.refush_btn_again, refreshListener);
				}
			}
		};

		refreshListener = new WaitingView.RefrushClickListener() {

			@Override
			public void onRefushClicked(WaitingView waitingView) {
				ArrayList<ThemeRecord> items = getCategoryList();
				if (items == null || items.size() == 0) {
					showProgress(R.string.category_list_loading_prompt);
					requestCategories();
				}
			}
		};

		itemClickListener = new CategoryItemView.CategoryItemClickListener() {
			
			@Override
			public void onCategoryItemClicked(ThemeRecord record) {
				// Maps the category to a base list key and a mode, then adds the record's likes;
				// e.g. category 2200 with likes 3 gives type 1603 and mode 2, matching the key
				// ThemeManager4.loadThemes uses for a label. Unknown categories give mode 0 and
				// type equal to likes.
				int mode = 0;
				int type = 0;
				if(categoryId == 2100) {
					type = 600;
					mode = 1;
				} else if(categoryId == 2200) {
					type = 1600;
					mode = 2;
				} else if(categoryId == 2300) {
					type = 5600;
					mode = 5;
				} else if(categoryId == 2400) {
					type = 6600;
					mode = 6;
				}
				type += record.likes;
				Intent intent = new Intent(getActivity(), SearchResultActivity.class);
				intent.putExtra("title", record.content);
				intent.putExtra("mode", mode);
				intent.putExtra("type", type);
				intent.putExtra("code", record.title);
				startActivity(intent);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Cached records are shown at once; otherwise the spinner shows and the fetch starts.
		ArrayList<ThemeRecord> items = getCategoryList();
		if(items != null && items.size() > 0) {
			hideWaiting();
		} else {
			showProgress(R.string.category_list_loading_prompt);
			requestCategories();
		}
		
		// Turns off paging and the footer, so scrolling never calls the empty loadData.
		onNoMoreData();
		ThemeDataStore.getInstance().addListener(dataListener);
		return view;
	}
	
	/**
	 * Returns null for any categoryId outside the four known ones, which the callers treat as
	 * empty.
	 */
	private ArrayList<ThemeRecord> getCategoryList() {
		ArrayList<ThemeRecord> items = null;
		if(categoryId == 2100) {
			items = ThemeDataStore.getInstance().getRecords(categoryId);
		} else if(categoryId == 2200) {
			items = ThemeDataStore.getInstance().getRecords(categoryId);
		} else if(categoryId == 2300) {
			items = ThemeDataStore.getInstance().getRecords(categoryId);
		} else if(categoryId == 2400) {
			items = ThemeDataStore.getInstance().getRecords(categoryId);
		}
		return items;
	}
	
	private void requestCategories() {
		// An unknown categoryId starts no request, so the progress view set by the caller stays
		// up.
		if(categoryId == 2100) {
			ThemeManager3.getInstance().loadCategoryList(loadCallback);
		} else if(categoryId == 2200) {
			ThemeManager4.getInstance().loadCategoryThemes(loadCallback);
		} else if(categoryId == 2300) {
			ThemeListManager.getInstance().loadAllThemes(loadCallback);
		} else if(categoryId == 2400) {
			ThemeManager.getInstance().loadSections(loadCallback);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ThemeDataStore.getInstance().removeListener(dataListener);
		// Unregisters from the shared store so a destroyed view no longer gets change events.
		ImageLoader.getInstance().cancel(this.imageCallback.getCaller());
	}
	
	@Override
	protected ListAdapter createAdapter() {
		if(this.adapter==null) {
			this.adapter = new CategoryAdapter();
		}
		return this.adapter;
	}

	/**
	 * Left empty; onNoMoreData in onCreateView keeps the base class from calling it on scroll.
	 */
	@Override
	public void loadData() {
		
	}
}

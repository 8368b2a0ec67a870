/*
 * Shows the fonts held locally by combining two ThemeDataStore lists, type 7800 items first and
 * then type 7100 items, three per row. When the type 7100 cache is empty on view creation, the
 * fragment asks FontManager.sendFontRefresh to rebuild it and gets the outcome through
 * dataListener. There is no paging, since loadData does nothing and onNoMoreData is called right
 * away. Any change to either type redraws the adapter. Items flagged isPaid show a bundled cover,
 * and all other items load their preview from a local file at the slot's measured size through
 * imageLoadListener.
 */
package com.quadetia.themestore.view.font;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeDataStore.ChangeListener;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.manager.FontManager;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.view.BaseListLoadingFragment;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.widget.WaitingView;
import com.quadetia.themestore.view.widget.WaitingView.RefrushClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 字体本地列表Fragment
 */
public class FontLocalFragment extends BaseListLoadingFragment {
	private LocalFontAdapter localAdapter;

	@Override
	protected ListAdapter createAdapter() {
		localAdapter = new LocalFontAdapter();
		return localAdapter;
	}

	@Override
	public void loadData() {
	}
	private void loadMore() {
		// The refresh reports to dataListener, not to the fragment, which does not implement
		// ThemeListCallback.
		FontManager.getInstance().sendFontRefresh(
				dataListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Only the type 7100 cache decides whether a refresh is needed; type 7800 items are not
		// checked here.
		ArrayList<LocalItem> list = ThemeDataStore.getInstance().getLocalItems(
				7100);
		if (list == null || list.size() == 0) {
			loadMore();
			showProgress(R.string.font_list_loading_prompt);
		} else {
			hideWaiting();
		}
		
		// Called in both branches so that the base class never asks for further pages.
		onNoMoreData();
		ThemeDataStore.getInstance().addListener(dataChangeListener);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ThemeDataStore.getInstance().removeListener(dataChangeListener);
		// Cancels the pending loads that were registered under this fragment's class name.
		ImageLoader.getInstance().cancel(
				imageLoadListener.getCaller());
	}
	
	  @Override
	    public void onResume() {
	        super.onResume();
	        // The page name is given as a literal rather than through a TAG constant.
	        MobclickAgent.onPageStart("FontLocalFragment");
	    }
	  @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd("FontLocalFragment");
	    }
	  
	    private void openDetail(LocalItem itemData) {
	        final Context activity = getActivity();
	        Intent intent = new Intent(activity, FontDetailActivity.class);
	        intent.putExtra("uid", itemData.themeId);
	        // The detail screen is told the item was opened from "local".
	        intent.putExtra("from", "local");
	        activity.startActivity(intent);
	    }
	private ImageLoadCallback imageLoadListener = new ImageLoadCallback() {

		@Override
		public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
			// Every visible row is offered the bitmap; the loop does not stop at the first row
			// that takes it.
			if (!isViewDestroyed()) {
				final int count = listView.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = listView.getChildAt(i);
					if (view instanceof MainListItemView) {
						((MainListItemView) view).updateBitmapWithUrl(imageUrl,
								bitmap);
					}
				}
			}
		}

		@Override
		public void onImageLoadFailed(String imageUrl, String exception) {
			
		}

		@Override
		public String getCaller() {
			return FontLocalFragment.class.getName();
		}

		@Override
		public boolean isNeedToDecode(final String imageUrl) {
			// Decoding goes ahead only while a visible row still shows this URL.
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

	private class LocalFontAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int totalCount = getTotalItemCount();
			// Rounds up to whole rows, so 7 items give (7-1)/3+1 = 3 rows; zero is handled on its
			// own because (0-1)/3+1 would give 1 in integer arithmetic.
			totalCount = totalCount == 0 ? 0 : (totalCount - 1) / 3 + 1;
			return totalCount;
		}

		/**
		 * Adds up both lists, with a null list counting as zero items.
		 */
		public int getTotalItemCount() {
			int totalCount = 0;
			ArrayList<LocalItem> local_list = ThemeDataStore.getInstance()
					.getLocalItems(7800);
			ArrayList<LocalItem> diy_list = ThemeDataStore.getInstance()
					.getLocalItems(7100);
			totalCount += local_list == null ? 0 : local_list.size();
			totalCount += diy_list == null ? 0 : diy_list.size();
			return totalCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MainListItemView view = (MainListItemView) convertView;
			if (view == null) {
				view = (MainListItemView) inflater.inflate(
						R.layout.ts_main_list_item_view_layout, parent, false);
				// The click listener is set only when a row is first inflated, because a recycled
				// row already carries it.
				view.setOnItemClickListener(itemClickListener);
			}
			// Local items never show a price.
			view.showPrice(false);
			ArrayList<LocalItem> local_list = ThemeDataStore.getInstance()
					.getLocalItems(7800);
			ArrayList<LocalItem> diy_list = ThemeDataStore.getInstance()
					.getLocalItems(7100);

			int realCount = getTotalItemCount();
			int startId = position * 3;

			int index;
			// headNum is the split point between the lists: with 2 items of type 7800 and 5 of
			// type 7100, row 1 covers startId 3 to 5, which reads diy_list indexes 1 to 3.
			int headNum = 0;
			if (local_list != null) {
				headNum = local_list.size();
			}
			// The measured slot size goes to load together with the local file.
			int itemWidth = view.getItemMeasureWidth();
			int itemHeigth = view.getItemMeasureHeigth();
			// startId moves along with index, so the loop ends after three slots or at the
			// combined item count, whichever comes first.
			for (index = 0; index < 3
					&& startId < realCount; index++, startId++) {

				LocalItem data;
				if (startId < headNum) {
					data = local_list.get(startId);
				} else {
					data = diy_list.get(startId - headNum);
				}
				File file = new File(data.tempPath);
				Bitmap previewBitmap;
				// Items flagged isPaid get the bundled cover, decoded again on each bind, and the
				// loader is not used for them.
				if (data.isPaid) {
					previewBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ts_default_font_cover);
				} else {
					previewBitmap = ImageLoader.getInstance().load(
							data.tempPath, imageLoadListener, file, itemWidth,
							itemHeigth);
				}

				view.updateItem(index, data, previewBitmap);
			}
			// Clears the trailing slots so that a recycled row drops items from its earlier
			// position.
			for (; index < 3; index++) {
				view.updateItem(index, null, null);
			}
			// The title and flag settings are applied on every bind, not only when the row is
			// inflated.
			view.setShowTitle(true);
			view.setShowFlag(16);
			// Padding follows the same rule as in the online lists: topPadding at the outer edges
			// of the first and last rows and verticalPadding elsewhere.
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
			// Either list changing alters the combined rows, so both types trigger a redraw.
			if (!isViewDestroyed() && (dataType == 7100 || dataType == 7800)) {
				localAdapter.notifyDataSetChanged();
			}
		}
	};
	private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {

		@Override
		public void onItemClick(ResourceItem t) {
			LocalItem data = (LocalItem) t;
			openDetail(data);
		}

	};

	/**
	 * Receives the outcome of sendFontRefresh and reacts only to type 7100 while the view exists.
	 */
	private ThemeListCallback dataListener = new ThemeListCallback() {
		@Override
		public void onListResult(int dataType, int pageIndex, int count,
				boolean isLastPage) {
			if (!isViewDestroyed()
					&& dataType == 7100) {
				// The empty prompt needs a final, empty result and no rows from either list;
				// otherwise the waiting view is just hidden.
				if (isLastPage && count == 0 && localAdapter.getCount() == 0) {
					showPromptText(R.string.font_loading_empth_prompt);
				} else {
					hideWaiting();
				}
			}
		}

		@Override
		public void onListError(int dataType, Throwable throwable,
				int pageIndex, String url) {
			if (!isViewDestroyed()
					&& dataType == 7100) {
				// A failed refresh offers a retry button that runs refreshClickListener.
				showRefreshButton(R.string.font_loading_local_failed_prompt,
						R.string.refush_btn_again, refreshClickListener);
			}
		}

	};
	private RefrushClickListener refreshClickListener = new RefrushClickListener() {

		@Override
		public void onRefushClicked(WaitingView view) {
				// Shows progress again and repeats the same refresh.
				showProgress(R.string.font_list_loading_prompt);
				loadMore();
		}
	};
}

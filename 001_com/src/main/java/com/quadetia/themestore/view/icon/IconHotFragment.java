/*
 * Shows the online icon-set list for store type 6400, requested as "hot", in rows of three cells,
 * always drawing from whatever ThemeDataStore currently holds for that type. onCreateView either
 * shows the cached sets at once or starts a first request behind a progress view, and it registers
 * a store listener that onDestroyView removes, together with this fragment's pending image loads.
 * Request outcomes come back through this fragment's own ThemeListCallback methods. The refreshing
 * flag decides whether an outcome drives the full-screen waiting view or the base class's load
 * hooks. Bitmaps that finish later are pushed into visible rows by imageLoadListener, and tapping
 * a cell opens IconDetailActivity.
 */
package com.quadetia.themestore.view.icon;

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
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeManager;
import com.quadetia.themestore.view.BaseListLoadingFragment;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.widget.WaitingView;

import java.util.ArrayList;

/**
 * Implements ThemeListCallback itself, so every loadMore request reports back into onListResult
 * and onListError below.
 */
public class IconHotFragment extends BaseListLoadingFragment implements ThemeListCallback {

    private static final String TAG = "IconHotFragment";

    /**
     * True while a first load or a retry owns the waiting view; it is set in onCreateView and by
     * refreshClickListener, and cleared by loadData so later results go to onLoadComplete or
     * onLoadIdle instead.
     */
    private boolean refreshing = false;
    private HotAdapter adapter;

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
    public void onListResult(int type, int totalCount, int currentPage, boolean isLastPage) {
        // Outcomes for any other list type, or ones arriving after the view is gone, are dropped
        // because the handlers touch views.
        if (type == 6400 && !isViewDestroyed()) {
            if (refreshing) {
                // Shows the empty prompt only when page 0 is already the last page and the store
                // gave no rows. For example, 0 sets gives getCount() 0 and the prompt; 1 set gives
                // one row, and the waiting view is hidden.
                if (isLastPage && currentPage == 0 && adapter.getCount() == 0) {
                    showPromptText(R.string.icon_hot_loading_empth_prompt);
                } else {
                    hideWaiting();
                }
            } else {
                onLoadComplete();
            }
            // Checked in both modes, so the base class stops asking for pages once the last one
            // arrives.
            if (isLastPage) {
                onNoMoreData();
            }
        }
    }

    @Override
    public void onListError(int type, Throwable error, int currentPage, String message) {
        if (type == 6400 && !isViewDestroyed()) {
            // A failed first load or retry swaps the waiting view for a retry button wired to
            // refreshClickListener; a failed page load only returns the base class to idle.
            if (refreshing) {
                showRefreshButton(R.string.list_load_failed_prompt,
                        R.string.refush_btn_again, refreshClickListener);
            } else {
                onLoadIdle();
            }
        }
    }

    @Override
    protected ListAdapter createAdapter() {
        // Kept so the callbacks can call getCount and notifyDataSetChanged on it.
        adapter = new HotAdapter();
        return adapter;
    }

    private void loadMore() {
        // Results come back to this fragment's callbacks. The adapter reads only from
        // ThemeDataStore, so rows change when the store reports type 6400 to dataChangeListener.
        ThemeManager.getInstance().loadOnlineThemes(
                null, "hot", null, -1, null,
                this/* callback */);
    }

    @Override
    public void loadData() {
        loadMore();
        // Cleared after the request is made, so the outcome of this request is handled as a page
        // load rather than a first load.
        refreshing = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        ArrayList<LocalThemeSet> list = ThemeDataStore.getInstance().getLocalThemeSets(6400);
        // A null or empty cache triggers the first request under a progress view. Otherwise cached
        // sets are shown straight away with no request.
        if (list == null || list.size() == 0) {
            loadMore();
            showProgress(R.string.icon_list_loading_prompt);
            refreshing = true;
        } else {
            hideWaiting();
            refreshing = false;
        }
        // Paired with removeListener in onDestroyView, so the store stops calling into this
        // fragment once its view is gone.
        ThemeDataStore.getInstance().addListener(dataChangeListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels by the caller name that getCaller returns, so no pending load reports back into
        // a destroyed list.
        ImageLoader.getInstance().cancel(imageLoadListener.getCaller());
        ThemeDataStore.getInstance().removeListener(dataChangeListener);
    }

    private ImageLoadCallback imageLoadListener = new ImageLoadCallback() {

        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            if (!isViewDestroyed()) {
                // Scans only the rows now on screen. The first row that accepts the URL takes the
                // bitmap and the scan stops, so the same URL shown in two visible rows updates
                // only the first.
                final int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View itemView = listView.getChildAt(i);
                    if (itemView instanceof MainListItemView) {
                        boolean result = ((MainListItemView) itemView).updateBitmapWithUrl(imageUrl,
                                bitmap);
                        if (result) {
                            return;
                        }
                    }
                }
            }

        }

        @Override
        public void onImageLoadFailed(String imageUrl, String message) {
            ThemeLog.debug(TAG, "imageUrl =" + imageUrl + ":reason = " + message);
        }

        @Override
        public String getCaller() {
            return IconHotFragment.class.getName();
        }

        @Override
        public boolean isNeedToDecode(String url) {
            // Returns true only while some visible row still shows this URL. Once the view is
            // destroyed it always returns false.
            if (!isViewDestroyed()) {
                final int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View itemView = listView.getChildAt(i);
                    if (itemView instanceof MainListItemView) {
                        boolean result = ((MainListItemView) itemView).checkUrl(url);
                        if (result) {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    };

    private ThemeDataStore.ChangeListener dataChangeListener = new ThemeDataStore.ChangeListener() {

        @Override
        public void onChanged(int type) {
            // hideWaiting covers data that arrives while the progress view is still up.
            if (!isViewDestroyed() && type == 6400) {
                hideWaiting();
                adapter.notifyDataSetChanged();
            }
        }
    };

    private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {

        @Override
        public void onItemClick(ResourceItem item) {
            // The cast holds because getView only binds LocalThemeSet items, or null for empty
            // cells.
            openDetail((LocalThemeSet) item);
        }
    };

    /**
     * Each adapter position is one row of up to three sets. The store list is read afresh on every
     * call rather than copied.
     */
    private class HotAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rounds up to whole rows: 7 sets gives (7-1)/3+1 = 3, 6 gives 2, and a null or empty
            // list gives 0.
            ArrayList<LocalThemeSet> list = ThemeDataStore.getInstance().getLocalThemeSets(6400);
            // three items per row
            return list == null || list.size() == 0 ? 0 : (list.size() - 1) / 3 + 1;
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
            View itemView;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.ts_main_list_item_view_layout, parent, false);
            } else {
                itemView = convertView;
            }
            // Not null-checked, because getView is only reached when getCount is above 0, which
            // needs a non-null list.
            ArrayList<LocalThemeSet> list = ThemeDataStore.getInstance().getLocalThemeSets(6400);
            final int listSize = list.size();
            // Row p covers indices 3p to 3p+2. With 7 sets, row 2 holds only index 6, and the
            // second loop clears cells 1 and 2.
            int index = position * 3;
            int i = 0;
            MainListItemView listItemView = (MainListItemView) itemView;
            for (; i < 3; i++) {
                if (index + i >= listSize) {
                    break;
                }
                LocalThemeSet item = list.get(index + i);
                // Whatever load returns is bound now. An image that finishes later arrives through
                // imageLoadListener.
                Bitmap bitmap = ImageLoader.getInstance().load(item.tempPath,
                        imageLoadListener);
                listItemView.updateItem(i, item, bitmap);
                // A view event is tracked each time a cell is bound, so scrolling back to a row
                // counts again. Exceptions are swallowed so tracking can never stop a row from
                // binding.
                try {
                    // 埋点
                    EventTracker.getInstance().track(new StatEvent(7, item.themeId + "," + 3));
                    // analytics event
                    Bundle params = new Bundle();
                    params.putString("fb_content_id", item.themeId);
                    params.putString("fb_content_type", 3 + "");
                    AnalyticsHelper.getInstance().logger.logEvent("ViewResource",
                            params);
                } catch (Exception e) {
                }
            }
            // Clears trailing cells, since a recycled view may still hold sets from a full row.
            for (; i < 3; i++) {
                listItemView.updateItem(i, null, null);
            }
            listItemView.setOnItemClickListener(itemClickListener);
            // The first row gets topPadding above and the last row gets topPadding below; all
            // other edges get verticalPadding. A single-row list gets topPadding on both sides.
            if (position == 0) {
                listItemView.setPaddingTop(topPadding);
            } else {
                listItemView.setPaddingTop(verticalPadding);
            }
            if (position == getCount() - 1) {
                listItemView.setPaddingBottom(topPadding);
            } else {
                listItemView.setPaddingBottom(verticalPadding);
            }
            return itemView;
        }
    }

    private void openDetail(LocalThemeSet set) {
        final Context context = getActivity();
        Intent intent = new Intent(context, IconDetailActivity.class);
        // The detail screen receives the set's themeId as "uid" and "hot" as its source.
        intent.putExtra("uid", set.themeId);
        intent.putExtra("from", "hot");
        context.startActivity(intent);
    }

    private WaitingView.RefrushClickListener refreshClickListener = new WaitingView.RefrushClickListener() {

        @Override
        public void onRefushClicked(WaitingView waitingView) {
            // The retry re-enters the first-load path: progress view, refreshing set to true, then
            // a new request.
            if (!isViewDestroyed()) {
                showProgress(R.string.icon_list_loading_prompt);
                refreshing = true;
                loadMore();
            }
        }
    };
}

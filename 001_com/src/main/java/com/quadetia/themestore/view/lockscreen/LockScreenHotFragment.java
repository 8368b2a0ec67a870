/*
 * Hot tab of the lock screen pager. It requests the "hot" list through ThemeListManager and reads
 * it back from ThemeDataStore under source 5400, three themes per row. The adapter keeps no copy:
 * each getCount and getView reads the store, and dataListener or onListResult trigger redraws.
 * isRefreshing decides whether a load result updates the full-screen waiting view (first load or
 * retry) or the paging footer through onLoadComplete and onLoadIdle. onCreateView registers
 * dataListener, and onDestroyView removes it and cancels pending images by caller name.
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

public class LockScreenHotFragment extends BaseListLoadingFragment implements ThemeListCallback {

    private static final String TAG = "LockScreenHotFragment";

    /**
     * True while the full-screen waiting view stands for the current load. onCreateView sets it
     * when the store is empty, and so does the retry button; loadData clears it, and so does
     * onCreateView when data is already stored.
     */
    private boolean isRefreshing = false;

    private HotListAdapter hotAdapter;

    private ImageLoadCallback imageLoadListener = new ImageLoadCallback() {

        @Override
        public void onImageLoadSuccess(String key, Bitmap bitmap) {
            // Offers the bitmap to the visible rows in order and stops at the first row whose
            // updateBitmapWithUrl reports a match, so only one visible row receives it.
            if (!isViewDestroyed()) {
                int totalCount = listView.getChildCount();
                for (int i = 0; i < totalCount; i++) {
                    View child = listView.getChildAt(i);
                    if (child instanceof MainListItemView) {
                        MainListItemView itemView = (MainListItemView) child;
                        if (itemView.updateBitmapWithUrl(key, bitmap)) {
                            break;
                        }
                    }
                }
            }

        }

        @Override
        public void onImageLoadFailed(String key, String error) {
            ThemeLog.debug(TAG, "imageUrl =" + key + ":" + "reason = " + error);
        }

        // Name under which this fragment's loads are grouped; onDestroyView cancels by it.
        @Override
        public String getCaller() {
            return LockScreenHotFragment.class.getName();
        }

        // Returns true only while some visible row still checks against the url; rows scrolled off
        // screen or a destroyed view give false.
        @Override
        public boolean isNeedToDecode(String url) {
            if (!isViewDestroyed()) {
                int totalCount = listView.getChildCount();
                for (int i = 0; i < totalCount; i++) {
                    View child = listView.getChildAt(i);
                    if (child instanceof MainListItemView) {
                        MainListItemView itemView = (MainListItemView) child;
                        if (itemView.checkUrl(url)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

    };

    private ThemeDataStore.ChangeListener dataListener = new ThemeDataStore.ChangeListener() {
        @Override
        public void onChanged(int sourceType) {
            if (!isViewDestroyed()) {
                // Only changes to source 5400 hide the waiting view and redraw; other sources in
                // the shared store are ignored.
                if (sourceType == 5400) {
                    hideWaiting();
                    hotAdapter.notifyDataSetChanged();
                }
            }

        }
    };

    private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {

        @Override
        public void onItemClick(ResourceItem item) {
            OnlineThemeSet theme = (OnlineThemeSet) item;
            openDetail(theme);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LockScreenHotFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LockScreenHotFragment");
    }

    @Override
    public void onListResult(int sourceId, int loadedCount, int total, boolean isLoadFinish) {
        // Results for other sources, or arriving after the view is gone, are dropped. During a
        // full-screen load, the empty prompt appears only when the list is finished, this batch
        // loaded nothing and the adapter has no rows; otherwise the waiting view is hidden. A
        // paging load just ends the footer with onLoadComplete, and a finished list calls
        // onNoMoreData in both cases.
        if (sourceId == 5400 && !isViewDestroyed()) {
            if (isRefreshing) {
                if (isLoadFinish && loadedCount == 0 && hotAdapter.getCount() == 0) {
                    showPromptText(R.string.lockscreen_hot_loading_empth_prompt);
                } else {
                    hideWaiting();
                }
            } else {
                onLoadComplete();
            }
            if (isLoadFinish) {
                onNoMoreData();
            }
        }
    }

    @Override
    public void onListError(int sourceId, Throwable error, int code, String msg) {
        // A failed full-screen load offers a retry button wired to refreshClickListener; a failed
        // paging load only returns the footer to idle through onLoadIdle.
        if (sourceId == 5400 && !isViewDestroyed()) {
            if (isRefreshing) {
                showRefreshButton(R.string.list_load_failed_prompt, R.string.refush_btn_again,
                        refreshClickListener);
            } else {
                onLoadIdle();
            }
        }
    }

    private void loadMore() {
        // Requests the "hot" list with this fragment as callback, so results come back through
        // onListResult and onListError.
        ThemeListManager.getInstance().loadThemeList(null, "hot",
                null, -1, null, LockScreenHotFragment.this);
    }

    @Override
    public void loadData() {
        // Paging load: with isRefreshing false, its result goes to onLoadComplete or onLoadIdle
        // rather than to the waiting view.
        loadMore();
        isRefreshing = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ArrayList<OnlineThemeSet> datas = ThemeDataStore.getInstance().getOnlineThemeSets(
                5400);
        // An empty store starts a full-screen load; data stored by an earlier fetch is shown at
        // once without a request.
        if (datas == null || datas.size() == 0) {
            loadMore();
            showProgress(R.string.lockscreen_list_loading_prompt);
            isRefreshing = true;
        } else {
            hideWaiting();
            isRefreshing = false;
        }
        // Paired with removeListener in onDestroyView, so the store's callbacks stop with this
        // view.
        ThemeDataStore.getInstance().addListener(dataListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels outstanding image loads made under this fragment's caller name, then unregisters
        // from the store.
        ImageLoader.getInstance().cancel(imageLoadListener.getCaller());
        ThemeDataStore.getInstance().removeListener(dataListener);
    }

    @Override
    protected ListAdapter createAdapter() {
        hotAdapter = new HotListAdapter();
        return hotAdapter;
    }

    private WaitingView.RefrushClickListener refreshClickListener = new WaitingView.RefrushClickListener() {

        @Override
        public void onRefushClicked(WaitingView view) {
            // The retry switches back to full-screen mode before requesting again, so the result
            // is routed to the waiting view.
            if (!isViewDestroyed()) {
                showProgress(R.string.lockscreen_list_loading_prompt);
                isRefreshing = true;
                loadMore();
            }

        }
    };

    /**
     * Row adapter: each row is one MainListItemView with three slots. getItem returns null because
     * rows are built straight from the store.
     */
    private class HotListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            ArrayList<OnlineThemeSet> datas = ThemeDataStore.getInstance()
                    .getOnlineThemeSets(5400);
            if (datas == null || datas.isEmpty()) {
                return 0;
            }
            // The row count is the theme count divided by three, rounded up: 7 themes give (7 - 1)
            // / 3 + 1 = 3 rows.
            return (datas.size() - 1) / 3 + 1;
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
            View root = convertView;
            if (root == null) {
                root = inflater.inflate(R.layout.ts_main_list_item_view_layout, parent, false);
            }
            ArrayList<OnlineThemeSet> datas = ThemeDataStore.getInstance()
                    .getOnlineThemeSets(5400);
            int count = datas.size();
            // Row position p covers themes 3p to 3p + 2. With 7 themes, row 2 fills slot 0 with
            // theme 6 and clears slots 1 and 2 by passing null.
            int index = position * 3;
            MainListItemView item = (MainListItemView) root;
            for (int i = 0; i < 3; i++) {
                if (index + i < count) {
                    OnlineThemeSet theme = datas.get(index + i);
                    // A bitmap returned by load is shown now; one delivered later arrives through
                    // imageLoadListener, which finds the row by url.
                    item.updateItem(i, theme,
                            ImageLoader.getInstance().load(theme.tempPath, imageLoadListener));
                    // A view event is tracked each time a slot is bound, so scrolling a row back
                    // into view logs it again. Any exception from tracking is caught, so the row
                    // still binds.
                    try {
                        EventTracker.getInstance().track(new StatEvent(7, theme.themeId + ",2"));
                        Bundle bundle = new Bundle();
                        bundle.putString("fb_content_id", theme.themeId);
                        bundle.putString("fb_content_type", "2");
                        AnalyticsHelper.getInstance().logger.logEvent("ViewResource", bundle);
                    } catch (Exception e) {
                    }
                } else {
                    item.updateItem(i, null, null);
                }
            }
            item.setOnItemClickListener(itemClickListener);
            // The first row gets topPadding above and the last row gets it below; a single row
            // gets both, and inner edges use verticalPadding.
            if (position == 0) {
                item.setPaddingTop(topPadding);
            } else {
                item.setPaddingTop(verticalPadding);
            }
            if (position == getCount() - 1) {
                item.setPaddingBottom(topPadding);
            } else {
                item.setPaddingBottom(verticalPadding);
            }
            return root;
        }

    }

    /**
     * Opens the detail screen with the theme id and "hot" as its origin.
     */
    private void openDetail(OnlineThemeSet theme) {
        Context activity = getActivity();
        Intent intent = new Intent(activity, LockscreenDetailActivity.class);
        intent.putExtra("uid", theme.themeId);
        intent.putExtra("from", "hot");
        activity.startActivity(intent);
    }
}

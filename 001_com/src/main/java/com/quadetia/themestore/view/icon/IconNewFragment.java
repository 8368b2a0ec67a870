/*
 * Shows the online icon-set list for store type 6300, requested as "new", in rows of three cells
 * that always read what ThemeDataStore holds for that type. onCreateView shows cached sets at
 * once, or starts a first request behind a progress view, and registers a store listener;
 * onDestroyView removes that listener and cancels this fragment's image loads. Request outcomes
 * return through this fragment's own ThemeListCallback methods. The refreshing flag routes each
 * outcome either to the full-screen waiting view or to the base class's onLoadComplete and
 * onLoadIdle. imageLoadListener pushes late bitmaps into visible rows, and a tap opens
 * IconDetailActivity with source "new".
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
 * Acts as its own ThemeListCallback, so every loadMore request reports into onListResult and
 * onListError below.
 */
public class IconNewFragment extends BaseListLoadingFragment implements ThemeListCallback {

    private static final String TAG = "IconNewFragment";

    /**
     * True while a first load or a retry owns the waiting view. loadData clears it so that page
     * loads are reported to the base class instead.
     */
    private boolean refreshing = false;
    private NewAdapter adapter;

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
        // Outcomes for other types, or ones arriving after the view is destroyed, are ignored
        // because the handlers touch views.
        if (type == 6300 && !isViewDestroyed()) {
            if (refreshing) {
                // The empty prompt needs page 0 to be the last page and zero rows in the store.
                // Any data at all just hides the waiting view.
                if (isLastPage && currentPage == 0 && adapter.getCount() == 0) {
                    showPromptText(R.string.icon_new_loading_empth_prompt);
                } else {
                    hideWaiting();
                }
            } else {
                onLoadComplete();
            }
            // In either mode, the last page tells the base class to stop requesting more.
            if (isLastPage) {
                onNoMoreData();
            }
        }
    }

    @Override
    public void onListError(int type, Throwable error, int currentPage, String message) {
        if (type == 6300 && !isViewDestroyed()) {
            // A failed first load or retry shows a retry button wired to refreshClickListener; a
            // failed page load only returns the base class to idle.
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
        adapter = new NewAdapter();
        return adapter;
    }

    @Override
    public void loadData() {
        loadMore();
        // Cleared after the request is made, so its outcome takes the page-load path.
        refreshing = false;
    }

    private void loadMore() {
        // The adapter reads only from ThemeDataStore, so new sets appear when the store reports
        // type 6300 to dataChangeListener.
        ThemeManager.getInstance().loadOnlineThemes(null, "new",
                null, -1, null, this/* callback */);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        ArrayList<LocalThemeSet> list = ThemeDataStore.getInstance().getLocalThemeSets(6300);
        // With no cached sets, the first request runs under a progress view; otherwise cached sets
        // show at once with no request.
        if (list == null || list.size() == 0) {
            loadMore();
            showProgress(R.string.icon_list_loading_prompt);
            refreshing = true;
        } else {
            hideWaiting();
            refreshing = false;
        }
        // Balanced by removeListener in onDestroyView, so the store stops calling this fragment
        // after its view is gone.
        ThemeDataStore.getInstance().addListener(dataChangeListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same caller name that getCaller returns, so pending loads stop reporting into a
        // destroyed list.
        ImageLoader.getInstance().cancel(imageLoadListener.getCaller());
        ThemeDataStore.getInstance().removeListener(dataChangeListener);
    }

    private ImageLoadCallback imageLoadListener = new ImageLoadCallback() {

        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            if (!isViewDestroyed()) {
                // Only rows on screen are scanned, and the first row that accepts the URL ends the
                // scan. A URL shown in two visible rows therefore updates only the first.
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
            return IconNewFragment.class.getName();
        }

        @Override
        public boolean isNeedToDecode(String url) {
            // Returns true only while a visible row still shows this URL, and false once the view
            // is destroyed.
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
            if (!isViewDestroyed() && type == 6300) {
                // Hides the progress view if the data lands before the request's own callback.
                hideWaiting();
                adapter.notifyDataSetChanged();
            }
        }
    };

    private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {

        @Override
        public void onItemClick(ResourceItem item) {
            // Safe as a cast because getView binds only LocalThemeSet items, or null.
            openDetail((LocalThemeSet) item);
        }
    };

    /**
     * Each position is one row of up to three sets, read from the store on every call.
     */
    private class NewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rounds up to whole rows: 4 sets gives (4-1)/3+1 = 2, and a null or empty list gives
            // 0.
            ArrayList<LocalThemeSet> list = ThemeDataStore.getInstance().getLocalThemeSets(6300);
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
            // No null check is needed, because getView only runs when getCount is above 0.
            ArrayList<LocalThemeSet> list = ThemeDataStore.getInstance().getLocalThemeSets(6300);
            final int listSize = list.size();
            // Row p holds indices 3p to 3p+2. With 4 sets, row 1 holds only index 3, so cells 1
            // and 2 are cleared below.
            int index = position * 3;
            int i = 0;
            MainListItemView listItemView = (MainListItemView) itemView;
            for (; i < 3; i++) {
                if (index + i >= listSize) {
                    break;
                }
                LocalThemeSet item = list.get(index + i);
                Bitmap bitmap = ImageLoader.getInstance().load(item.tempPath,
                        imageLoadListener);
                listItemView.updateItem(i, item, bitmap);
                // Each bind tracks a view event again, including rebinds while scrolling. Any
                // exception is swallowed so the row still binds.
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
            // Empties leftover cells that a recycled view may still show from a full row.
            for (; i < 3; i++) {
                listItemView.updateItem(i, null, null);
            }
            listItemView.setOnItemClickListener(itemClickListener);
            // The first row gets topPadding above and the last row gets topPadding below; all
            // other edges get verticalPadding.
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
        intent.putExtra("uid", set.themeId);
        // The detail screen receives themeId as "uid" and "new" as its source.
        intent.putExtra("from", "new");
        context.startActivity(intent);
    }

    private WaitingView.RefrushClickListener refreshClickListener = new WaitingView.RefrushClickListener() {

        @Override
        public void onRefushClicked(WaitingView waitingView) {
            // Re-enters the first-load path, so the outcome updates the waiting view instead of
            // the base class hooks.
            showProgress(R.string.icon_list_loading_prompt);
            refreshing = true;
            loadMore();
        }
    };
}

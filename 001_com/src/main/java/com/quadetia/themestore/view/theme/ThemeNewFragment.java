/*
 * Shows the themes stored in ThemeDataStore under type 300, three per row, loaded through
 * ThemeManager3's "new" list request with this fragment as the result callback. The needsRefresh
 * flag records whether the current request came from an empty screen or the refresh button, or
 * from loadData. In the first case results hide the waiting view and errors offer a refresh
 * button; in the second they go to onLoadComplete or onLoadIdle. dataChangeListener redraws the
 * rows when the store's type 300 list changes. It is registered in onCreateView and removed in
 * onDestroyView, which also cancels image loads under imageCallback's caller name. Each bound row
 * also sends view statistics for its themes.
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

public class ThemeNewFragment extends BaseListLoadingFragment implements
        ThemeListCallback {

    private static final String TAG = "ThemeNewFragment";
    private NewThemeAdapter adapter;
    /**
     * True while a request started from an empty screen or from the refresh button is pending;
     * false for requests started by loadData or when content already existed.
     */
    private boolean needsRefresh = false;

    private ImageLoadCallback imageCallback = new ImageLoadCallback() {

        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            if (isViewDestroyed()) {
                return;
            }
            int childCount = listView.getChildCount();
            for (int index = 0; index < childCount; ++index) {
                View child = listView.getChildAt(index);
                if (child instanceof MainListItemView) {
                    // Stops at the first visible row whose updateBitmapWithUrl returns true, so a
                    // bitmap is applied to at most one row.
                    if (((MainListItemView) child).updateBitmapWithUrl(
                            imageUrl, bitmap)) {
                        return;
                    }
                }
            }
        }

        @Override
        public void onImageLoadFailed(String imageUrl, String reason) {
            ThemeLog.debug(TAG, "imageUrl =" + imageUrl + ":reason = " + reason);
        }

        @Override
        public String getCaller() {
            return ThemeNewFragment.class.getName();
        }

        @Override
        public boolean isNeedToDecode(String url) {
            if (isViewDestroyed()) {
                return false;
            }

            int childCount = listView.getChildCount();
            for (int index = 0; index < childCount; ++index) {
                View child = listView.getChildAt(index);
                if (child instanceof MainListItemView) {
                    if (((MainListItemView) child).checkUrl(url)) {
                        return true;
                    }
                }
            }
            return false;
        }

    };

    @Override
    public void onListResult(int type, int pageSize, int itemCount,
            boolean isLastPage) {

        if (isViewDestroyed()) {
            return;
        }
        // Only results for type 300 are handled; the list content itself is redrawn by
        // dataChangeListener, not here.
        if (type == 300) {
            //hide waiting when first load
            if (needsRefresh) {
                hideWaiting();
            } else {
                onLoadComplete();
            }
            if (isLastPage){
                // Lets the base list stop asking for more pages once the manager reports the last
                // page.
                onNoMoreData();
            }
        }
    }

    @Override
    public void onListError(int type, Throwable error, int errorCode,
            String errorMsg) {
        if (type == 300) {
            if (isViewDestroyed()) {
                return;
            }
            
            // An error from the empty or refresh path offers a retry button; an error from the
            // loadData path just returns the list to its idle state and keeps any rows shown.
            if (needsRefresh) {
                showRefreshButton(R.string.list_load_failed_prompt,
                        R.string.refush_btn_again, refreshListener);
            } else {
                onLoadIdle();
            }
        }
    }
    
    private ThemeDataStore.ChangeListener dataChangeListener = new ThemeDataStore.ChangeListener() {

        @Override
        public void onChanged(int type) {
            if (isViewDestroyed()) {
                return;
            }
            if (type == 300) {
                // Hides the waiting view on any type 300 change, so stored data replaces the
                // progress indicator even before onListResult arrives.
                hideWaiting();
                adapter.notifyDataSetChanged();
            }
        }
    };

    private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {

        @Override
        public void onItemClick(ResourceItem item) {
            openDetail((ThemeSet) item);
        }
    };
    
    private WaitingView.RefrushClickListener refreshListener = new WaitingView.RefrushClickListener() {

        @Override
        public void onRefushClicked(WaitingView view) {
            showProgress(R.string.theme_list_loading_prompt);
            // Set so that the outcome of this retry is reported through hideWaiting or the refresh
            // button again.
            needsRefresh = true;
            loadMore();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ThemeNewFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThemeNewFragment");
    }

    @Override
    public void loadData() {
        loadMore();
        // Cleared after the request is issued, so its result goes to onLoadComplete or onLoadIdle.
        needsRefresh = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ArrayList<ThemeSet> list = ThemeDataStore.getInstance().getThemeSets(
                300);
        // A null or empty stored list starts a load with progress shown; otherwise stored themes
        // are displayed at once.
        if (list == null || list.size() == 0) {
            loadMore();
            showProgress(R.string.theme_list_loading_prompt);
            needsRefresh = true;
        } else {
            hideWaiting();
            needsRefresh = false;
        }

        ThemeDataStore.getInstance().addListener(dataChangeListener);
        return view;
    }

    private void loadMore() {
        // Requests the "new" list with every other filter left as null or -1; results come back
        // through onListResult and onListError on this fragment.
        ThemeManager3.getInstance().loadThemeList(null, "new", null, -1, null,
                this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same caller name that imageCallback reports, so only this fragment's pending
        // loads are cancelled.
        ImageLoader.getInstance().cancel(imageCallback.getCaller());
        ThemeDataStore.getInstance().removeListener(dataChangeListener);
    }

    @Override
    protected ListAdapter createAdapter() {
        adapter = new NewThemeAdapter();
        return adapter;
    }
    
    private void openDetail(ThemeSet theme) {
        Context context = getActivity();
        // A selected theme opens H5Activity, with its name as the title and its localPath as the
        // url; any other theme opens ThemeDetailActivity with its id and the source "new".
        if (theme.selected) {
            Intent intent = new Intent(context, H5Activity.class);
            intent.putExtra("title", theme.name);
            intent.putExtra("url", theme.localPath);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ThemeDetailActivity.class);
            intent.putExtra("uid", theme.themeId);
            intent.putExtra("from", "new");
            context.startActivity(intent);
        }
    }

    private class NewThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            ArrayList<ThemeSet> list = ThemeDataStore.getInstance().getThemeSets(
                    300);
            // Rounds up to whole rows of three, e.g. 7 themes give (7 + 2) / 3 = 3 rows.
            return list == null ? 0 : (list.size() + 2) / 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, because rows have no stable identity of their
            // own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.ts_main_list_item_view_layout,
                        parent, false);

            } else {
                view = convertView;
            }
            ArrayList<ThemeSet> list = ThemeDataStore.getInstance().getThemeSets(
                    300);
            // Reads the list without a null check, so binding relies on getCount having returned a
            // nonzero row count from a non-null list.
            int size = list.size();
            int index = position * 3;
            int i = 0;
            MainListItemView itemView = (MainListItemView) view;
            // E.g. with 7 themes, row 2 starts at index 6, fills slot 0 with list[6] and stops at
            // slot 1; the next loop then clears slots 1 and 2.
            for (i = 0; (i < 3) && (index + i < size); ++i) {
                ThemeSet s = list.get(index + i);
                itemView.updateItem(
                        i,
                        s,
                        ImageLoader.getInstance().load(s.tempPath,
                                imageCallback));
                try {
                    // The events are sent on every bind of a row, so scrolling a row back into
                    // view reports its themes again.
                    EventTracker.getInstance().track(new StatEvent(7, s.themeId+",0"));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_content_id", s.themeId);
                    parameters.putString("fb_content_type", "0");
                    AnalyticsHelper.getInstance().logger.logEvent("ViewResource",parameters);
                } catch (Exception e) {
                    // statistics failures must not break list rendering
                }

            }
            
            // Continues from where the fill loop stopped, clearing unused slots so a recycled view
            // shows no stale themes.
            for (; i < 3; i++) {
                itemView.updateItem(
                        i,
                        null,
                        null);
            }
            // Set on every bind, so both freshly inflated and recycled views get the listener.
            itemView.setOnItemClickListener(itemClickListener);
            // The first row gets topPadding above it, the last row gets topPadding below it and
            // all other edges get verticalPadding.
            if (position == 0) {
                itemView.setPaddingTop(topPadding);
            } else {
                itemView.setPaddingTop(verticalPadding);
            }

            if (position == (getCount() - 1)) {
                itemView.setPaddingBottom(topPadding);
            } else {
                itemView.setPaddingBottom(verticalPadding);
            }

            return view;
        }

    }

}

/*
 * Shows the themes held in ThemeDataStore under types 800 and 100 as one list, three themes per
 * row, and starts a sync through ThemeListManager when the store has none of them yet.
 * onCreateView decides between loading and showing content, then registers dataChangeListener;
 * onDestroyView removes it and cancels image loads under imageCallback's caller name. Sync results
 * arrive in loadListener, which swaps the waiting view for an empty or failure prompt. Store
 * changes arrive in dataChangeListener, which redraws the rows. Each row's getView asks
 * ImageLoader for thumbnails, and late bitmaps are routed to the matching visible rows by
 * imageCallback.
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
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeListManager;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.view.BaseListLoadingFragment;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.widget.WaitingView;

import java.util.ArrayList;

public class ThemeLocalFragment extends BaseListLoadingFragment {

    /**
     * Assigned in createAdapter; onCreateView reads it right after super.onCreateView, so it must
     * already be set by then.
     */
    private LocalThemeAdapter adapter;

    private ThemeListCallback loadListener = new ThemeListCallback() {

        @Override
        public void onListError(int type, Throwable error, int errorCode, String errorMsg) {
            // Returns early once the view is destroyed, so a late callback neither shows a prompt
            // nor reads the adapter of a torn-down layout.
            if (isViewDestroyed()) {
                return;
            }

            // The refresh button appears only when no row is shown; a failure while themes are
            // already listed leaves the list as it is.
            if ((type == 100 || type == 800)
                    && adapter.getCount() == 0) {
                showRefreshButton(R.string.theme_loading_local_failed_prompt,
                        R.string.refush_btn_again, refreshListener);
            }
        }

        @Override
        public void onListResult(int type, int pageSize, int itemCount, boolean isLastPage) {
            if (isViewDestroyed()) {
                return;
            }
            
            if (type == 100
                    || type == 800) {
                // The empty prompt needs the last page, zero items in this result and zero rows in
                // the adapter; any other result for these types just hides the waiting view.
                if (isLastPage && itemCount == 0 && adapter.getCount() == 0) {
                    showPromptText(R.string.theme_loading_empth_prompt);
                } else {
                    hideWaiting();
                }
            }
        }

    };

    private ThemeDataStore.ChangeListener dataChangeListener = new ThemeDataStore.ChangeListener() {

        @Override
        public void onChanged(int type) {
            if (isViewDestroyed()) {
                return;
            }
            
            if (type == 100
                    || type == 800) {
                // Redraws the rows only for the two types this list reads; changes to other types
                // are ignored.
                adapter.notifyDataSetChanged();
            }
        }
    };


    private ImageLoadCallback imageCallback = new ImageLoadCallback() {

        @Override
        public String getCaller() {
            return ThemeLocalFragment.class.getName();
        }

        // Returns true only if some visible row claims the url through checkUrl, and false after
        // the view is destroyed.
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

        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            if (isViewDestroyed()) {
                return;
            }

            // Offers the bitmap to every visible row, since the same url may appear in more than
            // one of them.
            int childCount = listView.getChildCount();
            for (int index = 0; index < childCount; ++index) {
                View child = listView.getChildAt(index);
                if (child instanceof MainListItemView) {
                    ((MainListItemView) child).updateBitmapWithUrl(imageUrl,
                            bitmap);
                }
            }
        }

        @Override
        public void onImageLoadFailed(String imageUrl, String reason) {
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
            // Shows progress before requesting the sync, so loadListener later replaces this
            // progress with content or a prompt.
            showProgress(R.string.theme_list_loading_prompt);
            loadMore();
        }
    };



    @Override
    protected ListAdapter createAdapter() {
        adapter = new LocalThemeAdapter();
        return adapter;
    }

    /**
     * Left empty because loading is started from onCreateView and from the refresh button.
     */
    @Override
    public void loadData() {}
    
    private void loadMore() {
        // Results come back through loadListener, not through the return value.
        ThemeListManager.getInstance().scheduleSync(loadListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // countItems reads the store directly, so themes synced while an earlier view existed are
        // shown at once without a new sync.
        if (adapter.countItems() == 0) {
            loadMore();
            showProgress(R.string.theme_list_loading_prompt);
        } else {
            hideWaiting();
        }
        // Called in both branches, because this list never loads further pages.
        onNoMoreData();

        // Added only after the first load decision; the matching removal is in onDestroyView.
        ThemeDataStore.getInstance().addListener(dataChangeListener);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ThemeDataStore.getInstance().removeListener(dataChangeListener);
        // Uses the same caller name that imageCallback reports, so only this fragment's pending
        // loads are cancelled.
        ImageLoader.getInstance().cancel(
                imageCallback.getCaller());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ThemeLocalFragment"); 
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ThemeLocalFragment"); 
    }
    
    /**
     * Passes the theme id as "uid" and marks the source as "local" for ThemeDetailActivity.
     */
    private void openDetail(ThemeSet theme) {
        Context context = getActivity();
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("uid", theme.themeId);
        intent.putExtra("from", "local");
        context.startActivity(intent);
    }

    private class LocalThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rounds up to whole rows of three, e.g. 7 themes give (7 - 1) / 3 + 1 = 3 rows; zero
            // is handled first, because (0 - 1) / 3 + 1 would give 1 row, as integer division
            // truncates toward zero.
            int list = countItems();
            if (list == 0)
                return 0;
            return (list - 1) / 3 + 1;
        }
        
        /**
         * Sums the two store lists, with a null list counting as zero.
         */
        public int countItems() {
            ArrayList<ThemeSet> localList = ThemeDataStore.getInstance().getThemeSets(
                    800);
            ArrayList<ThemeSet> attachedList = ThemeDataStore.getInstance().getThemeSets(
                    100);
            int list = 0;
            list += localList == null ? 0 : localList.size();
            list += attachedList == null ? 0 : attachedList.size();
            return list;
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
                view.setOnItemClickListener(itemClickListener);
            }
            view.showPrice(false);
            ArrayList<ThemeSet> localList = ThemeDataStore.getInstance().getThemeSets(
                    800);
            ArrayList<ThemeSet> attachedList = ThemeDataStore.getInstance().getThemeSets(
                    100);
            
            // The row's first theme is at index position * 3 in the joined list, where type 800
            // themes come first and type 100 themes follow.
            int index = position * 3;

            int size1 = localList == null ? 0 : localList.size();
            int size2 = attachedList == null ? 0 : attachedList.size();
            int size = size1 + size2;
            
            int itemWidth = view.getItemMeasureWidth();
            int itemHeight = view.getItemMeasureHeigth();
            int count = 0;
            for (int i = 0; (i < 3) && (index < size); i++, index++) {
                ThemeSet theme = null;
                
                // E.g. with 4 themes of type 800 and 3 of type 100, row 1 starts at index 3 and
                // takes localList[3], then attachedList[0] and attachedList[1].
                if (index < size1) {
                    theme = localList.get(index);
                } else {
                    theme = attachedList.get(index - size1);
                }
                count++;
                // The loader is asked for the scaled thumbnail at the row's measured item size;
                // bitmaps arriving later come through imageCallback.
                view.updateItem(
                        i,
                        theme,
                        ImageLoader.getInstance().load(theme.tempPath,
                                imageCallback, theme.file, itemWidth, itemHeight));
            }
            
            // Clears the slots left unfilled in the last row, so a recycled view shows no stale
            // themes.
            for (int i = count; i < 3; i++) {
                view.updateItem(
                        i,
                        null,
                        null);
            }
            view.setShowTitle(true);
            view.setShowFlag(16);
            // The first row gets topPadding above it, the last row gets topPadding below it and
            // all other edges get verticalPadding; a single row gets topPadding on both sides.
            if (position == 0) {
                view.setPaddingTop(topPadding);
            } else {
                view.setPaddingTop(verticalPadding);
            }
            
            if (position == (getCount() - 1)) {
                view.setPaddingBottom(topPadding);
            } else {
                view.setPaddingBottom(verticalPadding);
            }
            return view;
        }

    }
}

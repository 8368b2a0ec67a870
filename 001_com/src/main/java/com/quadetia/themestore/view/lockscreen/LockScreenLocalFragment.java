/*
 * Local lock screen list: themes from two ThemeDataStore sources, 5800 first and then 5100, joined
 * into one sequence and shown three per row. Loading uses ThemeListManager.scheduleSync with
 * dataListener as the callback, which reacts only to source 5100. dataChangeListener redraws when
 * either source changes in the store. onCreateView calls onNoMoreData right away, so this list
 * does no paging of its own. The store listener and image loads are released in onDestroyView.
 */
package com.quadetia.themestore.view.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeListManager;
import com.quadetia.themestore.view.BaseListLoadingFragment;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.widget.WaitingView;

import java.util.ArrayList;

public class LockScreenLocalFragment extends BaseListLoadingFragment {

    private LocalListAdapter adapter;

    /**
     * Callback for the sync; it ignores other sources and a destroyed view.
     */
    private ThemeListCallback dataListener = new ThemeListCallback() {

        @Override
        public void onListResult(int sourceId, int loadedCount, int total,
                boolean isLoadFinish) {
            if (!isViewDestroyed() && sourceId == 5100) {
                // The empty prompt needs a finished sync, nothing loaded and no stored themes in
                // either source, because adapter.getCount counts both. Any other result hides the
                // waiting view and redraws.
                if (isLoadFinish && loadedCount == 0
                        && adapter.getCount() == 0) {
                    showPromptText(R.string.lockscreen_loading_empth_prompt);
                } else {
                    hideWaiting();
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onListError(int sourceId, Throwable arg1, int arg2,
                String arg3) {
            if (!isViewDestroyed() && sourceId == 5100) {
                // A failed sync shows a retry button that schedules it again through
                // refreshClickListener.
                showRefreshButton(R.string.lockscreen_loading_local_failed_prompt,
                        R.string.refush_btn_again, refreshClickListener);
            }

        }
    };

    private ThemeDataStore.ChangeListener dataChangeListener = new ThemeDataStore.ChangeListener() {
        @Override
        public void onChanged(int sourceType) {
            if (!isViewDestroyed()) {
                // A change in either source redraws, since rows mix both.
                if (sourceType == 5800
                        || sourceType == 5100) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private ImageLoadCallback imageLoadListener = new ImageLoadCallback() {

        @Override
        public void onImageLoadSuccess(String key, Bitmap bitmap) {
            // Every visible row is offered the bitmap without stopping, so a url shown in several
            // slots updates all of them.
            if (!isViewDestroyed()) {
                int totalCount = listView.getChildCount();
                for (int i = 0; i < totalCount; i++) {
                    View child = listView.getChildAt(i);
                    if (child instanceof MainListItemView) {
                        MainListItemView itemView = (MainListItemView) child;
                        itemView.updateBitmapWithUrl(key, bitmap);
                    }
                }
            }

        }

        @Override
        public void onImageLoadFailed(String key, String error) {
        }

        @Override
        public String getCaller() {
            return LockScreenLocalFragment.class.getName();
        }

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

    private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {

        @Override
        public void onItemClick(ResourceItem item) {
            OnlineThemeSet info = (OnlineThemeSet) item;
            openDetail(info);
        }
    };

    @Override
    protected ListAdapter createAdapter() {
        adapter = new LocalListAdapter();
        return adapter;
    }

    @Override
    public void loadData() {

    }

    private void loadMore() {
        // scheduleSync reports through dataListener, not through this fragment itself.
        ThemeListManager.getInstance().scheduleSync(dataListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // getTotalCount sums both sources, so any stored theme skips the sync and is shown at
        // once.
        if (adapter.getTotalCount() == 0) {
            loadMore();
            showProgress(R.string.lockscreen_list_loading_prompt);
        } else {
            hideWaiting();
        }
        // Called at creation whatever the store holds.
        onNoMoreData();

        ThemeDataStore.getInstance().addListener(dataChangeListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ThemeDataStore.getInstance().removeListener(dataChangeListener);
        ImageLoader.getInstance().cancel(imageLoadListener.getCaller());
    }

    private WaitingView.RefrushClickListener refreshClickListener = new WaitingView.RefrushClickListener() {

        @Override
        public void onRefushClicked(WaitingView view) {
            // The retry shows progress and schedules another sync; its outcome arrives at
            // dataListener.
            showProgress(R.string.lockscreen_list_loading_prompt);
            loadMore();

        }
    };

    private class LocalListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int total = getTotalCount();
            if (total == 0) {
                return 0;
            }
            // Uses the same rounding as the hot list over the joined total: 4 downloads and 3
            // locals give 7 themes, so (7 - 1) / 3 + 1 = 3 rows.
            return (total - 1) / 3 + 1;
        }

        public int getTotalCount() {
            ArrayList<OnlineThemeSet> downloads = ThemeDataStore.getInstance().getOnlineThemeSets(
                    5800);
            ArrayList<OnlineThemeSet> locals = ThemeDataStore.getInstance()
                    .getOnlineThemeSets(5100);
            // A null list from the store counts as zero.
            return (downloads == null ? 0 : downloads.size())
                    + (locals == null ? 0 : locals.size());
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
            MainListItemView item = (MainListItemView)convertView;
            if (item == null) {
                item = (MainListItemView) inflater.inflate(
                        R.layout.ts_main_list_item_view_layout, parent, false);
                // The click listener is set only on first inflation; recycled views keep it.
                item.setOnItemClickListener(itemClickListener);
            }
            item.showPrice(false);
            ArrayList<OnlineThemeSet> downloads = ThemeDataStore.getInstance().getOnlineThemeSets(
                    5800);
            ArrayList<OnlineThemeSet> locals = ThemeDataStore.getInstance()
                    .getOnlineThemeSets(5100);
            int downloadCount = downloads == null ? 0 : downloads.size();
            int index = position * 3;

            // Passed to load as the target size for the slot.
            int width = item.getItemMeasureWidth();
            int height = item.getItemMeasureHeigth();

            int total = getTotalCount();
            for (int i = 0; i < 3; i++) {
                // Indexes into the joined sequence: below downloadCount it reads downloads, and
                // from there locals shifted by downloadCount. With 4 downloads and 3 locals, row 1
                // starts at index 3 and fills downloads[3], locals[0] and locals[1].
                if (index + i < total) {
                    OnlineThemeSet theme = null;
                    if (index + i < downloadCount) {
                        theme = downloads.get(index + i);
                    } else {
                        theme = locals.get(index + i - downloadCount);
                    }
                    Bitmap bmp = null;

                    // A paid theme with no tempPath shows the bundled default cover, decoded on
                    // every bind. Other themes go to the loader with the theme's file and the slot
                    // size measured above.
                    if (theme.isPaid && theme.tempPath == null)  {
                        Resources res = getActivity().getResources();
                        bmp = BitmapFactory.decodeResource(res, R.drawable.ts_default_theme_cover);
                    } else {
                        bmp = ImageLoader.getInstance().load(theme.tempPath, imageLoadListener, theme.file, width, height);
                    }
                    item.updateItem(i, theme, bmp);
                } else {
                    item.updateItem(i, null, null);
                }
            }
            item.setShowTitle(true);
            item.setShowFlag(16);
            // Padding follows the hot list rule: topPadding on the outer edges of the first and
            // last rows, verticalPadding between rows.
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
            return item;
        }

    }

    /**
     * Opens the detail screen with the theme id and "local" as its origin.
     */
    private void openDetail(OnlineThemeSet theme) {
        Context activity = getActivity();
        Intent intent = new Intent(activity, LockscreenDetailActivity.class);
        intent.putExtra("uid", theme.themeId);
        intent.putExtra("from", "local");
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent page timing for this fragment, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("LockScreenLocalFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LockScreenLocalFragment");
    }
}

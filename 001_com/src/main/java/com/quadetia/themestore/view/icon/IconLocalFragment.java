/*
 * Shows the locally available icon sets in rows of three: store type 6800 first, followed by type
 * 6100, read straight from ThemeDataStore on every adapter call. There is no paging. onCreateView
 * tells the base class there is no more data right away, and loadData does nothing. When the 6100
 * list is empty, loadMore schedules a sync through ThemeListManager, and its outcome reaches
 * dataLoadListener, which hides the waiting view or shows an empty prompt or a retry button.
 * dataChangeListener redraws rows when either type changes. Cell images are loaded from each set's
 * file at the cell's measured size, and a tap opens IconDetailActivity with source "local".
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
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeListManager;
import com.quadetia.themestore.manager.ThemeManager;
import com.quadetia.themestore.view.BaseListLoadingFragment;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.widget.WaitingView;

import java.util.ArrayList;

public class IconLocalFragment extends BaseListLoadingFragment {

    /**
     * Kept so dataChangeListener and dataLoadListener can reach the row count and redraw.
     */
    private LocalAdapter adapter;

    @Override
    protected ListAdapter createAdapter() {
        adapter = new LocalAdapter();
        return adapter;
    }

    @Override
    public void loadData() {

    }

    private void loadMore() {
        // Drops pending ThemeManager work registered for dataLoadListener before a new sync is
        // scheduled with that same listener.
        ThemeManager.getInstance().cancelPendingLoads(this.dataLoadListener);
        // The installed sets (6100) come with the scan of local themes.
        ThemeListManager.getInstance().scheduleSync(this.dataLoadListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        ArrayList<LocalThemeSet> list = ThemeDataStore.getInstance().getLocalThemeSets(6100);
        // Only the 6100 list decides whether to sync, so a sync starts even when 6800 already has
        // sets to show.
        if (list == null || list.size() == 0) {
            loadMore();
            showProgress(R.string.icon_list_loading_prompt);
        } else {
            hideWaiting();
        }
        // Called on both branches, since this list never has a next page.
        onNoMoreData();
        ThemeDataStore.getInstance().addListener(dataChangeListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ThemeDataStore.getInstance().removeListener(dataChangeListener);
        // Cancels by the caller name that getCaller returns, so pending loads do not report into a
        // destroyed list.
        ImageLoader.getInstance().cancel(imageLoadListener.getCaller());
    }

    private ThemeDataStore.ChangeListener dataChangeListener = new ThemeDataStore.ChangeListener() {

        @Override
        public void onChanged(int type) {
            // Both types feed the rows, so a change to either redraws. The waiting view is not
            // hidden here; dataLoadListener does that.
            if (!isViewDestroyed() && (type == 6100 || type == 6800)) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private ImageLoadCallback imageLoadListener = new ImageLoadCallback() {

        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            // Unlike the online lists, the bitmap is offered to every visible row rather than
            // stopping at the first match.
            if (!isViewDestroyed()) {
                final int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View itemView = listView.getChildAt(i);
                    if (itemView instanceof MainListItemView) {
                        ((MainListItemView) itemView).updateBitmapWithUrl(imageUrl, bitmap);
                    }
                }
            }

        }

        @Override
        public void onImageLoadFailed(String imageUrl, String message) {
        }

        @Override
        public String getCaller() {
            return IconLocalFragment.class.getName();
        }

        @Override
        public boolean isNeedToDecode(String url) {
            // Returns true only while a visible row still shows this URL, and always false after
            // the view is destroyed.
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

    private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {

        @Override
        public void onItemClick(ResourceItem item) {
            openDetail((LocalThemeSet) item);
        }
    };

    private class LocalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            final int itemCount = countItems();
            // Rounds the combined count up to rows; for example, 2 sets of type 6800 plus 5 of
            // type 6100 gives (7-1)/3+1 = 3 rows.
            return itemCount == 0 ? 0 : ((itemCount - 1) / 3 + 1);
        }

        /**
         * A null list counts as zero. The sum is the index range that getView walks.
         */
        public int countItems() {
            ArrayList<LocalThemeSet> oList = ThemeDataStore.getInstance().getLocalThemeSets(6800);
            ArrayList<LocalThemeSet> list = ThemeDataStore.getInstance().getLocalThemeSets(6100);
            int itemCount = 0;
            itemCount += oList == null ? 0 : oList.size();
            itemCount += list == null ? 0 : list.size();
            return itemCount;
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
            // A recycled view already carries the click listener, so the listener is attached only
            // when a row is inflated.
            MainListItemView listItemView = (MainListItemView) convertView;
            if (listItemView == null) {
                listItemView = (MainListItemView) inflater.inflate(R.layout.ts_main_list_item_view_layout,
                        parent, false);
                listItemView.setOnItemClickListener(itemClickListener);
            }
            ArrayList<LocalThemeSet> oList = ThemeDataStore.getInstance().getLocalThemeSets(6800);
            ArrayList<LocalThemeSet> list = ThemeDataStore.getInstance().getLocalThemeSets(6100);
            final int itemCount = countItems();
            // Indexes run over the combined list, 6800 sets first. With 2 sets of type 6800 and 5
            // of type 6100, row 1 starts at index 3, which is item 3-2 = 1 of the 6100 list.
            int index = position * 3;
            final int otherCount = oList == null ? 0 : oList.size();
            // The cell's measured size is handed to load together with the set's file.
            int width = listItemView.getItemMeasureWidth();
            int height = listItemView.getItemMeasureHeigth();
            int i = 0;
            for (; i < 3; i++) {
                // Stops at the combined end; the second loop then clears the remaining cells.
                if (index >= itemCount) {
                    break;
                }
                LocalThemeSet item = null;
                // The 6100 list is read only when index is at least otherCount and below
                // itemCount. That means the list holds at least one set there, so it cannot be
                // null.
                if (index < otherCount) {
                    item = oList.get(index);
                } else {
                    item = list.get(index - otherCount);
                }
                Bitmap bitmap = ImageLoader.getInstance().load(item.tempPath,
                        imageLoadListener, item.file, width, height);
                listItemView.updateItem(i, item, bitmap);
                index += 1;
            }
            for (; i < 3; i++) {
                listItemView.updateItem(i, null, null);
            }
            listItemView.setShowTitle(true);
            listItemView.setShowFlag(16);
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
            return listItemView;
        }
    }

    private void openDetail(LocalThemeSet set) {
        final Context context = getActivity();
        Intent intent = new Intent(context, IconDetailActivity.class);
        intent.putExtra("uid", set.themeId);
        // The detail screen receives the set's themeId as "uid" and "local" as its source.
        intent.putExtra("from", "local");
        context.startActivity(intent);
    }

    /**
     * Receives sync outcomes. Only type 6100 is acted on; other types fall through to default and
     * are ignored.
     */
    private ThemeListCallback dataLoadListener = new ThemeListCallback() {

        @Override
        public void onListResult(int type, int totalCount, int currentPage, boolean isLastPage) {
            if (!isViewDestroyed()) {
                switch (type) {
                    case 6100:
                        // adapter.getCount() includes the 6800 sets, so the empty prompt appears
                        // only when page 0 is the last page and both lists are empty.
                        if (isLastPage && currentPage == 0 && adapter.getCount() == 0) {
                            showPromptText(R.string.icon_loading_empth_prompt);
                        } else {
                            hideWaiting();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onListError(int type, Throwable error, int currentPage, String message) {
            if (!isViewDestroyed()) {
                switch (type) {
                    case 6100:
                        // On a failed 6100 load, the waiting view is replaced by a retry button
                        // wired to refreshClickListener.
                        showRefreshButton(R.string.icon_loading_local_failed_prompt,
                                R.string.refush_btn_again, refreshClickListener);
                        break;
                    default:
                        break;
                }
            }

        }
    };

    private WaitingView.RefrushClickListener refreshClickListener = new WaitingView.RefrushClickListener() {

        @Override
        public void onRefushClicked(WaitingView waitingView) {
            // The progress view returns while loadMore cancels pending work and reschedules the
            // sync, whose outcome again reaches dataLoadListener.
            showProgress(R.string.icon_list_loading_prompt);
            loadMore();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("IconLocalFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("IconLocalFragment");
    }

}

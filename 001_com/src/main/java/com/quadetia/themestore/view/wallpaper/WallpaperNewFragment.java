package com.quadetia.themestore.view.wallpaper;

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
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeManager4;
import com.quadetia.themestore.view.BaseListLoadingFragment;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.widget.WaitingView;

import java.util.ArrayList;

/**
 * 最新壁纸的列表
 * 
 */
public class WallpaperNewFragment extends BaseListLoadingFragment {

    /** list loading时，该变量为true */
    private boolean awaitingLoad = false;

    /** 适配器 */
    private NewListAdapter newAdapter;
    /** 主题数据及变化管理类 */
    private ThemeDataStore dataManager = ThemeDataStore.getInstance();
    /** 网络请求管理类 */
    private ThemeManager4 requestManager = ThemeManager4.getInstance();

    /**
     * 请求监听回调
     */
    private ThemeListCallback loadListener = new ThemeListCallback() {

        /**
         * 请求出错了，界面上显示刷新按钮
         */
        @Override
        public void onListError(int scene, Throwable error, int typeId, String content) {
            if (!isViewDestroyed()) {
                onLoadIdle();
                // A refresh button replaces the list only during the first load or a retry; errors
                // while paging only call onLoadIdle.
                if (awaitingLoad) {
                    // 列表加载错误，显示刷新按钮
                    showRefreshButton(R.string.list_load_failed_prompt, R.string.refush_btn_again, refreshClickListener);
                }
            }
        }

        @Override
        public void onListResult(int scene, int columnId, int dataCount, boolean isEnd) {
            // 1300 is the same key read through getThemeStatuses, so results for other lists are ignored.
            if (!isViewDestroyed() && scene == 1300) {
                // onNoMoreData follows when isEnd is set, so no further pages are requested.
                onLoadComplete();
                if (isEnd) {
                    onNoMoreData();
                }
                if (awaitingLoad) {
                    // 首次加载完成，隐藏等待界面
                    hideWaiting();
                    // Cleared so that later pages do not hide the waiting view again.
                    awaitingLoad = false;
                }
            }
        }
    };
    /**
     * 数据发生了变化，刷新adapter
     */
    private ThemeDataStore.ChangeListener dataChangeListener = new ThemeDataStore.ChangeListener() {

        @Override
        public void onChanged(int scene) {
            if (!isViewDestroyed() && scene == 1300) {
                // A store change for key 1300 can also end the first wait, so the progress view
                // goes away even if the change arrives before onListResult.
                if (awaitingLoad) {
                    hideWaiting();
                    awaitingLoad = false;
                }
                // Makes the list re-read key 1300 through getCount and getView.
                newAdapter.notifyDataSetChanged();
            }
        }
    };

    private ImageLoadCallback imageCallback = new ImageLoadCallback() {

        // Returns true only if a visible row still shows this URL, so thumbnails for rows that
        // have scrolled away are reported as not needed.
        @Override
        public boolean isNeedToDecode(String url) {
            if (isViewDestroyed()) {
                return false;
            }
            boolean need = false;
            View view;
            int count = listView.getChildCount();
            MainListItemView wbiv;
            for (int i = 0; i < count; i++) {
                view = listView.getChildAt(i);
                if (view instanceof MainListItemView) {
                    wbiv = (MainListItemView) view;
                    if (wbiv.checkUrl(url)) {
                        need = true;
                        break;
                    }
                }
            }
            return need;
        }

        @Override
        public void onImageLoadSuccess(String url, Bitmap bitmap) {
            if (isViewDestroyed()) {
                return;
            }
            View view;
            int count = listView.getChildCount();
            MainListItemView wbiv;
            for (int i = 0; i < count; i++) {
                view = listView.getChildAt(i);
                if (view instanceof MainListItemView) {
                    wbiv = (MainListItemView) view;
                    // The bitmap is offered to every visible MainListItemView, with no early exit.
                    wbiv.updateBitmapWithUrl(url, bitmap);
                }
            }
        }

        @Override
        public void onImageLoadFailed(String url, String extraMsg) {

        }

        /**
         * 获取调用者的类名
         */
        @Override
        public String getCaller() {
            // The caller name that ImageLoader.cancel uses in onDestroyView.
            return WallpaperNewFragment.class.getName();
        }
    };

    private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {

        @Override
        public void onItemClick(ResourceItem item) {
            openDetail((ThemeStatus) item);
        }
    };

    private WaitingView.RefrushClickListener refreshClickListener = new WaitingView.RefrushClickListener() {

        @Override
        public void onRefushClicked(WaitingView wv) {
            // Sets awaitingLoad again so the retried request's error can bring the refresh button
            // back.
            showProgress(R.string.wp_list_loading_prompt);
            loadMore();
            awaitingLoad = true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Must match the name given to onPageEnd in onPause so the page timing pairs up.
        MobclickAgent.onPageStart("WallpaperNewFragment"); // 手动统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WallpaperNewFragment");// 手动统计页面
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ArrayList<ThemeStatus> l = dataManager.getThemeStatuses(1300);
        // Only an empty store starts a first request; cached items for key 1300 are shown without
        // one.
        if (l == null || l.size() == 0) {
            // 没有数据，开始请求加载
            loadMore();
            showProgress(R.string.wp_list_loading_prompt);
            awaitingLoad = true;
        } else {
            hideWaiting();
            awaitingLoad = false;
        }
        // Removed again in onDestroyView, so the adapter is only notified while the view exists.
        dataManager.addListener(dataChangeListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataManager.removeListener(dataChangeListener);
        // 移除联网获取图片的callback
        ImageLoader.getInstance().cancel(imageCallback.getCaller());
    }

    @Override
    protected ListAdapter createAdapter() {
        newAdapter = new NewListAdapter();
        return newAdapter;
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // The "new" tag selects this list; the callbacks react only to scene 1300.
        requestManager.loadThemes("", "new", "", -1, "", loadListener);
    }

    @Override
    public void loadData() {
        // 首页最新加载更多
        loadMore();
        // Kept false for paging, so a failed page leaves the shown rows in place.
        awaitingLoad = false;
    }

    /**
     * 打开详情
     * 
     * @param status
     *            主题的简单信息
     */
    private void openDetail(ThemeStatus status) {
        Context context = getActivity();
        Intent intent = new Intent(context, WallpaperDetailActivity.class);
        intent.putExtra("uid", status.themeId);
        intent.putExtra("from", "new");
        context.startActivity(intent);
    }

    private class NewListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            ArrayList<ThemeStatus> l = dataManager.getThemeStatuses(1300);
            int count = 0;
            // A missing list gives 0 rows.
            if (l == null) {
                count = 0;
            } else {
                // Two wallpapers share a row, rounded up: 3 items give (3 + 1) / 2 = 2 rows, and
                // the second row has one empty slot.
                count = (l.size() + 1) / 2;
            }
            return count;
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
            // New row views get the click listener and the two-slot limit once, and recycled views
            // keep them.
            MainListItemView localListItemView = (MainListItemView) convertView;
            if (localListItemView == null) {
                localListItemView = (MainListItemView) inflater.inflate(R.layout.ts_main_list_item_view_layout, parent,
                        false);
                localListItemView.setOnItemClickListener(itemClickListener);
                localListItemView.setMaxItemCount(2);
            }
            ArrayList<ThemeStatus> themes = dataManager.getThemeStatuses(1300);
            int size = themes.size();
            // Row n covers items 2n and 2n+1; row 1 covers items 2 and 3.
            int startIndex = position * 2;
            int currentIndex;
            ThemeStatus theme;
            Bitmap thumb;
            // 绑定item
            for (currentIndex = 0; currentIndex < 2 && startIndex + currentIndex < size; currentIndex++) {
                theme = themes.get(startIndex + currentIndex);
                // Passing imageCallback routes a thumbnail that loads later into
                // onImageLoadSuccess.
                thumb = ImageLoader.getInstance().load(theme.tempPath, imageCallback);
                localListItemView.updateItem(currentIndex, theme, thumb);

                // A view event is reported on every bind, including rebinds after scrolling. A
                // failure is printed and does not stop the row from being filled.
                try {
                    // 自动上报
                    EventTracker.getInstance().track(
                            new StatEvent(7, theme.themeId + "," + "1"));

                    Bundle params = new Bundle();
                    params.putString("fb_content_id", theme.themeId);
                    params.putString("fb_content_type", "1");
                    AnalyticsHelper.getInstance().logger.logEvent("ViewResource", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 填满剩下的item
            for (; currentIndex < 2; currentIndex++) {
                // Clears slots a recycled row may still hold from its previous position.
                localListItemView.updateItem(currentIndex, null, null);
            }
            localListItemView.setShowTitle(false);
            // 设置item间距，最上最下间距需大些
            if (position == 0) {// 首位
                // The first row gets extra space above and the last row extra space below; other
                // rows get 0 above and verticalPadding below.
                localListItemView.setPaddingTop(topPadding);
            } else {
                localListItemView.setPaddingTop(0);
            }
            if (position == getCount() - 1) {// 末位
                localListItemView.setPaddingBottom(topPadding);
            } else {
                localListItemView.setPaddingBottom(verticalPadding);
            }
            // 返回
            return localListItemView;
        }
    }
}

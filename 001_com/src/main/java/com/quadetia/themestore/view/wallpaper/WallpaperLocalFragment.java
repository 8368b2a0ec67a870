/*
 * Shows wallpapers stored on the device as rows of two, read from ThemeDataStore under key 1100,
 * below a header with buttons that open a gallery and the live wallpaper picker. onCreateView adds
 * the header, starts ThemeManager4.scheduleRefresh only when the store has no local items, and
 * calls onNoMoreData at once, because this list has no paging and loadData is empty. The refresh
 * result chooses between an empty-list prompt and hiding the waiting view, and store changes for
 * key 1100 refresh the adapter. Thumbnails are loaded from each item's file at a fixed square size
 * and handed back to visible rows through imageCallback. onDestroyView unregisters the listener
 * and cancels those loads.
 */
package com.quadetia.themestore.view.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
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
 * 本地壁纸的列表
 * 
 */
public class WallpaperLocalFragment extends BaseListLoadingFragment {

    /** 适配器 */
    private LocalListAdapter localAdapter;

    @Override
    protected ListAdapter createAdapter() {
        // The adapter is kept in a field because dataChangeListener and onListResult use it.
        localAdapter = new LocalListAdapter();
        return localAdapter;
    }

    /**
     * 数据发生了变化，刷新adapter
     */
    private ThemeDataStore.ChangeListener dataChangeListener = new ThemeDataStore.ChangeListener() {

        @Override
        public void onChanged(int scene) {
            if (!isViewDestroyed() && scene == 1100) {
                // 1100 is the key this list reads through getThemeStatuses, so changes to other lists are
                // ignored.
                localAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 请求监听回调
     */
    private ThemeListCallback loadListener = new ThemeListCallback() {

        @Override
        public void onListError(int scene, Throwable error, int typeId, String content) {
            if (!isViewDestroyed()) {
                // Only a failure for key 1100 shows the refresh button, with the local-loading
                // failure prompt.
                if (scene == 1100) {
                    showRefreshButton(R.string.wp_loading_local_failed_prompt, R.string.refrush_btn_text,
                            refreshClickListener);
                }
            }
        }

        @Override
        public void onListResult(int scene, int columnId, int dataCount, boolean isEnd) {
            if (scene == 1100) {
                // The empty prompt needs all three conditions. If the refresh returns 0 items with
                // isEnd but the store already holds 3 items, getCount is 2, so the waiting view is
                // hidden instead.
                if (dataCount == 0 && isEnd == true && localAdapter.getCount() == 0) {
                    showPromptText(R.string.wp_loading_empth_prompt);
                } else {
                    hideWaiting();
                }
            }
        }
    };

    /**
     * Left empty: local items come only from refreshLocal, and onCreateView has already marked the
     * list as having no more data.
     */
    @Override
    public void loadData() {
    }

    /**
     * 刷新本地壁纸列表
     */
    private void refreshLocal() {
        // 获取本地壁纸
        ThemeManager4.getInstance().scheduleRefresh(loadListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 添加顶部的图库和动态壁纸按钮
        addHeader(createHeaderView());
        // A refresh is scheduled only when no local items are cached, and the progress view covers
        // the list until onListResult runs.
        ArrayList<ThemeStatus> l = ThemeDataStore.getInstance().getThemeStatuses(1100);
        if (l == null || l.size() == 0) {
            refreshLocal();
            showProgress(R.string.wp_list_loading_prompt);
        } else {
            hideWaiting();
        }
        // 所有的本地都自动加载完了，无加载更多
        onNoMoreData();
        ThemeDataStore.getInstance().addListener(dataChangeListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ThemeDataStore.getInstance().removeListener(dataChangeListener);
        // 移除联网获取图片的callback
        ImageLoader.getInstance().cancel(imageCallback.getCaller());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WallpaperLocalFragment"); // 手动统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WallpaperLocalFragment");// 手动统计页面
    }

    /**
     * 创建header view
     * 
     * @return header view
     */
    private ViewGroup createHeaderView() {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.ts_wallpaper_local_header, listView, false);
        Button button1 = (Button) view.findViewById(R.id.wallpaper_gallery_btn);
        Button button2 = (Button) view.findViewById(R.id.wallpaper_live_btn);
        // The same LayoutParams object is given to both buttons, so they share one width.
        ViewGroup.LayoutParams lp = button1.getLayoutParams();
        float density = getContext().getResources().getDisplayMetrics().density;
        float globalMargin = density * 24;
        // The cast applies to the float sum, then integer division follows. With widthPixels 1080
        // and density 3, the margin is 72, the width is 1152 / 2 = 576, and button2 is shifted 576
        // - 72 = 504 px. The first button spans 0 to 576, the second 504 to 1080, and they overlap
        // by the 72 px margin.
        int bottonWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels + globalMargin) / 2;
        lp.width = bottonWidth;
        button1.setLayoutParams(lp);
        button2.setLayoutParams(lp);
        button2.setTranslationX(bottonWidth - globalMargin);

        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // First tries a specific gallery component. If starting it throws, for example
                // when that component is not installed, it falls back to a generic view of the
                // external images collection. A second failure is ignored.
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
                    startActivity(intent);
                } catch (Exception e) {
                    // 如果出现异常，打开组件失败
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivity(intent);
                    } catch (Exception e2) {

                    }
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the live wallpaper picker component directly; if it cannot be started, the
                // click does nothing.
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.android.wallpaper.livepicker",
                            "com.android.wallpaper.livepicker.LiveWallpaperActivity");
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        return view;
    }

    private class LocalListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            ArrayList<ThemeStatus> l = ThemeDataStore.getInstance().getThemeStatuses(1100);
            int count = 0;
            if (l == null || l.size() == 0) {
                count = 0;
            } else {
                // Rounds up to two items per row: 5 items give 4 / 2 + 1 = 3 rows and 4 give 3 / 2
                // + 1 = 2. The empty case is handled above because (0 - 1) / 2 + 1 is 1 in Java
                // integer division.
                count = (l.size() - 1) / 2 + 1;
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
            MainListItemView localListItemView = (MainListItemView) convertView;
            if (localListItemView == null) {
                localListItemView = (MainListItemView) inflater.inflate(R.layout.ts_main_list_item_view_layout, parent,
                        false);
                localListItemView.setOnItemClickListener(itemClickListener);
                localListItemView.setMaxItemCount(2);
            }
            ArrayList<ThemeStatus> themes = ThemeDataStore.getInstance().getThemeStatuses(1100);
            // A missing list counts as 0, so both loops simply clear the row's slots.
            int size = themes == null ? 0 : themes.size();
            int startIndex = position * 2;
            int currentIndex;
            ThemeStatus theme;
            Bitmap thumb;
            // 绑定item
            for (currentIndex = 0; currentIndex < 2 && startIndex + currentIndex < size; currentIndex++) {
                theme = themes.get(startIndex + currentIndex);
                // The thumbnail is requested as a square twice the default item height dimension,
                // in pixels.
                int size1 = getResources().getDimensionPixelSize(R.dimen.locak_res_list_item_default_height) * 2;
                int size2 = size1;
                // This overload also receives the item's file and the target size, and
                // imageCallback delivers a thumbnail that finishes later.
                thumb = ImageLoader.getInstance().load(theme.tempPath, imageCallback, theme.file, size1,
                        size2);
                localListItemView.updateItem(currentIndex, theme, thumb);
            }
            // 填满剩下的item
            for (; currentIndex < 2; currentIndex++) {
                localListItemView.updateItem(currentIndex, null, null);
            }
            localListItemView.setShowTitle(false);
            localListItemView.setShowFlag(16);
            // 设置item间距，最下间距需大些
            if (position == 0) {
                localListItemView.setPaddingTop(0);
            } else {
                localListItemView.setPaddingTop(0);
            }
            if (position == getCount() - 1) {
                localListItemView.setPaddingBottom(topPadding);
            } else {
                localListItemView.setPaddingBottom(verticalPadding);
            }
            // 返回
            return localListItemView;
        }
    }

    private ImageLoadCallback imageCallback = new ImageLoadCallback() {

        // Returns true only while some visible row's checkUrl matches, so loads for rows that have
        // scrolled away are reported as not needed.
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
                    // Each visible MainListItemView is offered the bitmap, together with its URL.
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
            // This name is the key that onDestroyView cancels image loads by.
            return WallpaperLocalFragment.class.getName();
        }
    };

    private MainListItemView.ItemClickListener itemClickListener = new MainListItemView.ItemClickListener() {

        @Override
        public void onItemClick(ResourceItem item) {
            // The cast holds because getView only binds ThemeStatus items.
            openDetail((ThemeStatus) item);
        }
    };

    private WaitingView.RefrushClickListener refreshClickListener = new WaitingView.RefrushClickListener() {

        @Override
        public void onRefushClicked(WaitingView wv) {
            // Shows the progress view and runs the same refresh that onCreateView runs when the
            // store is empty.
            showProgress(R.string.wp_list_loading_prompt);
            refreshLocal();
        }
    };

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
        // Tags the detail screen with "local" as the list it was opened from.
        intent.putExtra("from", "local");
        context.startActivity(intent);
    }

}

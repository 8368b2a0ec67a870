/*
 * Shows a grid-like list of themes, wallpapers, lockscreens, icons or fonts for one search code or
 * banner entry. The list is chosen by the "mode", "type" and "code" intent extras. The activity
 * copies these into a SearchResultFragment, calls its loadMore to build the callbacks, and commits
 * it. The fragment picks one loader per mode, and loaded items land in ThemeDataStore under the
 * key searchType. The store's ChangeListener refreshes the adapter, and the ThemeListCallback
 * drives paging state, the empty prompt and error handling. ResultAdapter reads the store afresh
 * on every call and packs three items per row, or two in the wallpaper modes.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.quadetia.themestore.manager.BannerManager;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeListManager;
import com.quadetia.themestore.manager.ThemeManager;
import com.quadetia.themestore.manager.ThemeManager3;
import com.quadetia.themestore.manager.ThemeManager4;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.view.font.FontDetailActivity;
import com.quadetia.themestore.view.icon.IconDetailActivity;
import com.quadetia.themestore.view.lockscreen.LockscreenDetailActivity;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;
import com.quadetia.themestore.view.wallpaper.WallpaperDetailActivity;
import com.quadetia.themestore.view.widget.ActionBarUtil;
import com.quadetia.themestore.view.widget.ActionBarView;
import com.quadetia.themestore.view.widget.WaitingView;

import java.util.ArrayList;

public class SearchResultActivity extends FragmentActivity {

    /**
     * Modes 1 and 3 read theme sets and modes 2 and 4 read theme statuses. Mode 5 reads online
     * theme sets, mode 6 local theme sets and mode 7 local items; each mode also has its own
     * loader.
     */
    public static final int MODE_THEME_SEARCH = 1;
    public static final int MODE_WALLPAPER_SEARCH = 2;
    public static final int MODE_THEME_ONLINE = 3;
    public static final int MODE_WALLPAPER_ONLINE = 4;
    public static final int MODE_LOCKSCREEN = 5;
    public static final int MODE_ICON = 6;
    public static final int MODE_FONT = 7;


    /**
     * These are static, so a later launch overwrites them. The fragment keeps its own copies, set
     * in onCreate.
     */
    private static int searchMode;
    private static int searchType;
    private static String searchCode;

    private SearchResultFragment resultFragment;
    private ActionBarView actionBar;
    private String pageTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtils.setLightStatusBar(this);

        setContentView(R.layout.ts_activity_search_result);
        DeviceUtils.adjustForStatusBar(this, ActionBarUtil.getActionBarView(this));

        actionBar = (ActionBarView) findViewById(R.id.ts_action_bar_layout);
        actionBar.setOnBackButtonClickListener(new ActionBarView.BackButtonClickListener() {
            @Override
            public void onBackBtnClicked(View view) {
                finish();
            }
        });

        // The title is optional; without it the action bar keeps its default.
        pageTitle = getIntent().getStringExtra("title");
        if (pageTitle != null) {
            actionBar.setTitle(pageTitle);
        }
        // A missing extra gives -1. A mode of -1 matches no branch, so nothing loads and no
        // progress prompt is shown.
        searchMode = getIntent().getIntExtra("mode", -1);
        searchType = getIntent().getIntExtra("type", -1);
        searchCode = getIntent().getStringExtra("code");
        // Every album opens on list 3200: it starts empty, from its first page.
        if (searchType == ThemeDataStore.CODE_3200) {
            ThemeDataStore.getInstance().clearThemeSets(searchType);
            ThemeDataStore.getInstance().clearThemeStatuses(searchType);
            ThemeDataStore.getInstance().clearLocalItems(searchType);
            // The cleared keys are searchType plus 0, 1 and 4, e.g. 3200, 3201 and 3204.
            for (int mtype : new int[] {0, 1, 4}) ThemeDataStore.getInstance().setIntValue(searchType + mtype, 0);
        }

        // Fields are assigned directly and loadMore runs before the transaction. This is required
        // because onCreateView passes listLoadCallback to the loader and registers
        // resourceListener; without loadMore both would still be null.
        resultFragment = new SearchResultFragment();
        resultFragment.searchMode = searchMode;
        resultFragment.searchType = searchType;
        resultFragment.searchCode = searchCode;
        resultFragment.loadMore();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the container before adding this one.
        transaction.replace(R.id.ts_sracitivity_fragment_container, resultFragment);
        transaction.show(resultFragment);
        transaction.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Uses listView, inflater, topPadding, verticalPadding and the progress, prompt and paging
     * methods supplied by BaseListLoadingFragment.
     */
    public static class SearchResultFragment extends BaseListLoadingFragment {

        private ImageLoadCallback imageCallback;
        private ThemeDataStore.ChangeListener resourceListener;
        private ThemeListCallback listLoadCallback;
        private WaitingView.RefrushClickListener refreshListener;
        private ResultAdapter adapter;

        /**
         * Decides how a load error is shown. While true, the error shows a refresh button; once
         * loadData has run, errors only return paging to idle.
         */
        private boolean initialLoad = true;

        private int searchMode;
        private int searchType;
        private String searchCode;

        private MainListItemView.ItemClickListener itemClickListener;

        /**
         * If the store already holds items for searchType, the waiting view is hidden at once.
         * Otherwise the first request starts and the mode's loading prompt is shown. Each branch
         * calls the same loader as requestData, so the two must be kept in step.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // Stays 0 when cached data exists or the mode is unknown, and then no progress view is
            // shown.
            int promptTextId = 0;
            if (searchMode == MODE_THEME_SEARCH) {
                ArrayList<ThemeSet> themeSets = ThemeDataStore.getInstance().getThemeSets(searchType);
                if (themeSets != null && themeSets.size() != 0) {
                    hideWaiting();
                } else {
                    ThemeManager3.getInstance().loadThemeList(searchCode, "", "", -1, "", listLoadCallback);
                    initialLoad = true;
                    promptTextId = R.string.theme_list_loading_prompt;
                }

            } else if (searchMode == MODE_WALLPAPER_SEARCH) {
                ArrayList<ThemeStatus> themeStatuses = ThemeDataStore.getInstance().getThemeStatuses(searchType);
                if (themeStatuses != null && themeStatuses.size() != 0) {
                    hideWaiting();
                } else {
                    ThemeManager4.getInstance().loadThemes(searchCode, "", "", -1, "", listLoadCallback);
                    initialLoad = true;
                    promptTextId = R.string.wp_list_loading_prompt;
                }
            } else if (searchMode == MODE_THEME_ONLINE) {
                ArrayList<ThemeSet> themeSets = ThemeDataStore.getInstance().getThemeSets(searchType);
                if (themeSets != null && themeSets.size() != 0) {
                    hideWaiting();
                } else {
                    BannerManager.getInstance().loadBannerItems(0,searchCode, listLoadCallback);
                    initialLoad = true;
                    promptTextId = R.string.theme_list_loading_prompt;
                }

            } else if (searchMode == MODE_WALLPAPER_ONLINE) {
                ArrayList<ThemeStatus> themeStatuses = ThemeDataStore.getInstance().getThemeStatuses(searchType);
                if (themeStatuses != null && themeStatuses.size() != 0) {
                    hideWaiting();
                } else {
                    BannerManager.getInstance().loadBannerItems(1,searchCode, listLoadCallback);
                    initialLoad = true;
                    promptTextId = R.string.wp_list_loading_prompt;
                }
            } else if (searchMode == MODE_LOCKSCREEN) {
                ArrayList<OnlineThemeSet> themeStatuses = ThemeDataStore.getInstance().getOnlineThemeSets(searchType);
                if (themeStatuses != null && themeStatuses.size() != 0) {
                    hideWaiting();
                } else {
                    ThemeListManager.getInstance().loadThemeList(searchCode, null, null, -1, null, listLoadCallback);
                    initialLoad = true;
                    promptTextId = R.string.lockscreen_list_loading_prompt;
                }
            } else if (searchMode == MODE_ICON) {
                ArrayList<LocalThemeSet> themeStatuses = ThemeDataStore.getInstance().getLocalThemeSets(searchType);
                if (themeStatuses != null && themeStatuses.size() != 0) {
                    hideWaiting();
                } else {
                    ThemeManager.getInstance().loadOnlineThemes(searchCode, null, null, -1, null, listLoadCallback);
                    initialLoad = true;
                    promptTextId = R.string.icon_list_loading_prompt;
                }
            } else if (searchMode == MODE_FONT) {
                ArrayList<LocalItem> localItems = ThemeDataStore.getInstance().getLocalItems(searchType);
                if (localItems != null && localItems.size() != 0) {
                    hideWaiting();
                } else {
                    BannerManager.getInstance().loadBannerItems(4, searchCode, listLoadCallback);
                    initialLoad = true;
                    promptTextId = R.string.font_list_loading_prompt;
                }
            }

            if (promptTextId != 0) {
                showProgress(promptTextId);
            }

            // Registered on every view creation and removed in onDestroyView, so a recreated view
            // gets exactly one registration.
            ThemeDataStore.getInstance().addListener(resourceListener);

            return view;
        }

        /**
         * Cancels image loads filed under this activity's class name, which is what
         * imageCallback.getCaller returns. It also stops store notifications for the dead view.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (imageCallback != null) {
                ImageLoader.getInstance().cancel(imageCallback.getCaller());
            }
            ThemeDataStore.getInstance().removeListener(resourceListener);
        }


        @Override
        protected ListAdapter createAdapter() {
            adapter = new ResultAdapter();
            return adapter;
        }

        /**
         * Requests the next batch through the mode's loader, then clears initialLoad so that later
         * errors only call onLoadIdle.
         */
        @Override
        public void loadData() {
            requestData();
            initialLoad = false;
        }

        /**
         * Builds the image, store, list, refresh and click listeners. No request is made here, but
         * every listener must exist before onCreateView and getView use them.
         */
        public void loadMore() {


            imageCallback = new ImageLoadCallback() {
                @Override
                public void onImageLoadSuccess(String url, Bitmap bitmap) {
                    // The bitmap is offered to every visible row. Each MainListItemView receives
                    // the url along with the bitmap.
                    if (!isViewDestroyed()) {
                        int count = listView.getChildCount();
                        for (int i = 0; i < count; ++i) {
                            View child = listView.getChildAt(i);
                            if (child instanceof MainListItemView) {
                                MainListItemView ins = (MainListItemView) child;
                                ins.updateBitmapWithUrl(url, bitmap);
                            }
                        }
                    }
                }

                @Override
                public void onImageLoadFailed(String url, String message) {

                }

                @Override
                public String getCaller() {
                    return SearchResultActivity.class.getName();
                }

                // Returns true as soon as any visible row's checkUrl accepts the url. When the
                // view is gone or no row matches, it returns false.
                @Override
                public boolean isNeedToDecode(String url) {
                    if (!isViewDestroyed()) {
                        int count = listView.getChildCount();
                        for (int i = 0; i < count; ++i) {
                            View child = listView.getChildAt(i);
                            if (child instanceof MainListItemView) {
                                MainListItemView ins = (MainListItemView) child;
                                boolean needToDecode = ins.checkUrl(url);
                                if (needToDecode) {
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            };


            resourceListener = new ThemeDataStore.ChangeListener() {
                @Override
                public void onChanged(int resType) {
                    // ThemeDataStore notifies for every list it holds, so only changes to this
                    // fragment's searchType refresh the adapter.
                    if (!isViewDestroyed() && resType == searchType) {
                        adapter.notifyDataSetChanged();
                        hideWaiting();
                    }
                }
            };

            listLoadCallback = new ThemeListCallback() {
                @Override
                public void onListResult(int resType, int offset, int size, boolean isTheEnd) {
                    if (!isViewDestroyed() && resType == searchType) {
                        // An end result calls onNoMoreData every time. The empty prompt appears
                        // only when this batch is empty and the adapter has no rows at all.
                        if (isTheEnd) {
                            onNoMoreData();
                            if (size == 0 && adapter.getCount() == 0) { // 当第一次加载就为空，说明已经服务端没有符合条件的主题了
                                showPromptText(R.string.search_result_empty_prompt);
                            }
                        } else {
                            onLoadComplete();
                        }
                    }
                }

                @Override
                public void onListError(int resType, Throwable throwable, int statusCode, String message) {
                    if (!isViewDestroyed() && resType == searchType) {
                        // A failed first load or retry shows the refresh button. A failed later
                        // page only returns the list to idle so that it can try again.
                        if (initialLoad) {
                            showRefreshButton(R.string.list_load_failed_prompt, R.string.refush_btn_again, refreshListener);
                        } else {
                            onLoadIdle();
                        }
                    }
                }
            };

            // The retry shows the theme loading prompt in every mode. It sets initialLoad again,
            // so a second failure brings the button back.
            refreshListener = new WaitingView.RefrushClickListener() {
                @Override
                public void onRefushClicked(WaitingView view) {
                    showProgress(R.string.theme_list_loading_prompt);
                    initialLoad = true;
                    requestData();
                }
            };
            // Theme and wallpaper modes each share one detail screen between their search and
            // online variants.
            itemClickListener = new MainListItemView.ItemClickListener() {
                @Override
                public void onItemClick(ResourceItem item) {
                    if (searchMode == MODE_THEME_SEARCH || searchMode == MODE_THEME_ONLINE) {
                        openThemeDetail(item);
                    } else if (searchMode == MODE_WALLPAPER_SEARCH || searchMode == MODE_WALLPAPER_ONLINE) {
                        openWallpaperDetail(item);
                    } else if (searchMode == MODE_LOCKSCREEN) {
                        openLockscreenDetail(item);
                    } else if (searchMode == MODE_ICON) {
                        openIconDetail(item);
                    } else if (searchMode == MODE_FONT) {
                        openFontDetail(item);
                    }
                }
            };
        }

        /**
         * Mirrors the loader choice in onCreateView, with the same code and arguments for each
         * mode.
         */
        private void requestData() {
            if (searchMode == MODE_THEME_SEARCH) {
                ThemeManager3.getInstance().loadThemeList(searchCode, "", "", -1, "", listLoadCallback);
            } else if (searchMode == MODE_WALLPAPER_SEARCH) {
                ThemeManager4.getInstance().loadThemes(searchCode, "", "", -1, "", listLoadCallback);
            } else if (searchMode == MODE_THEME_ONLINE) {
                BannerManager.getInstance().loadBannerItems(0,searchCode, listLoadCallback);
            } else if (searchMode == MODE_WALLPAPER_ONLINE) {
                BannerManager.getInstance().loadBannerItems(1,searchCode, listLoadCallback);
            } else if (searchMode == MODE_LOCKSCREEN) {
                ThemeListManager.getInstance().loadThemeList(searchCode, null, null, -1, null, listLoadCallback);
            } else if (searchMode == MODE_ICON) {
                ThemeManager.getInstance().loadOnlineThemes(searchCode, null, null, -1, null, listLoadCallback);
            } else if (searchMode == MODE_FONT) {
                BannerManager.getInstance().loadBannerItems(4, searchCode, listLoadCallback);
            }
        }

        private void openThemeDetail(ResourceItem item) {
            Context context = getActivity();
            // A selected item opens H5Activity with its localPath as the url. Otherwise the theme
            // detail screen opens by themeId.
            if (item.selected) {
                Intent intent = new Intent(context, H5Activity.class);
                intent.putExtra("title", item.name);
                intent.putExtra("url", item.localPath);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ThemeDetailActivity.class);
                intent.putExtra("uid", item.themeId);
                intent.putExtra("from", "search");
                context.startActivity(intent);
            }

        }

        private void openWallpaperDetail(ResourceItem item) {
            Context context = getActivity();
            Intent intent = new Intent(context, WallpaperDetailActivity.class);
            intent.putExtra("uid", item.themeId);
            intent.putExtra("from", "search");
            // Only the wallpaper detail receives searchType, under the key "type".
            intent.putExtra("type", searchType);
            context.startActivity(intent);
        }

        private void openLockscreenDetail(ResourceItem item) {
            Context context = getActivity();
            Intent intent = new Intent(context, LockscreenDetailActivity.class);
            intent.putExtra("uid", item.themeId);
            intent.putExtra("from", "search");
            context.startActivity(intent);
        }

        private void openIconDetail(ResourceItem item) {
            Context context = getActivity();
            Intent intent = new Intent(context, IconDetailActivity.class);
            intent.putExtra("uid", item.themeId);
            intent.putExtra("from", "search");
            context.startActivity(intent);
        }

        private void openFontDetail(ResourceItem item) {
            Context context = getActivity();
            Intent intent = new Intent(context, FontDetailActivity.class);
            intent.putExtra("uid", item.themeId);
            intent.putExtra("from", "search");
            context.startActivity(intent);
        }

        /**
         * Each adapter position is a row of several items. getItem returns null, so rows are
         * filled straight from currentItems.
         */
        private class ResultAdapter extends BaseAdapter {

            /**
             * Returns null for an unknown mode, and getCount treats that as no rows.
             */
            private ArrayList<? extends ResourceItem> currentItems() {
                ArrayList<? extends ResourceItem> items = null;
                if (searchMode == MODE_THEME_SEARCH || searchMode == MODE_THEME_ONLINE) {
                    items = ThemeDataStore.getInstance().getThemeSets(searchType);
                } else if (searchMode == MODE_WALLPAPER_SEARCH || searchMode == MODE_WALLPAPER_ONLINE) {
                    items = ThemeDataStore.getInstance().getThemeStatuses(searchType);
                } else if (searchMode == MODE_LOCKSCREEN) {
                    items = ThemeDataStore.getInstance().getOnlineThemeSets(searchType);
                } else if (searchMode == MODE_ICON) {
                    items = ThemeDataStore.getInstance().getLocalThemeSets(searchType);
                } else if (searchMode == MODE_FONT) {
                    items = ThemeDataStore.getInstance().getLocalItems(searchType);
                }
                return items;
            }

            /**
             * Gives 0 for themes, 1 for wallpapers, 2 for lockscreens, 3 for icons and 4 for
             * fonts. The value is used only in the analytics events sent from getView.
             */
            private int resourceType() {
                int resType = 0;

                if (searchMode == MODE_THEME_SEARCH || searchMode == MODE_THEME_ONLINE) {
                    resType = 0;
                } else if (searchMode == MODE_WALLPAPER_SEARCH || searchMode == MODE_WALLPAPER_ONLINE) {
                    resType = 1;
                } else if (searchMode == MODE_LOCKSCREEN) {
                    resType = 2;
                } else if (searchMode == MODE_ICON) {
                    resType = 3;
                } else if (searchMode == MODE_FONT) {
                    resType = 4;
                }
                return resType;
            }

            @Override
            public int getCount() {
                ArrayList<? extends ResourceItem> items = currentItems();
                if (items == null || items.size() == 0) {
                    return 0;
                }
                if (searchMode == MODE_WALLPAPER_SEARCH || searchMode == MODE_WALLPAPER_ONLINE) {
                    // This is a rounded-up division. For example, five wallpapers give (5-1)/2+1 =
                    // 3 rows and seven themes give (7-1)/3+1 = 3 rows.
                    return (items.size() - 1) / 2 + 1;
                }else {
                    return (items.size() - 1) / 3 + 1;
                }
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
                View view;
                if (convertView == null) {
                    // The two-item limit is set only when a row is inflated. Recycled rows keep it
                    // because the mode does not change within a fragment.
                    view = inflater.inflate(R.layout.ts_main_list_item_view_layout, parent, false);
                    if (searchMode == MODE_WALLPAPER_SEARCH || searchMode == MODE_WALLPAPER_ONLINE) {
                        ((MainListItemView) view).setMaxItemCount(2);
                    }
                } else {
                    view = convertView;
                }

                ArrayList<? extends ResourceItem> items = currentItems();
                // getView runs only for positions below getCount, which is nonzero only when the
                // list is non-empty.
                int itemsSize = items.size();
                int maxCount = 3;
                if (searchMode == MODE_WALLPAPER_SEARCH || searchMode == MODE_WALLPAPER_ONLINE) {
                    maxCount = 2;
                }
                // For example, row 2 with three items per row shows items 6, 7 and 8, as far as
                // they exist.
                int firstIndex = position * maxCount;
                MainListItemView itemView = ((MainListItemView) view);

                int resType = resourceType();
                int i;
                for (i = 0; i < maxCount && firstIndex + i < itemsSize; ++i) {
                    ResourceItem item = items.get(firstIndex + i);

                    // Passing imageCallback lets the loader report a later image through
                    // onImageLoadSuccess, which updates the visible rows.
                    Bitmap bitmap = ImageLoader.getInstance().load(item.tempPath, imageCallback);
                    itemView.updateItem(i, item, bitmap);
                    // An event is logged every time a row is bound, including when it is rebound
                    // after scrolling. Any exception is swallowed so binding continues.
                    try {
                        EventTracker.getInstance().track(new StatEvent(7, item.themeId + ","+resType));

                        Bundle params = new Bundle();
                        params.putString("fb_content_id", item.themeId);
                        params.putString("fb_content_type", resType+"");
                        AnalyticsHelper.getInstance().logger.logEvent("ViewResource", params);

                    } catch (Exception e) {
                    }
                }
                // Clears the slots past the last item so that a recycled row shows no items from
                // its earlier position.
                for (; i < maxCount; ++i) {
                    itemView.updateItem(i, null, null);
                }
                itemView.setOnItemClickListener(itemClickListener);

                if (searchMode == MODE_WALLPAPER_SEARCH) {
                    itemView.setShowTitle(false);
                }

                // The first row gets topPadding. Later rows get none in wallpaper search mode and
                // verticalPadding otherwise.
                if (position == 0) {
                    itemView.setPaddingTop(topPadding);
                } else {
                    if (searchMode == MODE_WALLPAPER_SEARCH) {
                        itemView.setPaddingTop(0);
                    } else {
                        itemView.setPaddingTop(verticalPadding);
                    }
                }

                // The last row gets topPadding at the bottom. A single-row list therefore gets
                // topPadding at both top and bottom.
                if (position == getCount() - 1) {
                    itemView.setPaddingBottom(topPadding);
                } else {
                    itemView.setPaddingBottom(verticalPadding);
                }
                return view;

            }

        }

    }
}

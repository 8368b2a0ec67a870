/*
 * Shows the detail page for one theme. It resolves the theme id from the launching intent and
 * loads the stored ThemeSet. It then binds preview images or looping videos, a strip of up to
 * three recommended themes, an optional ad banner, and a paged list of further themes with banners
 * mixed in. A single footer button covers purchase, download (start, pause, resume, retry), apply
 * and the applied state; canApply, isApplied and the current DownloadInfo decide which, and
 * loadRecommend, refreshApplyState and updateDownloadButton keep them in step. Download progress
 * arrives through the DownloadListener2 callbacks and is posted to mainHandler before any view is
 * touched. onDestroy releases the receiver, listeners, bitmaps and pending image loads, and clears
 * context so that late callbacks which check it do nothing.
 */
package com.quadetia.themestore.view.theme;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kika.pluto.ad.KoalaADAgent;
import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.analytics.AnalyticsHelper;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.StatEvent;
import com.quadetia.themestore.analytics.StatisticsTracker;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.database.ThemeDatabase;
import com.quadetia.themestore.download.DownloadEntry;
import com.quadetia.themestore.download.DownloadInfo;
import com.quadetia.themestore.download.DownloadListener2;
import com.quadetia.themestore.download.DownloadManager;
import com.quadetia.themestore.manager.AdManager;
import com.quadetia.themestore.manager.BannerManager;
import com.quadetia.themestore.manager.BillingManager;
import com.quadetia.themestore.manager.KoalaAdManager;
import com.quadetia.themestore.manager.RequestManager;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeManager3;
import com.quadetia.themestore.model.BannerItem;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.view.DetailActivityBased;
import com.quadetia.themestore.view.H5Activity;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.SearchResultActivity;
import com.quadetia.themestore.view.SingleBannerView;
import com.quadetia.themestore.view.wallpaper.WallpaperActivity;
import com.quadetia.themestore.view.widget.ActionBarUtil;
import com.quadetia.themestore.view.widget.ActionBarView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeDetailActivity extends DetailActivityBased<ThemeSet> implements DownloadListener2 {
    /**
     * Log tag; listImageCallback also returns it from getCaller as its caller key.
     */
    private static final String TAG = "ThemeDetailActivity";
    /**
     * Broadcast action whose only effect is to dismiss the waiting dialog shown while a theme is
     * being applied; the receiver is registered in onCreate and unregistered in onDestroy.
     */
    public static final String APPLY_THEME_DONE_ACTION = "com.quadetia.themestore.zte.applythemedone";
    /**
     * True when the theme can be applied locally. It is first set from applyLocalTheme's return
     * value, then recomputed as progress 8 or 16 by loadRecommend and refreshApplyState. While it
     * is false, the footer offers download or purchase and loadMore adds the praise and share
     * menus.
     */
    private boolean canApply = true;
    /**
     * True when the stored progress is 16; the footer then shows the applied label and a click
     * only shows a toast.
     */
    private boolean isApplied = false;
    /**
     * Theme id taken from the "uid" extra or from the data URI's cpid parameter; isCurrentDownload
     * matches download entries against this value.
     */
    private String themeUid;
    /**
     * Counts clicks on a download in an error status; handleDownloadAction resets it to 0 on the
     * third click.
     */
    private int applyClickCount = 0;
    /**
     * Last banner passed to showTopBanner; onDestroy unregisters its native ad view.
     */
    private BannerItem topBanner = null;
    /**
     * Bottom padding for the last theme row of the list; every other row uses itemVerticalPadding
     * (see bindThemeRow).
     */
    private int topBottomItemPadding;
    private int itemVerticalPadding;
    /**
     * Guards loadBanners so the ad requests run at most once per activity instance.
     */
    private boolean recommendLoaded = false;
    private ActionBarView actionBarView;

    /**
     * Adapter of the full-screen preview pager, created lazily on the first preview click or
     * small-pager click.
     */
    private PreviewPagerAdpter previewPagerAdapter;

    private ArrayList<Bitmap> loadedBitmaps = new ArrayList<Bitmap>();

    /**
     * Lets loadMore add the action bar menus only on its first qualifying call, so later onResume
     * calls do not add them again.
     */
    private boolean shareMenuPending = true;

    /**
     * Rows for the bottom list, filled by themeListener. Banners are replaced on each serial 3300
     * result, while themes accumulate across serial 700 pages. Both lists are nulled in onDestroy.
     */
    private ArrayList<BannerItem> banners = new ArrayList<BannerItem>();
    private ArrayList<ThemeSet> themes = new ArrayList<ThemeSet>();

    // 主题应用完成广播
    private BroadcastReceiver applyDoneReceiver;

    @Override
    protected ThemeSet parseIntent(Intent intent) {
        // The base class receives its ThemeSet here; loadThemeFromIntent also starts the
        // local-theme lookup whose callback finishes setting up the page.
        return loadThemeFromIntent(intent);
    }

    @Override
    protected String getName(ThemeSet data) {
        return getTitleText(data);
    }

    @Override
    protected String getActionBarTitle(ThemeSet data) {
        return getTitleLabel(data);
    }

    @Override
    protected String getAuthor(ThemeSet data) {
        // The base layout's author slot is filled from versionName by getRatingText.
        return getRatingText(data);
    }

    @Override
    protected String getSize(ThemeSet data) {
        return getDescriptionText(data);
    }

    @Override
    protected String getDownloadCount(ThemeSet data) {
        return getDownloadTimesText(data);
    }

    @Override
    protected String getPriseCount(ThemeSet data) {
        return getPriceText(data);
    }

    @Override
    protected int getStatus(ThemeSet data) {
        // The base class's status slot receives the number of preview pages from getPreviewCount,
        // which later sizes the preview arrays.
        return getPreviewCount(data);
    }

    @Override
    protected void bindPreviews(ThemeSet data) {
        initPreviewViews(data);
    }

    @Override
    protected String getIntroduction(ThemeSet data) {
        return getShareText(data);
    }

    private void initViews() {
        // Requests a page of themes for the bottom list, passing hasMore; results return through
        // themeListener, which handles serials 700 and 3300.
        ThemeManager3.getInstance().loadThemesPage(detailData.themeId, hasMore, themeListener);
    }

    private void initPreviewPager() {
        // Requests the banner list for this theme's page, starting at 0, through the same
        // themeListener.
        BannerManager.getInstance().loadBanners(0, detailData.themeId, themeListener);
    }

    // 对listview进行显示
    private DetailListAdapter listAdapter = new DetailListAdapter();

    /**
     * Shared by the list's banner rows and by non-native top banners. It records tracker event 3
     * with "id,5" and a ClickBanner analytics event, then routes the click through
     * openBannerTarget.
     */
    private SingleBannerView.BannerClickListener bannerClickListener = new SingleBannerView.BannerClickListener() {
        @Override
        public void onBannerClicked(BannerItem item) {
            EventTracker.getInstance().track(new StatEvent(3, item.id + ",5"));
            Bundle params = new Bundle();
            params.putString("fb_content_id", item.id);
            params.putString("fb_content_type", "5");
            AnalyticsHelper.getInstance().logger.logEvent("ClickBanner", params);
            openBannerTarget(item);
        }
    };

    /**
     * Handles bottom-list results: serial 3300 refreshes the banners, serial 700 appends themes,
     * and every handled result ends with notifyDataSetChanged. Results that arrive after
     * destruction are dropped, because onDestroy nulls banners and themes.
     */
    private ThemeListCallback themeListener = new ThemeListCallback() {
        @Override
        public void onListError(int serial, Throwable error, int cpage, String message) {
            if (isDestroyed()) {
                return;
            }
            // A failed 700 page brings back the base class's load-more button; other serials are
            // ignored.
            if (serial == 700) {
                showLoadMoreButton();
            }
        }

        @Override
        public void onListResult(int serial, int totalCount, int cpage, boolean firstPage) {
            if (isDestroyed()) {
                return;
            }
            if (serial == 3300) {
                ThemeDetailActivity.this.banners.clear();
                // The store's list is copied in, not kept by reference; a null list leaves the
                // banners empty.
                ArrayList<BannerItem> list = ThemeDataStore.getInstance().getBanners(3300);
                if (list != null) {
                    ThemeDetailActivity.this.banners.addAll(list);
                }
            } else if (serial == 700) {
                // hasMore is cleared after every 700 result, whatever its size.
                ThemeDetailActivity.this.hasMore = false;
                ArrayList<ThemeSet> list = ThemeDataStore.getInstance().getThemeSets(700);
                if (list != null) {
                    ThemeDetailActivity.this.themes.addAll(list);
                }
                // The shared 700 list is cleared after copying, so the next page does not append
                // the same items again. loadRecommendItems reads the same store list, so the
                // timing of the two requests decides what it finds.
                ThemeDataStore.getInstance().clearThemeSets(700);
                // A first-page result goes to onMoreLoaded; any later page goes to onAllLoaded.
                if (firstPage) {
                    onMoreLoaded();
                } else {
                    onAllLoaded();
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Image callback for the list rows: it decodes only URLs still on screen and pushes finished
     * bitmaps into the visible rows that show them.
     */
    private ImageLoadCallback listImageCallback = new ImageLoadCallback() {

        @Override
        public void onImageLoadFailed(String imageUrl, String message) {

        }

        @Override
        public String getCaller() {
            return TAG;
        }

        @Override
        public boolean isNeedToDecode(String imageUrl) {
            // Decoding is skipped after destruction and for URLs that no attached row shows. Only
            // children currently attached to listView are checked, so a row that was recycled to
            // another item no longer matches.
            if (ThemeDetailActivity.this.isDestroyed()) {
                return false;
            }

            int count = listView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = listView.getChildAt(i);
                if (view instanceof MainListItemView) {
                    if (((MainListItemView) view).checkUrl(imageUrl)) {
                        return true;
                    }
                } else if (view instanceof SingleBannerView) {
                    if (((SingleBannerView) view).checkUrl(imageUrl)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            // Every visible theme or banner row is offered the bitmap; each view's
            // updateBitmapWithUrl decides whether the URL is one of its own.
            int count = listView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = listView.getChildAt(i);
                if (view instanceof MainListItemView) {
                    ((MainListItemView) view).updateBitmapWithUrl(imageUrl, bitmap);
                } else if (view instanceof SingleBannerView) {
                    ((SingleBannerView) view).updateBitmapWithUrl(imageUrl, bitmap);
                }
            }
        }
    };

    /**
     * Image callback for preview pages; its caller key is the class name plus "Previewcallback",
     * the same key inflatePreviewItem adds to downloadedKeys.
     */
    private ImageLoadCallback previewImageCallback = new ImageLoadCallback() {

        @Override
        public void onImageLoadFailed(String imageUrl, String message) {
            ThemeLog.debug(TAG, imageUrl + ":" + message);
        }

        @Override
        public String getCaller() {
            return ThemeDetailActivity.class.getName() + "Previewcallback";
        }

        @Override
        public boolean isNeedToDecode(String imageUrl) {
            // Keeps decoding until finish() starts; unlike the list callback, it does not check
            // visibility.
            return !ThemeDetailActivity.this.isFinishing();
        }

        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            if (isFinishing() || detailData == null) {
                return;
            }
            // Several previews can share one URL, so every matching index is updated. For example,
            // URLs [a, b, a] with a loaded set indices 0 and 2.
            for (int i = 0; i < detailData.onlineWallpapers.size(); i++) {
                if (imageUrl.equals(detailData.onlineWallpapers.get(i))) {
                    setPreviewBitmap(i, bitmap);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pixel sizes for the two row paddings used by bindThemeRow, read from dimension
        // resources.
        topBottomItemPadding = getResources().getDimensionPixelSize(R.dimen.main_list_top_bottom_item_padding);
        itemVerticalPadding = getResources().getDimensionPixelSize(R.dimen.main_list_item_vertical_padding);
        super.onCreate(savedInstanceState);
        actionBarView = (ActionBarView) findViewById(R.id.ts_action_bar_layout);
        // Cleared here so that loadBanners, reached from the theme-lookup callback, requests ads
        // for this instance.
        recommendLoaded = false;

        //对listview设置适配器
        if (listAdapter != null) {
            // Attaches the theme list adapter; rows appear as themeListener fills themes.
            listView.setAdapter(listAdapter);
        }

        // Order of setup: the delete action is wired, the startup permissions are requested (a
        // denial finishes the activity in onRequestPermissionsResult), and the apply-done receiver
        // that onDestroy unregisters is registered.
        setupDeleteButton();
        requestStartupPermissions();
        registerApplyReceiver(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Creates the receiver once and registers it with the given context for
     * APPLY_THEME_DONE_ACTION. Each call registers again, and onCreate is the only caller, which
     * matches the single unregisterReceiver in onDestroy.
     */
    private void registerApplyReceiver(Context cx) {
        if (applyDoneReceiver == null) {
            applyDoneReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    dismissWaitingDialog();
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter(APPLY_THEME_DONE_ACTION);
        cx.registerReceiver(applyDoneReceiver, intentFilter);
    }

    @Override
    protected void onDetailLoaded() {
        // Unless the lockscreen build flag is set, the first preview is shifted left by the action
        // bar padding; a padding of 16px, for example, gives a first-item destination X of -16.
        if (!StoreApplication.isAlphaGoLockscreen()) {
            int offset = context.getResources().getDimensionPixelOffset(R.dimen.ts_actionbar_padding);
            previewPager.setFirstItemDestX(-offset);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadMore sets up the action bar menus here, so they appear once the page is visible.
        loadMore();
        MobclickAgent.onResume(this);
        // Start time for the visit duration that onPause reports.
        loadedTime = System.currentTimeMillis();
    }

    /**
     * Adds the praise and share menus to the action bar once, and only while the theme cannot be
     * applied locally. The praise state is a per-theme boolean in StoreConfig preferences, keyed
     * by themeId.
     */
    private void loadMore() {
        if (!canApply && shareMenuPending) {
            shareMenuPending = false;

            final View.OnClickListener shareListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.shareContent(
                            ThemeDetailActivity.this,
                            detailData.name,
                            getString(R.string.share_content) + detailData.name + ","
                                    + detailData.themeAuthor, null);
                }

            };

            // With no detailData, the theme counts as not praised.
            Boolean isPaid = detailData != null ? StoreConfig
                    .getInstance()
                    .getPreferences()
                    .getBoolean(detailData.themeId, false) : false;

            Drawable prise = isPaid ? getResources().getDrawable(R.drawable.ts_prise_pressed) : getResources().getDrawable(R.drawable.ts_prise_normal);

            final ActionBarView.TopMenu menuPrise = new ActionBarView.TopMenu(prise);
            Drawable share = getResources().getDrawable(R.drawable.ts_share);
            final ActionBarView.TopMenu menuShare = new ActionBarView.TopMenu(share);

            // A one-element array lets the anonymous listener below change the flag, because Java
            // lambdas and inner classes can capture only effectively final locals.
            final boolean[] isPrise = {isPaid};

            actionBarView.addTopMenu(menuPrise, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Praise is one-way. The first click swaps menu 0 to the pressed icon, adds a
                    // share menu entry, stores true under the theme id and reports the flag
                    // through sendItemFlag; later clicks do nothing.
                    if (!isPrise[0]) {
                        isPrise[0] = true;
                        Drawable notPrise = getResources().getDrawable(R.drawable.ts_prise_pressed);
                        ActionBarView.TopMenu pressedMenu = new ActionBarView.TopMenu(notPrise);
                        actionBarView.updateTopMenu(0, pressedMenu, null);
                        Drawable share = getResources().getDrawable(R.drawable.ts_share);
                        ActionBarView.TopMenu menuShare = new ActionBarView.TopMenu(share);
                        actionBarView.addTopMenu(menuShare, shareListener);
                        StoreConfig
                                .getInstance()
                                .getPreferences()
                                .edit()
                                .putBoolean(detailData.themeId,
                                        true).commit();
                        RequestManager.getInstance().sendItemFlag(detailData, true);
                    }

                }
            });
            actionBarView.addTopMenu(menuShare, shareListener);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Reports the milliseconds since onResume, cast to int, to MobclickAgent and to the event
        // tracker as event 20.
        MobclickAgent.onEventValue(this, TAG, null, (int) (System.currentTimeMillis() - loadedTime));
        EventTracker.getInstance().track(new StatEvent(20, "" + (System.currentTimeMillis() - loadedTime)));
    }

    protected ThemeSet loadThemeFromIntent(Intent intent) {

        // The uid extra is the default id; a cpid parameter in the data URI replaces it.
        themeUid = intent.getStringExtra("uid");

        Uri data = intent.getData();
        if (data != null) {
            String uri = data.toString();
            // The value runs from just after "cpid=" (hence +5) to the next '&' or to the end. For
            // example, "x?cpid=42&a=1" and "x?cpid=42" both give "42".
            int start = uri.indexOf("cpid=");
            if (start >= 0) {
                int end = uri.indexOf('&', start);
                themeUid = uri.substring(start + 5, end < 0 ? uri.length() : end);
            }
        }
        detailData = ThemeDataStore.getInstance().findThemeSet(themeUid);
        // An unknown id gets a placeholder ThemeSet with progress 0, so the base class has
        // something to bind at once; the callback below replaces it with the stored entry.
        if (detailData == null) {
            detailData = new ThemeSet();
            detailData.themeId = themeUid;
            detailData.progress = 0;
        }

        // applyLocalTheme's return value sets canApply immediately; its callback later fetches the
        // theme again and drives the rest of the page setup.
        canApply = ThemeManager3.getInstance().applyLocalTheme(detailData, new ThemeListCallback() {

            @Override
            public void onListResult(int serial, int totalCount, int cpage, boolean firstPage) {
                if (isFinishing()) {
                    return;
                }
                // The steps below read fields of detailData, so the store is expected to hold the
                // theme once this callback fires.
                detailData = ThemeDataStore.getInstance().findThemeSet(themeUid);
                ThemeDataStore.getInstance().markReadIfVisible(detailData);
                StatisticsTracker.getInstance().logView(detailData);
                isApplied = detailData.progress == 16;
                loadRecommendItems(detailData);
                loadBanners(detailData);

                // Order of setup: the full-screen preview arrays are built, the base class binds
                // the data, then the list and banner requests start.
                initPreviewArrays(detailData);
                bindData(detailData);
                initViews();
                initPreviewPager();

                // The listener is needed only for unfinished downloads; refreshApplyState removes
                // it again once a download completes.
                if (!isDownloaded()) {
                    DownloadManager.getInstance().addListener(ThemeDetailActivity.this);
                }
            }

            @Override
            public void onListError(int serial, Throwable error, int cpage, String message) {
                ThemeLog.warn(TAG, message == null ? "null" : message);
            }
        });
        // The loading indicator stays until preview 0 is set, because setPreviewBitmap hides it at
        // index 0.
        if (!canApply) {
            startLoading(getString(R.string.loading));
        }
        return detailData;
    }

    protected String getShareText(ThemeSet item) {
        // The base class's introduction text is filled with the theme author, or null when there
        // is no item.
        return item == null ? null : item.themeAuthor;
    }

    protected String getTitleLabel(ThemeSet item) {
        return getResources().getString(R.string.theme_detail);
    }

    protected String getTitleText(ThemeSet item) {
        return item == null ? "" : item.name;
    }

    protected String getPriceText(ThemeSet item) {
        // The price slot shows the numeric state field as text.
        return item == null ? "" : item.state + "";
    }

    protected String getRatingText(ThemeSet item) {
        return item == null ? "0" : item.versionName;
    }

    protected String getDescriptionText(ThemeSet item) {
        // Returns "" for a null or empty themeName; the item itself must not be null.
        String themeName = item.themeName;
        return themeName == null || themeName.equals("") ? "" : themeName;
    }

    protected String getDownloadTimesText(ThemeSet item) {
        // Formats versionCode into the download-times string resource.
        return item == null ? "" : getString(R.string.theme_download_times, item.versionCode + "");
    }

    protected int getPreviewCount(ThemeSet item) {
        // A paid theme without tempPath has one page, the default cover set in inflatePreviewItem;
        // otherwise there is one page per online wallpaper URL, so three URLs give 3. The item
        // must not be null.
        return item.isPaid && item.tempPath == null ? 1 : item.onlineWallpapers.size();
    }

    /**
     * Allocates the small-pager arrays sized to the preview count, then inflates every page. With
     * zero previews nothing is allocated, and the base class's arrays keep their old values.
     */
    protected void initPreviewViews(ThemeSet item) {
        status = getPreviewCount(item);
        if (status > 0) {
            previewViews = new View[status];
            previewImages = new ImageView[status];
            if (item != null) {
                inflatePreviewItems();
            }
        }
    }

    /**
     * Prefers the live download task: status 200 counts as downloaded. With no task, stored
     * progress 8 counts as downloaded.
     */
    private boolean isDownloaded() {
        DownloadInfo task = findDownloadTask();
        return task != null ? task.getStatus() == 200 : detailData.progress == 8;
    }

    /**
     * Fetches a ranked list for this theme and fills one three-slot MainListItemView with the
     * first entries of store list 700. The recommendation title, the layout and the separator
     * become visible only when at least one entry exists.
     */
    private void loadRecommendItems(ThemeSet item) {
        ThemeManager3.getInstance().loadRankedList(item.themeId, new ThemeListCallback() {

            @Override
            public void onListResult(int serial, int totalCount, int cpage, boolean firstPage) {
                ArrayList<ThemeSet> relatedList = ThemeDataStore.getInstance().getThemeSets(700);
                // Nothing is shown when the list is empty or when context was cleared in
                // onDestroy.
                if (relatedList == null || relatedList.size() == 0 || context == null) {
                    return;
                }
                final MainListItemView view = new MainListItemView(context);
                view.setPaddingBottom(context.getResources().getDimensionPixelOffset(R.dimen.main_list_top_bottom_item_padding));
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                recommendTitle.setVisibility(View.VISIBLE);
                detailLayout.addView(view);
                detailLayout.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.VISIBLE);
                // Caps the count at three, the number of slots in one MainListItemView; for
                // example, 5 related themes fill slots 0 to 2.
                int size = relatedList.size() > 3 ? 3 : relatedList.size();

                for (int i = 0; i < size; i++) {
                    // Embedding the index gives each slot's callback a different caller key.
                    final String callerKey = ThemeDetailActivity.class.getName() + i + "initRecommentView";
                    final int postion = i;
                    ThemeSet item = relatedList.get(i);
                    if (item == null) {
                        continue;
                    }

                    view.setOnItemClickListener(new MainListItemView.ItemClickListener() {
                        @Override
                        public void onItemClick(ResourceItem item) {
                            openDetail(item);
                        }
                    });

                    // Stops filling slots once the activity starts finishing; slots already set
                    // stay as they are.
                    if (isFinishing())
                        return;

                    ImageLoadCallback recommondCallback = new ImageLoadCallback() {
                        @Override
                        public boolean isNeedToDecode(String imageUrl) {
                            return !isFinishing();
                        }

                        @Override
                        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
                            // A successful load redraws only this slot's position with the same
                            // item.
                            view.updateItem(postion, item, bitmap);
                        }

                        @Override
                        public void onImageLoadFailed(String imageUrl, String message) {
                            ThemeLog.debug(TAG, "postion = " + postion + ":imageUrl =" + imageUrl + ":reason =" + message);
                            view.updateItem(postion, item, null);
                        }

                        @Override
                        public String getCaller() {
                            return callerKey;
                        }
                    };

                    // The immediate result, which may be null, is drawn now; the callback redraws
                    // the slot when the load succeeds or fails.
                    Bitmap bitmap = ImageLoader.getInstance().load(item.tempPath, recommondCallback);
                    view.updateItem(i, item, bitmap);

                    // The callback and its key join relatedItems and downloadedKeys, alongside the
                    // page's other image callbacks.
                    relatedItems.add(recommondCallback);
                    downloadedKeys.add(callerKey);
                }
            }

            @Override
            public void onListError(int serial, Throwable error, int cpage, String message) {
                ThemeLog.warn(TAG, message == null ? "null" : message);
            }
        });
    }

    /**
     * Requests the top ad banner from each enabled source. Each source fills its own store list
     * (3500 or 3400) and then runs its Runnable, which shows the first entry. When both sources
     * are enabled, the one that finishes last owns the top banner.
     */
    private void loadBanners(ThemeSet item) {
        if (!recommendLoaded) {
            recommendLoaded = true;
            if (ThemeConstants.ZK_ADS_ENABLED) {
                AdManager.getInstance().loadNativeAd(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<BannerItem> items = ThemeDataStore.getInstance().getBanners(3500);
                        if (items != null && items.size() > 0) {
                            BannerItem ad = items.get(0);
                            if (ad != null) {
                                showTopBanner(ad);
                            }
                        }
                    }
                });
            }

            if (ThemeConstants.KOALA_ADS_ENABLED) {
                KoalaAdManager.getInstance().loadBanner(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<BannerItem> items = ThemeDataStore.getInstance().getBanners(3400);
                        if (items != null && items.size() > 0) {
                            BannerItem koAd = items.get(0);
                            if (koAd != null) {
                                showTopBanner(koAd);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the banner area for an ad. The title row is visible only for a non-empty title. The
     * image is shown at once if cached, and otherwise through adCallback.
     */
    private void showTopBanner(final BannerItem banner) {
        separatorLine2.setVisibility(View.VISIBLE);
        topBanner = banner;
        if (banner.title != null && !banner.title.equals("")) {
            recommendTitle2.setVisibility(View.VISIBLE);
        } else {
            recommendTitle2.setVisibility(View.GONE);
        }
        bannerView.setVisibility(View.VISIBLE);

        // Native ads get no click listener; showTopBannerBitmap instead registers the banner view
        // with the native ad object. Other banners use bannerClickListener.
        if (banner.isNativeAd) {
            bannerView.setTouchable(false);
        } else {
            bannerView.setTouchable(true);
            bannerView.setBannerClickListener(bannerClickListener);
        }
        ImageLoadCallback adCallback = new ImageLoadCallback() {
            @Override
            public boolean isNeedToDecode(String imageUrl) {
                // Decodes unconditionally; the success handler ignores any URL other than this
                // banner's imageUrl.
                return true;
            }

            @Override
            public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
                if (imageUrl.equals(banner.imageUrl)) {
                    showTopBannerBitmap(banner, bitmap);
                }
            }

            @Override
            public void onImageLoadFailed(String imageUrl, String message) {

            }

            @Override
            public String getCaller() {
                return "lockscreen_invalidateDetailBannerView";
            }
        };
        // A cached bitmap shows at once; otherwise adCallback shows it when loaded. A failed load
        // leaves the banner view visible without an image.
        Bitmap bitmap = ImageLoader.getInstance().load(banner.imageUrl, adCallback);
        if (bitmap != null) {
            showTopBannerBitmap(banner, bitmap);
        }
        relatedItems.add(adCallback);
        downloadedKeys.add(adCallback.getCaller());
    }

    /**
     * Replaces any previous banner content and logs a view (tracker event 6 with "id,5" plus a
     * ViewBanner analytics event). It then tells the native or agent-served ad object that the ad
     * is on screen.
     */
    private void showTopBannerBitmap(final BannerItem banner, Bitmap bitmap) {
        bannerView.cleanTopBanner();
        bannerView.addTopBanner(banner, bitmap);

        EventTracker.getInstance().track(new StatEvent(6, banner.id + ",5"));

        Bundle params = new Bundle();
        params.putString("fb_content_id", banner.id);
        params.putString("fb_content_type", "5");
        AnalyticsHelper.getInstance().logger.logEvent("ViewBanner", params);

        if (banner.isNativeAd && banner.nativeAd != null) {
            banner.nativeAd.registerViewForInteraction(bannerView);
            banner.nativeAd.adShowing(true);
        }
        if (banner.isKoalaAd && banner.koalaAd != null) {
            KoalaADAgent.showAd(banner.koalaAd);
        }
    }

    /**
     * Looks the uid up in the local purchase cache.
     */
    private boolean isPurchased(String uid) {
        // A fresh database handle is opened per call. The finally block closes it on every path,
        // and any exception counts as not purchased.
        ThemeDatabase db = null;
        try {
            db = new ThemeDatabase(StoreApplication.getContext(), "h5padcache");
            // quotes are doubled so the uid cannot leave the SQL literal
            String safeUid = uid == null ? null : uid.replace("'", "''");
            // Only the existence of a matching row matters; the cursor is closed before returning
            // in both outcomes.
            Cursor c = db.query(null, "uid='" + safeUid + "'", null, null);
            if (c != null && c.moveToNext()) {
                c.close();
                return true;
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 comes back from the billing buy intent started in setupUseButton; request
        // 100 comes back from the external PAY activity.
        if (requestCode == 101) {
            try {
                // Only a successful purchase is logged. developerPayload carries the theme id
                // passed as the last getBuyIntent argument, and productId carries the sku.
                if (resultCode == RESULT_OK) {
                    try {
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

                        JSONObject obj = new JSONObject(purchaseData);
                        String uid = obj.getString("developerPayload");
                        String iconPath = obj.getString("productId");
                        String orderId = obj.getString("orderId");

                        // Tracker event 16 records "uid,0,sku,orderId"; the same purchase goes to
                        // MobclickAgent and the analytics logger.
                        EventTracker.getInstance().track(new StatEvent(16, uid + ",0," + iconPath + "," + orderId));

                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("id", uid);
                        paramsMap.put("type", "0");
                        paramsMap.put("sku", iconPath);
                        MobclickAgent.onEvent(ThemeDetailActivity.this, "google_pay_success", paramsMap);

                        Bundle params = new Bundle();
                        params.putString("fb_content_id", uid);
                        params.putString("fb_content_type", "0");
                        params.putString("sku", iconPath);
                        AnalyticsHelper.getInstance().logger.logEvent("googlePaySuccess", params);
                    } catch (JSONException e) {
                        // malformed purchase data is ignored
                    }
                }

                // 设置支付状态
                Bundle ownedItems = BillingManager.getInstance().billingService
                        .getPurchases(3, getPackageName(), "inapp", null);
                // Whatever the result code, owned in-app purchases are reconciled next. Response 0
                // is the only code treated as success. Each purchase is consumed and its uid is
                // written to h5padcache, the table that isPurchased and the footer's bought label
                // read.
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    for (String purchaseData : purchaseDataList) {
                        try {
                            JSONObject obj = new JSONObject(purchaseData);
                            String uid = obj.getString("developerPayload");
                            String token = obj.getString("purchaseToken");
                            // Consuming makes the sku purchasable again under the billing API, so
                            // ownership of this theme is recorded only by the local row inserted
                            // next.
                            BillingManager.getInstance().billingService.consumePurchase(3, getPackageName(), token);

                            ThemeDatabase db = new ThemeDatabase(StoreApplication.getContext(), "h5padcache");
                            ContentValues values = new ContentValues();
                            values.put("uid", uid);
                            values.put("type", "0");
                            db.insert(values);
                            db.close();
                        } catch (JSONException e) {
                            // malformed purchase data is ignored
                        }
                    }
                }

                // Subscriptions are reconciled the same way; a missing subscription list is
                // skipped.
                ownedItems = BillingManager.getInstance().billingService
                        .getPurchases(3, getPackageName(), "subs", null);
                response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("SUBS_PURCHASE_DATA_LIST");
                    if (purchaseDataList != null) {
                        for (String purchaseData : purchaseDataList) {
                            try {
                                JSONObject obj = new JSONObject(purchaseData);
                                String uid = obj.getString("developerPayload");
                                String token = obj.getString("purchaseToken");
                                BillingManager.getInstance().billingService.consumePurchase(3, getPackageName(), token);

                                ThemeDatabase db = new ThemeDatabase(StoreApplication.getContext(), "h5padcache");
                                ContentValues values = new ContentValues();
                                values.put("uid", uid);
                                values.put("type", "0");
                                db.insert(values);
                                db.close();
                            } catch (JSONException e) {
                                // malformed purchase data is ignored
                            }
                        }
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException from the billing service stops the remaining reconciliation
                // steps.
                e.printStackTrace();
            }
        } else if (requestCode == 100) {
            // A successful PAY result with RESULT_BACK true refreshes the footer through the
            // null-info branch of updateDownloadButton, which reads the purchase cache again.
            switch (resultCode) {
                case RESULT_OK:
                    boolean result = data.getBooleanExtra("RESULT_BACK", false);
                    if (result) {
                        DownloadInfo downloadInfo = null;
                        updateDownloadButton(downloadInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empties and drops both pagers and their adapters, then unregisters the download listener.
     * onDestroy is the caller, so the pager fields are null from then on.
     */
    private void releaseViews() {
        bigPreviewPager.removeAllViews();
        bigPreviewPager = null;
        previewPagerAdapter = null;
        previewPager.removeAllViews();
        previewPager = null;
        previewAdapter = null;
        DownloadManager.getInstance().removeListener(this);
    }

    private void inflatePreviewItems() {
        // Loops over status pages; both preview arrays must be at least that long.
        for (int i = 0; i < status; i++) {
            inflatePreviewItem(i);
        }
    }

    /**
     * Fills one page at this index in both pagers. Views are created only in empty slots. Videos
     * get texture views with a preload thread, and images are loaded or replaced by the default
     * cover.
     */
    private void inflatePreviewItem(final int index) {
        Bitmap bitmap;
        int width;
        int height;
        if (previewViews != null) {
            // Only empty slots are inflated, so repeated passes from initPreviewViews and
            // initPreviewArrays reuse the pages that already exist.
            if (previewViews[index] == null) {
                previewViews[index] = View.inflate(context, R.layout.ts_detail_item_layout, null);
                bindPreviewClick(previewViews[index]);
            }
            if (previewImages[index] == null) {
                previewImages[index] = (ImageView) previewViews[index].findViewById(R.id.imageItem);
                // A single preview is centered with wrap_content sizing instead of the fixed
                // preview size.
                if (status == 1) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    previewImages[index].setLayoutParams(params);
                }
            }
        }
        // cachedViews and cachedImages back the full-screen pager; they are filled only once
        // initPreviewArrays has allocated them.
        if (cachedViews != null) {
            if (cachedViews[index] == null) {
                cachedViews[index] = View.inflate(context, R.layout.ts_detail_item_layout, null);
                bindPreviewClick(cachedViews[index]);
            }
            if (cachedImages[index] == null) {
                cachedImages[index] = (ImageView) cachedViews[index].findViewById(R.id.imageItem);
            }
        }
        // For a paid theme without tempPath, the built-in default cover is decoded instead of
        // loading any URL.
        if (detailData.isPaid && detailData.tempPath == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ts_default_theme_cover);
        } else {
            // An .mp4 preview plays in a TextureView. The image view is hidden, the texture view
            // gets the preview size, and a VideoPreloadThread starts on a new Surface as soon as
            // the texture is available. canApply goes to the thread, as it goes to the image
            // loader for local files.
            if (detailData.onlineWallpapers.get(index).endsWith(".mp4")) {

                textureView = (TextureView) previewViews[index].findViewById(R.id.videoItem);
                previewViews[index].findViewById(R.id.imageItem).setVisibility(View.INVISIBLE);
                width = previewWidth;
                height = previewHeight;

                ViewGroup.LayoutParams param = textureView.getLayoutParams();
                param.width = width;
                param.height = height;
                TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    }

                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        VideoPreloadThread player = new VideoPreloadThread(detailData.themeId, detailData.onlineWallpapers.get(index), canApply, new Surface(surface));
                        player.start();
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning false tells TextureView that the listener, not the view, is
                        // responsible for releasing the SurfaceTexture.
                        return false;
                    }
                };
                textureView.setSurfaceTextureListener(surfaceTextureListener);

                if (cachedViews != null && cachedViews[index] != null) {
                    // The full-screen page gets the same video at MATCH_PARENT size, with its own
                    // preload thread.
                    bigTextureView = (TextureView) cachedViews[index].findViewById(R.id.videoItem);
                    cachedViews[index].findViewById(R.id.imageItem).setVisibility(View.INVISIBLE);
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                    height = ViewGroup.LayoutParams.MATCH_PARENT;

                    ViewGroup.LayoutParams bigParam = bigTextureView.getLayoutParams();
                    bigParam.width = width;
                    bigParam.height = height;
                    TextureView.SurfaceTextureListener bigSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

                        @Override
                        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                        }

                        @Override
                        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                        }

                        @Override
                        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                            VideoPreloadThread player = new VideoPreloadThread(detailData.themeId, detailData.onlineWallpapers.get(index), canApply, new Surface(surface));
                            player.start();
                        }

                        @Override
                        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                            return false;
                        }
                    };
                    bigTextureView.setSurfaceTextureListener(bigSurfaceTextureListener);
                }
                // A video has no bitmap, so setPreviewBitmap places the default drawable on the
                // hidden image view.
                bitmap = null;
            } else {
                // For an applicable theme, detailData.file is passed to the loader as an extra
                // argument; otherwise the preview loads by URL only. A null return shows the
                // placeholder until previewImageCallback fires.
                bitmap = canApply ? ImageLoader.getInstance().load(detailData.onlineWallpapers.get(index), previewImageCallback, detailData.file)
                        : ImageLoader.getInstance().load(detailData.onlineWallpapers.get(index), previewImageCallback);
            }
        }
        setPreviewBitmap(index, bitmap);
        if (downloadedKeys != null) {
            // Records the shared preview caller key, the same string that
            // previewImageCallback.getCaller returns.
            downloadedKeys.add(ThemeDetailActivity.class.getName() + "Previewcallback");
        }
    }

    /**
     * Sets the same bitmap into both pager slots at this index. Small pages get previewWidth by
     * previewHeight; full-screen pages get MATCH_PARENT. The call for index 0 hides the loading
     * indicator started in loadThemeFromIntent, even when the bitmap is null.
     */
    private void setPreviewBitmap(int index, Bitmap bitmap) {
        if (index == 0) {
            hideLoading();
        }
        ViewGroup.LayoutParams param;
        int width;
        int height;
        if (previewImages != null) {
            if (previewImages[index] != null) {
                param = previewImages[index].getLayoutParams();
                width = previewWidth;
                height = previewHeight;

                param.width = width;
                param.height = height;

                // FIT_XY stretches the bitmap to the fixed preview size and the background is
                // cleared; a null bitmap gets the default drawable instead.
                if (bitmap != null) {
                    previewImages[index].setScaleType(ImageView.ScaleType.FIT_XY);
                    previewImages[index].setBackground(null);
                    previewImages[index].setImageBitmap(bitmap);
                } else {
                    previewImages[index].setImageResource(R.drawable.ts_default);
                }
            }
        }
        if (cachedImages != null) {
            if (cachedImages[index] != null) {
                param = cachedImages[index].getLayoutParams();
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = ViewGroup.LayoutParams.MATCH_PARENT;

                param.width = width;
                param.height = height;

                if (bitmap != null) {
                    cachedImages[index].setScaleType(ImageView.ScaleType.FIT_XY);
                    cachedImages[index].setBackground(null);
                    cachedImages[index].setImageBitmap(bitmap);
                } else {
                    cachedImages[index].setImageResource(R.drawable.ts_default);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The native top banner is unregistered and marked as no longer showing before the views
        // go away.
        if (topBanner != null && topBanner.nativeAd != null) {
            topBanner.nativeAd.unregisterView();
            topBanner.nativeAd.adShowing(false);
        }
        releaseViews();
        dismissWaitingDialog();
        // Matches the single registerReceiver call made in onCreate.
        unregisterReceiver(applyDoneReceiver);

        if (loadedBitmaps != null) {
            for (Bitmap bitmap : loadedBitmaps) {
                bitmap.recycle();
            }
            loadedBitmaps.clear();
        }

        // Cancels outstanding preview loads by URL before the preview callback is dropped.
        for (String url : detailData.onlineWallpapers) {
            ImageLoader.getInstance().cancel(url);
        }

        previewImageCallback = null;
        // Clearing context turns later callbacks that check it into no-ops, such as
        // updateDownloadButton, the apply toasts and the recommendation loader.
        context = null;

        banners.clear();
        banners = null;
        themes.clear();
        themes = null;
        super.onDestroy();
    }

    /**
     * Reads the theme from the store again and recomputes the flags: progress 8 or 16 is
     * applicable, 16 is applied. The footer label, the hidden praise and download counters, and
     * the delete button all follow from these flags.
     */
    @Override
    protected void loadRecommend() {
        detailData = ThemeDataStore.getInstance().findThemeSet(detailData.themeId);
        // If the theme is no longer in the store, every flag and view stays as it was.
        if (detailData != null) {
            canApply = detailData.progress == 8 || detailData.progress == 16;
            isApplied = detailData.progress == 16;
            if (isApplied) {
                showFooterText(getResources().getString(R.string.applyed));
            } else if (canApply) {
                showFooterText(getResources().getString(R.string.apply));
            }
            if (detailData.isPaid || canApply) {
                priseTimesView.setVisibility(View.GONE);
                priseIconView.setVisibility(View.GONE);
                downloadTimesView.setVisibility(View.GONE);
            }
            // Delete is offered only for an applicable theme that is not applied, not paid and not
            // marked isDownloaded.
            if (canApply && !isApplied && !detailData.isPaid && !detailData.isDownloaded){
                ActionBarUtil.showDeleteBtn(this);
            }else {
                ActionBarUtil.hideDeleteBtn(this);
            }

        }
    }

    /**
     * The matching download task sets the initial footer, then the applied or apply label
     * overrides it. A click checks, in this order: applied (toast only), applicable (apply), isNew
     * (purchase unless already cached as bought), and otherwise the download action.
     */
    @Override
    protected void setupUseButton(final TextView button) {
        updateDownloadButton(findDownloadTask());
        if (isApplied) {
            button.setText(getResources().getString(R.string.applyed));
        } else if (canApply) {
            button.setText(getResources().getString(R.string.apply));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailData == null) {
                    return;
                }
                if (isApplied) {
                    Toast.makeText(context, getResources().getString(R.string.detail_theme_theme_used),
                            Toast.LENGTH_LONG).show();
                } else if (canApply) {
                    applyTheme(detailData);
                } else if (detailData.isNew) {
                    // A purchase recorded in the local cache goes straight to downloading.
                    if (isPurchased(detailData.themeId)) {
                        handleDownloadAction();
                    } else {
                        // A previewPath containing the marker tested here selects the in-app
                        // billing flow, answered as request 101. It uses iconPath as the sku and
                        // sends the theme id as the developer payload. Any other theme goes to the
                        // PAY intent, answered as request 100.
                        if(detailData.previewPath != null && detailData.previewPath.contains("Google")) {
                            try {
                                Bundle buyIntentBundle = BillingManager.getInstance().billingService
                                        .getBuyIntent(3, getPackageName(), detailData.iconPath, "inapp", detailData.themeId);
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        101, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                                        Integer.valueOf(0));

                                // Tracker event 15 records "themeId,0,sku" when the buy flow
                                // starts.
                                EventTracker.getInstance().track(new StatEvent(15, detailData.themeId + ",0," + detailData.iconPath));

                                HashMap<String, String> paramsMap = new HashMap<String, String>();
                                paramsMap.put("id", detailData.themeId);
                                paramsMap.put("type", "0");
                                paramsMap.put("sku", detailData.iconPath);
                                MobclickAgent.onEvent(ThemeDetailActivity.this, "google_pay", paramsMap);

                                Bundle params = new Bundle();
                                params.putString("fb_content_id", detailData.themeId);
                                params.putString("fb_content_type", "0");
                                params.putString("sku", detailData.iconPath);
                                AnalyticsHelper.getInstance().logger.logEvent("googlePay", params);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {
                            Intent intent = new Intent("android.intent.action.PAY");
                            intent.putExtra("UID", detailData.themeId);
                            intent.putExtra("TYPE", 0);
                            // The price in cents comes from the width field, which
                            // updateDownloadButton also formats as the displayed price.
                            intent.putExtra("CENT", detailData.width);
                            startActivityForResult(intent, 100);

                            // Tracker event 13 records "themeId,0,cents" for the PAY flow.
                            EventTracker.getInstance().track(new StatEvent(13, detailData.themeId + ",0," + detailData.width));

                            HashMap<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("id", detailData.themeId);
                            paramsMap.put("type", "0");
                            paramsMap.put("cent", detailData.width + "");
                            MobclickAgent.onEvent(ThemeDetailActivity.this, "ydqt_pay", paramsMap);

                            Bundle params = new Bundle();
                            params.putString("fb_content_id", detailData.themeId);
                            params.putString("fb_content_type", "0");
                            params.putString("cent", detailData.width + "");
                            AnalyticsHelper.getInstance().logger.logEvent("ydqtPay", params);
                        }
                    }
                } else {
                    handleDownloadAction();
                }
            }
        });
    }

    /**
     * Applies the theme. Paid themes without tempPath take a synchronous branch; all others go
     * through applyThemeWithCallback. Any exception while starting is printed.
     */
    private void applyTheme(final ThemeSet item) {
        try {
            if (item.isPaid && item.tempPath == null) {// 如果是类似默认主题等被屏蔽的主题
                // This branch completes synchronously. The manager disables the theme, the store
                // marks it pending, the id is stored under "applytheme", the flags are refreshed
                // and the page closes.
                ThemeManager3.getInstance().disableTheme(item);
                ThemeDataStore.getInstance().markPending(detailData);
                StoreConfig.getInstance().getPreferences().edit().putString("applytheme", detailData.themeId).commit();

                showFooterText(getResources().getString(R.string.applyed));
                loadRecommend();
                Toast.makeText(this, getString(R.string.theme_set_default_theme_success), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The asynchronous path shows the waiting dialog before applying. Success repeats
                // the synchronous bookkeeping and closes the page; error and failure only dismiss
                // the dialog and show a toast. The apply-done broadcast can also dismiss the
                // dialog.
                ThemeManager3.getInstance().applyThemeWithCallback(item, new BaseThemeUtil.ApplyCallBack() {

                    @Override
                    public void onError(String msg) {
                        ThemeLog.debug(TAG, msg);
                        // context may already be null after onDestroy, so the toast is skipped
                        // then.
                        if (context != null) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }

                        dismissWaitingDialog();
                    }

                    @Override
                    public void onApplyPreExecute() {
                        showWaitingDialog();
                    }

                    @Override
                    public void onApplySuccess(String toastString) {
                        ThemeDataStore.getInstance().markPending(detailData);
                        StoreConfig.getInstance().getPreferences().edit().putString("applytheme", detailData.themeId).commit();

                        showFooterText(getResources().getString(R.string.applyed));
                        loadRecommend();
                        dismissWaitingDialog();
                        if (context != null) {
                            Toast.makeText(context, toastString, Toast.LENGTH_SHORT).show();
                        }
                        ThemeDetailActivity.this.finish();
                    }

                    @Override
                    public void onApplyFail() {
                        dismissWaitingDialog();
                        if (context != null) {
                            Toast.makeText(context, context.getResources().getString(R.string.detail_theme_using_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the current task's status. No task starts a download; 192 pauses and switches the
     * footer to the resume label; 193 resumes; an error status retries; 200 refreshes the apply
     * state; any other status shows an error toast.
     */
    private void handleDownloadAction() {
        DownloadInfo task = findDownloadTask();
        if (task == null) {
            startDownload();
        } else if (task.getStatus() == 192) {
            showFooterText(context.getString(R.string.resume));
            DownloadManager.getInstance().pauseDownload(task.getId());
        } else if (task.getStatus() == 193) {
            DownloadManager.getInstance().resumeDownload(task.getId());
        } else if (DownloadInfo.isErrorStatus(task.getStatus())) {
            // On error, the first two clicks resume the task. The third resets the count, cancels
            // the task and starts the same entry again. For example, clicks 1 and 2 resume, click
            // 3 restarts, and click 4 resumes again.
            applyClickCount++;
            if (applyClickCount < 3) {
                DownloadManager.getInstance().resumeDownload(task.getId());
            } else {
                applyClickCount = 0;
                DownloadManager.getInstance().cancelDownload(task.getId());
                DownloadManager.getInstance().startDownload(task.getEntry());
            }
        } else if (task.getStatus() == 200) {
            refreshApplyState();
        } else {
            Toast.makeText(this, R.string.download_status_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void startDownload() {
        DownloadEntry entry = buildDownloadTask();
        DownloadManager.getInstance().startDownload(entry);
    }

    /**
     * The remote id is the themeId, which findDownloadTask matches on; backupPath becomes the
     * subtitle.
     */
    private DownloadEntry buildDownloadTask() {
        DownloadEntry result = new DownloadEntry(DownloadEntry.TYPE_THEME);
        result.setName(detailData.name);
        result.setSubtitle(detailData.backupPath);
        result.setRemoteId(detailData.themeId);
        result.setThemeType(1);
        return result;
    }

    /**
     * Reads the theme from the store again after a finished download and drops the download
     * listener, since the download no longer reports progress.
     */
    private void refreshApplyState() {
        if (detailData != null) {
            detailData = ThemeDataStore.getInstance().findThemeSet(detailData.themeId);
            canApply = detailData.progress == 8 || detailData.progress == 16;
            isApplied = detailData.progress == 16;
        }
        DownloadManager.getInstance().removeListener(ThemeDetailActivity.this);
    }

    private DownloadInfo findDownloadTask() {
        // Linear scan over every task; the first entry whose remote id equals the theme id wins.
        for (DownloadInfo info : DownloadManager.getInstance().getAllTasks()) {
            if (info.getEntry().getRemoteId().equals(detailData.themeId)) {
                return info;
            }
        }
        return null;
    }

    private boolean isCurrentDownload(DownloadEntry entry) {
        // Matches on themeUid and entry type 1; a null entry never matches.
        return entry != null ? (entry.getType() == 1 && entry.getRemoteId().equals(themeUid))
                : false;
    }

    private void onDownloadStateChanged(DownloadInfo info) {
        updateDownloadButton(info);
    }

    /**
     * Renders the footer from a download task, or from the flags and purchase cache when
     * downloadInfo is null. It returns early once onDestroy has cleared context.
     */
    private void updateDownloadButton(DownloadInfo downloadInfo) {
        if (context == null) {
            return;
        }
        if (downloadInfo != null) {
            // Status 193 shows the resume label, 192 the percentage, 190 the wait label, and 200
            // the apply label with the delete button and refreshed flags. Any status then also
            // passes through the error check below.
            switch (downloadInfo.getStatus()) {
                case 193:
                    showFooterText(context.getString(R.string.resume));
                    break;
                case 192:
                    showFooterText(downloadInfo.getPercent() + "%");
                    break;
                case 190:
                    showFooterText(context.getString(R.string.wait));
                    break;
                case 200:
                    showFooterText(context.getString(R.string.apply));
                    ActionBarUtil.showDeleteBtn(this);
                    refreshApplyState();
                    break;
            }
            if (DownloadInfo.isErrorStatus(downloadInfo.getStatus())) {
                showFooterText(context.getString(R.string.list_load_failed_prompt));
            }
        } else {
            // With no task, the labels are applied in sequence and the last match wins: download
            // when not applicable, then applied, then, for isNew themes, either bought or the
            // price.
            if (!canApply) {
                showFooterText(context.getString(R.string.download));
            }
            if (isApplied) {
                showFooterText(context.getString(R.string.applyed));
            }
            if (detailData != null && detailData.isNew) {
                if(isPurchased(detailData.themeId)){
                    showFooterText(getString(R.string.buyed));
                }else {
                    if(detailData.previewPath != null && detailData.previewPath.contains("Google")) {
                        // The price is built from width in cents: 1999 gives 19 and 99, shown as
                        // "$19.99". The other branch uses the yuan sign.
                        showFooterText(getString(R.string.buy) + " $"
                                + (detailData.width / 100) + "." + (detailData.width % 100));
                    }else {
                        showFooterText(getString(R.string.buy) + " ¥"
                                + (detailData.width / 100) + "." + (detailData.width % 100));
                    }

                }
            }
        }
    }

    public void showFooterText(String text) {
        // Every label change also enables the button.
        useOrDownloadButton.setText(text);
        useOrDownloadButton.setEnabled(true);
    }

    @Override
    public void onStateChanged(final DownloadInfo info) {
        // Only this theme's entries pass. The update is posted to mainHandler so the button
        // changes run on that handler's thread; info is final so the Runnable can capture it.
        if (isCurrentDownload(info.getEntry())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDownloadStateChanged(info);
                }
            });
        }
    }

    @Override
    public int getType() {
        // Returns 1, the same entry type that isCurrentDownload requires.
        return 1;
    }

    /**
     * Allocates new full-screen arrays on every call, so bindExtras rebuilds those pages each time
     * the small pager is shown. All preview pages are then inflated.
     */
    private void initPreviewArrays(ThemeSet item) {
        status = getPreviewCount(item);
        if (status > 0) {
            cachedViews = new View[status];
            cachedImages = new ImageView[status];
            if (item != null) {
                inflatePreviewItems();
            }
        }
    }

    /**
     * Every preview page toggles the full-screen pager. Closing moves the small pager to the big
     * pager's page and leaves fullscreen. Opening enters fullscreen and jumps the big pager,
     * without animation, to the small pager's page. The adapter is built from cachedViews on first
     * use.
     */
    private void bindPreviewClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (bigPreviewPager.getVisibility() == View.VISIBLE) { // 缩小
                    previewPager.setCurrentItem(bigPreviewPager.getCurrentItem(), true); // 同步首页位置
                    bigPreviewPager.setVisibility(View.GONE);
                    DeviceUtils.exitFullscreen(ThemeDetailActivity.this);
                } else { // 放大
                    bigPreviewPager.setVisibility(View.VISIBLE);
                    DeviceUtils.enterFullscreen(ThemeDetailActivity.this);
                }

                // The full-screen arrays are built on demand if the theme callback has not created
                // them yet.
                if (cachedViews == null) {
                    initPreviewArrays(detailData);
                }

                if (previewPagerAdapter == null) {
                    previewPagerAdapter = new PreviewPagerAdpter(cachedViews);
                } else {
                    previewPagerAdapter.setViews(cachedViews);
                }

                if (bigPreviewPager.getAdapter() == null) {
                    bigPreviewPager.setAdapter(previewPagerAdapter);
                } else {
                    previewPagerAdapter.notifyDataSetChanged();
                }

                bigPreviewPager.setCurrentItem(previewPager.getCurrentItem(), false);
            }
        });
    }

    /**
     * The action bar delete button opens a confirmation dialog; deleteTheme runs only when that
     * dialog confirms.
     */
    private void setupDeleteButton() {
        ActionBarUtil.enableDeleteBtn(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActionBarUtil.setConfirm(context,
                                        context.getResources().getString(R.string.detail_theme_theme_delete_theme_title),
                                        context.getResources().getString(R.string.detail_theme_theme_delete_theme_content),
                                        new Runnable() {

                            @Override
                            public void run() {
                                deleteTheme(detailData);
                            }
                        });
            }
        });
    }

    /**
     * Finishes the page only after a successful delete; a failure leaves it open with a toast.
     */
    private void deleteTheme(ThemeSet item) {
        if (!ThemeManager3.getInstance().deleteTheme(item)) {
            Toast.makeText(this, R.string.detail_theme_theme_delete_failed_prompt, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.detail_theme_theme_delete_success_prompt, Toast.LENGTH_SHORT).show();
            ThemeDetailActivity.this.finish();
        }
    }

    /**
     * Clicking the small pager toggles its visibility. When it becomes visible, the full-screen
     * arrays are rebuilt, the big pager adapter is created from cachedImages if missing and moved
     * to the same page, and a click on the big pager hides the small one again.
     */
    @Override
    protected void bindExtras() {

        previewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (previewPager.getVisibility() == View.VISIBLE) {
                    previewPager.setVisibility(View.GONE);
                } else {
                    bigPreviewPager.setOnClickListener(null);
                    previewPager.setVisibility(View.VISIBLE);
                    initPreviewArrays(detailData);

                    if (previewPagerAdapter == null) {
                        previewPagerAdapter = new PreviewPagerAdpter(cachedImages);
                    }

                    if (bigPreviewPager.getAdapter() == null) {
                        bigPreviewPager.setAdapter(previewPagerAdapter);
                    } else {
                        previewPagerAdapter.notifyDataSetChanged();
                    }

                    bigPreviewPager.setCurrentItem(previewPager.getCurrentItem(), false);
                    bigPreviewPager.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            previewPager.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    private void openDetail(ResourceItem item) {
        // Selected items open an H5 page with localPath as the URL; others open another instance
        // of this activity with the item's theme id and "local" as the source.
        if (item.selected) {
            Intent intent = new Intent(this, H5Activity.class);
            intent.putExtra("title", item.name);
            intent.putExtra("url", item.localPath);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ThemeDetailActivity.class);
            intent.putExtra("uid", item.themeId);
            intent.putExtra("from", "local");
            startActivity(intent);
        }
    }


    /**
     * Lays the bottom list out as rows of three themes, with a banner after every four theme rows
     * while banners last. Row positions map back to theme offsets in bindThemeRow.
     */
    private class DetailListAdapter extends BaseAdapter {
        /**
         * Must equal the number of distinct values getItemViewType returns, because the list
         * recycles views per type.
         */
        private int viewTypeCount = 2;

        private static final int TYPE_THEME = 0;
        private static final int TYPE_BANNER = 1;

        public DetailListAdapter() {
        }

        @Override
        public int getCount() {
            // Theme rows plus one banner per four theme rows, capped by the banners available. For
            // example, 10 themes give 4 rows; with 2 banners that adds min(2, 1) = 1, for a count
            // of 5.
            int rows = getBannerSlotCount();
            return rows + Math.min(banners == null ? 0 : banners.size(), rows / 4);
        }

        private int getBannerSlotCount() {
            int totalCount = getThemeCount();
            // Ceiling division by the three slots per row: 7 themes give (6)/3 + 1 = 3 rows, and 0
            // themes give 0.
            return totalCount == 0 ? 0 : (totalCount - 1) / 3 + 1;
        }

        private int getThemeCount() {
            return themes == null ? 0 : themes.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are bound by position in getView, so getItem and getItemId carry no data.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View itemView, ViewGroup parent) {
            int type = getItemViewType(position);
            Context context = ThemeDetailActivity.this.context;
            if (type == TYPE_THEME) {
                MainListItemView currentView = (MainListItemView) itemView;
                if (currentView == null) {
                    currentView = new MainListItemView(context);
                    currentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }
                bindThemeRow(position, currentView);

                // Tracker event 22 records the row position on every bind, including rebinds while
                // scrolling.
                EventTracker.getInstance().track(new StatEvent(22, "" + position));
                itemView = currentView;
            } else if (type == TYPE_BANNER) {
                SingleBannerView currentView = (SingleBannerView) itemView;
                if (currentView == null) {
                    currentView = new SingleBannerView(ThemeDetailActivity.this.context);
                    currentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    currentView.setBannerClickListener(bannerClickListener);
                }

                // Banner index from position: 4 maps to (5)/5 - 1 = 0, and 9 maps to 1.
                BannerItem item = banners.get((position + 1) / 5 - 1);
                currentView.addTopBanner(item, ImageLoader.getInstance().load(item.imageUrl, listImageCallback));
                itemView = currentView;
            }
            return itemView;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Every fifth position (4, 9, 14, ...) is a banner while banners remain. With one
            // banner, position 4 shows banner 0 and position 9 falls back to a theme row.
            if ((position + 1) % 5 == 0 && (position + 1) / 5 - 1 <= banners.size() - 1) {
                return TYPE_BANNER;
            } else {
                return TYPE_THEME;
            }
        }

        /**
         * Created lazily once and shared by all theme rows.
         */
        private MainListItemView.ItemClickListener itemClickListener;

        private void bindThemeRow(int position, MainListItemView currentView) {
            if (itemClickListener == null) {
                itemClickListener = new MainListItemView.ItemClickListener() {
                    @Override
                    public void onItemClick(ResourceItem detail) {
                        // List items come from the themes list, so the cast back to ThemeSet holds
                        // for rows bound here.
                        openDetail((ThemeSet) detail);
                    }
                };
            }
            // The row index, minus the banners above it, gives the theme row. Position 6 has rank
            // 7/5 = 1; with at least one banner it becomes row 5, offset 15, themes 15 to 17. With
            // no banners it stays row 6, offset 18.
            int index = position - 0;
            int bannerRank = (position + 1) / 5;// 注意是内部的计数位置
            index -= bannerRank > banners.size() ? banners.size() : bannerRank;
            int themesSize = themes == null ? 0 : themes.size();

            int offset = index * 3;
            // A row whose offset lies beyond the theme list keeps its old content and padding;
            // only the click listener is set.
            if (themesSize > offset) {
                int i = 0;
                int max = 3;
                for (; i < max && offset < themesSize; i++, offset++) {
                    ThemeSet item = themes.get(offset);
                    currentView.updateItem(i, item, ImageLoader.getInstance().load(item.tempPath, listImageCallback));

                    try {
                        EventTracker.getInstance().track(new StatEvent(7, item.themeId + ",0"));
                        Bundle params = new Bundle();
                        params.putString("fb_content_id", item.themeId);
                        params.putString("fb_content_type", "0");
                        AnalyticsHelper.getInstance().logger.logEvent("ViewResource", params);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 剩下空白处理
                if (i < max) {
                    // Unused slots are cleared. With 10 themes, the row at offset 9 fills slot 0
                    // and clears slots 1 and 2.
                    for (; i < max; i++) {
                        currentView.updateItem(i, null, null);
                    }
                }
                // The row that reaches the end of the list gets the larger bottom padding; all
                // others get the normal item padding.
                if (offset == themesSize) {
                    currentView.setPaddingBottom(topBottomItemPadding);
                } else {
                    currentView.setPaddingBottom(itemVerticalPadding);
                }
            }
            currentView.setOnItemClickListener(itemClickListener);
        }
    }

    private void openBannerTarget(BannerItem banner) {
        // Banners with id "default" and native ads do not navigate here.
        if (banner.id.equals("default") || banner.isNativeAd) {
            return;
        } else if (banner.linkType == 1
                && banner.linkUrl != null && banner.linkUrl.length() > 0) {
            Intent intent = new Intent(this, H5Activity.class);
            // A wallpaper banner in mode 1 with a link opens the H5 page in online-wallpaper mode
            // with the wallpaper title.
            if (banner.id.equals("wallpaper_banner") && banner.mode == 1) {
                intent.putExtra("title", getResources().getString(R.string.title_wallpaper));
                intent.putExtra("mode", "onlinewallpaper");
            } else {
                intent.putExtra("title", banner.title);
            }
            intent.putExtra("url", banner.linkUrl);
            startActivity(intent);
        } else if (banner.id.equals("wallpaper_banner") && banner.mode == 1) {
            Intent intent = new Intent(this, WallpaperActivity.class);
            intent.putExtra("islocal", false);
            startActivity(intent);
        } else {
            // Banner modes 0, 1 and 4 map to search modes 3, 4 and 7; any other mode sends no mode
            // extra.
            int bannerType = BannerManager.getInstance().getBannerType(banner);
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("title", banner.title);
            if (banner.mode == 0) {
                intent.putExtra("mode", 3);
            } else if (banner.mode == 1) {
                intent.putExtra("mode", 4);
            } else if (banner.mode == 4) {
                intent.putExtra("mode", 7);
            }
            intent.putExtra("type", bannerType);
            intent.putExtra("code", banner.id);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen pager, syncing the small pager to its page; only when
        // that pager is hidden does it leave the activity.
        if (bigPreviewPager.getVisibility() == View.VISIBLE) {
            previewPager.setCurrentItem(bigPreviewPager.getCurrentItem(), true);
            bigPreviewPager.setVisibility(View.GONE);
            DeviceUtils.exitFullscreen(ThemeDetailActivity.this);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void loadData() {
        // The base class calls this for the next list page; results arrive in themeListener.
        initViews();
    }

    /**
     * 启动权限
     */
    private void requestStartupPermissions() {
        //启动主题商店，检测是否有权限
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请手机状态、位置、读写sd卡的权限
            String[] permission = {android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // All five permissions are requested together under request code 1 when any of them is
            // missing.
            ActivityCompat.requestPermissions(this, permission, 1);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied permission, or an empty result, closes the page. Other request codes, and
        // request 1 with every permission granted, are passed to the base class.
        if (requestCode == 1) {
            if (grantResults != null && grantResults.length > 0) {
                //有权限没有通过，则退出
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        this.finish();
                        return;
                    }
                }
            } else {
                //说明权限被取消，则退出
                this.finish();
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

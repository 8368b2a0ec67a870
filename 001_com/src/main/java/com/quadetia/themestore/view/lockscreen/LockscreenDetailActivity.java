/*
 * Shows the detail page for one theme item, looked up by id from the launching intent, with its
 * preview images or videos, a footer button that applies, downloads or buys it, a top banner, and
 * a list of recommended items with banners mixed in. Once loadTheme finds the item, a
 * ThemeListManager callback binds it and starts the banner, preview and list requests, whose
 * results come back through themeLoadCallback and the image callbacks. The isDownloaded and
 * isApplied flags, rederived from the store's progress value, decide both the footer text and what
 * a footer click does. Download progress arrives through the DownloadListener2 callbacks, filtered
 * to this item.
 */
package com.quadetia.themestore.view.lockscreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import com.quadetia.themestore.model.BannerItem;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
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
import com.quadetia.themestore.manager.ThemeManager3;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeListManager;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every base-class hook receives Object and casts it to OnlineThemeSet, so detailData must hold an
 * OnlineThemeSet or null whenever these hooks run.
 */
public class LockscreenDetailActivity extends DetailActivityBased implements DownloadListener2 {
    private static final String TAG = "LockscreenDetailActivity";

    private ActionBarView actionBarView;
    /**
     * Starts true, so loadMore adds no menus until loadTheme stores the boolean result of
     * ThemeListManager.applyTheme here. loadRecommend and onDownloadFinished later set it from the
     * progress values 8 or 16.
     */
    private boolean isDownloaded = true;
    /**
     * True when the stored progress is 16. The footer click checks it first, so an applied item
     * only shows a toast.
     */
    private boolean isApplied = false;
    /**
     * Counts footer clicks made while the download task is in an error status. The fifth such
     * click restarts the download from scratch and resets the count to zero.
     */
    private int retryCount = 0;
    /**
     * Bottom padding for the row that holds the last recommended item. verticalItemPadding is used
     * for every other row. Both are read in onCreate.
     */
    private int topBottomItemPadding;
    private int verticalItemPadding;
    /**
     * Banner currently shown in the top banner view, kept so onDestroy can unregister its native
     * ad view.
     */
    private BannerItem topBanner = null;

    /**
     * Guards loadBanners so the ad requests run at most once per activity, even when the load
     * callback fires again.
     */
    private boolean bannersLoaded = false;
    private ArrayList<Bitmap> bitmapCache = new ArrayList<>();
    /**
     * Lets loadMore add the like and share menus only once. It is flipped to false the first time
     * they are added.
     */
    private boolean menuPending = true;
    /**
     * Banners mixed into the recommend list. RecommendAdapter places one at every fifth position
     * for as long as banners remain.
     */
    private ArrayList<BannerItem> banners = new ArrayList<BannerItem>();
    /**
     * Recommended items, shown three per list row and appended page by page from
     * themeLoadCallback.
     */
    private ArrayList<OnlineThemeSet> recommendItems = new ArrayList<OnlineThemeSet>();
    /**
     * Id used to look the item up in ThemeDataStore. matchesDownloadTask also uses it to filter
     * download events.
     */
    private String themeUid;

    public static LockscreenDetailActivity instance;

    /**
     * Single click listener shared by every recommend row, created lazily in bindRecommendRow.
     */
    private MainListItemView.ItemClickListener itemClickListener;

    private DetailActivityBased<OnlineThemeSet>.PreviewPagerAdpter previewPagerAdapter;

    /**
     * Receives the page request from initViews and the banner request from initPreviewPager. The
     * flags value tells which store list was filled.
     */
    private ThemeListCallback themeLoadCallback = new ThemeListCallback() {

        @Override
        public void onListResult(int flags, int from, int size, boolean ended) {
            // Results can arrive after the activity is gone, and touching the lists or the adapter
            // is skipped in that case.
            if (isDestroyed()) {
                return;
            }
            // Banner results replace the whole list rather than appending, so repeated banner
            // results never stack duplicates.
            if (flags == 3300) {
                banners.clear();
                ArrayList<BannerItem> items = ThemeDataStore.getInstance().getBanners(3300);
                if (items != null) {
                    banners.addAll(items);
                }
            } else if (flags == 5700) {
                // Recommended items are appended, and then the store's list for 5700 is emptied
                // after copying. A later call therefore cannot copy these same items again.
                hasMore = false;
                ArrayList<OnlineThemeSet> items = ThemeDataStore.getInstance().getOnlineThemeSets(5700);
                if (items != null) {
                    recommendItems.addAll(items);
                }
                ThemeDataStore.getInstance().clearOnlineThemeSets(5700);
                // ended selects the base class's all-loaded or more-loaded handling.
                if (ended) {
                    onAllLoaded();
                } else {
                    onMoreLoaded();
                }
            }
            // The adapter is refreshed for every flags value, including values neither branch
            // handles.
            recommendAdapter.notifyDataSetChanged();
        }

        @Override
        public void onListError(int requestCode, Throwable error, int length, String message) {
            if (isDestroyed()) {
                return;
            }
            // Only a failure with request code 700 brings back the load-more button. All other
            // errors are ignored here.
            if (requestCode == 700) {
                showLoadMoreButton();
            }
        }

    };

    /**
     * Delivers preview bitmaps that were not ready when inflatePreviewItem first asked for them.
     */
    private ImageLoadCallback previewImageCallback = new ImageLoadCallback() {

        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            if (isFinishing() || detailData == null) {
                return;
            }
            // Every index whose wallpaper URL equals the loaded URL receives the bitmap, so
            // repeated URLs are all filled.
            for (int i = 0; i < ((OnlineThemeSet) detailData).onlineWallpapers.size(); i++) {
                if (imageUrl.equals(((OnlineThemeSet) detailData).onlineWallpapers.get(i))) {
                    setPreviewBitmap(i, bitmap);
                }
            }
        }

        @Override
        public void onImageLoadFailed(String imageUrl, String reason) {
            ThemeLog.debug(TAG, imageUrl + ":" + reason);
        }

        @Override
        public boolean isNeedToDecode(String imageUrl) {
            // Decoding stops once the activity is finishing.
            return !isFinishing();
        }

        @Override
        public String getCaller() {
            // This is the same key that inflatePreviewItem adds to downloadedKeys.
            return LockscreenDetailActivity.class.getName() + "Previewcallback";
        }
    };

    private RecommendAdapter recommendAdapter = new RecommendAdapter();

    // ////////////////////////////////////////////////////////////////////////////////
    // override methods
    // ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected Object parseIntent(Intent intent) {
        // Resolves the item through loadTheme. When the store has no match, loadTheme finishes the
        // activity and returns null.
        return loadTheme(intent);
    }

    @Override
    protected String getName(Object item) {
        return getItemName((OnlineThemeSet) item);
    }

    @Override
    protected String getActionBarTitle(Object item) {
        return getDetailTitle((OnlineThemeSet) item);
    }

    @Override
    protected String getAuthor(Object item) {
        // The author hook receives the item's versionName, or "0" when there is no item.
        return getItemCodeOrDefault((OnlineThemeSet) item);
    }

    @Override
    protected String getSize(Object item) {
        // The size hook receives themeName. Here item must not be null, and a null or empty name
        // gives an empty string.
        return getItemDescriptionText((OnlineThemeSet) item);
    }

    @Override
    protected String getDownloadCount(Object item) {
        // The download count hook receives versionCode, formatted into the download-times string.
        return getDownloadTimesText((OnlineThemeSet) item);
    }

    @Override
    protected String getPriseCount(Object item) {
        // The praise count hook receives the item's state as text.
        return getItemNumber((OnlineThemeSet) item);
    }

    @Override
    protected int getStatus(Object item) {
        // The status hook returns the preview count from getPreviewCount.
        return getPreviewCount((OnlineThemeSet) item);
    }

    @Override
    protected void bindPreviews(Object item) {
        initPreviewViews((OnlineThemeSet) item);
    }

    @Override
    protected String getIntroduction(Object item) {
        // The introduction hook receives themeAuthor, or null when there is no item.
        return getItemUrl((OnlineThemeSet) item);
    }

    private void initViews() {
        // Requests the theme page for this item using the current hasMore flag. The result reaches
        // themeLoadCallback.
        ThemeListManager.getInstance().loadThemePage(((OnlineThemeSet)detailData).themeId, hasMore, themeLoadCallback);
    }

    private void initPreviewPager() {
        // Requests banners for this item. The result reaches themeLoadCallback, where banner
        // results replace the banners list.
        BannerManager.getInstance().loadBanners(0,
                ((OnlineThemeSet)detailData).themeId, themeLoadCallback);
    }
    /**
     * 初始化详情界面信息
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both paddings are read before super.onCreate. They are used later whenever recommend
        // rows are bound.
        topBottomItemPadding = getResources().getDimensionPixelSize(R.dimen.main_list_top_bottom_item_padding);
        verticalItemPadding = getResources().getDimensionPixelSize(R.dimen.main_list_item_vertical_padding);
        super.onCreate(savedInstanceState);
        instance = this;
        actionBarView = (ActionBarView) findViewById(R.id.ts_action_bar_layout);
        bannersLoaded = false;
        if (recommendAdapter != null) {
            listView.setAdapter(recommendAdapter);
        }
        // Permissions are requested after the views are set up. onRequestPermissionsResult
        // finishes the activity if any permission is refused.
        checkPermissions();
    }

    protected String getItemNumber(OnlineThemeSet item) {
        return item == null ? "" : item.state + "";
    }


    @Override
    protected void onDetailLoaded() {
        // Pads the small preview pager on the left and right by the action bar padding once the
        // detail is bound.
        previewPager.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.ts_actionbar_padding), 0, context
                .getResources().getDimensionPixelOffset(R.dimen.ts_actionbar_padding), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // loadMore only adds the like and share action bar menus. It does nothing when
        // isDownloaded is true or when the menus were already added.
        loadMore();
        // Marks the start of the visible interval that onPause reports.
        loadedTime = System.currentTimeMillis();
    }

    private void loadMore() {
        // The menus are offered only for items that are not downloaded, and menuPending keeps them
        // from being added again on each resume.
        if (!isDownloaded) {
            if (!menuPending) {
                return;
            }
            menuPending = !menuPending;
            View.OnClickListener shareListener = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DeviceUtils.shareContent(LockscreenDetailActivity.this, ((OnlineThemeSet)detailData).name,
                            getString(R.string.share_content) + ((OnlineThemeSet)detailData).name + ","
                                    + ((OnlineThemeSet)detailData).themeAuthor, null);
                }
            };
            // A one-element array lets the click listener below change the liked state it
            // captured. The initial value is the preference stored under the themeId key.
            final boolean[] liked = {StoreConfig.getInstance().getPreferences()
                    .getBoolean(((OnlineThemeSet)detailData).themeId, false)};
            Drawable priseIcon = liked[0] ? getResources().getDrawable(R.drawable.ts_prise_pressed) : getResources()
                    .getDrawable(R.drawable.ts_prise_normal);
            ActionBarView.TopMenu priseMenu = new ActionBarView.TopMenu(priseIcon);
            Drawable shareIcon = getResources().getDrawable(R.drawable.ts_share);
            ActionBarView.TopMenu shareMenu = new ActionBarView.TopMenu(shareIcon);
            actionBarView.addTopMenu(priseMenu, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A like is one-way: once liked[0] is true, later clicks do nothing. The flag
                    // is saved with commit, so it is written before the listener returns.
                    if (!liked[0]) {
                        liked[0] = true;
                        Drawable priseIcon = getResources().getDrawable(R.drawable.ts_prise_pressed);
                        ActionBarView.TopMenu priseMenu = new ActionBarView.TopMenu(priseIcon);
                        // Replaces top menu 0, the like entry added first, with the pressed icon.
                        // A share entry is then added through addTopMenu.
                        actionBarView.updateTopMenu(0, priseMenu, null);
                        Drawable shareIcon = getResources().getDrawable(R.drawable.ts_share);
                        ActionBarView.TopMenu shareMenu = new ActionBarView.TopMenu(shareIcon);
                        actionBarView.addTopMenu(shareMenu, shareListener);
                        StoreConfig.getInstance().getPreferences()
                                .edit()
                                .putBoolean(((OnlineThemeSet)detailData).themeId, true)
                                .commit();
                    }

                }
            });

            actionBarView.addTopMenu(shareMenu, shareListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Reports the time since onResume set loadedTime, in milliseconds, to both trackers.
        // Example: resumed at 10,000 and paused at 25,000 reports 15000.
        MobclickAgent.onEventValue(this, TAG, null, (int) (System.currentTimeMillis() - loadedTime));
        EventTracker.getInstance().track(new StatEvent(21,
                (System.currentTimeMillis() - loadedTime) + ""));
    }


    private void setupDeleteButton() {
        // The item is deleted only when the confirm dialog runs its Runnable.
        ActionBarUtil.enableDeleteBtn(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionBarUtil.setConfirm(context, context.getResources()
                                .getString(R.string.detail_theme_theme_delete_lockscreen_title),
                        context.getResources().getString(R.string.detail_theme_theme_delete_lockscreen_content),
                        new Runnable() {
                            @Override
                            public void run() {
                                deleteTheme((OnlineThemeSet)detailData);
                            }
                        });
            }
        });

    }

    private void deleteTheme(OnlineThemeSet item) {
        // The page finishes only on success. A failure leaves it open and shows a toast.
        if (!ThemeManager3.getInstance().deleteTheme(item)) {
            Toast.makeText(this, R.string.detail_theme_theme_delete_failed_prompt, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.detail_theme_theme_delete_success_prompt, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    protected OnlineThemeSet loadTheme(Intent intent) {
        // The uid extra is the default. A data URI that contains cpid= overrides it.
        themeUid = intent.getStringExtra("uid");
        Uri dataUri = intent.getData();
        if (dataUri != null) {
            String s = dataUri.toString();
            int index = s.indexOf("cpid=");
            if (index >= 0) {
                // Example: for a data string ending in ?cpid=abc&x=1, end is the ampersand, and
                // index+5 skips the five characters of cpid=, which gives abc. With no ampersand
                // the value runs to the end of the string.
                int end = s.indexOf('&', index);
                themeUid = s.substring(index + 5, end < 0 ? s.length() : end);
            }
        }

        detailData = ThemeDataStore.getInstance().findOnlineThemeSet(themeUid);

        // Without a stored item there is nothing to show, so the page closes and parseIntent
        // receives null.
        if (detailData == null ) {
            finish();
        }else{
            setupDeleteButton();

            // The boolean result of applyTheme becomes isDownloaded. The callback rereads the item
            // from the store, binds it, and starts the preview, banner and list requests.
            isDownloaded = ThemeListManager.getInstance().applyTheme((OnlineThemeSet) detailData ,new ThemeListCallback() {

                @Override
                public void onListResult(int requestCode, int page, int length, boolean ended) {
                    if (isFinishing()) {
                        return;
                    }
                    detailData = ThemeDataStore.getInstance().findOnlineThemeSet(themeUid);
                    ThemeDataStore.getInstance().markReadIfVisible((ResourceItem)detailData);

                    StatisticsTracker.getInstance().logView((ResourceItem)detailData);
                    // As in loadRecommend, progress 16 marks the item as applied.
                    isApplied = ((OnlineThemeSet)detailData).progress == 16;
                    bindData(detailData);
                    loadBanners((ThemeSet)detailData);
                    initFullscreenViews((OnlineThemeSet)detailData);
                    initViews();
                    initPreviewPager();
                    // Only an unfinished download needs progress events. onDownloadFinished or
                    // onDestroy removes the listener again.
                    if (!isDownloadComplete()) {
                        DownloadManager.getInstance().addListener(LockscreenDetailActivity.this);
                    }
                }

                @Override
                public void onListError(int requestCode, Throwable error, int length, String message) {
                    ThemeLog.warn(TAG, message == null ? "null" : message);

                }
            });
            // A false result shows the loading indicator. setPreviewBitmap hides it when preview
            // index 0 is set.
            if(!isDownloaded){
                startLoading(getString(R.string.loading));
            }
        }
        return (OnlineThemeSet) detailData ;
    }
    protected String getItemName(OnlineThemeSet item) {
        return item == null ? "" : item.name;
    }

    protected String getItemCodeOrDefault(OnlineThemeSet item) {
        // Returns "0" when there is no item.
        return item == null ? "0" : item.versionName;
    }

    protected String getItemDescriptionText(OnlineThemeSet item) {
        String description = item.themeName;
        if (description == null || description.equals("")) {
            return "";
        }
        return description;
    }

    protected int getPreviewCount(OnlineThemeSet item) {
        // A default item with no tempPath has one built-in cover. Any other item has one preview
        // per wallpaper URL, which can be zero.
        return (item.isDefault && item.tempPath == null) ? 1 : item.onlineWallpapers.size();
    }

    protected void initPreviewViews(OnlineThemeSet item) {
        // status is the array length shared with inflateAllPreviews and inflatePreviewItem. It is
        // stored even when it is zero, but the old arrays are then kept.
        status = getPreviewCount(item);
        if (status <= 0) {
            return;
        }
        previewViews = new View[status];
        previewImages = new ImageView[status];
        if (item != null) {
            inflateAllPreviews();
        }
    }

    private boolean isDownloadComplete() {
        // A known download task decides by status 200. Without a task, the stored progress value 8
        // decides.
        DownloadInfo task = findDownloadTask();
        return task != null ? task.getStatus() == 200
                : ((OnlineThemeSet)detailData).progress == 8;
    }

    private void releasePreviewViews() {
        // Called from onDestroy. Besides clearing the pagers, it unregisters the download
        // listener, which loadTheme may have added.
        bigPreviewPager.removeAllViews();
        bigPreviewPager = null;
        previewPagerAdapter = null;
        previewPager.removeAllViews();
        previewPager = null;
        previewAdapter = null;
        DownloadManager.getInstance().removeListener(this);
    }

    private void inflateAllPreviews() {
        // Fills every slot from 0 to status-1, in both the small and the fullscreen sets.
        for (int i = 0; i < status; i++) {
            inflatePreviewItem(i);
        }
    }

    private void inflatePreviewItem(final int index) {
        // Builds or reuses the small and fullscreen views for one slot and starts loading their
        // content. index must be below status, and below the wallpaper list size unless the
        // default cover is used.
        Bitmap original = null;
        if (previewViews != null) {
            // Existing views are kept, so calling this again for a slot only rebinds the click
            // listener and the content.
            if (previewViews[index] == null) {
                previewViews[index] = View.inflate(context, R.layout.ts_detail_item_layout, null);
            }
            bindPreviewClick(previewViews[index]);
        }
        if (previewViews != null) {
            if (previewImages[index] == null) {
                previewImages[index] = (ImageView) previewViews[index].findViewById(R.id.imageItem);
                // A single preview is centred at its own size: -2 is WRAP_CONTENT and -1 is
                // RelativeLayout.TRUE.
                if (status == 1) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    previewImages[index].setLayoutParams(params);
                }

            }
        }
        // cachedViews stays null until initFullscreenViews runs, so the fullscreen set may be
        // skipped here.
        if (cachedViews != null) {
            if (cachedViews[index] == null) {
                cachedViews[index] = View.inflate(context, R.layout.ts_detail_item_layout, null);
            }
            bindPreviewClick(cachedViews[index]);
        }
        if (cachedViews != null) {
            if (cachedImages[index] == null) {
                cachedImages[index] = (ImageView) cachedViews[index].findViewById(R.id.imageItem);
            }
        }
        // A default item with no tempPath decodes the bundled cover from resources.
        if (((OnlineThemeSet)detailData).isDefault && ((OnlineThemeSet)detailData).tempPath == null) {
            original = BitmapFactory.decodeResource(getResources(), R.drawable.ts_default_theme_cover);
        } else if (((OnlineThemeSet)detailData).onlineWallpapers.get(index).endsWith(".mp4")) {
            textureView = (TextureView) previewViews[index].findViewById(R.id.videoItem);
            previewViews[index].findViewById(R.id.imageItem).setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();
            lp.width = previewWidth;
            lp.height = previewHeight;
            // Playback needs an existing surface, so the preload thread starts in
            // onSurfaceTextureAvailable with a Surface that wraps it.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    new VideoPreloadThread(((OnlineThemeSet)detailData).themeId,
                            ((OnlineThemeSet)detailData).onlineWallpapers.get(index), isDownloaded,
                            new Surface(surface)).start();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning false tells the TextureView not to release the SurfaceTexture on
                    // its own.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            if (cachedViews != null && cachedViews[index] != null) {
                // The fullscreen copy gets its own TextureView and preload thread, sized to fill
                // its parent.
                bigTextureView = (TextureView) cachedViews[index].findViewById(R.id.videoItem);
                cachedViews[index].findViewById(R.id.imageItem).setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams lpbig = bigTextureView.getLayoutParams();
                lpbig.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lpbig.height = ViewGroup.LayoutParams.MATCH_PARENT;
                bigTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        new VideoPreloadThread(((OnlineThemeSet)detailData).themeId,
                                ((OnlineThemeSet)detailData).onlineWallpapers.get(index), isDownloaded,
                                new Surface(surface)).start();
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
            }
        } else if (isDownloaded) {
            // A downloaded item passes its local file as an extra argument, while other items load
            // by URL only. A bitmap returned now is shown at once, and previewImageCallback fills
            // in one that arrives later.
            original = ImageLoader.getInstance().load(((OnlineThemeSet)detailData).onlineWallpapers.get(index),
                    previewImageCallback, ((OnlineThemeSet)detailData).file);
        } else {
            original = ImageLoader.getInstance().load(((OnlineThemeSet)detailData).onlineWallpapers.get(index),
                    previewImageCallback);
        }
        setPreviewBitmap(index, original);
        // Registers the preview callback's key in the inherited downloadedKeys list.
        downloadedKeys.add(LockscreenDetailActivity.class.getName() + "Previewcallback");
    }

    private void setPreviewBitmap(int index, Bitmap original) {
        // The first preview to arrive ends the loading indicator started in loadTheme.
        if(index==0){
            hideLoading();
        }
        // Small previews are sized previewWidth by previewHeight. A null bitmap shows the
        // ts_default placeholder.
        if (previewImages != null && previewImages[index] != null) {
            ViewGroup.LayoutParams lp = previewImages[index].getLayoutParams();
            lp.width = previewWidth;
            lp.height = previewHeight;
            if (original != null) {
                previewImages[index].setScaleType(ImageView.ScaleType.FIT_XY);
                previewImages[index].setImageBitmap(original);
            } else {
                previewImages[index].setImageResource(R.drawable.ts_default);
            }
        }
        // Fullscreen images fill their parent and follow the same placeholder rule.
        if (cachedImages != null && cachedImages[index] != null) {
            ViewGroup.LayoutParams lp = cachedImages[index].getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (original != null) {
                cachedImages[index].setScaleType(ImageView.ScaleType.FIT_XY);
                cachedImages[index].setImageBitmap(original);
            } else {
                cachedImages[index].setImageResource(R.drawable.ts_default);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The native ad registered in addBannerView is detached and marked as not showing before
        // the views go away.
        if (topBanner != null && topBanner.nativeAd != null) {
            topBanner.nativeAd.unregisterView();
            topBanner.nativeAd.adShowing(false);
        }
        releasePreviewViews();
        dismissWaitingDialog();
        if (bitmapCache != null) {
            for (Bitmap bitmap : bitmapCache) {
                bitmap.recycle();
            }
            bitmapCache.clear();
        }
        // Each pending wallpaper load is cancelled by the URL it was started with.
        if (detailData != null) {
            for (String url : ((OnlineThemeSet)detailData).onlineWallpapers) {
                ImageLoader.getInstance().cancel(url);
            }
        }
        previewImageCallback = null;
        // Later callbacks check context for null before they toast, as applyTheme's callbacks do.
        context = null;
        banners.clear();
        banners = null;
        recommendItems.clear();
        recommendItems = null;
        super.onDestroy();
    }

    @Override
    protected void loadRecommend() {
        detailData = ThemeDataStore.getInstance().findOnlineThemeSet(((OnlineThemeSet)detailData).themeId);
        if (detailData != null) {
            isDownloaded = ((OnlineThemeSet)detailData).progress == 8
                    || ((OnlineThemeSet)detailData).progress == 16;
            isApplied = ((OnlineThemeSet)detailData).progress == 16;
            if (isApplied) {
                // Applied wins over downloaded for the footer text. An item that is not downloaded
                // keeps its current text.
                showFooterText(getResources().getString(R.string.applyed));
            } else if (isDownloaded) {
                showFooterText(getResources().getString(R.string.apply));
            }
            // The praise and download counters are hidden for default or downloaded items.
            if (((OnlineThemeSet)detailData).isDefault || isDownloaded) {
                priseTimesView.setVisibility(View.GONE);
                priseIconView.setVisibility(View.GONE);
                downloadTimesView.setVisibility(View.GONE);
            }
            // Delete is offered only for a downloaded item that is neither applied nor default.
            if(isDownloaded && !isApplied && !((OnlineThemeSet)detailData).isDefault){
                ActionBarUtil.showDeleteBtn(LockscreenDetailActivity.this);
            }else{
                ActionBarUtil.hideDeleteBtn(LockscreenDetailActivity.this);
            }
        }
    }

    protected String getDetailTitle(OnlineThemeSet item) {
        // The title ignores the item and is always the theme_detail string.
        return getResources().getString(R.string.theme_detail);
    }

    protected String getItemUrl(OnlineThemeSet item) {
        return item == null ? null : item.themeAuthor;
    }

    protected String getDownloadTimesText(OnlineThemeSet item) {
        return item == null ? ""
                : getString(R.string.theme_download_times, item.versionCode + "");
    }

    // Loads the themes recommended for the given theme.
    private void loadRecommendations(final OnlineThemeSet item) {
        ThemeListManager.getInstance().loadThemesByCategory(item.themeId, new ThemeListCallback() {

            @Override
            public void onListResult(int requestCode, int page, int length, boolean ended) {

                ArrayList<OnlineThemeSet> items = ThemeDataStore.getInstance().getOnlineThemeSets(5700);
                if (items == null || items.size() == 0 || context == null) {
                    return;
                }
                final MainListItemView recommendView = new MainListItemView(context);
                recommendView.setPaddingBottom(context.getResources().getDimensionPixelOffset(
                        R.dimen.main_list_top_bottom_item_padding));
                recommendView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                recommendTitle.setVisibility(View.VISIBLE);
                detailLayout.addView(recommendView);
                detailLayout.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.VISIBLE);
                int size = items.size();
                int mute = size > 3 ? 3 : size;
                for (int i = 0; i < mute; i++) {

                    final String caller = LockscreenDetailActivity.class.getName() + i + "initRecommentView";
                    final OnlineThemeSet recommendItem = items.get(i);
                    if (recommendItem == null) {
                        continue;
                    }
                    recommendView.setOnItemClickListener(new MainListItemView.ItemClickListener() {

                        @Override
                        public void onItemClick(ResourceItem item) {
                            openDetailPage(item);
                        }
                    });
                    if (isFinishing()) {
                        return;
                    }
                    final int position = i;
                    ImageLoadCallback callback = new ImageLoadCallback() {

                        @Override
                        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
                            recommendView.updateItem(position, recommendItem, bitmap);
                        }

                        @Override
                        public void onImageLoadFailed(String imageUrl, String reason) {
                            ThemeLog.debug(TAG, "postion = " + position + ":imageUrl =" + imageUrl + ":reason =" + reason);
                            recommendView.updateItem(position, recommendItem, null);
                        }

                        @Override
                        public boolean isNeedToDecode(String imageUrl) {
                            return !isFinishing();
                        }

                        @Override
                        public String getCaller() {
                            return caller;
                        }
                    };
                    recommendView.updateItem(i, recommendItem, ImageLoader.getInstance().load(recommendItem.tempPath, callback));
                    relatedItems.add(callback);
                    downloadedKeys.add(caller);
                }
            }

            @Override
            public void onListError(int requestCode, Throwable error, int length, String message) {
                ThemeLog.warn(TAG, message == null ? "null" : message);

            }

        });
    }

    @Override
    protected void setupUseButton(TextView useButton) {
        // The initial text follows the same order as the click: applied, then downloaded, then the
        // state of the download task or the price.
        if (isApplied) {
            useButton.setText(getResources().getString(R.string.applyed));
        } else if (isDownloaded) {
            useButton.setText(getResources().getString(R.string.apply));
        } else {
            updateDownloadButton(findDownloadTask());
        }
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a click, an applied item only shows a toast and a downloaded item is applied.
                // A new item is bought, or downloaded if already paid for, and anything else goes
                // to onPurchaseClick.
                if (isApplied) {
                    Toast.makeText(context, getResources().getString(R.string.detail_theme_lockscreen_used), Toast.LENGTH_LONG)
                            .show();
                } else if (isDownloaded) {
                    applyTheme((OnlineThemeSet)detailData);
                } else if (((OnlineThemeSet)detailData).isNew) {
                    // A row for this id in the h5padcache table means the item was paid for, so
                    // the click starts or controls the download.
                    if (hasH5Cache(((OnlineThemeSet)detailData).themeId)) {
                        onPurchaseClick();
                    } else {
                        // A previewPath that contains "Google" selects the in-app billing flow.
                        // Any other value uses the PAY intent.
                        if (((OnlineThemeSet)detailData).previewPath != null
                                && ((OnlineThemeSet)detailData).previewPath.contains("Google")) {
                            try {
                                // Uses billing API version 3, takes the product id from iconPath,
                                // and passes themeId as the developer payload. onActivityResult
                                // reads that payload back as the uid.
                                Bundle buyIntentBundle = BillingManager
                                        .getInstance()
                                        .billingService
                                        .getBuyIntent(3, getPackageName(), ((OnlineThemeSet)detailData).iconPath, "inapp",
                                                ((OnlineThemeSet)detailData).themeId);
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                // Request code 101 routes the result to the billing branch of
                                // onActivityResult.
                                startIntentSenderForResult(pendingIntent.getIntentSender(), 101, new Intent(), Integer.valueOf(
                                        0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
                                // The same purchase event goes to EventTracker, MobclickAgent and
                                // the analytics logger.
                                EventTracker.getInstance().track(
                                        new StatEvent(15, ((OnlineThemeSet)detailData).themeId
                                                + ",2," + ((OnlineThemeSet)detailData).iconPath));
                                
                                Map<String,String> map = new HashMap<String,String>();
                                map.put("id", ((OnlineThemeSet)detailData).themeId);
                                map.put("type", "2");
                                map.put("sku", ((OnlineThemeSet)detailData).iconPath);
                                MobclickAgent.onEvent(LockscreenDetailActivity.this, "google_pay", map);
                                
                                Bundle params = new Bundle();
                                params.putString("fb_content_id", ((OnlineThemeSet) detailData).themeId);
                                params.putString("fb_content_type", "2");
                                params.putString("sku", ((OnlineThemeSet) detailData).iconPath);
                                AnalyticsHelper.getInstance().logger.logEvent("googlePay", params);
                            } catch (Exception e) {
                                // Any failure, such as a missing buy intent, is printed, and the
                                // click does nothing more.
                                e.printStackTrace();
                            }
                        } else {
                            // The PAY intent carries the id, type 2, and the width value as CENT.
                            // Request code 100 brings the result back to onActivityResult.
                            final Intent intent = new Intent("android.intent.action.PAY");
                            intent.putExtra("UID", ((OnlineThemeSet)detailData).themeId);
                            intent.putExtra("TYPE", 2);
                            intent.putExtra("CENT", ((OnlineThemeSet)detailData).width);
                            LockscreenDetailActivity.this.startActivityForResult(intent, 100);
                            EventTracker.getInstance().track(
                                    new StatEvent(13, ((OnlineThemeSet)detailData).themeId
                                            + ",2," + ((OnlineThemeSet)detailData).width));

                            Map<String,String> map = new HashMap<String,String>();
                            map.put("id", ((OnlineThemeSet)detailData).themeId);
                            map.put("type", "2");
                            map.put("cent", ((OnlineThemeSet)detailData).width + "");
                            MobclickAgent.onEvent(LockscreenDetailActivity.this, "ydqt_pay", map);
                            
                            Bundle params = new Bundle();
                            params.putString("fb_content_id", ((OnlineThemeSet) detailData).themeId);
                            params.putString("fb_content_type", "2");
                            params.putString("cent", ((OnlineThemeSet) detailData).width + "");
                            AnalyticsHelper.getInstance().logger.logEvent("ydqtPay", params);
                            
                        }

                    }
                } else {
                    // Items that are neither new nor downloaded go straight to the download
                    // controls.
                    onPurchaseClick();
                }

            }
        });

    }

    private boolean hasH5Cache(String uid) {
        // Returns false when there is no row for uid, or when opening or querying throws. The
        // database is closed in finally.
        boolean state = false;
        ThemeDatabase mDb = null;
        try {
            mDb = new ThemeDatabase(StoreApplication.getContext(), "h5padcache");
            // Quotes are doubled so the uid cannot break out of the SQL literal.
            Cursor cur = mDb.query(null, "uid='" + String.valueOf(uid).replace("'", "''") + "'", null, null);
            // Any matching row counts, and its contents are not read.
            if (cur != null && cur.moveToNext()) {
                cur.close();
                state = true;
            } else {
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mDb != null) {
                mDb.close();
            }
        }

        return state;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For billing results, a successful purchase is logged. Then the owned in-app and
        // subscription purchases are consumed and recorded in h5padcache, so hasH5Cache reports
        // them as paid.
        if (requestCode == 101) {
            try {
                // Only RESULT_OK carries INAPP_PURCHASE_DATA. Its developerPayload is the themeId
                // that was passed to getBuyIntent.
                if (resultCode == RESULT_OK) {
                    try {
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        JSONObject jo = new JSONObject(purchaseData);
                        String uid = jo.getString("developerPayload");
                        String sku = jo.getString("productId");
                        String orderId = jo.getString("orderId");
                        EventTracker.getInstance().track(
                                new StatEvent(16, uid + ",2," + sku + "," + orderId));

                        Map<String,String> map = new HashMap<String,String>();
                        map.put("id", uid);
                        map.put("type", "2");
                        map.put("sku", sku);
                        MobclickAgent.onEvent(LockscreenDetailActivity.this, "google_pay_success", map);
                        
                        Bundle params = new Bundle();
                        params.putString("fb_content_id", uid);
                        params.putString("fb_content_type", "2");
                        params.putString("sku", sku);
                        AnalyticsHelper.getInstance().logger.logEvent("googlePaySuccess", params);
                        
                    } catch (JSONException e) {
                    }
                }

                // Runs for any result code, so purchases left over from earlier attempts are also
                // consumed and recorded.
                Bundle ownedItems = BillingManager.getInstance().billingService.getPurchases(3, getPackageName(),
                        "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                // Response code 0 is the billing success code. Any other value skips the list.
                if (response == 0) {
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    if (ownedSkus != null) {
                        for (String purchaseData : ownedSkus) {
                            try {
                                JSONObject jo = new JSONObject(purchaseData);
                                String uid = jo.getString("developerPayload");
                                String token = jo.getString("purchaseToken");
                                // Each purchase is consumed, and then its uid is stored with type
                                // 2. An entry with malformed JSON is skipped, and the loop
                                // continues.
                                BillingManager.getInstance().billingService.consumePurchase(3, getPackageName(), token);
                                ThemeDatabase mDb = new ThemeDatabase(StoreApplication.getContext(), "h5padcache");
                                ContentValues values = new ContentValues();
                                values.put("uid", uid);
                                values.put("type", "2");
                                mDb.insert(values);
                                mDb.close();
                            } catch (JSONException e) {
                            }
                        }
                    }
                }

                // Subscriptions are handled the same way, using SUBS_PURCHASE_DATA_LIST.
                Bundle subItems = BillingManager.getInstance().billingService.getPurchases(3, getPackageName(),
                        "subs", null);
                int subRespnse = subItems.getInt("RESPONSE_CODE");
                if (subRespnse == 0) {
                    ArrayList<String> subPurchaseItemList = subItems.getStringArrayList("SUBS_PURCHASE_DATA_LIST");
                    for (String purchaseData : subPurchaseItemList) {
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            String uid = jo.getString("developerPayload");
                            String token = jo.getString("purchaseToken");
                            BillingManager.getInstance().billingService.consumePurchase(3, getPackageName(), token);
                            ThemeDatabase mDb = new ThemeDatabase(StoreApplication.getContext(), "h5padcache");
                            ContentValues values = new ContentValues();
                            values.put("uid", uid);
                            values.put("type", "2");
                            mDb.insert(values);
                            mDb.close();
                        } catch (JSONException e) {
                        }
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException from the billing service stops the remaining steps and is
                // printed.
                e.printStackTrace();
            }

        } else if (requestCode == 100) {
            switch (resultCode) {
            case RESULT_OK:
                // Only RESULT_OK with RESULT_BACK true recomputes the footer through
                // updateDownloadButton(null), from the current flags and h5padcache.
                if (data.getBooleanExtra("RESULT_BACK", false)) {
                    updateDownloadButton(null);
                }
                break;
            }
        }
        // super receives every result, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void applyTheme(OnlineThemeSet item) {
        try {
            // The built-in default is applied at once: disableTheme gets the item, the item is
            // marked pending, and its id is stored under applylockscreen.
            if (item.isDefault && item.tempPath == null) {
                ThemeListManager.getInstance().disableTheme(item);
                ThemeDataStore.getInstance().markPending((ResourceItem)detailData);
                StoreConfig.getInstance().getPreferences()
                        .edit()
                        .putString("applylockscreen", ((OnlineThemeSet)detailData).themeId).commit();
                showFooterText(getResources().getString(R.string.applyed));
                // loadRecommend rereads the item, so isApplied and the delete button follow the
                // new store state.
                loadRecommend();
                Toast.makeText(this, getString(R.string.lockscreen_set_default_lockscreen_success), Toast.LENGTH_SHORT).show();
            } else {
                // Other items are applied asynchronously. onApplyPreExecute opens the waiting
                // dialog, and each outcome closes it.
                ThemeListManager.getInstance().applyThemeAsync(item,new BaseThemeUtil.ApplyCallBack() {

                    @Override
                    public void onError(String message) {
                        ThemeLog.debug(TAG, message);
                        // onDestroy sets context to null, so late callbacks skip the toast.
                        if (context != null) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onApplySuccess(String message) {
                        // Success repeats the default branch's bookkeeping and then closes the
                        // dialog.
                        ThemeDataStore.getInstance().markPending((ResourceItem)detailData);
                        StoreConfig.getInstance().getPreferences()
                                .edit()
                                .putString("applylockscreen", ((OnlineThemeSet)detailData).themeId).commit();
                        showFooterText(getResources().getString(R.string.applyed));
                        loadRecommend();
                        dismissWaitingDialog();
                        if (context != null) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onApplyPreExecute() {
                        showWaitingDialog();
                    }

                    @Override
                    public void onApplyFail() {
                        dismissWaitingDialog();
                        if (context != null) {
                            Toast.makeText(context, getString(R.string.detail_lockscreen_using_fail), Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPurchaseClick() {
        DownloadInfo info = findDownloadTask();
        // Routes on the task status. No task starts a download, 192 pauses, 193 or 190 resumes, an
        // error status resumes or restarts, 200 finishes, and any other status shows an error
        // toast.
        if (info == null) {
            startDownload();
        } else if (info.getStatus() == 192) {
            // The footer changes to the resume text before the pause is requested.
            showFooterText(context.getString(R.string.resume));
            DownloadManager.getInstance().pauseDownload(info.getId());
        } else if (info.getStatus() != 193
                && info.getStatus() != 190) {

            if (DownloadInfo.isErrorStatus(info.getStatus())) {
                // Example: the first four clicks in an error status resume the task. The fifth
                // cancels it, starts a new one from the same entry, and sets the count back to
                // zero.
                retryCount++;
                if (retryCount >= 5) {
                    retryCount = 0;
                    DownloadManager.getInstance().cancelDownload(info.getId());
                    DownloadManager.getInstance().startDownload(info.getEntry());
                } else {
                    DownloadManager.getInstance().resumeDownload(info.getId());
                }
            } else if (info.getStatus() == 200) {
                // A complete task only refreshes the flags here, and the footer text is left
                // unchanged.
                onDownloadFinished();
            } else {
                Toast.makeText(this, R.string.download_status_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            DownloadManager.getInstance().resumeDownload(info.getId());
        }
    }

    private void startDownload() {
        DownloadEntry entry = buildDownloadRequest();
        DownloadManager.getInstance().startDownload(entry);
    }

    private DownloadEntry buildDownloadRequest() {
        // Stores the name, backupPath as subtitle, themeId as remote id, and flags 1.
        // findDownloadTask later matches the task by that remote id.
        DownloadEntry entry = new DownloadEntry(DownloadEntry.TYPE_THEME);
        entry.setName(((OnlineThemeSet)detailData).name);
        entry.setSubtitle(((OnlineThemeSet)detailData).backupPath);
        entry.setRemoteId(((OnlineThemeSet)detailData).themeId);
        entry.setFlags(1);
        return entry;
    }

    private void onDownloadFinished() {
        if (detailData != null) {
            // The item is marked in the store and then reread, so the flags reflect the stored
            // progress after the download.
            ThemeDataStore.getInstance().markHidden((ResourceItem)detailData);
            detailData = ThemeDataStore.getInstance().findOnlineThemeSet(((OnlineThemeSet)detailData).themeId);
            isDownloaded = ((OnlineThemeSet)detailData).progress == 8
                    || ((OnlineThemeSet)detailData).progress == 16;
            isApplied = ((OnlineThemeSet)detailData).progress == 16;
        }
        // Once the download is finished, no more progress events are needed.
        DownloadManager.getInstance().removeListener(this);
    }

    private DownloadInfo findDownloadTask() {
        // Compares each task's remote id with themeId. The first match wins, and null means there
        // is no task.
        ArrayList<DownloadInfo> tasks = DownloadManager.getInstance().getAllTasks();
        if (tasks == null) {
            return null;
        }
        for (DownloadInfo info : tasks) {
            DownloadEntry entry = info.getEntry();
            if (entry.getRemoteId().equals(((OnlineThemeSet)detailData).themeId)) {
                return info;
            }
        }
        return null;
    }

    private boolean matchesDownloadTask(DownloadEntry entry) {
        if (entry == null) {
            return false;
        }
        // Only entries with type 1 and this page's themeUid pass, so other downloads leave this
        // footer alone.
        if (entry.getType() == 1 && entry.getRemoteId().equals(themeUid)) {
            return true;
        }
        return false;
    }

    private void onDownloadProgress(DownloadInfo info) {
        updateDownloadButton(info);
    }

    private void updateDownloadButton(final DownloadInfo info) {
        if (info != null) {
            // Footer text by status: 190 shows wait, 192 the percent, 193 resume, and 200 apply,
            // after which onDownloadFinished runs. An error status then overrides with the failure
            // text.
            switch (info.getStatus()) {
            case 190:
                showFooterText(StoreApplication.getContext().getString(R.string.wait));
                break;
            case 192:
                showFooterText(info.getPercent() + "%");
                break;
            case 193:
                showFooterText(StoreApplication.getContext().getString(R.string.resume));
                break;
            case 200:
                showFooterText(StoreApplication.getContext().getString(R.string.apply));
                onDownloadFinished();
                break;
            }
            if (DownloadInfo.isErrorStatus(info.getStatus())) {
                showFooterText(StoreApplication.getContext().getString(R.string.list_load_failed_prompt));
            }
        } else {
            // With no task, later checks overwrite earlier ones: the download text, then the
            // applied text, then the buy or bought text for new items.
            if (!isDownloaded) {
                showFooterText(StoreApplication.getContext().getString(R.string.download));
            }
            if (isApplied) {
                showFooterText(StoreApplication.getContext().getString(R.string.applyed));
            }

            if (detailData != null && ((OnlineThemeSet)detailData).isNew) {
                if (hasH5Cache(((OnlineThemeSet)detailData).themeId)) {
                    showFooterText(StoreApplication.getContext().getString(R.string.buyed));
                } else if (((OnlineThemeSet)detailData).previewPath != null
                        && ((OnlineThemeSet)detailData).previewPath.contains("Google")) {
                    // The price comes from width in hundredths. Width 250 gives 250/100 = 2 and
                    // 250%100 = 50, shown as $2.50. The other branch uses the U+00A5 sign.
                    showFooterText(StoreApplication.getContext().getString(R.string.buy) + " $"
                            + ((OnlineThemeSet)detailData).width / 100 + "." + ((OnlineThemeSet)detailData).width % 100);
                } else {
                    showFooterText(StoreApplication.getContext().getString(R.string.buy) + " \u00A5"
                            + ((OnlineThemeSet)detailData).width / 100 + "." + ((OnlineThemeSet)detailData).width % 100);
                }
            }
        }
    }

    public void showFooterText(String footer) {
        // Every footer update also re-enables the button.
        useOrDownloadButton.setText(footer);
        useOrDownloadButton.setEnabled(true);
    }

    @Override
    public void onStateChanged(final DownloadInfo info) {
        // The view update is posted to mainHandler rather than run in the listener callback.
        if (matchesDownloadTask(info.getEntry())) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    onDownloadProgress(info);
                }
            });
        }
    }

    @Override
    public int getType() {
        // This is the same type that matchesDownloadTask checks on the entry.
        return 1;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // private classes
    // ////////////////////////////////////////////////////////////////////////////////

    private class RecommendAdapter extends BaseAdapter {

        /**
         * There are two view types, item rows of three and banner rows. getViewTypeCount returns
         * two, so recycled views always match their type.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_BANNER = 1;

        private int viewTypeCount = 2;

        public RecommendAdapter() {
        }

        @Override
        public int getCount() {
            // Rows are the item count divided by three and rounded up, plus one banner per four
            // rows while banners last. Example: 14 items give 5 rows, and with 3 banners min(3,
            // 5/4 = 1) adds one, for 6 positions.
            int count = getRecommendRowCount();
            return count + Math.min(banners == null ? 0 : banners.size(), count / 4);
        }

        private int getRecommendRowCount() {
            int count = getRecommendItemCount();
            // (count-1)/3+1 rounds up: 7 items give 3 rows, and zero items give zero rows.
            return count == 0 ? 0 : (count - 1) / 3 + 1;
        }

        private int getRecommendItemCount() {
            return recommendItems == null ? 0 : recommendItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows are bound by position, so no item object or id is exposed.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            Context context = LockscreenDetailActivity.this.context;
            View view = null;
            MainListItemView recommendView = null;
            SingleBannerView bannerView = null;
            if (itemViewType == TYPE_ITEM) {
                // The cast is safe because ListView only passes back a recycled view of the same
                // view type.
                recommendView = (MainListItemView) convertView;
                view = recommendView;
                if (view == null) {
                    recommendView = new MainListItemView(context);
                    view = recommendView;
                    recommendView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));

                }

                bindRecommendRow(position, recommendView);
                // An event with the row position is tracked each time a row is bound, which
                // includes rebinding during scrolling.
                EventTracker.getInstance().track(
                        new StatEvent(22, "" + position));
            } else if (itemViewType == TYPE_BANNER) {
                bannerView = (SingleBannerView) convertView;
                view = bannerView;
                if (view == null) {
                    bannerView = new SingleBannerView(context);
                    view = bannerView;
                    bannerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    bannerView.setBannerClickListener(bannerClickListener);
                }
                // Example: position 4 gives (4+1)/5-1 = 0, the first banner, and position 9 gives
                // 1.
                int bannerIndex = (position + 1) / 5 - 1;
                BannerItem banner = banners.get(bannerIndex);
                bannerView.addTopBanner(banner,
                        ImageLoader.getInstance().load(banner.imageUrl, recommendImageCallback));

            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = TYPE_ITEM;
            // Position p is a banner when p+1 is a multiple of five and a banner exists for index
            // (p+1)/5-1. With 2 banners, positions 4 and 9 are banners and 14 is an item row.
            if ((position + 1) % 5 == 0
                    && ((position + 1) / 5 - 1) <= (banners.size() - 1)) {
                viewType = TYPE_BANNER;
            }

            return viewType;
        }

        private void bindRecommendRow(int position, MainListItemView mainItemView) {
            // rearrangedPos equals position. Banner positions up to it are subtracted to get the
            // item row index.
            int rearrangedPos = position - 0;
            if (itemClickListener == null) {
                itemClickListener = new MainListItemView.ItemClickListener() {

                    @Override
                    public void onItemClick(ResourceItem item) {
                        openDetailPage(item);
                    }
                };

            }

            // Example: for position 5 with one banner, bannerTotalCount is (5+1)/5 = 1 and the row
            // index is 4, so items start at index 12.
            int bannerTotalCount = (rearrangedPos + 1) / 5 ;
            if (bannerTotalCount > banners.size()) {
                bannerTotalCount = banners.size();
            }

            int rearrangedPosBannerMinus = rearrangedPos - bannerTotalCount;
            int all = recommendItems == null ? 0 : recommendItems.size();
            // A row past the last item keeps its old content and only gets the click listener.
            if (all > rearrangedPosBannerMinus * 3) {
                ThemeSet item;
                int i;
                // Up to three items fill slots 0 to 2. With 14 items, row 4 fills slots 0 and 1
                // from items 12 and 13.
                for (i = 0; i < 3
                        && (i + 3 * rearrangedPosBannerMinus) < all; i++) {

                    item = recommendItems.get(i + 3 * rearrangedPosBannerMinus);
                    mainItemView.updateItem(i, item, ImageLoader.getInstance()
                            .load(item.tempPath, recommendImageCallback));
                    // Tracking failures are caught so they do not stop the rest of the row from
                    // binding.
                    try {
                        EventTracker.getInstance().track(
                                new StatEvent(7, item.themeId + ",0"));

                        Bundle params = new Bundle();
                        params.putString("fb_content_id", item.themeId);
                        params.putString("fb_content_type", "0");
                        AnalyticsHelper.getInstance().logger.logEvent("ViewResource", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Slots beyond the last item are cleared so a recycled row shows no stale items.
                if (i < 3) {
                    for (int j = i; j < 3; j++) {
                        mainItemView.updateItem(j, null, null);
                    }
                }

                // The row that holds the final item gets the larger bottom padding. With 14 items,
                // row 4 ends at i = 2, and 2+12 = 14.
                if (i + 3 * rearrangedPosBannerMinus == all) {
                    mainItemView.setPaddingBottom(topBottomItemPadding);
                } else {
                    mainItemView.setPaddingBottom(verticalItemPadding);
                }
            }
            mainItemView.setOnItemClickListener(itemClickListener);

        }

    }

    private void openDetailPage(ResourceItem recommendItem) {
        // Opens another instance of this activity for the clicked item, passing its themeId as
        // uid.
        Intent intent = new Intent(LockscreenDetailActivity.this, LockscreenDetailActivity.class);
        intent.putExtra("uid", recommendItem.themeId);
        intent.putExtra("from", "local");
        startActivity(intent);
    }

    @Override
    protected void bindExtras() {
        // A click on the small pager hides it when it is visible. Otherwise it is shown again, the
        // fullscreen adapter is built from cachedImages, and the pager moves to the same page.
        previewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewPager.getVisibility() == View.VISIBLE) {
                    previewPager.setVisibility(View.GONE);
                } else {
                    bigPreviewPager.setOnClickListener(null);
                    previewPager.setVisibility(View.VISIBLE);
                    initFullscreenViews((OnlineThemeSet)detailData);
                    if (previewPagerAdapter == null) {
                        previewPagerAdapter = new PreviewPagerAdpter(cachedImages);
                    }
                    if (bigPreviewPager.getAdapter() == null) {
                        bigPreviewPager.setAdapter(previewPagerAdapter);
                    } else {
                        previewPagerAdapter.notifyDataSetChanged();
                    }
                    bigPreviewPager.setCurrentItem(previewPager.getCurrentItem(),false);
                    bigPreviewPager.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            previewPager.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    private void initFullscreenViews(OnlineThemeSet item) {
        // Allocates the fullscreen arrays and refills all slots. Existing small views are reused,
        // because inflatePreviewItem only inflates empty slots.
        status = getPreviewCount(item);
        if (status <= 0) {
            return;
        }
        cachedViews = new View[status];
        cachedImages = new ImageView[status];
        if (item != null) {
            inflateAllPreviews();

        }
    }

    private void bindPreviewClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDestroyed()) {
                    return;
                }
                // Toggles fullscreen. Leaving it moves the small pager to the big pager's page,
                // and entering it builds the fullscreen views if needed and opens at the small
                // pager's page.
                if (bigPreviewPager.getVisibility() == View.VISIBLE) {
                    previewPager.setCurrentItem(bigPreviewPager.getCurrentItem(),true);
                    bigPreviewPager.setVisibility(View.GONE);
                    DeviceUtils.exitFullscreen(LockscreenDetailActivity.this);
                } else {
                    DeviceUtils.enterFullscreen(LockscreenDetailActivity.this);
                    bigPreviewPager.setVisibility(View.VISIBLE);
                    if (cachedViews == null) {
                        initFullscreenViews((OnlineThemeSet)detailData);
                    }
                    if (previewPagerAdapter == null) {
                        // An existing adapter is kept and given the current fullscreen views
                        // rather than being rebuilt.
                        previewPagerAdapter = new PreviewPagerAdpter(cachedViews);
                    } else {
                        previewPagerAdapter.setViews(cachedViews);
                    }
                    if (bigPreviewPager.getAdapter() == null) {
                        bigPreviewPager.setAdapter(previewPagerAdapter);
                    } else {
                        previewPagerAdapter.notifyDataSetChanged();
                    }
                    bigPreviewPager.setCurrentItem(previewPager.getCurrentItem(),false);

                }
            }
        });
    }

    /**
     * Shared image callback for recommend rows and banners. It matches views through the list's
     * visible children, not by position.
     */
    private ImageLoadCallback recommendImageCallback = new ImageLoadCallback() {

        @Override
        public boolean isNeedToDecode(String imageUrl) {

            if (isDestroyed()) {
                return false;
            }
            // Decoding goes ahead only if a visible row or banner still shows this URL, so images
            // for rows scrolled out of view are skipped.
            int all = listView.getChildCount();
            for (int i = 0; i < all; i++) {
                View child = listView.getChildAt(i);
                if (child instanceof MainListItemView) {
                    MainListItemView recommendView = (MainListItemView) child;
                    if (recommendView.checkUrl(imageUrl)) {
                        return true;
                    }

                } else if (child instanceof SingleBannerView) {
                    SingleBannerView bannerView = (SingleBannerView) child;
                    if (bannerView.checkUrl(imageUrl)) { return true; }
                }
            }
            return false;
        }

        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            // Every visible child receives the bitmap and keeps it only if the URL matches.
            int all = listView.getChildCount();
            for (int i = 0; i < all; i++) {
                View child = listView.getChildAt(i);
                if (child instanceof MainListItemView) {
                    MainListItemView controlView = (MainListItemView) child;
                    controlView.updateBitmapWithUrl(imageUrl, bitmap);
                } else if (child instanceof SingleBannerView) {
                    SingleBannerView bannerView = (SingleBannerView) child;
                    bannerView.updateBitmapWithUrl(imageUrl, bitmap);
                }
            }
        }

        @Override
        public void onImageLoadFailed(String imageUrl, String reason) {
        }

        @Override
        public String getCaller() {
            // All recommend loads share TAG as their caller key.
            return TAG;
        }
    };

    private SingleBannerView.BannerClickListener bannerClickListener = new SingleBannerView.BannerClickListener() {

        @Override
        public void onBannerClicked(BannerItem banner) {
            // The click is tracked on both trackers before the target opens.
            EventTracker.getInstance().track(
                    new StatEvent(3, banner.id + ",5"));

            Bundle params = new Bundle();
            params.putString("fb_content_id", banner.id);
            params.putString("fb_content_type", "5");
            AnalyticsHelper.getInstance().logger.logEvent("ClickBanner", params);
            LockscreenDetailActivity.this.onBannerClicked(banner);
        }
    };

    private void onBannerClicked(BannerItem banner) {
        // The default banner and native ad banners are not opened here.
        if (!banner.id.equals("default") && !banner.isNativeAd) {
            // linkType 1 with a non-empty URL opens the web page activity. The wallpaper banner in
            // mode 1 gets the wallpaper title and the onlinewallpaper mode.
            if (banner.linkType == 1 && banner.linkUrl != null && banner.linkUrl.length() > 0) {
                Intent intent = new Intent(this, H5Activity.class);
                if (banner.id.equals("wallpaper_banner") && banner.mode == 1) {
                    intent.putExtra("title", getResources().getString(R.string.title_wallpaper));
                    intent.putExtra("mode", "onlinewallpaper");
                } else {
                    intent.putExtra("title", banner.title);
                }
                intent.putExtra("url", banner.linkUrl);
                startActivity(intent);
            } else if (banner.id.equals("wallpaper_banner") && banner.mode == 1) {
                // Without such a link, the wallpaper banner in mode 1 opens the online wallpaper
                // list.
                Intent intent = new Intent(LockscreenDetailActivity.this, WallpaperActivity.class);
                intent.putExtra("islocal", false);
                startActivity(intent);
            } else {
                int type = BannerManager.getInstance().getBannerType(banner);

                Intent intent = new Intent(this, SearchResultActivity.class);
                intent.putExtra("title", banner.title);
                // Banner modes 0, 1 and 4 map to search modes 3, 4 and 7. Any other mode puts no
                // mode extra.
                if (banner.mode == 0) {
                    intent.putExtra("mode", 3);
                } else if (banner.mode == 1) {
                    intent.putExtra("mode", 4);
                } else if (banner.mode == 4) {
                    intent.putExtra("mode", 7);
                }
                intent.putExtra("type", type);
                intent.putExtra("code", banner.id);
                startActivity(intent);
            }
        }
    }

    private void loadBanners(ThemeSet themeSet) {
        // Only the first call requests ads.
        if (bannersLoaded) {
            return;
        }
        bannersLoaded = true;

        // bannerview需要显示广告。
        if (ThemeConstants.ZK_ADS_ENABLED) {
            // Each enabled ad source shows the first banner from its own store list when its
            // Runnable runs. If both are enabled, the later one replaces the earlier one in the
            // top banner view.
            AdManager.getInstance().loadNativeAd(new Runnable() {
                @Override
                public void run() {
                    ArrayList<BannerItem> items = ThemeDataStore.getInstance().getBanners(3500);
                    if (items != null && items.size() > 0 && items.get(0) != null) {
                        showTopBanner(items.get(0));
                    }
                }
            });
        }

        if (ThemeConstants.KOALA_ADS_ENABLED) {
            KoalaAdManager.getInstance().loadBanner (new Runnable() {
                @Override
                public void run() {
                    ArrayList<BannerItem> items = ThemeDataStore.getInstance().getBanners(3400);
                    if (items != null && items.size() > 0 && items.get(0) != null) {
                        showTopBanner(items.get(0));
                    }
                }
            });
        }

    }

    private void showTopBanner(final BannerItem banner) {
        topBanner = banner;
        // An empty title hides the title view.
        if (!banner.title.equals("")) {
            recommendTitle2.setVisibility(View.VISIBLE);
            recommendTitle2.setText(banner.title);
        } else {
            recommendTitle2.setVisibility(View.GONE);
        }
        bannerView.setVisibility(View.VISIBLE);
        // Native ads are not touchable through this view, because their interaction is registered
        // in addBannerView. Other banners use bannerClickListener.
        if (banner.isNativeAd) {
            bannerView.setTouchable(false);
        } else {
            bannerView.setBannerClickListener(bannerClickListener);
            bannerView.setTouchable(true);
        }
        separatorLine2.setVisibility(View.VISIBLE);
        // A cached bitmap returned now is shown at once. A later one is shown by the callback only
        // if its URL is still this banner's URL.
        Bitmap bitmap = ImageLoader.getInstance().load(banner.imageUrl, new ImageLoadCallback() {

            @Override
            public void onImageLoadSuccess(final String imageUrl, Bitmap bitmap) {
                if (imageUrl.equals(banner.imageUrl)) {
                    addBannerView(banner, bitmap);
                }
            }

            @Override
            public void onImageLoadFailed(String imageUrl, String reason) {
            }

            @Override
            public boolean isNeedToDecode(String imageUrl) {
                return true;
            }

            @Override
            public String getCaller() {
                return "lockscreen_invalidateDetailBannerView";
            }
        });
        if (bitmap != null) {
            addBannerView(banner, bitmap);
        }
    }

    private void addBannerView(BannerItem banner, Bitmap bitmap) {
        // Clearing first keeps a single banner in the view, even when both the immediate path and
        // the callback path add it.
        bannerView.cleanTopBanner();
        bannerView.addTopBanner(banner, bitmap);
        // Counts a banner view each time the banner is placed in the view.
        EventTracker.getInstance().track(
                new StatEvent(6, banner.id + ",5"));

        Bundle params = new Bundle();
        params.putString("fb_content_id", banner.id);
        params.putString("fb_content_type", "5");
        
        AnalyticsHelper.getInstance().logger.logEvent("ViewBanner", params);
        // A native ad is registered for interaction and marked as showing, and onDestroy reverses
        // both.
        if (banner.isNativeAd && banner.nativeAd != null) {
            banner.nativeAd.registerViewForInteraction(bannerView);
            banner.nativeAd.adShowing(true);
        }

        if (banner.isKoalaAd && banner.koalaAd != null) {
            KoalaADAgent.showAd(banner.koalaAd);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the fullscreen preview and moves the small pager to the same page. It
        // leaves the page only when fullscreen is not showing.
        if (bigPreviewPager.getVisibility() == View.VISIBLE) {
            previewPager.setCurrentItem(bigPreviewPager.getCurrentItem(),
                    true);
            bigPreviewPager.setVisibility(View.GONE);
            DeviceUtils.exitFullscreen(LockscreenDetailActivity.this);
        } else{
            super.onBackPressed();
        }
    }

    private void checkPermissions() {
        // If any one of the five permissions is missing, all five are requested together with
        // request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat
                        .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat
                        .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat
                        .checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat
                        .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);

        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 1:
            // An empty result array or any refusal closes the page.
            if (grantResults == null || grantResults.length == 0) {
                finish();
                return;
            }
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            break;
        default:
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
	public void loadData() {
		// Repeats the theme page request through initViews.
		initViews();
	}
}

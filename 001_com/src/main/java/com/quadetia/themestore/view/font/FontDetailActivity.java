/*
 * Shows the detail page for one locally stored font, found by the "uid" intent extra, and drives
 * its download, apply and delete actions. parseIntent runs loadTheme, which asks FontManager to
 * load the font file. When that list callback returns, the page binds its data, loads up to three
 * recommendations and binds the single preview, and it registers for download events unless the
 * font is already local. The isDownloaded and isApplied flags, taken from the item's progress
 * field, decide what the use button says and does, and download events arrive through
 * DownloadListener2 and are posted to mainHandler2 to re-label that button. Image loads are
 * tracked by caller key so finish can cancel them, and onDestroy detaches the pagers and the
 * download listener.
 */
package com.quadetia.themestore.view.font;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.analytics.StatisticsTracker;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.download.DownloadEntry;
import com.quadetia.themestore.download.DownloadInfo;
import com.quadetia.themestore.download.DownloadListener2;
import com.quadetia.themestore.download.DownloadManager;
import com.quadetia.themestore.manager.FontManager;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeResultListener;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.view.DetailActivityBased;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;
import com.quadetia.themestore.view.widget.ActionBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Fills the slots of DetailActivityBased with font data, and also receives download state changes
 * for this font's task through DownloadListener2.
 */
public class FontDetailActivity extends DetailActivityBased<LocalItem> implements
        DownloadListener2 {
    public static final String ACTION_APPLY_THEME_DONE = "com.quadetia.themestore.zte.applythemedone";
    private static final String TAG = "FontDetailActivity";
    /**
     * Static reference to the most recently created page: set in onCreate and cleared in
     * onDestroy, so it is null once that page is destroyed.
     */
    public static FontDetailActivity instance = null;
    /**
     * The "uid" extra from the launching intent, kept so the loadFontFile callback can look the
     * item up again and isActiveDownload can filter download events.
     */
    private String themeUid;
    private ImageView[] thumbnailImages;
    private View[] thumbnailViews;
    /**
     * Caller keys of image loads started by this page; finish passes each one to
     * ImageLoader.cancel and then drops the set.
     */
    private Set<String> imageCallerKeys;
    /**
     * Written by the checkItemStatus listener in checkPurchase and read back as that task's
     * result.
     */
    private boolean purchaseSucceeded;
    private PreviewPagerAdpter previewAdapter2;

    /**
     * Starts true, but loadTheme overwrites it with the result of loadFontFile, and loadRecommend
     * and refreshAfterApply later recompute it from progress 8 or 16.
     */
    private boolean isDownloaded = true;
    /**
     * True only when the item's progress is 16; it is recomputed whenever the item is looked up
     * again.
     */
    private boolean isApplied = false;

    /**
     * Holds the recommendation image callbacks created in loadRecommendList until finish clears
     * the list.
     */
    private ArrayList<ImageLoadCallback> imageCallbacks = new ArrayList<ImageLoadCallback>();

    /**
     * Download events are posted here, and onDestroy removes any that are still queued.
     */
    private Handler mainHandler2 = new Handler();

    @Override
    protected LocalItem parseIntent(Intent intent) {
        // Resolves the item shown by the page and starts the asynchronous font load as a side
        // effect.
        return loadTheme(intent);
    }

    @Override
    protected String getActionBarTitle(LocalItem item) {
        return getDetailPageTitle(item);
    }

    @Override
    protected String getAuthor(LocalItem item) {
        // The base class's author slot receives the item's versionName through getPrice, or "0"
        // when the item is null.
        return getPrice(item);
    }

    @Override
    protected String getSize(LocalItem item) {
        // The size slot shows the item's sourceDir through getDescription.
        return getDescription(item);
    }

    @Override
    protected String getDownloadCount(LocalItem item) {
        // The download-count slot shows versionCode formatted into theme_download_times.
        return getDownloadText(item);
    }

    @Override
    protected String getPriseCount(LocalItem item) {
        // getSubtitle returns an empty string, so this slot is always blank here.
        return getSubtitle(item);
    }

    @Override
    protected int getStatus(LocalItem item) {
        // The base class's status receives the preview count, which is fixed at 1 for fonts.
        return getPreviewCount(item);
    }

    @Override
    protected void bindPreviews(LocalItem item) {
        initPreviews(item);
    }

    @Override
    protected String getIntroduction(LocalItem item) {
        return getSummary(item);
    }

    protected String getSubtitle(LocalItem item) {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageCallerKeys = new HashSet<String>();
        // Published so other code can reach the live page; onDestroy clears it again.
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause so the analytics session covers only the
        // time the page is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected LocalItem loadTheme(Intent intent) {
        // Without a "uid" extra, findLocalItem gets null and the page finishes on the null check
        // below.
        themeUid = intent.getStringExtra("uid");
        detailData = (LocalItem) ThemeDataStore.getInstance().findLocalItem(
                themeUid);

        // An unknown uid closes the page at once and returns null to the base class, so nothing
        // below runs.
        if (detailData == null) {
            finish();
            return detailData;
        }
       // The delete button is wired before the font loads, and loadRecommend later decides whether
       // it is shown.
       enableDelete();
        
        // loadFontFile returns whether the font is already available; when it is false, the
        // loading indicator below stays up until setPreviewBitmap for index 0 hides it.
        isDownloaded = FontManager.getInstance().loadFontFile(detailData,
                new ThemeListCallback() {

                    @Override
                    public void onListError(int category, Throwable error,
                            int what, String message) {
                        // The error only goes to the log, so the page keeps the data and any
                        // loading indicator it already has.
                        Log.w(TAG, (message == null ? "null" : message));
                    }

                    @Override
                    public void onListResult(int category, int page,
                            int totalPages, boolean isLastPage) {
                        // The callback can arrive after the user has left, and then the page must
                        // not be bound.
                        if (!isFinishing()) {

                            // The item is fetched again because the load may have replaced the
                            // stored entry since loadTheme first read it.
                            detailData = (LocalItem) ThemeDataStore
                                    .getInstance().findLocalItem(themeUid);
                            ThemeDataStore.getInstance().markReadIfVisible(
                                    detailData);
                            StatisticsTracker.getInstance().logView(detailData);
                            // Only progress 16 counts as applied; bindData below, through
                            // setupUseButton, relies on this flag being set first.
                            isApplied = detailData.progress == 16;
                            // 加载基本信息
                            bindData(detailData);

                            // 加载相关推荐
                            loadRecommendList(detailData);
                            // 加载预览图
                            initThumbnails(detailData);
                            // initPreviewPager returns true when the font is already local, so
                            // download events are only needed for fonts not yet on the device.
                            boolean isLocal = initPreviewPager();
                            if (!isLocal) {
                                // 只有下载文件时才监听
                                DownloadManager.getInstance().addListener(
                                        FontDetailActivity.this);
                            }

                        }
                    }
                });
        if(!isDownloaded){
        	startLoading(getString(R.string.loading));
        }
        return detailData;
    }

    protected String getName(LocalItem item) {
        if (item == null) {
            // A null item gives an empty name rather than throwing.
            return "";
        } else {
            return item.name;
        }
    }

    protected String getPrice(LocalItem item) {
        if (item == null) {
            return "0";
        } else {
            return item.versionName;
        }
    }

    protected String getDescription(LocalItem item) {
        // sourceDir is read without a null check on item, so callers must pass a loaded item; a
        // null or empty sourceDir comes back as "".
        String desc = item.sourceDir;
        if (desc == null || desc.equals("")) {
            desc = "";
        }
        return desc;
    }

    protected int getPreviewCount(LocalItem item) {
        // Fonts have exactly one preview, so every preview and thumbnail array built from this has
        // length 1.
        return 1;
    }

    protected void initPreviews(LocalItem item) {
        // status is a field shared with bindAllPreviews and bindPreview, so it must be set before
        // the arrays are filled.
        status = getPreviewCount(item);
        if (status > 0) {
            previewViews = new View[status];
            previewImages = new ImageView[status];

            // The arrays are still created for a null item, but no views are inflated into them.
            if (item != null) {
                bindAllPreviews();
            }
        }
    }

    private boolean initPreviewPager() {
        // An existing download task decides locality: only status 200 counts as local. With no
        // task, progress 8 counts as local, so for example a task with status 192 gives false and
        // the caller registers for download events.
        DownloadInfo info = findDownloadTask();
        if (info != null) {
            return info.getStatus() == 200;
        } else {
            if (detailData.progress == 8) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Despite its name this only tears down: it empties and drops both pagers and their adapters
     * and stops listening for downloads; onDestroy calls it after super.onDestroy.
     */
    private void loadMore() {
        bigPreviewPager.removeAllViews();
        bigPreviewPager = null;
        previewAdapter2 = null;
        previewPager.removeAllViews();
        previewPager = null;
        previewAdapter = null;
        DownloadManager.getInstance().removeListener(this);
    }

    private void bindAllPreviews() {
        // Binds indices 0 to status - 1; with one preview this is a single call for index 0.
        for (int i = 0; i < status; i++) {
            bindPreview(i);
        }
    }

    private void bindPreview(int index) {
        Bitmap bmpPreview = null;
        // previewViews is null after finish, so preview binding is skipped and only thumbnails, if
        // any remain, are bound.
        if (previewViews != null) {

            // Views are inflated only once per index, so a second bind reuses them and just
            // refreshes the click handler and the bitmap.
            if (previewViews[index] == null) {
                previewViews[index] = View.inflate(context,
                        R.layout.ts_detail_item_layout, null);
            }
            bindThumbnailClick(previewViews[index]);

            if (previewImages[index] == null) {
                previewImages[index] = (ImageView) previewViews[index]
                        .findViewById(R.id.imageItem);
                // A lone preview is centered in its RelativeLayout; the -1 passed to addRule is
                // the value RelativeLayout uses for true.
                if (status == 1) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    previewImages[index].setLayoutParams(params);
                }
            }

        }
        // thumbnailViews only exists after initThumbnails, which re-creates the arrays, so a call
        // from there inflates fresh thumbnail views.
        if (thumbnailViews != null) {
            if (thumbnailViews[index] == null) {
                thumbnailViews[index] = View.inflate(context,
                        R.layout.ts_detail_item_layout, null);
            }
            bindThumbnailClick(thumbnailViews[index]);
            if (thumbnailImages[index] == null) {
                thumbnailImages[index] = (ImageView) thumbnailViews[index]
                        .findViewById(R.id.imageItem);
            }

        }

        // Paid items always show the bundled default font thumbnail and never touch ImageLoader.
        if (detailData.isPaid == true) {
            bmpPreview = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ts_default_font_thumbnail);
        } else {
            // A downloaded font renders its preview from the file at installPath, and nothing is
            // loaded when installPath is null; otherwise the load goes through previewCallback,
            // which sets the bitmap once the load finishes.
            if (isDownloaded) {
                if (detailData.installPath != null) {
                    File previewFile = new File(detailData.installPath);
                    bmpPreview = ImageLoader.getInstance().load(
                            detailData.installPath, previewCallback, previewFile);
                }
            } else {// 通过回调调取后台数据
                bmpPreview = ImageLoader.getInstance().load(
                        detailData.installPath, previewCallback);
            }
        }

        // Called even when bmpPreview is null, so the default drawable shows and the loading
        // indicator for index 0 is hidden while an asynchronous load is still running.
        setPreviewBitmap(index, bmpPreview);
        if (imageCallerKeys != null) {
            // This key must equal previewCallback.getCaller(), so that finish() can cancel pending
            // preview loads through cancel.
            imageCallerKeys.add(ThemeDetailActivity.class.getName()
                    + "Previewcallback");
        }
    }

    @Override
    public void finish() {
        // Cleanup runs after super.finish, so pending image loads are cancelled and view arrays
        // dropped before onDestroy, and later callbacks find nulls and skip their work.
        super.finish();
        if (imageCallerKeys != null) {
            Iterator<String> it = imageCallerKeys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Cancels both the preview load and every recommendation load, since all their
                // keys were collected in imageCallerKeys.
                ImageLoader.getInstance().cancel(key);
            }
        }
        if (imageCallbacks != null) {
            imageCallbacks.clear();
            imageCallbacks = null;
        }
        previewImages = null;
        thumbnailViews = null;
        previewViews = null;
        thumbnailImages = null;
        // Any later bindPreview would pass this null callback to ImageLoader.
        previewCallback = null;
        if (imageCallerKeys != null) {
            imageCallerKeys.clear();
            imageCallerKeys = null;
        }
        // Closes the waiting dialog that applyTheme may have opened.
        dismissWaitingDialog();
    }

    /**
     * Shared by every preview load; with one preview it always writes slot 0.
     */
    private ImageLoadCallback previewCallback = new ImageLoadCallback() {
        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            setPreviewBitmap(0, bitmap);
        }

        @Override
        public void onImageLoadFailed(String imageUrl, String reason) {
            ThemeLog.debug(TAG, imageUrl + ":" + reason);
        }

        @Override
        public boolean isNeedToDecode(String imageUrl) {
            // Once the page is finishing, the loader is told not to decode the image.
            return !isFinishing();
        }

        @Override
        public String getCaller() {
            return ThemeDetailActivity.class.getName() + "Previewcallback";
        }
    };

    private void setPreviewBitmap(int index, Bitmap bitmap) {
        // Index 0 is the only preview, so its first result, bitmap or fallback, ends the loading
        // indicator started in loadTheme.
        if (index == 0) {
            hideLoading();
        }
        // Either array may be null, either because finish ran or because thumbnails were never
        // built, so each is checked separately.
        if (previewImages != null && previewImages[index] != null) {
            ViewGroup.LayoutParams lp = previewImages[index]
                    .getLayoutParams();
            // The large preview takes the size the base class computed, while the thumbnail below
            // fills its parent.
            lp.width = previewWidth;
            lp.height = previewHeight;
            if (bitmap != null) {
                previewImages[index].setScaleType(ImageView.ScaleType.FIT_XY);
                // Both images get a rounded-corner copy of the bitmap from DeviceUtils.
                previewImages[index].setImageBitmap(DeviceUtils
                        .toRoundedCorners(context, bitmap));
            } else {
                // A null bitmap, from a failed load or a paid item whose resource did not decode,
                // shows the generic default image.
                previewImages[index].setImageResource(R.drawable.ts_default);
            }
        }

        if (thumbnailImages != null && thumbnailImages[index] != null) {
            ViewGroup.LayoutParams lp = thumbnailImages[index]
                    .getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (bitmap != null) {
                thumbnailImages[index].setScaleType(ImageView.ScaleType.FIT_XY);
                thumbnailImages[index]
                        .setImageBitmap(DeviceUtils.toRoundedCorners(context,
                                bitmap));
            } else {
                thumbnailImages[index].setImageResource(R.drawable.ts_default);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued download updates so none runs against the destroyed page.
        mainHandler2.removeCallbacksAndMessages(null);
        initViews();
        // loadMore expects both pagers to be present, since it calls removeAllViews on them before
        // clearing the fields.
        loadMore();
        instance = null;
        // Later callbacks that check context, such as recommendation and apply results, stop once
        // this is null.
        context = null;
    }

    public void initViews() {

    }

    @Override
    protected void loadRecommend() {
        // Reloads the item by themeId to pick up a new progress after an apply or a download; if
        // the item is no longer found, detailData becomes null and the UI is left as it was.
        detailData = (LocalItem) ThemeDataStore.getInstance().findLocalItem(
                detailData.themeId);
        if (detailData != null) {
            // Progress 8 or 16 counts as downloaded and 16 as applied; for example progress 8
            // gives downloaded but not applied, so the button reads apply.
            isDownloaded = detailData.progress == 8
                    || detailData.progress == 16;
            isApplied = detailData.progress == 16;
            if (isApplied) {
                useOrDownloadButton.setText(getResources().getString(
                        R.string.applyed));
            } else if (isDownloaded) {
                useOrDownloadButton.setText(getResources().getString(
                        R.string.apply));
            }
            // The download count is hidden once it no longer applies, which is for paid items or
            // fonts already on the device.
            if (detailData.isPaid || isDownloaded) {
                downloadTimesView.setVisibility(View.GONE);
            }
            // Delete is offered only for a downloaded, unapplied, unpaid font; for example an
            // applied font (progress 16) hides it.
            if (isDownloaded && !isApplied && !detailData.isPaid) {
                ActionBarUtil.showDeleteBtn(this);
            } else {
                ActionBarUtil.hideDeleteBtn(this);
            }
        }
    }

    protected String getSummary(LocalItem item) {
        return null;
    }

    protected String getDetailPageTitle(LocalItem item) {
        // The title is always the same resource string, whatever the item.
        return getResources().getString(R.string.theme_detail);
    }

    protected String getDownloadText(LocalItem item) {
        if (item == null) {
            return "";
        }
        
        // The download count (download_times) formats into
        // theme_download_times.
        String downloadTimes = item.versionCode + "";
        if(downloadTimes == null){
        	return getString(R.string.theme_download_times, 0);
        }
        return getString(R.string.theme_download_times, downloadTimes);
    }

    /**
     * The rows come from ThemeDataStore.getLocalItems(7700) after the category load finishes. Nothing
     * is added if the list is empty or the activity has already been destroyed.
     */
    private void loadRecommendList(LocalItem item) {
        // The category id passed in is the item's own themeId, and the results are read from the
        // store under 7700 rather than taken from the callback.
        FontManager.getInstance().loadFontsByCategory(item.themeId,
                new ThemeListCallback() {
                    @Override
                    public void onListError(int category, Throwable error,
                            int what, String message) {
                    	
                        // A failed load only logs, so the recommendation section stays hidden.
                        Log.w(TAG, (message == null ? "null" : message));
                    }

                    @Override
                    public void onListResult(int category, int page,
                            int totalPages, boolean isLastPage) {
                        ArrayList<LocalItem> arrayList = ThemeDataStore
                                .getInstance().getLocalItems(7700);
                        if (arrayList == null || arrayList.size() == 0) {
                            return;
                        }
                        // context is nulled in onDestroy, so this stops rows being built for a
                        // destroyed page.
                        if (context == null) {
                            return;
                        }
                        // 最多只显示三个推荐
                        int recommendSize = 3;
                        // The row count is capped at three: five stored items give three rows, two
                        // give two.
                        int realSize = arrayList.size() > recommendSize ? recommendSize
                                : arrayList.size();
                        // One MainListItemView holds every recommendation, and each row is
                        // addressed by its position in it.
                        final MainListItemView itemView = new MainListItemView(
                                context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemView.setLayoutParams(layoutParams);
                        recommendTitle.setVisibility(View.VISIBLE);
                        detailLayout.addView(itemView);
                        detailLayout.setVisibility(View.VISIBLE);
                        separatorLine.setVisibility(View.VISIBLE);
                        for (int i = 0; i < realSize; i++) {
                            // Keys differ only by index, so they stay distinct within this page,
                            // and each is added to imageCallerKeys so finish can cancel the load.
                            String key = ThemeDetailActivity.class.getName()
                                    + i + "initRecommentView";
                            final LocalItem itemData = arrayList.get(i);
                            // A null entry is skipped but keeps its index, so the following rows
                            // keep their positions.
                            if (itemData == null) {
                                continue;
                            }
                            // The same listener is set on the shared item view in every iteration,
                            // so any row opens that row's item in a new FontDetailActivity.
                            itemView.setOnItemClickListener(new MainListItemView.ItemClickListener() {
                                @Override
                                public void onItemClick(ResourceItem item) {
                                    openThemeDetail(item);
                                }
                            });

                            // Stops the loop partway if the page started finishing while rows were
                            // being built; rows already added stay.
                            if (isFinishing()) {
                                return;
                            }
                            // Copied into a final local so the callback updates the row it was
                            // created for.
                            final int position = i;
                            ImageLoadCallback imageLoadCallback = new ImageLoadCallback() {
                                @Override
                                public void onImageLoadSuccess(String imageUrl,
                                        Bitmap bitmap) {
                                    itemView.updateItem(position, itemData,
                                            bitmap);
                                }

                                @Override
                                public void onImageLoadFailed(String imageUrl,
                                        String reason) {
                                    ThemeLog.debug(TAG,
                                            "postion = " + position + ":"
                                                    + "imageUrl =" + imageUrl
                                                    + ":" + "reason ="
                                                    + reason);
                                    // A failed load still fills the row, with text and no image.
                                    itemView.updateItem(position, itemData,
                                            null);
                                }

                                @Override
                                public boolean isNeedToDecode(String imageUrl) {
                                    return !isFinishing();
                                }

                                @Override
                                public String getCaller() {
                                    return key;
                                }
                            };
                            // load may return a bitmap immediately. The row is updated now,
                            // and again from the callback when an asynchronous load completes.
                            Bitmap bitmap = ImageLoader.getInstance()
                                    .load(itemData.tempPath,
                                            imageLoadCallback);
                            itemView.updateItem(i, itemData, bitmap);
                            imageCallbacks.add(imageLoadCallback);
                            imageCallerKeys.add(key);
                        }
                    }
                });
    }

    @Override
    protected void setupUseButton(TextView useButton) {
        // The label follows the flags: applied first, then downloaded, and otherwise the current
        // download task sets it through updateButtonForTask.
        if (isApplied) {
            useButton.setText(getResources().getString(R.string.applyed));
        } else {
            if (isDownloaded) {
                useButton.setText(getResources().getString(R.string.apply));
            } else {
                DownloadInfo task = findDownloadTask();
                updateButtonForTask(task);
            }

        }
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three cases decide the click: applied shows a toast, downloaded applies
                // the font, and anything else goes to the download state machine.
                if (isApplied) {
                    Toast.makeText(
                            context,
                            getResources().getString(
                                    R.string.detail_theme_theme_used),
                            Toast.LENGTH_LONG).show();
                } else if (isDownloaded) {
                    applyTheme(detailData);
                } else {
                    handleButtonClick();
                }
            }
        });
    }

    private void applyTheme(LocalItem item) {
        // Any exception from applyFont is printed and swallowed, so the page stays in its current
        // state without a message.
        try {
            FontManager.getInstance().applyFont(item,
                    new BaseThemeUtil.ApplyCallBack() {
                        @Override
                        public void onError(String message) {
                            ThemeLog.debug(TAG, message);
                            dismissWaitingDialog();
                        }

                        @Override
                        public void onApplyPreExecute() {
                            // The waiting dialog opened here is closed by onError, onApplySuccess
                            // or onApplyFail, or by finish.
                            showWaitingDialog();
                        }

                        @Override
                        public void onApplySuccess(String message) {
                        	// The store entry is marked first, and loadRecommend below re-reads it
                        	// to refresh the flags and the delete button.
                        	ThemeDataStore.getInstance().markPending((ResourceItem) detailData);
                            // The applied font's themeId is stored under "applyfont" in the shared
                            // preferences; commit writes it synchronously.
                            StoreConfig.getInstance().getPreferences()
                                    .edit()
                                    .putString("applyfont",
                                            detailData.themeId).commit();
                            useOrDownloadButton.setText(getResources()
                                    .getString(R.string.applyed));
                            loadRecommend();
                            dismissWaitingDialog();
                            // The toast is skipped if the page has been destroyed in the meantime.
                            if (context != null) {
                                Toast.makeText(context, message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onApplyFail() {
                            dismissWaitingDialog();
                            if (context != null) {
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(
                                                R.string.detail_theme_using_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleButtonClick() {
        // The current task decides the action: 192 pauses and labels the button resume, 193 or an
        // error status resumes, 200 refreshes the flags, and no task or any other status starts a
        // new download.
        DownloadInfo task = findDownloadTask();
        if (task != null && task.getStatus() == 192) {
            // The label is set before pauseDownload; the next state event relabels it from the
            // task's new status.
            showFooterText(context.getString(R.string.resume));
            DownloadManager.getInstance().pauseDownload(task.getId());
        } else {
            if (task != null
                    && (task.getStatus() == 193 || DownloadInfo
                            .isErrorStatus(task.getStatus()))) {
                DownloadManager.getInstance().resumeDownload(task.getId());
            } else {
                if (task != null
                        && task.getStatus() == 200) {
                    // A finished task only refreshes the flags and stops listening; the font is
                    // applied on a later click, once isDownloaded is true.
                    refreshAfterApply();
                } else {
                    startDownload();
                }
            }
        }
    }

    private void startDownload() {
        // The new task is matched to this page by remote id, both in findDownloadTask and in
        // isActiveDownload.
        DownloadEntry request = createDownloadRequest();
        DownloadManager.getInstance().startDownload(request);
    }

    private DownloadEntry createDownloadRequest() {
        DownloadEntry item = new DownloadEntry(DownloadEntry.TYPE_FONT);
        item.setName(detailData.name);
        // The item's backupPath goes into the request's subtitle.
        item.setSubtitle(detailData.backupPath);
        item.setRemoteId(detailData.themeId);
        item.setFlags(1);
        return item;
    }

    private void refreshAfterApply() {
        if (detailData != null) {
        	// The entry is marked in the store before it is looked up again, and the new progress
        	// then gives the two flags.
        	ThemeDataStore.getInstance().markHidden((ResourceItem) detailData);
            detailData = (LocalItem) ThemeDataStore.getInstance().findLocalItem(
                    detailData.themeId);
            isDownloaded = detailData.progress == 8
                    || detailData.progress == 16;
            isApplied = detailData.progress == 16;
        }
        // Stops listening for downloads, so after a finished task no further events update the
        // button.
        DownloadManager.getInstance().removeListener(this);
    }

    private DownloadInfo findDownloadTask() {
        // Returns the first task whose remote id equals the item's themeId, or null when no task
        // matches.
        for (Iterator<DownloadInfo> iterator = DownloadManager.getInstance()
                .getAllTasks().iterator(); iterator.hasNext();) {
            DownloadInfo info = iterator.next();
            if (info.getEntry().getRemoteId().equals(detailData.themeId)) {
                return info;
            }
        }
        return null;
    }

    private boolean isActiveDownload(DownloadEntry entry) {
        // Only font entries whose remote id matches the intent's uid are accepted, so events from
        // other downloads are ignored.
        return entry != null && entry.getType() == DownloadEntry.TYPE_FONT
                && entry.getRemoteId().equals(themeUid);
    }

    private void updateDownloadStatus(DownloadInfo info) {
        updateButtonForTask(info);
    }

    private void updateButtonForTask(DownloadInfo task) {
        if (task != null) {
            // 190 shows wait, 192 shows the percent, 193 shows resume and 200 shows apply and
            // refreshes the flags; other statuses leave the label unchanged.
            switch (task.getStatus()) {
            case 190: {
                showFooterText(context.getString(R.string.wait));
                break;
            }
            case 192: {
                showFooterText(task.getPercent() + "%");
                break;
            }
            case 193: {
                showFooterText(context.getString(R.string.resume));
                break;
            }
            case 200: {
                showFooterText(context.getString(R.string.apply));
                refreshAfterApply();
                break;
            }
            default: {
                break;
            }
            }

            // Checked after the switch, so an error status always ends with the load-failed text,
            // as long as the page still has a context.
            if (DownloadInfo.isErrorStatus(task.getStatus())) {
                if (context != null) {
                    showFooterText(context
                            .getString(R.string.list_load_failed_prompt));
                }

            }
        } else {
            // With no task, a font on the device reads apply and anything else reads download.
            if (isApplied || isDownloaded) {
                showFooterText(context.getString(R.string.apply));
            } else {
                if (!isDownloaded) {
                    showFooterText(context.getString(R.string.download));
                } else {
                    checkPurchase();
                }
            }
            if (detailData == null) {
            }
        }
    }

    private void checkPurchase() {
        // Nothing runs unless canPurchase allows a check for the current task state.
        if (!canPurchase()) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread; onPostExecute then applies the result on the main
                // thread.
                return purchaseCheck(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showPurchaseState(result);
            }

            protected Boolean purchaseCheck(Void... voids) {
                // The listener sets purchaseSucceeded from the result, and onError leaves it
                // unchanged.
                FontManager.getInstance().checkItemStatus(
                        (ResourceItem) detailData, new ThemeResultListener() {
                            @Override
                            public void onError(int errorCode, Throwable e, int what,
                                    String message) {
                            }

                            @Override
                            public void onItemDone(String id, boolean result,
                                    String message) {
                                if (result) {
                                    purchaseSucceeded = true;
                                } else {
                                    purchaseSucceeded = false;
                                }

                            }
                        });
                // Returns whatever purchaseSucceeded holds when checkItemStatus returns.
                return purchaseSucceeded;
            }

            protected void showPurchaseState(Boolean purchaseState) {
                // A purchased item reads download plus bought; otherwise the label is a literal
                // download text followed by the item's width in parentheses.
                if (purchaseState) {
                    useOrDownloadButton.setText(getString(R.string.download)
                            + "(" + getString(R.string.bought) + ")");
                } else {
                    useOrDownloadButton.setText("下载"
                            + "(" + detailData.width + ")");

                }
            }
        }.execute(new Void[] {});
    }

    private boolean canPurchase() {
        DownloadInfo task = findDownloadTask();
        boolean isPaid = false;
        // A task in any state handled by updateButtonForTask (190, 192, 193, 200 or an error)
        // blocks the check; any other status uses the item's isNew.
        if (task != null) {
            int status = task.getStatus();
            if (status != 190
                    && status != 192
                    && status != 193
                    && status != 200
                    && !DownloadInfo.isErrorStatus(task.getStatus())) {
                isPaid = detailData.isNew;
            }
        } else {
            // With no task, progress 8 blocks the check; for example, progress 0 with isNew true
            // allows it.
            if (detailData.progress == 8) {
                isPaid = false;
            } else {
                isPaid = detailData.isNew;
            }
        }
        return isPaid;
    }

    public void showFooterText(String text) {
        useOrDownloadButton.setText(text);
    }

    @Override
    public void onStateChanged(DownloadInfo info) {
        if (isActiveDownload(info.getEntry())) {
            // Button updates run through mainHandler2, and onDestroy removes any still queued.
            mainHandler2.post(new Runnable() {
                @Override
                public void run() {
                    updateDownloadStatus(info);
                }
            });
        }

    }

    @Override
    public int getType() {
        return 1;
    }

    private void openThemeDetail(ResourceItem item) {
        // Opens a fresh copy of this page for the chosen item, passing its themeId as "uid" and
        // marking it as coming from "local".
        Intent intent = new Intent(this, FontDetailActivity.class);
        intent.putExtra("uid", item.themeId);
        intent.putExtra("from", "local");
        startActivity(intent);
    }

    private void deleteTheme(LocalItem detailData) {
        // The page closes only when deleteFont reports success; on failure it stays open with a
        // toast.
        if (!FontManager.getInstance().deleteFont(detailData)) {
            Toast.makeText(this,
                    R.string.detail_theme_theme_delete_failed_prompt,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this,
                    R.string.detail_theme_theme_delete_success_prompt,
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Tapping the preview pager toggles the big pager. When it opens, the thumbnails are rebuilt and the big
     * pager jumps, without animation, to the small pager's page.
     */
    @Override
    protected void bindExtras() {
        previewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (bigPreviewPager.getVisibility() == View.VISIBLE) {
                    bigPreviewPager.setVisibility(View.GONE);
                } else {
                    // The big pager's previous listener is removed before it is shown, and a new
                    // one that only hides it is set below.
                    bigPreviewPager.setOnClickListener(null);
                    bigPreviewPager.setVisibility(View.VISIBLE);
                    initThumbnails(detailData);
                    if (previewAdapter2 == null) {
                        // This path builds the adapter from thumbnailImages, while
                        // bindThumbnailClick builds it from thumbnailViews; whichever path creates
                        // the adapter first decides its contents, since it is created only when
                        // null.
                        previewAdapter2 = new PreviewPagerAdpter(thumbnailImages);
                    }
                    if (bigPreviewPager.getAdapter() == null) {
                        bigPreviewPager.setAdapter(previewAdapter2);
                    } else {
                        previewAdapter2.notifyDataSetChanged();
                    }
                    bigPreviewPager.setCurrentItem(
                            previewPager.getCurrentItem(), false);
                    bigPreviewPager.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            bigPreviewPager.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

    }

    private void initThumbnails(LocalItem item) {
        // Re-creates the thumbnail arrays on every call, and bindAllPreviews then inflates new
        // thumbnail views and binds the preview again.
        status = getPreviewCount(item);
        if (status > 0) {
            thumbnailViews = new View[status];
            thumbnailImages = new ImageView[status];

            if (item != null) {
                bindAllPreviews();
            }
        }
    }

    private void bindThumbnailClick(View view) {
        // Each click toggles full screen: closing copies the big pager's page back to the small
        // pager with animation, and opening does the reverse without animation.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (bigPreviewPager.getVisibility() == View.VISIBLE) {
                    previewPager.setCurrentItem(
                            bigPreviewPager.getCurrentItem(), true);
                    bigPreviewPager.setVisibility(View.GONE);
                    DeviceUtils.exitFullscreen(FontDetailActivity.this);
                } else {

                    DeviceUtils.enterFullscreen(FontDetailActivity.this);
                    bigPreviewPager.setVisibility(View.VISIBLE);
                    // Thumbnails are built only on first use here, unlike bindExtras, which
                    // rebuilds them every time it opens the big pager.
                    if (thumbnailViews == null) {
                        initThumbnails(detailData);
                    }
                    if (previewAdapter2 == null) {
                        previewAdapter2 = new PreviewPagerAdpter(thumbnailViews);
                    } else {
                        // Hands the current thumbnail views to the existing adapter before it is
                        // notified of the change.
                        previewAdapter2.setViews(thumbnailViews);
                    }
                    if (bigPreviewPager.getAdapter() == null) {
                        bigPreviewPager.setAdapter(previewAdapter2);
                    } else {
                        previewAdapter2.notifyDataSetChanged();
                    }
                    bigPreviewPager.setCurrentItem(
                            previewPager.getCurrentItem(), false);
                }
            }
        });
    }

    private void enableDelete() {
        // Delete asks for confirmation first; the Runnable runs deleteTheme only when the confirm
        // dialog calls it.
        ActionBarUtil.enableDeleteBtn(this, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ActionBarUtil.setConfirm(context,
                        context.getResources().getString(R.string.detail_theme_theme_delete_font_title),
                        context.getResources().getString(R.string.detail_theme_theme_delete_font_content),
            			new Runnable(){
            				@Override
            				public void run() {
            	                deleteTheme(detailData);
            				}
            			});
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen big pager and keeps its page; only a second back
        // leaves the activity.
        if (bigPreviewPager.getVisibility() == View.VISIBLE) {
            previewPager.setCurrentItem(bigPreviewPager.getCurrentItem(), true);
            bigPreviewPager.setVisibility(View.GONE);
            DeviceUtils.exitFullscreen(FontDetailActivity.this);
        } else {
            super.onBackPressed();
        }

    }

	@Override
	public void loadData() {

	}

}

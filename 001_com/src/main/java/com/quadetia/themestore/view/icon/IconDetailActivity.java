/*
 * Shows the detail screen for one locally stored icon theme set, looked up by the "uid" intent
 * extra, and lets the user apply it, download it or delete it. The base activity drives the screen
 * through the overridden getters, which map fields of the LocalThemeSet held in detailData onto
 * its slots. Once the theme file has loaded, a callback fetches the item again, binds it, adds up
 * to three recommendations and fills the preview arrays, while one shared image callback paints
 * each preview into both the small strip and the full-screen pager. The action button follows
 * canApply and isApplied, which come from the item's progress value, and the matching task in the
 * download manager, whose state changes are posted through handler. finish and onDestroy cancel
 * pending image loads and drop view references.
 */
package com.quadetia.themestore.view.icon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.analytics.StatisticsTracker;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.download.DownloadInfo;
import com.quadetia.themestore.download.DownloadManager;
import com.quadetia.themestore.download.DownloadListener2;
import com.quadetia.themestore.download.DownloadEntry;
import com.quadetia.themestore.manager.AccountManager;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeManager;
import com.quadetia.themestore.manager.ThemeManager3;
import com.quadetia.themestore.view.DetailActivityBased;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.widget.ActionBarUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Registers itself as a DownloadListener2 only while its theme's download is unfinished, and
 * reports getType 1 so it matches the entry type that isCurrentDownload checks.
 */
public class IconDetailActivity extends DetailActivityBased implements DownloadListener2 {
    private static final String TAG = "IconDetailActivity";
    /**
     * Created in onCreate. Download state changes are posted through it so the button is updated
     * on the thread that created the activity.
     */
    private Handler handler;
    /**
     * Starts true, is then set from the return value of loadThemeFile, and is later recomputed as
     * "progress is 8 or 16". When true, the button applies the set and previews are loaded
     * together with the theme file.
     */
    private boolean canApply = true;
    /**
     * True when the set's progress is 16. That value also marks the button as applied and hides
     * the delete button.
     */
    private boolean isApplied = false;
    /**
     * The uid extra. It is used to fetch the item again after the theme file loads and to pick out
     * this theme's download events.
     */
    private String themeUid;
    /**
     * Caller keys of every image load started here, each cancelled in finish. Because this is a
     * set, the preview key added on every loadPreview call is stored once.
     */
    private Set<String> callbackKeys = new HashSet<String>();
    private PreviewPagerAdpter pagerAdapter;
    /**
     * Keeps the recommendation image callbacks referenced until finish clears the list.
     */
    private ArrayList<ImageLoadCallback> imageCallbacks = new ArrayList<ImageLoadCallback>();
    /**
     * Full-screen pager copies of the strip views, sized to onlineWallpapers and recreated on
     * every reloadPreviews call.
     */
    private View[] previewViews2;
    private ImageView[] previewImages2;

    /**
     * Returns null after calling finish when no set matches the uid.
     */
    @Override
    protected Object parseIntent(Intent intent) {
        return loadItemFromIntent(intent);
    }

    @Override
    protected String getName(Object data) {
        return getItemTitle((LocalThemeSet) data);
    }

    @Override
    protected String getActionBarTitle(Object data) {
        return getDetailTitle((LocalThemeSet) data);
    }

    @Override
    protected String getAuthor(Object data) {
        return getCountValue((LocalThemeSet) data);
    }

    @Override
    protected String getSize(Object data) {
        return getDescriptionText((LocalThemeSet) data);
    }

    @Override
    protected String getDownloadCount(Object data) {
        return getDownloadLabelText((LocalThemeSet) data);
    }

    @Override
    protected String getPriseCount(Object data) {
        return getSubtitleText((LocalThemeSet) data);
    }

    /**
     * The base status slot receives the preview count, not a download state.
     */
    @Override
    protected int getStatus(Object data) {
        return countPreviewImages((LocalThemeSet) data);
    }

    @Override
    protected void bindPreviews(Object data) {
        initPreviewViews((LocalThemeSet) data);
    }

    @Override
    protected String getIntroduction(Object data) {
        return getAuthorName((LocalThemeSet) data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    /**
     * Left empty because loading starts from parseIntent and continues in the loadThemeFile
     * callback.
     */
    @Override
    public void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics page session that onPause closes, so the two calls stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Always empty, so the base class's praise slot shows nothing.
     */
    protected String getSubtitleText(LocalThemeSet data) {
        return "";
    }

    @Override
    protected void onDetailLoaded() {
        // Shifts the first strip item left by the action bar padding so it lines up with the
        // screen edge.
        previewPager.setFirstItemDestX(-context.getResources().getDimensionPixelOffset(R.dimen.ts_actionbar_padding));
    }

    /**
     * Despite its name, this only installs the action bar delete button. deleteItem runs only
     * after the user confirms the dialog.
     */
    private void initPreviewPager() {
        ActionBarUtil.enableDeleteBtn(IconDetailActivity.this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ActionBarUtil.setConfirm(context, context.getResources().getString(R.string.detail_theme_theme_delete_icon_title),
                        context.getResources().getString(R.string.detail_theme_theme_delete_icon_content),
                        new Runnable() {

                            @Override
                            public void run() {
                                deleteItem((LocalThemeSet) detailData);

                            }
                        });

            }
        });

    }

    /**
     * The screen closes only when the deletion succeeds. On failure it stays open with a toast.
     */
    private void deleteItem(LocalThemeSet detailData) {
        if (!ThemeManager3.getInstance().deleteTheme(detailData)) {
            Toast.makeText(this, R.string.detail_theme_theme_delete_failed_prompt, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.detail_theme_theme_delete_success_prompt, Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * On a failed lookup the activity finishes and null is returned. Otherwise the theme file is
     * requested, and its boolean result becomes canApply. When the result is false, a loading
     * indicator is shown, and showPreviewBitmap hides it at index 0.
     */
    protected LocalThemeSet loadItemFromIntent(Intent intent) {
        themeUid = intent.getStringExtra("uid");
        detailData = ThemeDataStore.getInstance().findLocalThemeSet(themeUid);

        if (detailData == null) {
            finish();
        } else {
            initPreviewPager();

            canApply = ThemeManager.getInstance().loadThemeFile((LocalThemeSet) detailData, new ThemeListCallback() {

                @Override
                public void onListResult(int total, int offset, int count, boolean flush) {

                    // The load can finish after the user has left, so a finishing activity ignores
                    // the result.
                    if (!isFinishing()) {
                        // Fetches the set again because the load may have replaced the stored
                        // record.
                        detailData = ThemeDataStore.getInstance().findLocalThemeSet(themeUid);

                        ThemeDataStore.getInstance().markReadIfVisible((ResourceItem) detailData);
                        StatisticsTracker.getInstance().logView((ResourceItem) detailData);
                        isApplied = ((LocalThemeSet) detailData).progress == 16;
                        bindData(detailData);
                        loadRecommendations((LocalThemeSet) detailData);
                        reloadPreviews((LocalThemeSet) detailData);
                        // Download events are needed only while the download is unfinished. For
                        // example, a task with status 200, or no task and progress 8, skips
                        // registration.
                        if (!loadMore()) {
                            DownloadManager.getInstance().addListener(IconDetailActivity.this);
                        }

                    }
                }

                @Override
                public void onListError(int responseCode, Throwable e, int total, String message) {

                    // Errors are only logged, so the loading indicator started above stays
                    // visible.
                    Log.w(TAG, message == null ? "null" : message);
                }
            });

            if (!canApply) {
                startLoading(getString(R.string.loading));
            }
            return (LocalThemeSet) detailData;

        }
        return (LocalThemeSet) detailData;
    }


    /**
     * Returns an empty name when there is no data.
     */
    protected String getItemTitle(LocalThemeSet data) {
        return data == null ? "" : data.name;
    }


    /**
     * The author slot shows the version name, or "0" when there is no data.
     */
    protected String getCountValue(LocalThemeSet data) {
        return data == null ? "0" : data.versionName;

    }


    /**
     * Supplies themeName to the size slot. A null or empty name gives "".
     */
    protected String getDescriptionText(LocalThemeSet data) {

        String d = data.themeName;
        if ((d == null) || (d.equals("")))
            return "";
        else
            return d;

    }


    /**
     * The preview count is the size of onlineWallpapers, which also sizes the preview arrays.
     */
    protected int countPreviewImages(LocalThemeSet data) {
        return data.onlineWallpapers.size();
    }


    /**
     * Sizes the strip arrays to the preview count. With zero previews, the arrays keep their old
     * contents and nothing is loaded.
     */
    protected void initPreviewViews(LocalThemeSet data) {
        status = countPreviewImages(data);
        if (status > 0) {
            previewViews = new View[status];
            previewImages = new ImageView[status];

            if (data != null) {
                loadAllPreviews();
            }
        }

    }


    /**
     * Reports whether the theme is already downloaded. An existing task decides by its status
     * (200). Without a task, the set's progress must be 8.
     */
    private boolean loadMore() {
        DownloadInfo downloadTask = findActiveDownload();
        return downloadTask != null ? (downloadTask.getStatus() == 200)
                : ((LocalThemeSet) detailData).progress == 8;
    }

    /**
     * Cancels every registered image load by caller key before dropping the preview arrays and the
     * shared callback, so late bitmaps are not decoded into released views.
     */
    @Override
    public void finish() {
        super.finish();
        for (String key : callbackKeys) {
            ImageLoader.getInstance().cancel(key);
        }
        imageCallbacks.clear();
        previewImages = null;
        previewViews2 = null;
        previewViews = null;
        previewImages2 = null;
        previewCallback = null;
        callbackKeys.clear();
        callbackKeys = null;

        dismissWaitingDialog();

    }

    /**
     * Called from onDestroy. Removing the download listener stops further onStateChanged calls
     * into this activity.
     */
    private void releaseViews() {

        bigPreviewPager.removeAllViews();
        bigPreviewPager = null;
        pagerAdapter = null;
        previewPager.removeAllViews();
        previewPager = null;
        previewAdapter = null;
        DownloadManager.getInstance().removeListener(this);

    }

    /**
     * Relies on the caller having just set status to the current preview count.
     */
    private void loadAllPreviews() {

        for (int i = 0; i < status; i++) {
            loadPreview(i);

        }
    }


    /**
     * Fills both the strip arrays (previewViews) and the full-screen arrays (previewViews2),
     * inflating only empty slots so repeated calls reuse views. The load overload with the theme file
     * is used only when canApply is true. A bitmap returned at once is shown directly. Otherwise
     * previewCallback delivers it later.
     */
    private void loadPreview(int i) {
        // The strip arrays exist only after initPreviewViews has run. Each slot is inflated once
        // and then reused, but its click listener is set again on every call.
        if (previewViews != null) {

            if (previewViews[i] == null)
                previewViews[i] = View.inflate(context, R.layout.ts_detail_item_layout, null);
            bindPreviewClick(previewViews[i]);
            if (previewImages[i] == null)
                previewImages[i] = (ImageView) previewViews[i].findViewById(R.id.imageItem);
        }
        if (previewViews2 != null) {
            if (previewViews2[i] == null)
                previewViews2[i] = View.inflate(context, R.layout.ts_detail_item_layout, null);
            bindPreviewClick(previewViews2[i]);
            if (previewImages2[i] == null)
                previewImages2[i] = (ImageView) previewViews2[i].findViewById(R.id.imageItem);

        }



        // A null result leaves the default drawable in place until previewCallback delivers the
        // bitmap.
        Bitmap temp;
        if (canApply) {
            temp = ImageLoader.getInstance().load(((LocalThemeSet) detailData).onlineWallpapers.get(i), previewCallback,
                     ((LocalThemeSet) detailData).file, previewWidth, previewHeight);
        } else {
            temp = ImageLoader.getInstance().load(((LocalThemeSet) detailData).onlineWallpapers.get(i), previewCallback, previewWidth,
                    previewHeight);
        }

        showPreviewBitmap(i, temp);

        // Uses the same key on every call, matching previewCallback.getCaller, so finish cancels
        // all preview loads at once.
        callbackKeys.add(IconDetailActivity.class.getName() + "Previewcallback");
    }

    /**
     * Index 0 hides the loading indicator even when the bitmap is null. Strip images are forced to
     * previewWidth by previewHeight, while full-screen images fill their parent. Both copies get
     * rounded corners from the same source bitmap.
     */
    private void showPreviewBitmap(int i, Bitmap temp) {
        if (i == 0) {
            hideLoading();
        }
        if (previewImages != null && previewImages[i] != null) {
            ViewGroup.LayoutParams params = previewImages[i].getLayoutParams();
            params.width = previewWidth;
            params.height = previewHeight;

            if (temp != null) {
                previewImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
                previewImages[i].setImageBitmap(DeviceUtils.toRoundedCorners(context, temp));
            } else {
                previewImages[i].setImageResource(R.drawable.ts_default);
            }
        }
        if (previewImages2 != null && previewImages2[i] != null) {
            ViewGroup.LayoutParams params = previewImages2[i].getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            if (temp != null) {
                previewImages2[i].setScaleType(ImageView.ScaleType.FIT_XY);
                previewImages2[i].setImageBitmap(DeviceUtils.toRoundedCorners(context, temp));
            } else {
                previewImages2[i].setImageResource(R.drawable.ts_default);
            }
        }
    }


    /**
     * Views are released after the base teardown. context is then nulled, which the posted
     * download runnable and the recommendation callback check so they can stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        initViews();
        releaseViews();// remove any references
        this.context = null;
    }

    public void initViews() {

    }


    /**
     * Fetches the set again by themeId and recomputes the button state. For example, progress 8 on
     * an unpaid set gives "apply", hides the download count and shows delete. Progress 16 gives
     * "applied" and hides delete. Any other progress leaves the button text unchanged.
     */
    @Override
    protected void loadRecommend() {

        detailData = ThemeDataStore.getInstance().findLocalThemeSet(((LocalThemeSet) detailData).themeId);

        if (detailData != null) {
            canApply =
                    (((LocalThemeSet) detailData).progress == 8)
                            || (((LocalThemeSet) detailData).progress == 16);

            isApplied = ((LocalThemeSet) detailData).progress == 16;
            if (isApplied) {
                useOrDownloadButton.setText(getResources().getString(R.string.applyed));
            } else {
                if (canApply) {
                    useOrDownloadButton.setText(getResources().getString(R.string.apply));
                }
            }
            //如果可以应用或者是付费，其实不需要显示下载次数
            if (((LocalThemeSet) detailData).isPaid || canApply) {
                downloadTimesView.setVisibility(View.GONE);
            }

            if (canApply && !isApplied && !((LocalThemeSet) detailData).isPaid) {
                ActionBarUtil.showDeleteBtn(IconDetailActivity.this);
            } else {
                ActionBarUtil.hideDeleteBtn(IconDetailActivity.this);
            }
        }

    }

    /**
     * Feeds the introduction slot with the theme author, or null when there is no data.
     */
    protected String getAuthorName(LocalThemeSet data) {
        return data == null ? null : data.themeAuthor;
    }

    /**
     * The action bar title is fixed, whatever the data.
     */
    protected String getDetailTitle(LocalThemeSet detailData2) {
        return getResources().getString(R.string.theme_detail);
    }

    /**
     * Formats versionCode into the download-times string.
     */
    protected String getDownloadLabelText(LocalThemeSet data) {
        return data == null ? "" : getString(R.string.theme_download_times, "" + data.versionCode);
    }


    /**
     * After the category load completes, reads the sets stored under 6700 and shows up to three of
     * them in a single MainListItemView added to detailLayout. It returns early when the list is
     * empty or the activity has been destroyed (context is null).
     */
    private void loadRecommendations(LocalThemeSet shownItem) {
        ThemeManager.getInstance().loadThemesByCategory(shownItem.themeId,
                new ThemeListCallback() {
                    @Override
                    public void onListResult(int total, int offset, int count, boolean flush) {
                        final ArrayList<LocalThemeSet> recommendItems = ThemeDataStore.getInstance().getLocalThemeSets(6700);

                        if (recommendItems == null || recommendItems.size() == 0 || context == null) {
                            return;
                        }

                        final MainListItemView recommendView = new MainListItemView(context);
                        recommendView.setPaddingBottom(context.getResources().getDimensionPixelOffset(
                            R.dimen.main_list_top_bottom_item_padding));
                        recommendView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                        recommendTitle.setVisibility(View.VISIBLE);
                        detailLayout.addView(recommendView);
                        detailLayout.setVisibility(View.VISIBLE);
                        separatorLine.setVisibility(View.VISIBLE);

                        int itemCount = recommendItems.size();
                        int size = 3;
                        // Caps the count at three. For example, 5 results give 3 items and 2
                        // results give 2.
                        size = itemCount > size ? size : itemCount;

                        for (int i = 0; i < size; i++) {
                            // Each position gets its own caller key so its load can be cancelled
                            // separately in finish.
                            final String caller = IconDetailActivity.class.getName() + i + "initRecommentView";
                            final LocalThemeSet item = recommendItems.get(i);
                            if (item == null) {
                                continue;
                            }

                            // The same listener is set on every pass. Clicking an item opens
                            // another detail screen for that item.
                            recommendView.setOnItemClickListener(new MainListItemView.ItemClickListener() {

                                @Override
                                public void onItemClick(ResourceItem data) {
                                    openDetail(data);
                                }
                            });
                            // Stops adding items once the activity starts finishing partway
                            // through the loop.
                            if (isFinishing()) {
                                return;
                            }
                            final int position = i;
                                ImageLoadCallback callback = new ImageLoadCallback() {

                                @Override
                                public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
                                        recommendView.updateItem(position,
                                            item, bitmap);
                                    }

                                @Override
                                public void onImageLoadFailed(String imageUrl, String reason) {
                                        ThemeLog.debug(TAG, "postion = " + position + ":imageUrl =" + imageUrl + ":reason ="
                                                + reason);
                                        recommendView.updateItem(position, item, null);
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
                            // An immediately available bitmap, or null, is shown right away, and
                            // the callback replaces it later.
                            Bitmap bm = ImageLoader.getInstance().load(item.tempPath,
                                        callback);
                                recommendView.updateItem(position, item, bm);
                            // Holding the callback here keeps it referenced while the loader still
                            // needs it.
                            imageCallbacks.add(callback);
                            callbackKeys.add(caller);
                        }
                    }

                    @Override
                    public void onListError(int responseCode, Throwable e, int total, String message) {
                        Log.w(TAG, message == null ? "null" : message);
                    }
                });
    }

    /******************************************************************************************
     * Use & Download & Cancel
     ********************************************************************************************/
    @Override
    protected void setupUseButton(TextView applyBtn) {
        // There are three label states. Applied and applicable sets get fixed text, and any other
        // set shows its download task's state.
        if (isApplied) {
            applyBtn.setText(getResources().getString(R.string.applyed));
        } else {
            if (canApply) {
                applyBtn.setText(getResources().getString(R.string.apply));
            } else {
                applyDownloadState(findActiveDownload());
            }
        }

        applyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click on an applied set only shows a toast. An applicable set is applied. Any
                // other set goes through the download actions.
                if (isApplied) {
                    Toast.makeText(context, getResources().getString(R.string.detail_theme_icon_used), Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (canApply) {
                        applyIcon((LocalThemeSet) detailData);
                    } else {
                        handleActionClick();
                    }
                }

            }
        });
    }

    /**
     * The waiting dialog opens before applying and closes on every outcome. On success, the set is
     * marked pending, its themeId is saved under "applyicon", and loadRecommend refreshes the
     * button and delete state. Exceptions thrown by applyTheme are only printed.
     */
    private void applyIcon(final LocalThemeSet data) {
        try {
            ThemeManager.getInstance().applyTheme(data,
                    new BaseThemeUtil.ApplyCallBack() {

                        @Override
                        public void onError(String errMsg) {
                            ThemeLog.debug(TAG, errMsg);
                            dismissWaitingDialog();
                        }

                        @Override
                        public void onApplySuccess(String msg) {
                                ThemeDataStore.getInstance().markPending((ResourceItem) detailData);
                            StoreConfig.getInstance().getPreferences().edit()
                                    .putString("applyicon", ((LocalThemeSet) detailData).themeId).commit();
                            useOrDownloadButton.setText(getResources().getString(R.string.applyed));
                            loadRecommend();
                            dismissWaitingDialog();
                            if (null != context)
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onApplyPreExecute() {
                            showWaitingDialog();
                        }

                        @Override
                        public void onApplyFail() {
                            dismissWaitingDialog();
                            if (null != context)
                                Toast.makeText(context, context.getResources().getString(R.string.detail_icon_using_fail),
                                        Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the action from the task's status. 192 pauses and relabels the button "resume". 193
     * or an error status resumes. 200 reloads the item. With no task at all, a download starts
     * unless the set is marked new. A task in any other status, such as 190, gets no action.
     */
    private void handleActionClick() {
        DownloadInfo downloadTask = findActiveDownload();

        if ((downloadTask != null) && (downloadTask.getStatus() == 192)) {
            showFooterText(context.getString(R.string.resume));
            DownloadManager.getInstance().pauseDownload(downloadTask.getId());
        } else if ((downloadTask != null)
                && ((downloadTask.getStatus() == 193) || DownloadInfo
                        .isErrorStatus(downloadTask.getStatus()))) {
            DownloadManager.getInstance().resumeDownload(downloadTask.getId());
        } else if ((downloadTask != null) && (downloadTask.getStatus() == 200)) {
            reloadItem();
        } else if (!((LocalThemeSet) detailData).isNew) {
            startDownload();
        }
    }


    private void startDownload() {
        // Without a logged-in user, only the login flow opens, and the user must tap again to
        // start the download.
        if (!AccountManager.getInstance().getAccountUtil().getUserInfo()) {
            AccountManager.getInstance().startLogin();
        } else {
            DownloadEntry taskEntry = createDownloadTask();
            DownloadManager.getInstance().startDownload(taskEntry);
        }
    }


    /**
     * The task carries the set's name, its backupPath as the subtitle and its themeId as the
     * remote id that findActiveDownload later matches.
     */
    private DownloadEntry createDownloadTask() {
        final DownloadEntry taskEntry = new DownloadEntry(DownloadEntry.TYPE_THEME);
        taskEntry.setName(((LocalThemeSet) detailData).name);
        taskEntry.setSubtitle(((LocalThemeSet) detailData).backupPath);
        taskEntry.setRemoteId(((LocalThemeSet) detailData).themeId);
        taskEntry.setFlags(1);
        return taskEntry;
    }


    /**
     * Hides the old record, fetches the set again and recomputes both flags, then stops listening
     * because the download is finished. Button text is left to the caller.
     */
    private void reloadItem() {
        if (detailData != null) {
            ThemeDataStore.getInstance().markHidden((ResourceItem) detailData);
            detailData = ThemeDataStore.getInstance().findLocalThemeSet(((LocalThemeSet) detailData).themeId);
            canApply = (((LocalThemeSet) detailData).progress == 8)
                    || (((LocalThemeSet) detailData).progress == 16);

            isApplied = ((LocalThemeSet) detailData).progress == 16;
        }

        DownloadManager.getInstance().removeListener(this);
    }

    /**
     * Returns the first task of any status whose remote id equals the set's themeId, or null when
     * none matches.
     */
    private DownloadInfo findActiveDownload() {
        for (DownloadInfo task : DownloadManager.getInstance().getAllTasks()) {
            if (task.getEntry().getRemoteId().equals(((LocalThemeSet) detailData).themeId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Accepts only entries of type 1 whose remote id equals the uid from the intent. Events for
     * null entries are ignored.
     */
    private boolean isCurrentDownload(DownloadEntry entry) {
        if (entry != null) {
            return (entry.getType() == 1) &&
                    (entry.getRemoteId().equals(themeUid));
        }
        return false;
    }

    private void updateDownloadState(DownloadInfo downloadTask) {
        applyDownloadState(downloadTask);

    }

    /**
     * Maps the task status to the button label, and status 200 also reloads the item. An error
     * status overrides the label after the switch. With no task, "download" is shown only when the
     * set cannot be applied.
     */
    private void applyDownloadState(DownloadInfo task) {
        if (task != null) {
            switch (task.getStatus()) {
                case 190:
                    showFooterText(context.getString(R.string.wait));
                    break;
                case 192:
                    showFooterText(task.getPercent() + "%");
                    break;
                case 193:
                    showFooterText(context.getString(R.string.resume));
                    break;
                case 200:
                    showFooterText(context.getString(R.string.apply));
                    reloadItem();
                    break;
                default:
                    break;
            }
            if (DownloadInfo.isErrorStatus(task.getStatus())) {
                showFooterText(context.getString(R.string.list_load_failed_prompt));
            }
        } else {
            if (!canApply) {
                showFooterText(context.getString(R.string.download));
            }
            if (detailData == null) {

            }
        }
    }


    public void showFooterText(String text) {
        useOrDownloadButton.setText(text);
    }

    /******************************************************************************************
     * listener
     ********************************************************************************************/
    @Override
        public void onStateChanged(final DownloadInfo info) {
        // Only this theme's events are forwarded, and they run through handler. The runnable does
        // nothing once onDestroy has cleared context.
        if (isCurrentDownload(info.getEntry())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (context == null) {
                        return;
                    }
                    updateDownloadState(info);
                }
            });
        }
    }

    @Override
    public int getType() {
        return 1;
    }


    /**
     * Stacks a new detail screen for the clicked recommendation. "from" is set to "local".
     */
    private void openDetail(ResourceItem data) {
        Intent intent = new Intent(this, IconDetailActivity.class);
        intent.putExtra("uid", data.themeId);
        intent.putExtra("from", "local");
        startActivity(intent);
    }


    /**
     * Shared by all previews. A loaded URL is shown at every index holding that URL, so duplicate
     * entries in onlineWallpapers all get the bitmap. Decoding stops once the activity is finishing.
     */
    private ImageLoadCallback previewCallback = new ImageLoadCallback() {
        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            // Reads the current detailData on each delivery, so it matches against the newest copy
            // of the set.
            for (int i = 0; i < ((LocalThemeSet) detailData).onlineWallpapers.size(); i++) {
                if (imageUrl.equals(((LocalThemeSet) detailData).onlineWallpapers.get(i))) {
            showPreviewBitmap(i, bitmap);

                }
            }

        }

        @Override
        public void onImageLoadFailed(String imageUrl, String reason) {
            ThemeLog.debug("IconDetailActivity", imageUrl + ":" + reason);
        }

        @Override
        public boolean isNeedToDecode(String imageUrl) {
            return !isFinishing();
        }

        @Override
        public String getCaller() {
            return IconDetailActivity.class.getName() + "Previewcallback";
        }
    };


    /**
     * A tap on the strip toggles its visibility. When showing it, the full-screen previews are
     * rebuilt and the pager adapter is attached or refreshed. The pager then jumps without
     * animation to the strip's current page, and a tap on the pager hides the strip again.
     */
    @Override
    protected void bindExtras() {
        previewPager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (previewPager.getVisibility() == View.VISIBLE) {
                    previewPager.setVisibility(View.GONE);
                } else {
                    bigPreviewPager.setOnClickListener(null);
                    previewPager.setVisibility(View.VISIBLE);
                    reloadPreviews((LocalThemeSet) detailData);
                    if (pagerAdapter == null) {
                        pagerAdapter = new PreviewPagerAdpter(previewImages2);
                    }
                    if (bigPreviewPager.getAdapter() == null) {
                        bigPreviewPager.setAdapter(pagerAdapter);
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    bigPreviewPager.setCurrentItem(previewPager.getCurrentItem(),
                            false);
                    bigPreviewPager.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            previewPager.setVisibility(View.GONE);
                        }
                    });
                }

            }
        });


    }

    /**
     * New full-screen arrays are created on every call, so earlier views are discarded.
     * loadAllPreviews then refills both the strip and full-screen sets. With zero previews,
     * nothing changes.
     */
    private void reloadPreviews(LocalThemeSet data) {
        status = countPreviewImages(data);
        if (status > 0) {
            previewViews2 = new View[status];
            previewImages2 = new ImageView[status];

            if (data != null) {
                loadAllPreviews();
            }
        }

    }


    /**
     * Toggles full-screen mode. Leaving it moves the strip to the pager's current page. Entering
     * it builds the full-screen previews if they are missing, points the adapter at them and jumps
     * to the strip's page without animation.
     */
    private void bindPreviewClick(View preview) {
        preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bigPreviewPager.getVisibility() == View.VISIBLE) {
                    previewPager.setCurrentItem(bigPreviewPager.getCurrentItem(), true);
                    bigPreviewPager.setVisibility(View.GONE);
                    DeviceUtils.exitFullscreen(IconDetailActivity.this);
                } else {
                    DeviceUtils.enterFullscreen(IconDetailActivity.this);
                    bigPreviewPager.setVisibility(View.VISIBLE);
                    if (previewViews2 == null) {
                        reloadPreviews((LocalThemeSet) detailData);
                    }
                    if (pagerAdapter == null) {
                        pagerAdapter = new PreviewPagerAdpter(previewViews2);
                    } else {
                        pagerAdapter.setViews(previewViews2);
                    }
                    if (bigPreviewPager.getAdapter() == null) {
                        bigPreviewPager.setAdapter(pagerAdapter);
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    bigPreviewPager.setCurrentItem(previewPager.getCurrentItem(),
                        false);
                }
            }
        });

    }

    /**
     * Back closes the full-screen pager first, keeping the page position in sync with the strip,
     * and only leaves the screen when the pager is hidden.
     */
    @Override
    public void onBackPressed() {
        if (bigPreviewPager.getVisibility() == View.VISIBLE) {
            previewPager.setCurrentItem(bigPreviewPager
                    .getCurrentItem(), true);
            bigPreviewPager.setVisibility(View.GONE);
            DeviceUtils.exitFullscreen(IconDetailActivity.this);
        } else {
            super.onBackPressed();
        }

    }

}

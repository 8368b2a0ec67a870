/*
 * Loads one native ad at a time for the all-apps screen and turns it into an AdInfo snapshot that
 * registered AdInfoCallback listeners read through getAdInfo. loadAd starts a NativeAd request.
 * onAdLoaded then downloads the icon through loadIcon on a shared single-thread executor. The icon
 * task's onPostExecute builds AdInfo and, when a cover image exists, chains a second loadIcon for
 * it. The loading flag keeps requests from overlapping, and the last_load_time preference limits
 * reloads to one per refreshInterval.
 */
package com.velvotia.android.launcher2.AllApps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.alphagolauncher.launcher.R;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.velvotia.android.launcher2.BitmapUtils;
import com.velvotia.android.launcher2.Launcher;
import com.velvotia.android.launcher2.LauncherAppstate;
import com.velvotia.download.HttpClientManager;
import com.velvotia.framework.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AllAppsAdsManager implements AdListener {


    /**
     * onAdDataChanged fires from loadIcon's onPostExecute, on the main thread, once adInfo (and
     * the cover, if it loaded) is filled in; onAdTapped fires from onAdClicked.
     */
    public interface AdInfoCallback{
        public void onAdDataChanged();
        public void onAdTapped();
    }

    /**
     * A plain copy of the ad's text fields plus the decoded bitmaps; each icon load creates a new
     * instance, so a reference taken earlier keeps the previous ad's data.
     */
    public class AdInfo {
        public String placementId;
        public String title;
        public String subtitle;
        public String callToAction;
        public String body;
        public String socialContext;
        public Bitmap icon;
        public Bitmap coverImage;

        /**
         * loadAd sets this once refreshInterval has passed since last_load_time; a fresh AdInfo
         * starts false, which blocks reloads until the interval passes again.
         */
        public boolean needsRefresh = false;
    }



    private NativeAd nativeAd = null;
    private AdInfo adInfo = null;
    /**
     * True from loadAd's request until onError for the current ad or the end of the icon/cover
     * chain in onPostExecute; while it is set, loadAd starts nothing new.
     */
    private boolean loading = false;
    private String cacheDir;
    private ArrayList<AdInfoCallback> listeners = new ArrayList<>();
    private static String TAG = "AllAppsAdsManager";
    /**
     * Shared by all loadIcon tasks, so the icon and cover downloads run one after another, never
     * in parallel.
     */
    private static ExecutorService executor  = Executors.newSingleThreadExecutor();

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static long refreshInterval =  3600000;

    private static AllAppsAdsManager instance;
    private SharedPreferences prefs;
    /**
     * Holds 0 or 1; nextPlacementId flips it on each call.
     */
    private int placementIndex = 0;


    /**
     * Runs on the first getInstance call, so LauncherAppstate's context and Launcher.getInstance()
     * must already be available by then.
     */
    private AllAppsAdsManager(){
        FacebookSdk.sdkInitialize(LauncherAppstate.getContext());
        cacheDir = LauncherAppstate.getContext().getFilesDir().getAbsolutePath();

        prefs = Launcher.getInstance().getSharedPreferences("all_apps_ads", Context.MODE_PRIVATE);

    }


    /**
     * Lazily creates the instance without synchronization; the first call also initializes the
     * SDK.
     */
    public static AllAppsAdsManager getInstance(){
        if(instance == null){
            instance = new AllAppsAdsManager();
        }

        return instance;
    }


    /**
     * With no adInfo yet, it always tries to load. Otherwise it loads only when needsRefresh is
     * set. A missing preference reads as -1, which makes the difference huge and counts as
     * expired. Example: last_load_time 1,000,000 and now 2,800,000 give 1,800,000, which is under
     * 3,600,000, so the call returns early.
     */
    public void loadAd(){
        if(adInfo != null){
            long currentTime = System.currentTimeMillis();
            long lastLoadTime = prefs.getLong("last_load_time", -1);
            if(currentTime - lastLoadTime > refreshInterval){
                adInfo.needsRefresh = true;
            }

            if(!adInfo.needsRefresh){
                return;
            }
        }

        // A new NativeAd replaces the previous one, so callbacks for an older ad fail the ad ==
        // nativeAd checks in onError and onAdLoaded.
        if(!loading){

            nativeAd = new NativeAd(LauncherAppstate.getContext(), nextPlacementId());
            nativeAd.setAdListener(this);
            nativeAd.loadAd();
            loading = true;
        }
    }

    /**
     * Index 0 returns the first ID and moves to 1; index 1 returns the second ID and resets to 0.
     * Successive loads therefore rotate first, second, first.
     */
    public String nextPlacementId() {
        String id;
        if(placementIndex == 0){
            placementIndex++;
            id = "FB_PLACEMENT_ID_1";
        }else{
            placementIndex = 0;
            id = "FB_PLACEMENT_ID_2";
        }

        return id;
    }

    /**
     * Ad 加载失败时回调
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        Log.w(TAG, adError.getErrorMessage());
        // Only an error for the current ad clears the loading flag; an older ad's error is just
        // logged.
        if (ad == nativeAd){
            loading = false;
        }
    }
    /**
     * Ad 加载成功时回调
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == nativeAd){
            // The icon is fetched first; loadIcon with downLoadIcon true builds AdInfo when it
            // finishes, even if the download failed.
            String url = nativeAd.getAdIcon().getUrl();
            loadIcon(url, true);
            MobclickAgent.onEvent(Launcher.getInstance(), "AllAppsAdsManager_onAdLoaded");
        }

    }
    /**
     * 当广告被点击时回调
     */
    @Override
    public void onAdClicked(Ad ad) {
        Log.d(TAG, "onAdClicked");
        if(listeners != null){
            for(int i=0;i<listeners.size(); i++){
                listeners.get(i).onAdTapped();
            }
        }

        MobclickAgent.onEvent(Launcher.getInstance(), "AllAppsAdsManager_onAdClicked");
    }

    /**
     * With downLoadIcon true, the result builds a new AdInfo from nativeAd and the bitmap becomes
     * its icon; with false, the bitmap becomes the cover image of the existing adInfo.
     */
    public void loadIcon(String url, final boolean downLoadIcon){
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>(){
            private Bitmap bitmap;

            @Override
            protected Boolean doInBackground(String... params) {
                String url = params[0];
                HttpClientManager.SyncResultCallback<File> callBack = new HttpClientManager.SyncResultCallback<File>();
                // The worker holds callBack's monitor while it starts the download; wait()
                // releases that monitor until callBack is notified, after which succeeded tells
                // whether the file arrived.
                synchronized (callBack){
                    // The cache file name is cacheDir plus the URL's hashCode; an existing file is
                    // used without downloading.
                    if(new File(cacheDir + url.hashCode()).exists()){
                        callBack.succeeded = true;
                    }else{
                        try{
                            HttpClientManager.getInstance().downloadFile(url, cacheDir + url.hashCode(), false, callBack);
                            callBack.wait();
                        }catch (Exception e){
                        }
                    }

                    if(callBack.succeeded){
                        bitmap = BitmapFactory.decodeFile(cacheDir + url.hashCode());
                        // The file is deleted right after decoding, so a later load of the same
                        // URL downloads again.
                        FileUtil.deleteFile(new File(cacheDir + url.hashCode()));
                        return true;
                    }
                }


                // Reached when the download did not succeed; bitmap stays null.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // The Boolean result is not read here; a null bitmap is what marks a failed
                // download.
                if(downLoadIcon){


                    adInfo = new AdInfo();
                    adInfo.placementId = nativeAd.getPlacementId();
                    adInfo.title = nativeAd.getAdTitle();
                    adInfo.subtitle = nativeAd.getAdSubtitle();
                    adInfo.callToAction = nativeAd.getAdCallToAction();
                    adInfo.body = nativeAd.getAdBody();
                    adInfo.socialContext = nativeAd.getAdSocialContext();


                    // A failed icon download falls back to the all-apps button drawable, so the
                    // icon step always has a source bitmap.
                    if(bitmap == null){
                        bitmap = BitmapFactory.decodeResource(Launcher.getInstance().getResources(), R.drawable.allapps_btn);
                    }

                    adInfo.icon = BitmapUtils.createIconBitmap(bitmap, LauncherAppstate.getContext(), cacheDir.hashCode(), false);

                    // When a cover URL exists, notifying listeners and recording last_load_time
                    // wait for the cover load; without one, the chain ends here.
                    if(nativeAd.getAdCoverImage() != null){
                        loadIcon(nativeAd.getAdCoverImage().getUrl(), false);
                    }else{
                        if(listeners != null){
                            for(int i=0;i<listeners.size(); i++){
                                listeners.get(i).onAdDataChanged();
                            }
                        }

                        // Recording the time here starts the refreshInterval window that loadAd
                        // checks.
                        prefs.edit().putLong("last_load_time", System.currentTimeMillis()).apply();
                        loading = false;
                    }
                }else{
                    // A failed cover download still ends the chain and records last_load_time, but
                    // listeners are not told.
                    if(bitmap != null){
                        adInfo.coverImage = bitmap;

                        if(listeners != null){
                            for(int i=0;i<listeners.size(); i++){
                                listeners.get(i).onAdDataChanged();
                            }
                        }
                    }

                    prefs.edit().putLong("last_load_time", System.currentTimeMillis()).apply();
                    loading = false;
                }
            }
        };
        // executeOnExecutor keeps these tasks on the class's own single thread rather than the
        // default AsyncTask executor.
        task.executeOnExecutor(executor, url);
    }

    public AdInfo getAdInfo(){
        return adInfo;
    }

    public void addListener(AdInfoCallback listener){
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(AdInfoCallback listener){
        if(listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

    /**
     * Does nothing until the first loadAd has created nativeAd.
     */
    public void registerViews(View container, List<View> views){
        if(nativeAd != null){
            nativeAd.registerViewForInteraction(container, views);
        }
    }

    public void unregisterView(){
        nativeAd.unregisterView();
    }

}

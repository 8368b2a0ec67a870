/*
 * Loads native ads from the ZkSDK library and turns each one into a BannerItem stored in
 * ThemeDataStore, so ad entries sit alongside regular banners. The constructor initialises the SDK
 * and reads the placement ID from manifest meta-data, choosing the key by whether the app runs in
 * Unity mode. ready records whether that set-up finished without throwing, and both load methods
 * do nothing while it is false. loadNativeAd replaces the single ad kept under key 3500 and then
 * runs the caller's callback. loadNativeAds appends the batch it receives under key 3000 and has
 * no callback.
 */
package com.quadetia.themestore.manager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quadetia.ads.ZkSDK;
import com.quadetia.ads.base.AdErrorBase;
import com.quadetia.ads.base.AdListenerBase;
import com.quadetia.ads.base.AdsManagerListenerBase;
import com.quadetia.ads.base.NativeAdBase;
import com.quadetia.ads.cfg.Cfg;
import com.quadetia.ads.zk.NativeAdZk;
import com.quadetia.ads.zk.NativeAdsManagerZk;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.model.BannerItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.analytics.AnalyticsHelper;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.StatEvent;
import com.quadetia.themestore.util.ThemeLog;

import java.util.ArrayList;

public class AdManager extends RequestManager {
    private static volatile AdManager instance = null;
    private boolean ready = false;
    private String placementId = null;

    /**
     * Any exception or error here leaves ready false instead of reaching the caller. That includes
     * the SDK init failing, or metaData being null when the manifest declares none.
     */
    public AdManager() {
        try {
            Cfg.setEnablePackageName(false);
            ZkSDK.init(StoreApplication.getContext());

            ApplicationInfo appInfo = StoreApplication.getContext().getPackageManager().getApplicationInfo(StoreApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (StoreApplication.isUnityMode()) {
                placementId = appInfo.metaData.getString("ADS_PLACEMENTID_UNITYMODE");
                if (placementId == null) {
                    placementId = "YOUR_UNITY_MODE_PLACEMENT_ID";
                }
            } else {
                placementId = appInfo.metaData.getString("ADS_PLACEMENTID");
                if (placementId == null) {
                    placementId = "YOUR_PLACEMENT_ID";
                }
            }

            ThemeLog.debug("PlacementId:" + placementId);

            ready = true;
        } catch (Exception e1) {
            ready = false;
        } catch (Throwable e2) {
            ready = false;
        }
    }

    /**
     * Double-checked locking on the volatile field builds one instance even when threads race on
     * first use; this instance is distinct from the one RequestManager.getInstance returns.
     */
    public static AdManager getInstance(){
        if (instance == null){
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public void loadNativeAd(final Runnable callback) {
        if (ready) {
            if (placementId == null) {
                if (StoreApplication.isUnityMode()) {
                    placementId = "YOUR_UNITY_MODE_PLACEMENT_ID";
                } else {
                    placementId = "YOUR_PLACEMENT_ID";
                }
            }
            NativeAdZk nativeAd = new NativeAdZk(StoreApplication.getContext(), placementId);
            nativeAd.setAdListener(new AdListenerBase() {
                @Override
                public void onError(NativeAdBase base, AdErrorBase adError) {
                    ThemeLog.debug("onError," + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(NativeAdBase base) {
                    // Before key 3500 is cleared, each old native ad is unregistered from its view
                    // and marked not showing, so a replaced ad does not stay bound to a view.
                    ArrayList<BannerItem> items = ThemeDataStore.getInstance().getBanners(3500);
                    if (items != null) {
                        for (BannerItem oldItem : items) {
                            if (oldItem.nativeAd != null) {
                                oldItem.nativeAd.unregisterView();
                                oldItem.nativeAd.adShowing(false);
                            }
                        }
                    }

                    ThemeDataStore.getInstance().clearBanners(3500);
                    // The ad becomes a free banner with no link type or download count, and
                    // nativeAd keeps the SDK object for the view layer. The id is always "3250",
                    // since key 3500 holds only this one ad after the clear.
                    BannerItem item = new BannerItem();
                    item.title = base.getAdTitle();
                    item.linkType = 0;
                    item.price = 0;
                    item.downloadCount = 0;
                    item.imageUrl = base.getAdCoverImage().getUrl();
                    item.description = base.getAdBody();
                    item.isNativeAd = true;
                    item.nativeAd = base;
                    item.id = "3250";
                    ThemeDataStore.getInstance().addBanner(3500, item);

                    // callback must be non-null; it runs only after the new banner is stored, so
                    // readers of key 3500 already see the fresh ad.
                    callback.run();
                }

                @Override
                public void onAdClicked(NativeAdBase base) {
                    // A click is counted twice: once as StatEvent type 11 in the store's own
                    // tracker, and once as a "ClickAdsAd" event keyed by the ad title.
                    EventTracker.getInstance().track(new StatEvent(
                            11, base.getAdTitle()));
                    Bundle params = new Bundle();
                    params.putString("fb_content_id", base.getAdTitle());
                    AnalyticsHelper.getInstance().logger.logEvent("ClickAdsAd", params);
                }
            });
            nativeAd.loadAd();
        }
    }

    public void loadNativeAds() {
        if (ready) {
            if (placementId == null) {
                if (StoreApplication.isUnityMode()) {
                    placementId = "YOUR_UNITY_MODE_PLACEMENT_ID";
                } else {
                    placementId = "YOUR_PLACEMENT_ID";
                }
            }
            NativeAdsManagerZk manager = new NativeAdsManagerZk(StoreApplication.getContext(), placementId, 1);
            manager.setListener(new AdsManagerListenerBase() {
                @Override
                public void onAdsLoaded() {
                    ArrayList<NativeAdBase> arr = manager.getAllNativeAds();

                    // Nothing is stored when the manager returns null or an empty list.
                    if (arr != null && arr.size() != 0) {
                        // id numbers ads within this batch only: three ads get ids "3260", "3261"
                        // and "3262", and the next call starts again at "3260".
                        int id = 0;
                        for (NativeAdBase item : arr) {
                            BannerItem item2 = new BannerItem();
                            item2.title = item.getAdTitle();
                            item2.linkType = 0;
                            item2.price = 0;
                            item2.downloadCount = 0;
                            item2.imageUrl = item.getAdCoverImage().getUrl();
                            item2.description = item.getAdBody();
                            item2.isNativeAd = true;
                            item2.nativeAd = item;
                            item2.id = "" + (3260 + id++);
                            // Key 3000 is not cleared first, so each successful load adds to the
                            // banners already stored there.
                            ThemeDataStore.getInstance().addBanner(3000, item2);
                        }
                    }
                }

                @Override
                public void onAdError(AdErrorBase adError) {
                    ThemeLog.debug("onAdError," + adError.getErrorMessage());
                }
            });

            manager.loadAds();
        }
    }
}

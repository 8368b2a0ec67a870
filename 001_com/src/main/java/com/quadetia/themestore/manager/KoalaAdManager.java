/*
 * Requests native ads from KoalaADAgent for a single placement and turns each usable result into a
 * BannerItem stored in ThemeDataStore. loadBanner replaces the banners under key 3400 with at most
 * one ad, and it runs the caller's Runnable only when that banner was stored. loadBannerList adds
 * up to ten ads under key 3000, and loadInterstitial shows an interstitial as soon as it loads. A
 * banner is stored only after ImageLoader has its 1200x628 creative, either returned right away
 * from load or reported later through the callback. AdHandlers holds the handlers that the single
 * instance sets up in its constructor, which also initializes the ad agent.
 */
package com.quadetia.themestore.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.kika.pluto.ad.KoalaADAgent;
import com.xinmei.adsdk.nativeads.ADFactory;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdListener;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.model.BannerItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.util.ImageLoader;

import java.util.List;

public class KoalaAdManager extends RequestManager {
    private static final String LOG_TAG = "koala";

    /**
     * Placement name shared by the single-banner, banner-list and interstitial requests.
     */
    private static final String AD_PLACEMENT = "zk_themestore_lbanner";

    /**
     * Static pair of handlers shared by every user of this class; the background one owns a
     * HandlerThread that keeps running once started.
     */
    public static class AdHandlers {
        private static Handler mainHandler = null;
        private static Handler backgroundHandler = null;

        /**
         * Returns null until init has run.
         */
        public static Handler getMainHandler() {
            return mainHandler;
        }

        public static Handler getBackgroundHandler() {
            // The handler is created lazily on first use, so the thread named ADAgentBack starts
            // only when a handler is first requested; later calls reuse it.
            if (backgroundHandler != null) {
                return backgroundHandler;
            }
            HandlerThread adThread = new HandlerThread("ADAgentBack");
            adThread.start();
            backgroundHandler = new Handler(adThread.getLooper());
            return backgroundHandler;
        }

        @Deprecated
        public static Handler getHandler(int type) {
            // Type 1 selects the main handler; every other value, such as 0, selects the
            // background handler.
            return type == 1 ? getMainHandler() : getBackgroundHandler();
        }

        /**
         * Makes sure the background thread exists and binds a new main handler to the calling
         * thread's Looper; a second call replaces the main handler but keeps the background one.
         */
        public static void init() {
            if (backgroundHandler == null) {
                backgroundHandler = getBackgroundHandler();
            }
            // The no-argument Handler constructor uses the current thread's Looper, so the thread
            // that calls init needs one.
            mainHandler = new Handler();
        }
    }

    /**
     * volatile so the double-checked lookup in getInstance sees a fully built instance.
     */
    private static volatile KoalaAdManager instance = null;

    /**
     * Initializes the ad agent with the application context before the handlers, so whichever
     * thread first calls getInstance becomes the owner of the main handler.
     */
    public KoalaAdManager() {
        KoalaADAgent.init(StoreApplication.getContext());
        AdHandlers.init();
    }

    public static KoalaAdManager getInstance() {
        // Double-checked locking: the unlocked check skips the lock once the instance exists, and
        // the locked check stops two threads from both constructing it.
        if (instance == null) {
            synchronized (KoalaAdManager.class) {
                if (instance == null) {
                    instance = new KoalaAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 仅加载一个Banner广告
     */
    public void loadBanner(final Runnable callback) {
        ADFactory.ADRequestSetting request = ADFactory.getADRequestSetting(AD_PLACEMENT);
        // Asks for a w100 icon and a 1200x628 image; the same 1200x628 key is used below to read
        // the creative URL.
        request.setIconSize("w100").setImageSize("1200x628");
        KoalaADAgent.loadAd(request, new NativeAdListener.RequestAdListener() {

            @Override
            public void onSuccess(final NativeAd ad) {
                // Old entries under 3400 are removed as soon as an ad arrives, before its image
                // loads, so if the image never loads the key stays empty.
                ThemeDataStore.getInstance().clearBanners(3400);
                Log.d(LOG_TAG, "ad icon > " + ad.getIcon());
                Log.d(LOG_TAG, "ad title > " + ad.getTitle());
                Log.d(LOG_TAG, "ad description > " + ad.getDescription());
                Log.d(LOG_TAG, "ad callToAction > " + ad.getCallToAction());
                Log.d(LOG_TAG, "ad rate > " + ad.getRate());
                Log.d(LOG_TAG, "ad creative > " + ad.getCreatives());

                // Image lookup and banner building run on the ADAgentBack thread rather than in
                // the SDK callback.
                AdHandlers.getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Creatives are looked up by size string; a missing entry gives a null
                        // URL, which is passed on to ImageLoader.
                        String url = ad.getCreatives().get("1200x628");
                        // The banner is built in two places: in onImageLoadSuccess for a later
                        // load, and in the branch below when load returns a result right
                        // away.
                        if (ImageLoader.getInstance().load(url, new ImageLoadCallback() {

                            @Override
                            public boolean isNeedToDecode(String url) {
                                return true;
                            }

                            @Override
                            public void onImageLoadSuccess(String imgUrl, Bitmap bitmap) {
                                // Fields are copied from the ad, and the ad object itself is kept
                                // so later code can reach it through koalaAd.
                                BannerItem banner = new BannerItem();
                                banner.title = ad.getTitle();
                                banner.resourceType = 0;
                                banner.resourceId = 0;
                                banner.position = 0;
                                banner.imageUrl = ad.getCreatives().get("1200x628");
                                banner.linkType = 1;
                                banner.linkUrl = ad.getAdUrl();
                                banner.description = ad.getDescription();
                                banner.isKoalaAd = true;
                                banner.koalaAd = ad;
                                // Fixed id, so every stored single banner has the id 3210.
                                banner.id = "3210";

                                // A banner without an image URL or a click URL is dropped
                                // silently, and the callback does not run.
                                if (banner.imageUrl != null && !"".equals(banner.imageUrl)
                                        && banner.linkUrl != null && !"".equals(banner.linkUrl)) {
                                    ThemeDataStore.getInstance().addBanner(3400, banner);
                                    // Runs on whatever thread ImageLoader uses to report success,
                                    // not on the main handler.
                                    callback.run();
                                }
                            }

                            @Override
                            public void onImageLoadFailed(String url, String failReason) {
                                Log.d(LOG_TAG, "onImageLoadFailed");
                            }

                            @Override
                            public String getCaller() {
                                return "loadAd";
                            }
                        }) != null) { // 图片已立即返回
                            BannerItem banner = new BannerItem();
                            banner.title = ad.getTitle();
                            banner.resourceType = 0;
                            banner.resourceId = 0;
                            banner.position = 0;
                            banner.imageUrl = ad.getCreatives().get("1200x628");
                            banner.linkType = 1;
                            banner.linkUrl = ad.getAdUrl();
                            banner.description = ad.getDescription();
                            banner.isKoalaAd = true;
                            banner.koalaAd = ad;
                            banner.id = "3210";

                            if (banner.imageUrl != null && !"".equals(banner.imageUrl)
                                    && banner.linkUrl != null && !"".equals(banner.linkUrl)) {
                                ThemeDataStore.getInstance().addBanner(3400, banner);
                                // In this branch the callback runs on the ADAgentBack thread.
                                callback.run();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                Log.d(LOG_TAG, "ad load failed. msg is " + errorMsg);
                // On failure the key 3400 is cleared but the callback is not run, so callers hear
                // only of success.
                ThemeDataStore.getInstance().clearBanners(3400);
            }
        });
    }

    /**
     * 加载N个Banner广告
     */
    public void loadBannerList() {
        // With ten ads, the ids assigned below run from 3221 to 3230.
        final int length = 10;
        ADFactory.ADRequestSetting request = ADFactory.getADRequestSetting(AD_PLACEMENT);
        request.setLength(length).setIconSize("w100").setImageSize("1200x628");
        KoalaADAgent.loadAdList(request, new NativeAdListener.RequestAdListListener() {
            @Override
            public void onSuccess(List<NativeAd> list) {

                // 1-based position of the ad in the returned list, copied into next so each image
                // callback keeps its own value.
                int index = 0;
                for (NativeAd ad : list) {
                    index++;
                    final int next = index;
                    final ImageLoadCallback imageCallback = new ImageLoadCallback() {

                        @Override
                        public boolean isNeedToDecode(String url) {
                            return true;
                        }

                        @Override
                        public void onImageLoadSuccess(String imgUrl, Bitmap bitmap) {
                            BannerItem banner = new BannerItem();
                            banner.title = ad.getTitle();
                            banner.resourceType = 0;
                            banner.resourceId = 0;
                            banner.position = 0;
                            banner.imageUrl = ad.getCreatives().get("1200x628");
                            banner.linkType = 1;
                            banner.linkUrl = ad.getAdUrl();
                            banner.description = ad.getDescription();
                            banner.isKoalaAd = true;
                            banner.koalaAd = ad;
                            // Position plus 3220, so the first ad gets "3221" and the third
                            // "3223".
                            banner.id = (next + 3220) + "";

                            if (banner.imageUrl != null && !"".equals(banner.imageUrl)
                                    && banner.linkUrl != null && !"".equals(banner.linkUrl)) {
                                // Nothing in this method clears key 3000 first, and no caller is
                                // notified when a banner is added.
                                ThemeDataStore.getInstance().addBanner(3000, banner);
                            }
                        }

                        @Override
                        public void onImageLoadFailed(String url, String failReason) {
                            Log.d(LOG_TAG, "onImageLoadFailed");
                        }

                        @Override
                        public String getCaller() {
                            return "loadAdList";
                        }
                    };
                    // Unlike loadBanner, this runs in the SDK's callback thread; when the image is
                    // already available, the success method is called directly with a null bitmap,
                    // which the builder never reads.
                    if (ImageLoader.getInstance().load(ad.getCreatives().get("1200x628"), imageCallback) != null) { // 图片已立即返回
                        imageCallback.onImageLoadSuccess(ad.getCreatives().get("1200x628"), null);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                // Failure only logs; existing entries under 3000 are left as they are.
                Log.d(LOG_TAG, "ad load failed. msg is " + errorMsg);
            }
        });
    }

    public void loadInterstitial() {
        ADFactory.ADRequestSetting request = ADFactory.getADRequestSetting(AD_PLACEMENT);
        // Uses the same placement without size settings; the loaded ad is shown at once from the
        // success callback.
        KoalaADAgent.loadInterstitialAd(request, new NativeAdListener.RequestAdListener() {

            @Override
            public void onSuccess(NativeAd ad) {
                KoalaADAgent.showInterstitialAd(ad, new NativeAdListener.PreloadAdListener() {
                    @Override
                    public void onComplete(String adId) {
                        Log.d(LOG_TAG, "show interstitial ad completed.");
                    }

                    // Closing the interstitial needs no action here.
                    @Override
                    public void onClosed(String adId) {

                    }
                });
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                Log.d(LOG_TAG, "interstitial ad load failed. msg is "+ errorMsg);
            }
        });
    }
}

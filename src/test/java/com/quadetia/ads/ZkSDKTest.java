package com.quadetia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quadetia.ads.base.AdErrorBase;
import com.quadetia.ads.base.AdListenerBase;
import com.quadetia.ads.base.NativeAdBase;
import com.quadetia.ads.config.AdLoadConfig;
import com.quadetia.ads.data.RetryScheduler;
import com.quadetia.ads.zk.NativeAdZk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the ad server stand-in (stubs/server/StoreServer.java) on 127.0.0.1:80. */
@RunWith(RobolectricTestRunner.class)
public class ZkSDKTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        ZkSDK.destroy(); // another test's ZkSDK.init would make this one's do nothing
    }

    @After
    public void tearDown() {
        ZkSDK.destroy();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void initLoadsTheConfigFromTheAdServer() throws Exception {
        ZkSDK.init(context);
        final AdLoadConfig config = AdLoadConfig.getInstance();
        // The stand-in's config says "fbFirst" for every placement and maps no placement id.
        idleUntil(() -> "fbFirst".equals(config.getLoadMode("3250", "zkOnly")));

        assertEquals("fbFirst", config.getLoadMode("3250", "zkOnly"));
        assertEquals("3250", config.resolvePlacementId("3250", "3250"));
        // Kept for the next start: a new init reads it back before any query.
        config.init(context);
        assertEquals("fbFirst", config.getLoadMode("3250", "zkOnly"));
    }

    @Test
    public void fbFirstFallsBackToTheOwnServer() throws Exception {
        // The own server is asked through AdLoadConfig (no config query of ZkSDK.init runs here).
        AdLoadConfig.getInstance().init(context);
        final List<Object[]> heard = new ArrayList<>();
        NativeAdZk ad = new NativeAdZk(context, "3250", "fbFirst");
        ad.setAdListener(new AdListenerBase() {
            @Override
            public void onError(NativeAdBase source, AdErrorBase error) {
                heard.add(new Object[] {source, error});
            }

            @Override
            public void onAdLoaded(NativeAdBase source) {
                heard.add(new Object[] {source, null});
            }

            @Override
            public void onAdClicked(NativeAdBase source) {
            }
        });
        ad.loadAd();
        idleUntil(() -> !heard.isEmpty());

        // The Facebook stand-in answers "No Fill"; the own server's answer is the one heard.
        assertEquals(1, heard.size());
        assertTrue(heard.get(0)[0] instanceof RetryScheduler);
        AdErrorBase error = (AdErrorBase) heard.get(0)[1];
        assertEquals(1001, error.getErrorCode());
        assertEquals("no fill", error.getErrorMessage());
        assertTrue(ad.getObject() instanceof RetryScheduler);
    }
}

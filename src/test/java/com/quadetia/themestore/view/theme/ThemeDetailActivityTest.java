package com.quadetia.themestore.view.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.download.DownloadService;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.ThemeConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Against the store server stand-in (stubs/server), reached through the test hosts file. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.call());
    }

    /** A Wi-Fi connection with its type name, which the store's request parameters carry. */
    static void connectWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    static ThemeDetailActivity open(String uid) {
        ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent().putExtra("uid", uid)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static TextView useButton(ThemeDetailActivity activity) {
        return activity.findViewById(R.id.ts_detail_use_or_download);
    }

    /** DownloadManager starts DownloadService; Robolectric only records the start, so run it. */
    static void runDownloadService() {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void aFreeThemeDownloadsAndAppliesThroughTheChannelsThemeUtil() throws Exception {
        connectWifi();
        ThemeDetailActivity activity = open("t1001");
        waitFor(() -> ThemeDataStore.getInstance().findThemeSet("t1001") != null);
        useButton(activity).performClick();
        runDownloadService();
        final File theme = new File(ThemeConstants.THEMES_DIR, "t1001.theme");
        waitFor(() -> theme.isFile() && ThemeDataStore.getInstance().findThemeSet("t1001").progress == 8);

        final ThemeDetailActivity downloaded = open("t1001");
        assertEquals(downloaded.getString(R.string.apply), useButton(downloaded).getText().toString());
        useButton(downloaded).performClick();
        waitFor(() -> downloaded.isFinishing());
        assertEquals("t1001", StoreConfig.getInstance().getPreferences().getString("applytheme", null));
        // AlphaGoThemeUtil unpacks the applied theme into its folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Velvotia/using_theme_files/description.xml").isFile());
        ThemeDetailActivity applied = open("t1001");
        assertEquals(applied.getString(R.string.applyed), useButton(applied).getText().toString());
    }
}

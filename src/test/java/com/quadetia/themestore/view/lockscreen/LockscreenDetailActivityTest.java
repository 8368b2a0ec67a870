package com.quadetia.themestore.view.lockscreen;

import static com.quadetia.themestore.view.StoreTestSupport.open;
import static com.quadetia.themestore.view.StoreTestSupport.runDownloadService;
import static com.quadetia.themestore.view.StoreTestSupport.startStore;
import static com.quadetia.themestore.view.StoreTestSupport.useButton;
import static com.quadetia.themestore.view.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadetia.themestore.R;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeListManager;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.ThemeConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LockscreenDetailActivityTest {

    @Test
    public void aLockscreenDownloadsAndApplies() throws Exception {
        startStore();
        // The lockscreen New tab's list, which the detail screen finds the lockscreen in.
        ThemeListManager.getInstance().loadThemeList(null, "new", null, -1, null, new ThemeListCallback() {
            @Override
            public void onListResult(int serial, int totalCount, int cpage, boolean firstPage) {
            }

            @Override
            public void onListError(int serial, Throwable error, int cpage, String message) {
            }
        });
        waitFor(() -> ThemeDataStore.getInstance().findOnlineThemeSet("k3001") != null);
        LockscreenDetailActivity activity = open(LockscreenDetailActivity.class, "k3001");
        useButton(activity).performClick();
        assertTrue(runDownloadService());
        waitFor(() -> new File(ThemeConstants.THEMES_DIR, "k3001.theme").isFile()
                && ThemeDataStore.getInstance().findOnlineThemeSet("k3001").progress == 8);

        final LockscreenDetailActivity downloaded = open(LockscreenDetailActivity.class, "k3001");
        assertEquals(downloaded.getString(R.string.apply), useButton(downloaded).getText().toString());
        useButton(downloaded).performClick();
        waitFor(() -> downloaded.isFinishing());
        // AlphaGoThemeUtil copies the theme's lockscreen where the lockscreen loads it from.
        assertTrue(new File(ThemeConstants.THEMES_DIR, ".velvotia_lockscreen").isFile());
        assertEquals("k3001", StoreConfig.getInstance().getPreferences().getString("sceneId", null));
        assertEquals(16, ThemeDataStore.getInstance().findOnlineThemeSet("k3001").progress);
    }
}

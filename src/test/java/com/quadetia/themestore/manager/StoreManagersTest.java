package com.quadetia.themestore.manager;

import static com.quadetia.themestore.view.MainActivityTest.idleUntil;
import static com.quadetia.themestore.view.MainActivityTest.serverFails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quadetia.themestore.download.DownloadEntry;
import com.quadetia.themestore.download.DownloadInfo;
import com.quadetia.themestore.download.DownloadService;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.util.ThemeConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreManagersTest {

    /** What a manager's callback heard. */
    static class Heard implements ThemeListCallback {
        Integer type;
        int errorNo;
        String error;

        public void onListResult(int typeId, int page, int size, boolean finished) {
            type = typeId;
        }

        public void onListError(int typeId, Throwable err, int errorNo, String strMsg) {
            type = typeId;
            this.errorNo = errorNo;
            error = String.valueOf(strMsg);
        }
    }

    private static Heard await(Heard heard) throws InterruptedException {
        idleUntil(() -> heard.type != null);
        return heard;
    }

    @Test
    public void aListPageAndADetailReachTheDataStore() throws Exception {
        ThemeDataStore.getInstance().clearThemeSets(300);
        ThemeDataStore.getInstance().setIntValue(300, 0);
        Heard list = new Heard();
        ThemeManager3.getInstance().loadThemeList("", "new", "", -1, "", list);
        assertEquals(null, await(list).error);

        ArrayList<ThemeSet> themes = ThemeDataStore.getInstance().getThemeSets(300);
        assertEquals(18, themes.size());
        ThemeSet first = themes.get(0);
        assertTrue(first.themeId.startsWith("t"));
        assertTrue(first.name.length() > 0);
        assertTrue(first.tempPath.startsWith("http://"));
        assertTrue(first.backupPath.endsWith("/files/" + first.themeId + ".theme"));

        Heard detail = new Heard();
        ThemeManager4.getInstance().searchThemes("w2002", detail);
        assertEquals(null, await(detail).error);
        ThemeStatus wallpaper = ThemeDataStore.getInstance().findThemeStatus("w2002");
        assertEquals("Wallpaper 2", wallpaper.name);
        assertTrue(wallpaper.errorText.length() > 0);
    }

    @Test
    public void anUnknownItemAndAFailingServerReachTheCallbacksError() throws Exception {
        Heard unknown = new Heard();
        ThemeManager4.getInstance().searchThemes("nothing", unknown);
        assertTrue(await(unknown).error.contains("nothing"));

        serverFails(true);
        try {
            Heard failed = new Heard();
            ThemeManager3.getInstance().loadThemeList("", "hot", "", -1, "", failed);
            assertEquals(503, await(failed).errorNo);
        } finally {
            serverFails(false);
        }
    }

    @Test
    public void aThemeDownloadsThroughTheServiceIntoTheThemesFolder() throws Exception {
        DownloadEntry entry = new DownloadEntry(1);
        entry.setName("Morning Mist");
        entry.setRemoteId("t1001");
        entry.setSubtitle("http://cn.api.example/files/t1001.theme");
        assertEquals(190, com.quadetia.themestore.download.DownloadManager.getInstance().startDownload(entry));

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        com.quadetia.themestore.download.DownloadManager downloads =
                com.quadetia.themestore.download.DownloadManager.getInstance();
        idleUntil(() -> !downloads.getCompletedTasks().isEmpty());

        DownloadInfo done = downloads.getCompletedTasks().get(0);
        assertEquals("t1001", done.getEntry().getRemoteId());
        File theme = new File(done.getSavePath());
        assertEquals(new File(ThemeConstants.THEMES_DIR, "t1001.theme").getCanonicalPath(), theme.getCanonicalPath());
        try (ZipFile zip = new ZipFile(theme)) {
            assertNotNull(zip.getEntry("description.xml"));
        }
    }
}

package com.quadetia.themestore.analytics;

import static com.quadetia.themestore.view.MainActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;

import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeManager4;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTrackerTest {

    /** The wallpaper's download count as the store server tells it now. */
    private static int downloads(String cpid) throws InterruptedException {
        final boolean[] done = new boolean[1];
        ThemeManager4.getInstance().searchThemes(cpid, new ThemeListCallback() {
            public void onListResult(int typeId, int page, int size, boolean finished) {
                done[0] = true;
            }

            public void onListError(int typeId, Throwable err, int errorNo, String strMsg) {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        return ThemeDataStore.getInstance().findThemeStatus(cpid).versionCode;
    }

    @Test
    public void aDownloadReportReachesTheServersStatistics() throws Exception {
        int before = downloads("w2003");
        ThemeStatus wallpaper = ThemeDataStore.getInstance().findThemeStatus("w2003");

        StatisticsTracker.getInstance().logDownload(wallpaper);

        int[] after = new int[1];
        for (int i = 0; i < 50 && after[0] != before + 1; i++) {
            after[0] = downloads("w2003");
        }
        assertEquals(before + 1, after[0]);
    }
}

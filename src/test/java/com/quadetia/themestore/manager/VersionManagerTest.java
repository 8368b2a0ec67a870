package com.quadetia.themestore.manager;

import static com.quadetia.themestore.view.MainActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.quadetia.themestore.R;
import com.quadetia.themestore.model.ThemeSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

    private ThemeSummary offered;
    private String error;

    private void check() throws InterruptedException {
        offered = null;
        error = null;
        VersionManager.getInstance().checkVersion(new VersionManager.VersionCallback() {
            public void onVersionLoaded(ThemeSummary item) {
                offered = item;
            }

            public void onVersionError(Throwable e, int errorNo, String strMsg) {
                error = strMsg;
            }
        });
        idleUntil(() -> offered != null || error != null);
    }

    @Test
    public void theServersNewerVersionIsOfferedAndTheSameOneIsAlreadyNewest() throws Exception {
        check();
        assertEquals("1.1", offered.localPath);

        // The installed app is the server's newest version.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        app.onCreate();
        check();
        assertEquals(app.getString(R.string.already_newest), error);
    }
}

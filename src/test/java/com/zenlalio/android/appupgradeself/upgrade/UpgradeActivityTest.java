package com.zenlalio.android.appupgradeself.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenlalio.android.appupgradeself.AppUpgradeAgentController;
import com.zenlalio.android.appupgradeself.common.MD5Utils;
import com.zenlalio.android.appupgradeself.upgrade.model.ApkBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApkBean bean(String pkgName, String fileMd5) throws Exception {
        File apk = folder.newFile("served.apk");
        Files.write(apk.toPath(), "apk bytes".getBytes(StandardCharsets.UTF_8));
        ApkBean bean = new ApkBean();
        bean.apkUrl = apk.toURI().toString();
        bean.version = "1.1";
        bean.rcmdReason = "Faster";
        bean.pkgName = pkgName;
        bean.fileMd5 = fileMd5 != null ? fileMd5 : MD5Utils.getFileMD5Value(apk.getPath());
        return bean;
    }

    /** Shows the prompt for the bean, presses update and lets the download and the observer run. */
    private Intent promptAndUpdate(ApkBean bean) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class).putExtra("Asset", bean);
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        assertEquals("1.1", ((TextView) activity.findViewById(SDKResource.getIdByReName(activity, "id", "upgradeVersion"))).getText().toString());
        assertEquals("Faster", ((TextView) activity.findViewById(SDKResource.getIdByReName(activity, "id", "upgrademessage"))).getText().toString());

        activity.findViewById(SDKResource.getIdByReName(activity, "id", "upgradenegativeButton")).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        for (int i = 0; i < 300 && started == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void downloadWithMatchingMd5IsInstalled() throws Exception {
        Intent install = promptAndUpdate(bean("com.example.good", null));

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + AppUpgradeAgentController.FORCE_INSTALL_DOWNLOAD_APK_PATH + "com.example.good.apk",
                install.getData().toString());
    }

    @Test
    public void downloadWithWrongMd5IsNotInstalled() throws Exception {
        Intent install = promptAndUpdate(bean("com.example.bad", "0123456789abcdef0123456789abcdef"));

        assertNull(install);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.zenlalio.android.upgradesdk.R.string.appupgrade_download_file_error),
                ShadowToast.getTextOfLatestToast());
    }
}

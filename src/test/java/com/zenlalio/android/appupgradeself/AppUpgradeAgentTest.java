package com.zenlalio.android.appupgradeself;

import static com.quadetia.themestore.view.MainActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenlalio.android.appupgradeself.common.MD5Utils;
import com.zenlalio.android.appupgradeself.listener.AppDataUpgradeListener;
import com.zenlalio.android.appupgradeself.upgrade.SDKResource;
import com.zenlalio.android.appupgradeself.upgrade.UpgradeActivity;
import com.zenlalio.android.appupgradeself.upgrade.model.ApkBean;
import com.zenlalio.android.upgradesdk.CopyOfMainActivity;
import com.zenlalio.android.upgradesdk.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeAgentTest {

    private final List<Object[]> heard = new ArrayList<>();

    /** The store server stand-in offers version 2; the installed version is set here. */
    private void answer(int vercode) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .versionCode = 3 - vercode;
    }

    @After
    public void forgetSettings() {
        AppUpgradeAgent.setUpgradeListener(null);
        AppUpgradeAgent.setUpgradeDialog(null);
    }

    private Activity check(int vercode) throws Exception {
        answer(vercode);
        AppUpgradeAgent.setUpgradeOnlyWifi(false);
        AppUpgradeAgent.setUpdateToast(true, "没有新版本");
        AppUpgradeAgent.setUpgradeAutoPopup(true);
        AppUpgradeAgent.setSilentUpdate(false);
        AppUpgradeAgent.setUpgradeDialog(null);
        AppUpgradeAgent.setUpgradeListener(new AppDataUpgradeListener() {
            @Override
            public void onUpgradeReturned(int updateStatus, ApkBean updateInfo) {
                heard.add(new Object[] {updateStatus, updateInfo});
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpgradeAgent.upgrade(activity);
        idleUntil(() -> !heard.isEmpty());
        return activity;
    }

    @Test
    public void newerVersionIsDownloadedThroughTheMd5CheckAndInstalled() throws Exception {
        Activity activity = check(2);

        assertEquals(1, heard.get(0)[0]);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
        ApkBean bean = (ApkBean) started.getSerializableExtra("Asset");
        assertTrue(bean.apkUrl.endsWith("/files/ThemeStore_2.apk"));
        assertEquals("1.1", bean.version);
        assertEquals(activity.getPackageName(), bean.pkgName);

        UpgradeActivity prompt = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
        prompt.findViewById(SDKResource.getIdByReName(prompt, "id", "upgradenegativeButton")).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the download passed ShowNotification's MD5 check against the stand-in's md5
        assertEquals(bean.fileMd5, MD5Utils.getFileMD5Value(install.getData().getPath()));
    }

    @Test
    public void sameVersionIsNoUpdate() throws Exception {
        Activity activity = check(1);

        assertEquals(0, heard.get(0)[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("没有新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoScreenCallbackButtonShowsItsOwnDialog() throws Exception {
        answer(2);
        CopyOfMainActivity demo = Robolectric.buildActivity(CopyOfMainActivity.class).setup().get();

        demo.findViewById(R.id.btnUpgradeCallBackClick).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.1", ((TextView) dialog.findViewById(R.id.upgradeVersion)).getText().toString());
        assertNull(shadowOf(demo).getNextStartedActivity());
    }
}

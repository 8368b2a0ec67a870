package com.velvotia.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.alphagolauncher.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LauncherThemeTest {
    @Test
    public void themeFolderReplacesTheAllAppsIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", storage, "Internal", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        // The store unzips the theme in use into Velvotia/using_theme_files, a folder per package.
        File icon = new File(storage, "Velvotia/using_theme_files/" + app.getPackageName()
                + "/res/drawable/allapps_btn.png");
        icon.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(icon)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Launcher launcher = LauncherTest.startLauncher();
        // The app's own allapps_btn is 48 px wide, the theme's 12 px.
        Drawable themed = launcher.getResources().getDrawable(R.drawable.allapps_btn);
        assertEquals(12, themed.getIntrinsicWidth());
        // A drawable the theme leaves alone comes from the app.
        assertEquals(24, launcher.getResources().getDrawable(R.drawable.allapps_recent).getIntrinsicWidth());
    }
}

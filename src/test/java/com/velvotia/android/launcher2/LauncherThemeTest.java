package com.velvotia.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
    /** Puts a size-by-size PNG for the drawable name in the theme in use, where the store unzips it. */
    private static void putInTheme(String name, int size) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", storage, "Internal", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        // The store unzips the theme in use into Velvotia/using_theme_files, a folder per package.
        File icon = new File(storage, "Velvotia/using_theme_files/" + app.getPackageName()
                + "/res/drawable/" + name + ".png");
        icon.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(icon)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void themeFolderReplacesTheAllAppsIcon() throws Exception {
        putInTheme("allapps_btn", 12);
        Launcher launcher = LauncherTest.startLauncher();
        // The app's own allapps_btn is 48 px wide, the theme's 12 px.
        Drawable themed = launcher.getResources().getDrawable(R.drawable.allapps_btn);
        assertEquals(12, themed.getIntrinsicWidth());
        // A drawable the theme leaves alone comes from the app.
        assertEquals(24, launcher.getResources().getDrawable(R.drawable.allapps_recent).getIntrinsicWidth());
    }

    @Test
    public void folderIconDrawsTheThemesRing() throws Exception {
        putInTheme("portal_ring_inner_holo", 30);
        // Folder icons share the ring loaded in this process; after a saved state the next loads it again.
        new FolderIcon(RuntimeEnvironment.getApplication()).onSaveInstanceState();
        Launcher launcher = LauncherTest.startLauncher();
        FolderIcon icon = (FolderIcon) launcher.getCellLayout(Launcher.CONTAINER_DESKTOP, 0).getChildAt(0, 0);
        // A drag leaving the folder icon shows its ring: the theme's 30 px one, not the app's 8 px.
        icon.onDragExit(null);
        assertEquals(30, ((BitmapDrawable) icon.previewImage.getDrawable()).getBitmap().getWidth());
    }
}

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
import android.view.View;
import android.widget.TextView;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.items.AllAppsButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        Drawable themed = launcher.getResources().getDrawable(R.drawable.allapps_btn);
        assertEquals(12, themed.getIntrinsicWidth());
        assertEquals(Color.RED, ((BitmapDrawable) themed).getBitmap().getPixel(5, 5));
        // A drawable the theme leaves alone comes from the app.
        assertEquals(24, launcher.getResources().getDrawable(R.drawable.allapps_recent).getIntrinsicWidth());

        for (int i = 0; i < launcher.getWorkspace().getChildCount(); i++) {
            CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(i);
            for (int j = 0; j < page.getShortcutsAndWidgets().getChildCount(); j++) {
                View v = page.getShortcutsAndWidgets().getChildAt(j);
                if (v.getTag() instanceof AllAppsButton) {
                    Bitmap b = ((BitmapDrawable) ((TextView) v).getCompoundDrawables()[1]).getBitmap();
                    assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
                    return;
                }
            }
        }
        throw new AssertionError("no All apps button");
    }
}

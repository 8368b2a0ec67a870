package com.quadetia.framework.live_wallpaper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceImplTest {

    @Test
    public void changedBroadcastAppliesTheWallpaperZip() throws Exception {
        // A zip must not decode as an image, or the loader takes it for a plain picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        WallpaperServiceImpl service = Robolectric.buildService(WallpaperServiceImpl.class).create().get();
        assertNotNull(service.onCreateEngine());

        File zip = new File(service.getCacheDir(), "live.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("manifest.xml"));
            out.write("<Lockscreen><Image src=\"bg.jpg\"/></Lockscreen>".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("bg.jpg"));
            out.write(new byte[] {1, 2, 3});
        }
        service.sendBroadcast(new Intent("com.velvotia.livewallpaper.CHANGED")
                .putExtra("velvotia_livewallpaper_path", zip.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();

        File dir = service.getDir("wallpaper", 0);
        assertTrue(new File(dir, "bg.jpg").exists());
        assertTrue(new File(dir, "success").exists());
    }
}

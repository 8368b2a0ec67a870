package com.velvotia.framework.lockscreen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.quadetia.lockscreen.load.LockscreenServiceImpl;
import com.velvotia.framework.util.ThemeAndDexUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockscreenTest {

    @Test
    public void applyUnzipsIntoTheLockscreenFolderKeepsItForANonZipAndDisableUndoesIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File zip = new File(ctx.getCacheDir(), "blue.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lockInfo.xml"));
            out.write("<Lock><LockName>blue</LockName></Lock>".getBytes("UTF-8"));
        }

        assertTrue(Lockscreen.applyLockscreen(ctx, zip.getAbsolutePath(), "blue"));
        File dir = ctx.getDir("lockscreen", 0);
        assertTrue(new File(dir, "lockInfo.xml").exists());
        assertTrue(new File(dir, "success").exists());

        File notes = new File(ctx.getCacheDir(), "notes.txt");
        try (FileWriter out = new FileWriter(notes)) {
            out.write("not a lockscreen");
        }
        assertFalse(Lockscreen.applyLockscreen(ctx, notes.getAbsolutePath(), "notes.txt"));
        assertTrue(new File(dir, "lockInfo.xml").exists());
        assertTrue(new File(dir, "success").exists());

        Lockscreen.disableLockscreen(ctx);
        assertFalse(new File(dir, "success").exists());
    }

    @Test
    public void defaultLockscreenAppliesAndTheEngineBuildsIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("lockscreen.zip", ThemeAndDexUtils.applyDefLockscreen(ctx).themeID);
        assertEquals("default", ThemeAndDexUtils.getLockName(ctx));

        LockscreenServiceImpl lock = new LockscreenServiceImpl();
        assertTrue(lock.onInit(ctx, new Handler(Looper.getMainLooper()), 0));
        // A press on the play spot, (540,880) on the 720-wide design, hits its button.
        float scale = ctx.getResources().getDisplayMetrics().widthPixels / 720f;
        assertTrue(lock.onWrapperMsg(Message.obtain(null, 0,
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 550 * scale, 890 * scale, 0))));
    }
}

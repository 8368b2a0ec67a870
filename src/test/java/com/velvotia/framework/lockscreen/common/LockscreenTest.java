package com.velvotia.framework.lockscreen.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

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
}

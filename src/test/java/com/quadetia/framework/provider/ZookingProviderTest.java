package com.quadetia.framework.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZookingProviderTest {

    @Test
    public void deletesOnlyInsideItsFolders() throws Exception {
        ZookingProvider provider = Robolectric.setupContentProvider(ZookingProvider.class, "ZookingProvider");
        Context ctx = provider.getContext();
        File inside = new File(ctx.getDir("update", Context.MODE_PRIVATE), "old.dex");
        File outside = new File(ctx.getDir("keep", Context.MODE_PRIVATE), "data");
        assertTrue(inside.createNewFile() && outside.createNewFile());
        Uri uri = ZookingProvider.CONTENT_URI;

        assertEquals(0, provider.delete(uri, "/update/../app_keep/data", null));
        assertTrue(outside.exists());
        assertEquals(1, provider.delete(uri, "/update/old.dex", null));
        assertFalse(inside.exists());
    }
}

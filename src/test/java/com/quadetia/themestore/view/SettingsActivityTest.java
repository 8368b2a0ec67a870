package com.quadetia.themestore.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreFixtures;
import com.quadetia.themestore.util.ThemeConstants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void clearCacheEmptiesTheCacheFolders() throws Exception {
		String[] dirs = {ThemeConstants.LOG_DIR, ThemeConstants.CACHE_DIR, ThemeConstants.BEHAVIOR_DIR};
		for (String dir : dirs) {
			new File(dir + "sub").mkdirs();
			new FileOutputStream(dir + "sub/x.log").close();
			new FileOutputStream(dir + "y.tmp").close();
		}
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		activity.findViewById(R.id.ts_clean_sdcache_container).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		for (String dir : dirs) {
			String[] left = new File(dir).list();
			assertEquals(dir, 0, left == null ? 0 : left.length);
		}
	}
}

package com.quadetia.themestore.view.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.util.ThemeConstants;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void useAsDesktopSavesTheWallpaperAndSetsTheSystemOne() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File image = tmp.newFile("sea-online.png");
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", image);
		ThemeStatus wallpaper = new ThemeStatus();
		wallpaper.themeId = "w1";
		wallpaper.name = "sea";
		wallpaper.backupPath = wallpaper.tempPath = image.getAbsolutePath();
		// A search result list: it asks the store server for no further pages.
		ThemeDataStore.getInstance().clearThemeStatuses(1600);
		ThemeDataStore.getInstance().addThemeStatus(1600, wallpaper);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity.class)
				.putExtra("uid", "w1").putExtra("from", "search").putExtra("type", 1600);
		ActivityController<WallpaperDetailActivity> controller =
				Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup();
		WallpaperDetailActivity activity = controller.get();
		WallpaperCtrlView ctrl = activity.findViewById(R.id.wp_ctrl_view);
		for (int i = 0; i < 100 && ctrl.getWallpaperImage() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		activity.findViewById(R.id.wp_btn_download_or_used).performClick();
		AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = (ListView) shadowOf(modes).getView();
		items.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(new File(ThemeConstants.WALLPAPERS_DIR + "/sea.png").isFile());
		Bitmap system = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(system);
		assertEquals("sea", StoreConfig.getInstance().getPreferences().getString("applywallpaper_desktop", null));
	}
}

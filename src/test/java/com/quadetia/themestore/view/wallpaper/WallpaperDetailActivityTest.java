package com.quadetia.themestore.view.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.view.MainListItemView;
import com.quadetia.themestore.view.StoreTestSupport;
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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void useAsDesktopSavesTheWallpaperAndTheLocalListOpensItAgain() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File image = tmp.newFile("sea-online.png");
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", image);
		ThemeStatus wallpaper = new ThemeStatus();
		wallpaper.themeId = "w1";
		wallpaper.name = "blue sea";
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

		assertTrue(new File(ThemeConstants.WALLPAPERS_DIR + "/blue sea.png").isFile());
		Bitmap system = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(system);
		assertEquals("blue sea", StoreConfig.getInstance().getPreferences().getString("applywallpaper_desktop", null));

		// The Local list finds the saved file and opens it (a view report with a space in its id).
		WallpaperActivity local = Robolectric.buildActivity(WallpaperActivity.class,
				new Intent().putExtra("islocal", true)).setup().get();
		ListView list = ReflectionHelpers.getField(local.getSupportFragmentManager().getFragments().get(0), "listView");
		for (int i = 0; i < 100 && !(list.getChildAt(list.getChildCount() - 1) instanceof MainListItemView); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = list.getChildAt(list.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent open = shadowOf(local).getNextStartedActivity();
		assertEquals("blue sea", open.getStringExtra("uid"));
		WallpaperDetailActivity again = Robolectric.buildActivity(WallpaperDetailActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(again.isFinishing());
	}

	@Test
	public void theNewListLoadsWhenOpenedFirstAndANewIntentShowsItsWallpaper() throws Exception {
		StoreTestSupport.startStore();
		ActivityController<WallpaperDetailActivity> controller = Robolectric.buildActivity(WallpaperDetailActivity.class,
				new Intent().putExtra("uid", "w2020").putExtra("from", "new")).setup();
		View waiting = controller.get().findViewById(R.id.wp_wait_view);
		StoreTestSupport.waitFor(() -> waiting.getVisibility() == View.GONE);
		// The stand-in's New list is newest first: w2018 is the third.
		controller.newIntent(new Intent().putExtra("uid", "w2018").putExtra("from", "new"));
		assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.wp_viewpager)).getCurrentItem());
	}
}

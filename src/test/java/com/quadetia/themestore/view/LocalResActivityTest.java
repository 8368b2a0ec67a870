package com.quadetia.themestore.view;

import static com.quadetia.themestore.view.StoreTestSupport.open;
import static com.quadetia.themestore.view.StoreTestSupport.runDownloadService;
import static com.quadetia.themestore.view.StoreTestSupport.startStore;
import static com.quadetia.themestore.view.StoreTestSupport.useButton;
import static com.quadetia.themestore.view.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.manager.FontManager;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.view.font.FontDetailActivity;
import com.quadetia.themestore.view.icon.IconActivity;
import com.quadetia.themestore.view.widget.WaitingView;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalResActivityTest {

	/** Opens the local list of a type, which must show rows rows, checks every row and deletes. */
	private static LocalResActivity checkAllAndDelete(int type, int rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalResActivity.class).putExtra("type", type);
		LocalResActivity activity = Robolectric.buildActivity(LocalResActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.ts_local_res_listview);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		assertEquals(rows, list.getChildCount());
		for (int i = 0; i < rows; i++) {
			list.getChildAt(i).performClick();
		}
		((ViewGroup) activity.findViewById(R.id.ts_title_bar_menu_container)).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void downloadsStayListedOnceAndDeletableAfterTheStoreStartsAgain() throws Exception {
		startStore();
		// Two themes and a font downloaded from their detail screens (the font from the New list).
		FontManager.getInstance().loadOnlineFonts(null, "new", null, -1, null, null);
		waitFor(() -> ThemeDataStore.getInstance().findLocalItem("f5003") != null);
		for (String uid : new String[] {"t1003", "t1005", "f5003"}) {
			boolean theme = uid.startsWith("t");
			Activity detail = theme ? open(ThemeDetailActivity.class, uid) : open(FontDetailActivity.class, uid);
			// Its detail first (a font's preview comes with it).
			waitFor(() -> theme ? ThemeDataStore.getInstance().findThemeSet(uid) != null
					: ThemeDataStore.getInstance().findLocalItem(uid).installPath != null);
			useButton(detail).performClick();
			assertTrue(runDownloadService());
			waitFor(() -> (theme ? ThemeDataStore.getInstance().findThemeSet(uid).progress
					: ThemeDataStore.getInstance().findLocalItem(uid).progress) == 8);
		}
		ThemeDetailActivity applied = open(ThemeDetailActivity.class, "t1005");
		useButton(applied).performClick();
		waitFor(applied::isFinishing);
		File font = ThemeDataStore.getInstance().findLocalItem("f5003").file;
		// Its cover and preview, under the names the local font loader reads beside the font.
		File cover = new File(font.getParent(), font.getName().replace(".ttf", "_cover.jpg"));
		File preview = new File(font.getParent(), font.getName().replace(".ttf", ".jpg"));
		waitFor(() -> cover.exists() && preview.exists());

		// The store starts: its first load of the download list keeps the finished downloads.
		MainActivity main = MainActivityTest.start();
		MainActivityTest.idleUntil(() -> main.findViewById(R.id.welcome_ad) == null);

		LocalResActivity themes = checkAllAndDelete(100, 2);
		assertTrue(ShadowToast.showedToast(themes.getString(R.string.useing_theme_check_prompt)));
		assertEquals(themes.getString(R.string.delete_theme_success_prompt_text, 1), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(ThemeConstants.THEMES_DIR, "t1003.theme").exists());
		assertTrue(new File(ThemeConstants.THEMES_DIR, "t1005.theme").exists());

		checkAllAndDelete(7100, 1);
		assertFalse(font.exists() || cover.exists() || preview.exists());
	}

	@Test
	public void theIconLocalTabScansForInstalledSetsWhenItHasNone() throws Exception {
		startStore();
		IconActivity icons = Robolectric.buildActivity(IconActivity.class, new Intent().putExtra("islocal", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WaitingView waiting = ReflectionHelpers.getField(icons.getSupportFragmentManager().getFragments().get(0), "waitingView");
		waitFor(() -> !waiting.isProgressing());
	}
}

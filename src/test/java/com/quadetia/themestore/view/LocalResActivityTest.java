package com.quadetia.themestore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreFixtures;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.model.ThemeDataStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalResActivityTest {

	@Test
	public void deletesTheCheckedThemesAndKeepsTheAppliedOne() throws Exception {
		File[] files = {StoreFixtures.makeTheme("a1", "One"), StoreFixtures.makeTheme("a2", "Two"),
				StoreFixtures.makeTheme("a3", "Three")};
		StoreConfig.getInstance().getPreferences().edit().putString("applytheme", "a3").commit();
		ThemeDataStore store = ThemeDataStore.getInstance();
		store.clearThemeSets(100);
		for (File file : files) {
			store.addThemeSet(100, new BaseThemeUtil().loadLocalThemeInfo(file, false, false));
		}

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalResActivity.class).putExtra("type", 100);
		LocalResActivity activity = Robolectric.buildActivity(LocalResActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.ts_local_res_listview);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			list.getChildAt(i).performClick();
		}
		assertEquals(activity.getString(R.string.useing_theme_check_prompt), ShadowToast.getTextOfLatestToast());

		((ViewGroup) activity.findViewById(R.id.ts_title_bar_menu_container)).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(files[0].exists());
		assertFalse(files[1].exists());
		assertTrue(files[2].exists());
		assertEquals(1, store.getThemeSets(100).size());
	}
}

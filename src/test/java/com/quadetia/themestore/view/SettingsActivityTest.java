package com.quadetia.themestore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.manager.AccountManager;
import com.quadetia.themestore.util.ThemeConstants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.zx.AuthComp.LoginActivity;
import org.zx.AuthComp.MyService;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@After
	public void storeChannel() {
		ReflectionHelpers.setStaticField(StoreApplication.class, "mChannel", "alphago_store");
		ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
	}

	@Test
	public void zteLoginOpensTheAccountScreenWhichRefuses() {
		ReflectionHelpers.setStaticField(StoreApplication.class, "mChannel", "zte");
		ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("org.zx.AuthComp.IMyService").setPackage("org.zx.AuthComp"),
				new ComponentName(app, MyService.class), Robolectric.setupService(MyService.class).onBind(null));
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		settings.get().findViewById(R.id.ts_login).performClick();
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(LoginActivity.class, login).setup().get().isFinishing());
		settings.pause().resume();
		TextView prompt = settings.get().findViewById(R.id.ts_login_prompt);
		assertEquals(settings.get().getString(R.string.login_prompt), prompt.getText().toString());
	}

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

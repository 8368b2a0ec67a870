package com.quadetia.themestore.channel.zte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.StoreFixtures;
import com.quadetia.themestore.manager.ThemeManager2;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZteBroadcastReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private List<String> sent(String action, String extra) {
		List<String> values = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) values.add(i.getStringExtra(extra));
		}
		return values;
	}

	@After
	public void storeChannel() {
		ReflectionHelpers.setStaticField(StoreApplication.class, "mChannel", "alphago_store");
		ReflectionHelpers.setStaticField(ThemeManager2.class, "instance", null);
	}

	@Test
	public void externalRequestAppliesTheNamedTheme() throws Exception {
		ReflectionHelpers.setStaticField(StoreApplication.class, "mChannel", "zte");
		ReflectionHelpers.setStaticField(ThemeManager2.class, "instance", null);
		StoreFixtures.makeTheme("401", "Green");

		app.sendBroadcast(new Intent("external_request_apply_theme").putExtra("uid", "401"));
		shadowOf(Looper.getMainLooper()).idle();
		// The ZTE channel's apply hands the theme to the ROM by uid.
		assertEquals("[401]", sent("theme_ready_to_apply", "uid").toString());

		app.sendBroadcast(new Intent("theme_apply_done"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sent("com.quadetia.themestore.zte.applythemedone", "uid").size() == 1);
	}
}

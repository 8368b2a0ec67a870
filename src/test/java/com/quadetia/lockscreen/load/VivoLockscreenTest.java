package com.quadetia.lockscreen.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.quadetia.framework.lockscreen.load.LockscreenService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class VivoLockscreenTest {
	/** The weather app's provider: one current city and its weather. */
	public static class WeatherApp extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getPath().equals("/city")) cursor.addRow(new Object[] { "101010100" });
			else if ("101010100".equals(args[0])) cursor.addRow(new Object[] { "Beijing", "Sunny", "3", "-5~4", "1", "N 3" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void vivoHandlerPassesVolumePublishesWeatherAndReportsUnlock() {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(WeatherApp.class, "com.vivo.weather.provider");
		ShadowBuild.setManufacturer("vivo");
		final List<Message> host = new ArrayList<Message>();
		Handler hostHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) { host.add(Message.obtain(msg)); }
		};
		LockscreenServiceImpl lockscreen = new LockscreenServiceImpl();
		assertTrue(lockscreen.onInit(context, hostHandler, 0));
		shadowOf(Looper.getMainLooper()).idle();

		Cursor weather = lockscreen.engine.query("content://weather/weather");
		assertTrue(weather.moveToFirst());
		assertEquals("Beijing", weather.getString(weather.getColumnIndex("city_name")));
		assertEquals("-5~4", weather.getString(weather.getColumnIndex("temperature_range")));

		// Volume mode 1 arrives as type 2, truncated.
		assertEquals(true, lockscreen.onWrapperCall(Message.obtain(null, 12, 1, 0, 7.9)));
		assertEquals(7, lockscreen.engine.volumes[2]);

		assertTrue(lockscreen.onWrapperMsg(Message.obtain(null, BaseMsgHandler.MSG_UNLOCK)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Beijing", host.get(0).obj);
	}

	@Test
	public void lockscreenServiceLoadsTheImplementationByNameAndPassesMessages() {
		ShadowBuild.setManufacturer("vivo");
		Robolectric.setupContentProvider(WeatherApp.class, "com.vivo.weather.provider");
		LockscreenService service = new LockscreenService();
		assertTrue(service.onInit(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), 0));
		LockscreenServiceImpl loaded = (LockscreenServiceImpl) service.getLockscreenInterface();

		assertEquals(true, service.onWrapperCall(Message.obtain(null, 12, 0, 0, 4.0)));
		assertEquals(4, loaded.engine.volumes[1]);
	}
}

package com.quadetia.themestore.manager;

import static com.quadetia.themestore.view.MainActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeInfoExtra;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.view.MainActivity;
import com.quadetia.themestore.view.SearchResultActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiverCenterTest {

    @Test
    public void theStoresNoticeIsPostedAfterItsDelayAndItsTapOpensItsWallpaperAlbum() throws Exception {
        ThemeDataStore store = ThemeDataStore.getInstance();
        store.clearThemeStatuses(3200);
        store.setIntValue(3201, 0);
        store.clearThemeInfoExtraList();
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager posted = shadowOf((NotificationManager) app.getSystemService("notification"));
        ArrayList<ThemeInfoExtra> notices = store.getThemeInfoExtraList();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> !notices.isEmpty() && store.getThemeInfoExtraImages(notices.get(0)) != null
                && store.getThemeInfoExtraImages(notices.get(0)).icon != null
                && store.getThemeInfoExtraImages(notices.get(0)).thumbnail != null);
        main.destroy(); // the user leaves the store before the notice's delay
        assertNull(posted.getNotification("notice1".hashCode()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the notice's delay
        Notification notice = posted.getNotification("notice1".hashCode());
        assertEquals("Wallpapers of the week are in the store", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notice.getLargeIcon());
        assertNotNull(notice.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(0, notices.size());
        while (shadowOf(app).getNextStartedActivity() != null) { } // the start's upgrade prompt
        notice.contentIntent.send();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(4, album.getIntExtra("mode", 0));
        Robolectric.buildActivity(SearchResultActivity.class, album).setup();
        idleUntil(() -> store.getThemeStatuses(3200) != null);

        ArrayList<ThemeStatus> wallpapers = store.getThemeStatuses(3200);
        assertEquals(5, wallpapers.size()); // the stand-in's wallpapers of album 1
    }
}

package com.quadetia.themestore.manager;

import static com.quadetia.themestore.view.MainActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeInfoExtra;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.view.SearchResultActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverCenterTest {

    @Test
    public void aNoticesClickOpensItsWallpaperAlbumWithTheAlbumsItems() throws Exception {
        ThemeDataStore.getInstance().clearThemeStatuses(3200);
        ThemeDataStore.getInstance().setIntValue(3201, 0);
        ThemeInfoExtra notice = new ThemeInfoExtra();
        notice.title = "Wallpapers of the week";
        notice.actionType = 3;
        notice.target.page = "album";
        notice.target.albumType = 1;
        notice.target.targetId = "b3";
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", notice);
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent("quadetia.themestore.receiver.action.CLICK_NOTIFICATION")
                .setPackage(app.getPackageName()).putExtra("bundle", bundle));
        idleUntil(() -> false);

        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(4, album.getIntExtra("mode", 0));
        Robolectric.buildActivity(SearchResultActivity.class, album).setup();
        idleUntil(() -> ThemeDataStore.getInstance().getThemeStatuses(3200) != null);

        ArrayList<ThemeStatus> wallpapers = ThemeDataStore.getInstance().getThemeStatuses(3200);
        assertEquals(5, wallpapers.size()); // the stand-in's wallpapers of album 1
    }
}

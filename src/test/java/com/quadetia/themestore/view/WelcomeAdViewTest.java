package com.quadetia.themestore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeInfoLite;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAdViewTest {

    /** A welcome entry shown from the start of hour from to the end of hour to, opening a page. */
    private static ThemeInfoLite entry(String name, int from, int to) {
        ThemeInfoLite e = new ThemeInfoLite();
        e.title = name;
        e.imageUrl = "http://cn.api.example/img/1abc9c/72x128/" + name + ".jpg";
        e.showTimeStart = String.format("%02d:00:00", from);
        e.showTimeEnd = String.format("%02d:59:59", to);
        e.actionType = 1;
        e.target.url = "http://cn.api.example/h5/" + name;
        return e;
    }

    /**
     * The page a tap on a new welcome view opens, with the given welcome list known. The main
     * looper does not run here, so the list the view asks the store server for does not arrive.
     */
    private static String tap(Activity activity, ThemeInfoLite... list) {
        ThemeDataStore.getInstance().clearThemeInfoLiteList();
        for (ThemeInfoLite e : list) {
            ThemeDataStore.getInstance().addThemeInfoLite(e, false);
        }
        new WelcomeAdView(activity).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return opened == null ? null : opened.getStringExtra("url");
    }

    @Test
    public void showsTheEntryWhoseTimeWindowHoldsNow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        ThemeInfoLite now = entry("now", Math.max(hour - 2, 0), Math.min(hour + 2, 23));
        // Five hours or more away from now.
        ThemeInfoLite other = hour <= 16 ? entry("other", hour + 6, hour + 6) : entry("other", hour - 7, hour - 7);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("http://cn.api.example/h5/now", tap(activity, other, now));
        assertNull(tap(activity, other));
    }
}

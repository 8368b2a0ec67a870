package com.quadetia.themestore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.view.widget.WaitingView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Runs the main looper, its clock included, until done holds (at most about 20 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Turns the store server stand-in's failure switch on or off. */
    public static void serverFails(boolean on) throws Exception {
        try (InputStream in = new URL("http://cn.api.example/stand-in/fail?on=" + (on ? 1 : 0)).openStream()) {
            in.readAllBytes();
        }
    }

    /** Starts the store as Android does, StoreApplication first, with its permissions granted. */
    public static MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Button refreshButton(WaitingView waiting) {
        for (int i = 0; i < waiting.getChildCount(); i++) {
            if (waiting.getChildAt(i) instanceof Button) return (Button) waiting.getChildAt(i);
        }
        return null;
    }

    /** Taps the shortcut row's last shortcut (the stand-in's fifth block, Settings). */
    private static void tapLastShortcut(View row) {
        float x = row.getWidth() - row.getResources().getDimensionPixelSize(R.dimen.list_shortcut_item_horizontal_padding) - 6;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row.getHeight() - 6, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, row.getHeight() - 6, 0));
    }

    // The same start then opens Settings from a shortcut and pages the list (one Online fragment a process).
    @Test
    public void startsWithBothTabsRetriesAFailedServerAndFillsTheOnlineList() throws Exception {
        ThemeDataStore.getInstance().clearThemeSets(200);
        ThemeDataStore.getInstance().setIntValue(200, 0); // its first page, after an earlier start
        ReflectionHelpers.setStaticField(OnlineFragment.class, "instance", null); // not an earlier start's tab
        serverFails(true);
        try {
            MainActivity activity = start();
            assertEquals(activity.getString(R.string.title_local),
                    ((TextView) activity.findViewById(R.id.ts_main_tab_local)).getText().toString());
            assertEquals(activity.getString(R.string.title_online),
                    ((TextView) activity.findViewById(R.id.ts_main_tab_online)).getText().toString());

            OnlineFragment online = OnlineFragment.getInstance();
            idleUntil(() -> online.waitingView != null && refreshButton(online.waitingView).isShown());
            assertTrue(refreshButton(online.waitingView).isShown());

            serverFails(false);
            refreshButton(online.waitingView).performClick();
            idleUntil(() -> online.waitingView.getVisibility() != View.VISIBLE);

            assertEquals(View.GONE, online.waitingView.getVisibility());
            assertTrue(ThemeDataStore.getInstance().getThemeSets(200).size() > 0);
            assertTrue(online.listView.getAdapter().getCount() > 0);

            tapLastShortcut(online.listView.getChildAt(1));
            assertEquals(SettingsActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // A failed second page returns the list to idle, with no refresh button over it.
            assertEquals(18, ThemeDataStore.getInstance().getThemeSets(200).size());
            serverFails(true);
            idleUntil(() -> {
                online.listView.scrollListBy(60);
                return online.isLoadingMore;
            });
            idleUntil(() -> !online.isLoadingMore);
            serverFails(false);
            assertEquals(View.GONE, online.waitingView.getVisibility());

            // 21 free themes: scrolled to its end, the list loads its second page; the pair banners show under it.
            ViewGroup pairs = online.getFooterView().findViewById(R.id.container);
            idleUntil(() -> {
                online.listView.scrollListBy(60);
                return ThemeDataStore.getInstance().getThemeSets(200).size() == 21 && pairs.isShown();
            });
            assertEquals(21, ThemeDataStore.getInstance().getThemeSets(200).size());
            assertTrue(pairs.isShown() && ((PairBannerView) pairs.getChildAt(0)).containsBanner(
                    ThemeDataStore.getInstance().findBanner(3000, "b7").imageUrl));

            // Two more starts in the same process (the first start's welcome list failed): the
            // second shows the welcome list the first loaded, and the list it loads replaces it.
            for (int i = 0; i < 2; i++) {
                MainActivity again = start();
                idleUntil(() -> again.findViewById(R.id.welcome_ad) == null);
            }
            var welcome = ThemeDataStore.getInstance().getThemeInfoLiteList();
            assertEquals(welcome.stream().map(e -> e.title).distinct().count(), welcome.size());
        } finally {
            serverFails(false);
        }
    }
}

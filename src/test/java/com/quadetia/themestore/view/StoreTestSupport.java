package com.quadetia.themestore.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.download.DownloadManager;
import com.quadetia.themestore.download.DownloadService;
import com.quadetia.themestore.manager.ThemeManager2;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.view.widget.ActionBarView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * What the detail screen tests share. They run against the store server stand-in (stubs/server),
 * reached through the test hosts file.
 */
public class StoreTestSupport {

    /**
     * A fresh process: the store's singletons keep the first test's context and lists, so they
     * start over the way they would when the app starts, and the store's theme and font folders
     * (kept in ThemeConstants from the first test) hold nothing from earlier tests. Then a Wi-Fi
     * connection with its type name, which the store's request parameters carry.
     */
    public static void startStore() {
        for (String dir : new String[] {ThemeConstants.THEMES_DIR, ThemeConstants.FONTS_DIR}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        ReflectionHelpers.setStaticField(ThemeDataStore.class, "instance", null);
        ReflectionHelpers.setStaticField(ThemeManager2.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.quadetia.themestore.manager.DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(StoreConfig.class, "instances", new HashMap<String, StoreConfig>());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper (its clock too) until done holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.call());
    }

    public static <T extends Activity> T open(Class<T> screen, String uid) {
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra("uid", uid)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static TextView useButton(Activity activity) {
        return activity.findViewById(R.id.ts_detail_use_or_download);
    }

    /**
     * DownloadManager starts DownloadService; Robolectric only records the start, so the test
     * runs the service with that intent. Returns false when nothing was started.
     */
    public static boolean runDownloadService() {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (start == null) {
            return false;
        }
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        return true;
    }

    /** The action bar's top menu with the given id (ActionBarUtil's delete menu is 100). */
    public static View topMenu(Activity activity, int id) {
        return findMenu((ViewGroup) activity.findViewById(R.id.ts_action_bar_layout), id);
    }

    private static View findMenu(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getTag() instanceof ActionBarView.TopMenu
                    && ((ActionBarView.TopMenu) child.getTag()).getId() == id) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findMenu((ViewGroup) child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

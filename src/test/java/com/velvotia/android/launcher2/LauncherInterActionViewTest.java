package com.velvotia.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velvotia.android.launcher2.widget.LauncherInterActionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LauncherInterActionViewTest {
    @Test
    public void loadedPageIsPulledDownAndItsBridgeCountsActivities() throws Exception {
        Launcher launcher = LauncherTest.startLauncher();
        LauncherInterActionView panel = null;
        for (int i = 0; i < launcher.getDragLayer().getChildCount(); i++) {
            if (launcher.getDragLayer().getChildAt(i) instanceof LauncherInterActionView) {
                panel = (LauncherInterActionView) launcher.getDragLayer().getChildAt(i);
            }
        }
        WebView web = (WebView) ((ViewGroup) panel).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://public.examplesoft.example/web/alphago-hd/index.html", url);
        // No network here: the page is reported loaded as a WebView would once it has it.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);

        long t = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 250, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 160, 400, 0));
        LauncherTest.idle();
        assertEquals(0f, panel.getTranslationY(), 0f);

        // The page asks through EngineFunc how many activities open an intent: the 26 apps and
        // this package's store.
        Object bridge = shadowOf(web).getJavascriptInterface("EngineFunc");
        Method getInfo = bridge.getClass().getDeclaredMethod("getInfo", int.class, String.class);
        getInfo.setAccessible(true);
        assertEquals("27", getInfo.invoke(bridge, 4,
                "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;end"));
    }
}

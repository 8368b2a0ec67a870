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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherInterActionViewTest.FetchingWebView.class)
public class LauncherInterActionViewTest {
    /** Robolectric's WebView has no engine: this one fetches the page and, once it has it, reports it loaded. */
    @Implements(WebView.class)
    public static class FetchingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            try (InputStream in = new URL(url).openStream()) {
                in.readAllBytes();
                performSuccessfulPageLoadClientCallbacks();
            } catch (IOException e) {
                performNoPageLoadClientCallbacks();
            }
            super.loadUrl(url);
        }
    }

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

package com.velvotia.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alphagolauncher.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherAdsViewTest {
    @Test
    public void defaultBannerOpensTheStore() {
        Launcher launcher = LauncherTest.startLauncher();
        View ads = launcher.getLayoutInflater().inflate(R.layout.launcher_ads_view, launcher.getDragLayer(), false);
        launcher.getDragLayer().addView(ads);
        LauncherTest.idle();

        // With no ads loaded, every banner is a default one.
        ViewGroup pager = (ViewGroup) ads.findViewById(R.id.launcher_ads_viewpager);
        View banner = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                banner = pager.getChildAt(i);
            }
        }
        banner.performClick();
        LauncherTest.idle();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.quadetia.themestore.view.MainActivity", started.getComponent().getClassName());
    }
}

package com.velvotia.android.launcher2.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.LauncherAppstate;
import com.velvotia.android.launcher2.LauncherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DesktopSettingsItemTest {
    @Test
    public void switchIsSavedUnderTheRowName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherAppstate.setContext(app);
        DesktopSettingsItem row = (DesktopSettingsItem) LayoutInflater.from(app)
                .inflate(R.layout.desktop_settings_item, null);
        // Shown in a window: the switch posts its new state to the row's handler.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(row);
        row.setItem(app.getString(R.string.desktop_settings_loop), null, R.drawable.allapps_btn);
        assertFalse(LauncherSettings.getInstance().isLoopEnabled());

        row.findViewById(R.id.check_switch_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(LauncherSettings.getInstance().isLoopEnabled());
    }
}

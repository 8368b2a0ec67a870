package com.quadetia.themestore.view.theme;

import static com.quadetia.themestore.view.StoreTestSupport.open;
import static com.quadetia.themestore.view.StoreTestSupport.runDownloadService;
import static com.quadetia.themestore.view.StoreTestSupport.startStore;
import static com.quadetia.themestore.view.StoreTestSupport.topMenu;
import static com.quadetia.themestore.view.StoreTestSupport.useButton;
import static com.quadetia.themestore.view.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.download.DownloadDatabase;
import com.quadetia.themestore.manager.BillingManager;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.ThemeConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    @Before
    public void setUp() {
        startStore();
    }

    /** Opens the theme, taps download and waits until the file is in and the store knows it. */
    private static File download(String uid) throws Exception {
        ThemeDetailActivity activity = open(ThemeDetailActivity.class, uid);
        waitFor(() -> ThemeDataStore.getInstance().findThemeSet(uid) != null);
        useButton(activity).performClick();
        assertTrue(runDownloadService());
        final File theme = new File(ThemeConstants.THEMES_DIR, uid + ".theme");
        waitFor(() -> theme.isFile() && ThemeDataStore.getInstance().findThemeSet(uid).progress == 8);
        return theme;
    }

    @Test
    public void aFreeThemeDownloadsAndAppliesThroughTheChannelsThemeUtil() throws Exception {
        download("t1001");
        final ThemeDetailActivity downloaded = open(ThemeDetailActivity.class, "t1001");
        assertEquals(downloaded.getString(R.string.apply), useButton(downloaded).getText().toString());
        useButton(downloaded).performClick();
        waitFor(() -> downloaded.isFinishing());
        assertEquals("t1001", StoreConfig.getInstance().getPreferences().getString("applytheme", null));
        // AlphaGoThemeUtil unpacks the applied theme into its folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Velvotia/using_theme_files/description.xml").isFile());
        ThemeDetailActivity applied = open(ThemeDetailActivity.class, "t1001");
        assertEquals(applied.getString(R.string.applyed), useButton(applied).getText().toString());
    }

    @Test
    public void aPayableThemeStaysLockedUntilBillingAnswersPaid() throws Exception {
        InAppBillingService billing = Robolectric.setupService(InAppBillingService.class);
        BillingManager.getInstance().serviceConnection.onServiceConnected(null, billing.onBind(null));
        ThemeDetailActivity activity = open(ThemeDetailActivity.class, "t1002");
        // The screen's own detail (a list from an earlier start may bring t1002 into the store first).
        TextView name = activity.findViewById(R.id.ts_detail_info_name);
        waitFor(() -> "Neon Night".equals(name.getText().toString()));
        useButton(activity).performClick();
        // The purchase screen comes back; the app asks billing what is owned, whatever it answers.
        shadowOf(activity).callOnActivityResult(101, Activity.RESULT_CANCELED, null);
        useButton(activity).performClick();
        assertFalse(runDownloadService());

        billing.setPaid(StoreApplication.getContext().getPackageName(), "sku_t1002", "inapp", "t1002");
        shadowOf(activity).callOnActivityResult(101, Activity.RESULT_CANCELED, null);
        useButton(activity).performClick();
        assertTrue(runDownloadService());
        final File theme = new File(ThemeConstants.THEMES_DIR, "t1002.theme");
        waitFor(() -> theme.isFile());
    }

    @Test
    public void aCpidLinkOpensThatThemeWithItsLoadedNameAndPreviews() throws Exception {
        ActivityController<ThemeDetailActivity> controller = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("themestore://detail?cpid=t1005"))).setup();
        ThemeDetailActivity activity = controller.get();
        ViewPager previews = activity.findViewById(R.id.ts_detail_preview_image_viewpager);
        waitFor(() -> previews.getAdapter() != null && previews.getAdapter().getCount() == 4);
        TextView name = activity.findViewById(R.id.ts_detail_info_name);
        assertEquals("Starry Sky", name.getText().toString());

        // A link to another theme while the screen is open: it stays on that theme when resumed.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("themestore://detail?cpid=t1001")));
        controller.pause().resume();
        waitFor(() -> "Morning Mist".equals(name.getText().toString()));
    }

    @Test
    public void aVideoPreviewThatIsReadyOnlyAfterTheScreenClosedIsReleased() throws Exception {
        ActivityController<ThemeDetailActivity> controller = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent().putExtra("uid", "t1001")).setup();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/preview.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        controller.pause().stop().destroy();
        controller.get().new VideoPreloadThread("t1001", "/preview.mp4", true, null).run();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
    }

    @Test
    public void deletingADownloadedThemeRemovesItsFileAndItsRow() throws Exception {
        File theme = download("t1003");
        ThemeDetailActivity activity = open(ThemeDetailActivity.class, "t1003");
        topMenu(activity, 100).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(theme.exists());
        DownloadDatabase db = new DownloadDatabase(StoreApplication.getContext(), "downloads");
        Cursor rows = db.query(null, "file_id='t1003'", null, null);
        assertEquals(0, rows.getCount());
        rows.close();
        db.close();
    }
}

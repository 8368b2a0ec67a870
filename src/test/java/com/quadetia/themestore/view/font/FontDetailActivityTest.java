package com.quadetia.themestore.view.font;

import static com.quadetia.themestore.view.StoreTestSupport.open;
import static com.quadetia.themestore.view.StoreTestSupport.runDownloadService;
import static com.quadetia.themestore.view.StoreTestSupport.startStore;
import static com.quadetia.themestore.view.StoreTestSupport.useButton;
import static com.quadetia.themestore.view.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.quadetia.themestore.R;
import com.quadetia.themestore.manager.FontManager;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.view.MainListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FontDetailActivityTest {

    @Test
    public void aFontDownloadsAndApplies() throws Exception {
        startStore();
        // The font New tab's list, which the detail screen finds the font in.
        FontManager.getInstance().loadOnlineFonts(null, "new", null, -1, null, new ThemeListCallback() {
            @Override
            public void onListResult(int serial, int totalCount, int cpage, boolean firstPage) {
            }

            @Override
            public void onListError(int serial, Throwable error, int cpage, String message) {
            }
        });
        waitFor(() -> ThemeDataStore.getInstance().findLocalItem("f5001") != null);
        FontDetailActivity activity = open(FontDetailActivity.class, "f5001");
        useButton(activity).performClick();
        assertTrue(runDownloadService());
        waitFor(() -> {
            LocalItem font = ThemeDataStore.getInstance().findLocalItem("f5001");
            return font.progress == 8 && font.file != null && font.file.isFile();
        });
        // The .ttf lands in the fonts folder under the font's name.
        File font = ThemeDataStore.getInstance().findLocalItem("f5001").file;
        assertEquals(new File(ThemeConstants.FONTS_DIR).getCanonicalPath(), font.getParentFile().getCanonicalPath());
        assertTrue(font.getName().endsWith(".ttf"));

        FontDetailActivity downloaded = open(FontDetailActivity.class, "f5001");
        // Opened again, the font's load reports back (message 55): the related fonts join the head.
        LinearLayout head = ReflectionHelpers.getField(downloaded, "detailLayout");
        waitFor(() -> head.getChildAt(head.getChildCount() - 1) instanceof MainListItemView);
        assertEquals(downloaded.getString(R.string.apply), useButton(downloaded).getText().toString());
        useButton(downloaded).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The AlphaGo channel's ThemeUtil takes the font and only logs it (BaseThemeUtil.applyFont):
        // no failure toast, and no applied state follows on this channel.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}

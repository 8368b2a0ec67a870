package com.velvotia.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alphagolauncher.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Launcher launcher;
    private FolderIcon folderIcon;

    /** Installs 26 launchable apps, "App A" to "App Z", and starts the launcher. */
    static Launcher startLauncher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (char c = 'A'; c <= 'Z'; c++) {
            ResolveInfo ri = new ResolveInfo();
            ri.nonLocalizedLabel = "App " + c;
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = "com.example.app" + Character.toLowerCase(c);
            ri.activityInfo.name = ri.activityInfo.packageName + ".Main";
            ri.activityInfo.applicationInfo = new ApplicationInfo();
            ri.activityInfo.applicationInfo.packageName = ri.activityInfo.packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(main, ri);
        }
        Settings.System.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.FONT_SCALE, 1.0f);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
        return launcher;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static List<String> titles(Folder folder) {
        List<String> titles = new ArrayList<String>();
        for (View v : folder.getContent().getTopViews()) {
            titles.add(((TextView) v).getText().toString());
        }
        return titles;
    }

    private FolderInfo savedFolder() {
        for (ItemInfo item : LauncherModel.loadItems(launcher)) {
            if (item instanceof FolderInfo) {
                return (FolderInfo) item;
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        launcher = startLauncher();
        folderIcon = (FolderIcon) launcher.getCellLayout(Launcher.CONTAINER_DESKTOP, 0).getChildAt(0, 0);
    }

    @Test
    public void startsWithPagesHotseatAndFolder() {
        assertEquals(2, launcher.getWorkspace().getChildCount());
        assertEquals(5, launcher.getHotseat().getLayout().getShortcutsAndWidgets().getChildCount());
        assertEquals("Folder", folderIcon.titleView.getText().toString());
        assertEquals(4, folderIcon.getFolderInfo().contents.size());
        TextView first = (TextView) launcher.getCellLayout(Launcher.CONTAINER_DESKTOP, 0).getChildAt(1, 0);
        assertEquals("App J", first.getText().toString());

        // A second start binds what LauncherModel kept.
        folderIcon.getFolderInfo().title = "Kept";
        LauncherModel.updateItemInDatabase(launcher, folderIcon.getFolderInfo());
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        FolderIcon kept = (FolderIcon) again.getCellLayout(Launcher.CONTAINER_DESKTOP, 0).getChildAt(0, 0);
        assertEquals("Kept", kept.getFolderInfo().title);
        assertEquals(4, kept.getFolderInfo().contents.size());
        assertEquals(2, again.getWorkspace().getChildCount());
    }

    @Test
    public void openingFolderShowsItsItems() {
        folderIcon.performClick();
        idle();
        FolderManager manager = launcher.getFolderManager();
        assertEquals(View.VISIBLE, manager.getVisibility());
        Folder folder = folderIcon.getFolder();
        assertTrue(folder.getParent() == manager.getViewPager());
        assertEquals(List.of("App A", "App B", "App C", "App D"), titles(folder));

        // Closing empties the grids; the closed icon still previews its 4 items (each drawn scaled
        // down), and opening again shows the items again.
        launcher.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, manager.getVisibility());
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        folderIcon.draw(canvas);
        assertEquals(4, shadowOf(canvas).getDescription().split("scaled by").length - 1);
        folderIcon.performClick();
        idle();
        assertEquals(List.of("App A", "App B", "App C", "App D"), titles(folder));
    }

    @Test
    public void renamingFolderSavesTitle() {
        folderIcon.performClick();
        idle();
        FolderManager manager = launcher.getFolderManager();
        View strip = manager.getTitleStrip();
        float x = strip.getWidth() / 2f;
        float y = strip.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        manager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        manager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TextView editor = (TextView) launcher.findViewById(R.id.folder_name);
        assertTrue(manager.isEditing());
        editor.setText("Games");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("Games", folderIcon.titleView.getText().toString());
        FolderInfo saved = savedFolder();
        assertEquals("Games", saved.title);
    }

    @Test
    public void dragInsideFolderReordersAndSavesPositions() {
        folderIcon.performClick();
        idle();
        Folder folder = folderIcon.getFolder();
        DragLayer dragLayer = launcher.getDragLayer();
        View first = folder.getContent().getTopViews().get(0);
        View third = folder.getContent().getTopViews().get(2);
        int[] from = new int[2];
        int[] to = new int[2];
        dragLayer.getLocationInDragLayer(first, from);
        dragLayer.getLocationInDragLayer(third, to);
        int dx = first.getWidth() / 2;
        int dy = first.getHeight() / 2;

        long t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0] + dx, from[1] + dy, 0));
        // A touch screen puts the window in touch mode; a long press only drags in touch mode.
        launcher.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
        idle();
        assertTrue(first.performLongClick());
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to[0] + dx, to[1] + dy, 0));
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to[0] + dx, to[1] + dy, 0));
        idle();

        assertEquals(List.of("App B", "App C", "App A", "App D"), titles(folder));
        FolderInfo saved = savedFolder();
        List<String> savedOrder = new ArrayList<String>();
        for (CellInfo item : saved.contents) {
            savedOrder.add(item.title + "@" + item.cellX + "," + item.cellY);
        }
        assertEquals(List.of("App B@0,0", "App C@1,0", "App A@2,0", "App D@0,1"), savedOrder);
    }
}

package com.velvotia.android.launcher2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: launches the Launcher under Robolectric with 26 apps installed, prints the
 * workspace, the hotseat and the folder's items, and saves the home screen to
 * target/launcher.png and the open folder to target/launcher-folder.png.
 * Run: mvn -B -q test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    @Test
    public void start() throws Exception {
        Launcher launcher = LauncherTest.startLauncher();
        Workspace workspace = launcher.getWorkspace();
        for (int page = 0; page < workspace.getChildCount(); page++) {
            System.out.println("Page " + page + ": " + describe(((CellLayout) workspace.getChildAt(page)).getShortcutsAndWidgets()));
        }
        System.out.println("Hotseat: " + describe(launcher.getHotseat().getLayout().getShortcutsAndWidgets()));
        save(launcher, "launcher.png");

        FolderIcon folderIcon = (FolderIcon) launcher.getCellLayout(Launcher.CONTAINER_DESKTOP, 0).getChildAt(0, 0);
        folderIcon.performClick();
        LauncherTest.idle();
        System.out.println("Folder \"" + folderIcon.getFolderInfo().title + "\": "
                + LauncherTest.titles(folderIcon.getFolder()));
        save(launcher, "launcher-folder.png");
    }

    private static String describe(ViewGroup items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
            String name = v.getTag() instanceof FolderInfo ? "[" + ((FolderInfo) v.getTag()).title + "]"
                    : v.getTag() instanceof ItemInfo2 ? String.valueOf(((ItemInfo2) v.getTag()).label)
                    : String.valueOf(((CellInfo) v.getTag()).title);
            sb.append(name).append(" (").append(lp.cellX).append(',').append(lp.cellY).append(")  ");
        }
        return sb.toString();
    }

    private static void save(Launcher launcher, String name) throws Exception {
        View root = launcher.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}

package com.quadetia.themestore.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the store as Android starts it (StoreApplication, then MainActivity) under
 * Robolectric, against the store server stand-in. Prints the texts the first screen shows (the
 * tabs and the Online list) and saves it to target/store.png.
 * Run (with the stand-in started): mvn -B -q test -Dtest=StoreStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.start();
        OnlineFragment online = OnlineFragment.getInstance();
        // The welcome screen goes after its time; then the Online list shows.
        MainActivityTest.idleUntil(() -> online.listView != null && online.listView.getChildCount() > 1
                && (activity.findViewById(R.id.welcome_ad) == null || !activity.findViewById(R.id.welcome_ad).isShown()));
        View root = activity.getWindow().getDecorView();
        print(root);
        for (ThemeSet theme : ThemeDataStore.getInstance().getThemeSets(200)) {
            System.out.println("Online list: " + theme.name);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "store.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

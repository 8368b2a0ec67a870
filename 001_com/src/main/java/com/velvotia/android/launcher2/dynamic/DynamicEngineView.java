package com.velvotia.android.launcher2.dynamic;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

/**
 * Stand-in for the theme engine's renderer of a dynamic plugin (a folder with manifest.xml, such
 * as a theme's weather/ folder). The engine itself is not rebuilt: this view shows the plugin's
 * preview.png if it has one and keeps the folder it was given.
 */
public class DynamicEngineView extends FrameLayout {
    private String path;

    public DynamicEngineView(Context context) {
        super(context);
    }

    public void loadView(String path) {
        this.path = path;
        removeAllViews();
        File preview = new File(path, "preview.png");
        if (new File(path, "manifest.xml").exists() && preview.exists()) {
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(BitmapFactory.decodeFile(preview.getPath()));
            addView(image);
        }
    }

    public void onDestroy() {
        removeAllViews();
        path = null;
    }
}

package com.velvotia.android.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Icons of the activities the items start, loaded from the package manager once and kept at
 * the workspace icon size.
 */
public class IconCache {
    private final Context context;
    private final HashMap<ComponentName, Bitmap> cache = new HashMap<ComponentName, Bitmap>();

    public IconCache(Context context) {
        this.context = context;
    }

    public synchronized Bitmap getIcon(Intent intent) {
        ComponentName component = intent.getComponent();
        Bitmap icon = cache.get(component);
        if (icon == null) {
            PackageManager pm = context.getPackageManager();
            Drawable d;
            try {
                d = pm.getActivityIcon(intent);
            } catch (PackageManager.NameNotFoundException e) {
                d = pm.getDefaultActivityIcon();
            }
            icon = BitmapUtils.createIconBitmap(d, LauncherConfig.workspaceIconWidth);
            cache.put(component, icon);
        }
        return icon;
    }
}

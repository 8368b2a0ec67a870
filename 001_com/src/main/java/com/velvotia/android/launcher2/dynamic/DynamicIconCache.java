package com.velvotia.android.launcher2.dynamic;

import android.view.LayoutInflater;
import android.view.View;

import com.velvotia.android.launcher2.CellInfo;
import com.velvotia.android.launcher2.IconDrawable;
import com.velvotia.android.launcher2.Launcher;
import com.velvotia.android.launcher2.LauncherAppstate;

import java.util.HashMap;

/** The dynamic icon views made so far, one per icon name. */
public class DynamicIconCache {
    private static DynamicIconCache instance;
    private final HashMap<String, View> views = new HashMap<String, View>();

    public static synchronized DynamicIconCache getInstance() {
        if (instance == null) {
            instance = new DynamicIconCache();
        }
        return instance;
    }

    public View getView(String iconName) {
        return views.get(iconName);
    }

    /** Makes the view for item's dynamic icon, showing the item's icon until the theme draws. */
    public View createView(CellInfo item, Launcher launcher, String iconName, LayoutInflater inflater) {
        DynamicIconView view = new DynamicIconView(launcher);
        view.snapshotDrawable = new IconDrawable(item.getIcon(LauncherAppstate.getInstance().getIconCache()));
        view.setBackground(view.snapshotDrawable);
        view.setTag(item);
        views.put(iconName, view);
        return view;
    }
}

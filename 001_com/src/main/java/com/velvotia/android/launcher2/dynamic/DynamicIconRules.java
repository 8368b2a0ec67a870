package com.velvotia.android.launcher2.dynamic;

import com.velvotia.android.launcher2.CellInfo;
import com.velvotia.android.launcher2.LauncherAppClassifier;

import java.util.Map;

/**
 * Which items get a theme's dynamic icon: the category LauncherAppClassifier gave the item's
 * activity (clock, calendar, ...) names the icon folder in the theme. Off until a theme turns it
 * on.
 */
public class DynamicIconRules {
    public static boolean enabled = false;

    public static String getIconName(CellInfo item) {
        if (item.componentName == null) {
            return null;
        }
        String key = item.componentName.getPackageName() + ";" + item.componentName.getClassName();
        for (Map.Entry<String, String> entry : LauncherAppClassifier.categoryMap.entrySet()) {
            if (key.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}

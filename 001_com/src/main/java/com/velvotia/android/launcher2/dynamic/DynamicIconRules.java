package com.velvotia.android.launcher2.dynamic;

import com.velvotia.android.launcher2.CellInfo;
import com.velvotia.android.launcher2.LauncherConfig;

/**
 * Which items get a theme's dynamic icon: the app types LauncherConfig resolves (clock,
 * calendar, ...) name the icon folder in the theme. Off until a theme turns it on.
 */
public class DynamicIconRules {
    public static boolean enabled = false;

    public static String getIconName(CellInfo item) {
        if (item.componentName == null) {
            return null;
        }
        return LauncherConfig.resolveAppType(item.componentName.getPackageName(),
                item.componentName.getClassName());
    }
}

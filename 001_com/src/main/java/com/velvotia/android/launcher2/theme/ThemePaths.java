/*
 * Stores the absolute paths of three private app folders obtained through Context.getDir, and
 * builds the default-theme folder and the properties file path from the theme folder. init must
 * run before any getter. Only the first call sets the values, and before that the getters return
 * null or strings built from null.
 */
package com.velvotia.android.launcher2.theme;

import android.content.Context;

import java.io.File;

public class ThemePaths {
    private static String themeDir, fullIconDir, storeDir;

    public static void init(Context context){
        if (themeDir == null) {
            // getDir creates the folder when it does not exist yet.
            themeDir =       context.getDir("theme",Context.MODE_PRIVATE).getAbsolutePath();
            fullIconDir =    context.getDir("fullicon", Context.MODE_PRIVATE).getAbsolutePath();
            storeDir =       context.getDir("defaluttheme_themestore", Context.MODE_PRIVATE).getAbsolutePath();
        }
    }

    public static String getThemeDir(){
        return themeDir;
    }
    
    public static String getDefaultThemeDir(){
        return themeDir+File.separator+"defaulttheme";
    }
    
    public static String getPropertiesPath(){
        return themeDir+File.separator+"properties.xml";
    }

    public static String getFullIconDir(){
        return fullIconDir;
    }

    public static String getFullIconDirWithSeparator() {
        return fullIconDir + File.separator;
    }

    public static String getThemeStoreDir(){
        return storeDir;
    }

}

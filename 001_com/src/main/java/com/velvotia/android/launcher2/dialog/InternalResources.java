package com.velvotia.android.launcher2.dialog;

import android.content.res.Resources;

/** Ids of the platform's own resources, looked up by name ("Theme_Dialog_Alert" is the style Theme.Dialog.Alert). */
public class InternalResources {

    public static int getStyleId(String name) {
        return getResourceId("style", name.replace('_', '.'));
    }

    public static int getResourceId(String type, String name) {
        return Resources.getSystem().getIdentifier(name, type, "android");
    }
}

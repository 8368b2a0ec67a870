/*
 * One list section: a sort letter and the apps under it, filled by AppListManager.
 */
package com.velvotia.android.launcher2.AllApps;

import java.util.ArrayList;

public class SortModel {
    public ArrayList<SortAppInfo> apps = new ArrayList<SortAppInfo>();
    public String sortLetters;

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}

/*
 * Wraps a CellInfo with the sort letter that groups it. The one-argument constructor derives an
 * uppercase A–Z letter from the title's pinyin, falling back to "#". The two-argument form takes
 * the letter as given, such as "$" for recent apps.
 */
package com.velvotia.android.launcher2.AllApps;

import com.velvotia.android.launcher2.CellInfo;
import com.velvotia.android.launcher2.Launcher;

public class SortAppInfo {
    /**
     * A fixed id passed with every launch from this list.
     */
    public static final int SORT_APP_INFO_ID = "SortAppInfo".hashCode();

    public String sortLetters;
    public CellInfo appInfo;



    public SortAppInfo(CellInfo appInfo){
        this.appInfo = appInfo;
        computeSortLetters(appInfo.title.toString());
    }
    public SortAppInfo(CellInfo appInfo, String sortLetters){
        this.appInfo = appInfo;
        setSortLetters(sortLetters);
    }

    private void computeSortLetters(String appTitle){
        // Example: a pinyin that starts with "w" gives "W", and one that starts with a digit gives
        // "#".
        String pinyin = PinyinHelper.getInstance().getPinyin(appTitle).substring(0, 1).toUpperCase();
        if(pinyin.matches("[A-Z]")){ // 正则表达式，判断首字母是否是英文字母
            setSortLetters(pinyin.toUpperCase());
        }else{
            setSortLetters("#");
        }
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * Launching also moves this app to the front of the recent section.
     */
    public void launch(){
        Launcher.getInstance().launchApplication(appInfo.launchIntent, SORT_APP_INFO_ID);
        AppListManager.getInstance().addRecentApp(appInfo);
    }

    public String getTitle() {
        return appInfo.title.toString();
    }
}

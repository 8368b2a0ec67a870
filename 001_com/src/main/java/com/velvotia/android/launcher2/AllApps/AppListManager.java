/*
 * Owns the all-apps data. addApp puts CellInfo entries in allApps and wraps each one in a
 * SortAppInfo in appList, and sortApps groups the sorted appList into the SortModel sections the
 * adapter shows. A recent list marked by the "$" letter sits as section 0 when present. It is
 * saved as a semicolon-joined package list in preferences and rebuilt by loadRecentApps. Both
 * sortApps and clearAll drop the recent section, so loadRecentApps belongs after the apps are
 * added and sorted.
 */
package com.velvotia.android.launcher2.AllApps;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.velvotia.android.launcher2.CellInfo;
import com.velvotia.android.launcher2.Launcher;
import com.velvotia.android.launcher2.LauncherAppstate;

import java.util.ArrayList;
import java.util.Collections;

public class AppListManager {

	private ArrayList<CellInfo> allApps = new ArrayList<CellInfo>();
	private ArrayList<SortModel> sortModels = new ArrayList<SortModel>();
	private ArrayList<SortAppInfo> appList = new ArrayList<SortAppInfo>();
	private ArrayList<SortAppInfo> recentList = new ArrayList<SortAppInfo>();
	private AppInfoComparator comparator = new AppInfoComparator();
	private static AppListManager instance;
	private AppListAdapter adapter;
	private SideBar sideBar;
	private SharedPreferences prefs;

	private AppListManager(){
		prefs = Launcher.getInstance().getSharedPreferences("recent_name", Context.MODE_PRIVATE);
	}
	public static AppListManager getInstance(){
		if(instance == null){
			instance = new AppListManager();
		}

		return instance;
	}

	public void loadRecentApps(){
		// Saved order is most recent first. Each saved package matches the first allApps entry
		// with that package, so allApps must already be filled.
		String packageNameList = prefs.getString("recent_key", null);
		if(packageNameList != null){
			String[] list = packageNameList.split(";");
			for(int i=0;i<list.length; i++){
				for(int j=0;j< allApps.size(); j++){
					CellInfo info = allApps.get(j);
					if(list[i].equals(info.componentName.getPackageName())){
						// The insert position is clamped to the current size. Example: for saved
						// "a;b;c" with b missing, a goes to 0, b is skipped, and c's index 2
						// becomes 1.
						SortAppInfo sortAppInfo = new SortAppInfo(info, "$");
						// 已保存的应用可能不在列表中，位置不能超出当前大小
						recentList.add(Math.min(i, recentList.size()), sortAppInfo);
						break;
					}
				}
			}

			if(recentList.size() > 0){
				//列表中已有最近排序
				if(hasRecentSection()){
					// An existing recent section only gets the list reference; inserting a new
					// section shifts the letters, so the side bar is refreshed.
					sortModels.get(0).apps = recentList;
				}else{//列表中未有最近排序
					SortModel sortModel = new SortModel();
					sortModel.apps = recentList;
					sortModel.setSortLetters("$");
					sortModels.add(0, sortModel);

					if(sideBar != null){
						sideBar.refreshLetters();
					}
				}

				if(adapter != null){
					adapter.setSections(sortModels);
				}
			}
		}
	}

	private void saveRecentKeys(String keys){
		// commit writes synchronously, unlike apply.
		prefs.edit().putString("recent_key", keys).commit();
	}

	/**
	 * 清除全部列表
	 */
	public void clearAll() {
		appList.clear();
		sortModels.clear();
		allApps.clear();
		recentList.clear();
	}

	/**
	 * 添加最近打开的应用
	 */
	public void addRecentApp(CellInfo appShortcut){
		// Recent entries are matched by title, not by component.
		int index = indexOfRecent(appShortcut);

		if(index == -1){
			SortAppInfo sortAppInfo = new SortAppInfo(appShortcut, "$");
			recentList.add(0, sortAppInfo);

			// A new app goes to the front and the fifth entry is dropped, keeping at most four. An
			// app already in the list moves to the front and the size stays the same.
			if(recentList.size() > 4){
				recentList.remove(4);
			}

		}else{
			SortAppInfo appInfo = recentList.get(index);
			recentList.remove(appInfo);
			recentList.add(0, appInfo);
		}

		if(recentList.size() > 0){
			//列表中已有最近排序
			if(hasRecentSection()){
				sortModels.get(0).apps = recentList;
			}else{//列表中未有最近排序
				SortModel sortModel = new SortModel();
				sortModel.apps = recentList;
				sortModel.setSortLetters("$");
				sortModels.add(0, sortModel);

				if(sideBar != null){
					sideBar.refreshLetters();
				}
			}

			if(adapter != null){
				adapter.setSections(sortModels);
			}

			// Builds "pkg1;pkg2;..." in list order, the format loadRecentApps splits on ";".
			if(recentList.size() > 0 ){
				String packageNameList = null;
				for(int i=0;i<recentList.size(); i++){
					if(i == 0){
						packageNameList = recentList.get(i).appInfo.componentName.getPackageName();
					}else{
						packageNameList += (";" + recentList.get(i).appInfo.componentName.getPackageName());
					}
				}

				saveRecentKeys(packageNameList);
			}
		}


	}


	/**
	 * Checks only position 0, where the "$" recent section is always inserted.
	 */
	public boolean hasRecentSection(){
		if(sortModels.size() == 0){
			return false;
		}else{
			return sortModels.get(0).getSortLetters().equals("$");
		}
	}

	/**
	 * 查找最近打开应用的位置
	 */
	private int indexOfRecent(CellInfo appShortcut) {
		int index = -1;

		for(int i=0;i<recentList.size(); i++){
			CellInfo shortcutInfo = recentList.get(i).appInfo;
			if(shortcutInfo.title.equals(appShortcut.title)){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 添加应用
	 */
	public void addApp(CellInfo info) {
		// Apps without a title are skipped, because SortAppInfo derives its letter from the title.
		if(info.title == null){
			return;
		}

		// contains relies on CellInfo.equals to detect duplicates.
		if(allApps.contains(info)){
			return;
		}

		allApps.add(info);

		appendSortInfo(info);
	}

	/**
	 * 将应用信息添加到列表中
	 */
	private void appendSortInfo(CellInfo info) {
		appList.add(new SortAppInfo(info));
	}

	public ArrayList<SortAppInfo> getAppList(){
		return appList;
	}

	/**
	 * 排序应用列表
	 */
	public void sortApps() {
		// After sorting, apps that share a letter sit next to each other, so one pass starts a new
		// section whenever the first letter changes. Example: sorted A, A, B, # gives sections
		// A(2), B(1) and #(1).
		Collections.sort(appList, comparator);
		sortModels.clear();
		SortModel sortModel = null;

		for (int i = 0; i < appList.size(); i++) {
			// Only the first character counts, and equalsIgnoreCase lets "a" and "A" share a
			// section.
			String sortLetters = appList.get(i).getSortLetters().substring(0,1);
			//第一次
			if (sortModel == null) {
				sortModel = new SortModel();
			}else if (!sortLetters.equalsIgnoreCase(sortModel.getSortLetters())){
				sortModel = new SortModel();
			}

			sortModel.apps.add(appList.get(i));

			// contains is false only for the first app of a section, so each section is added
			// once, with its letter set at that point.
			if (!sortModels.contains(sortModel)) {
				sortModel.setSortLetters(sortLetters);
				sortModels.add(sortModel);
			}
		}
	}

	public ArrayList<SortModel> getSortModels() {
		return sortModels;
	}


	/**
	 * 添加应用并排序
	 */
	public void addAppAndSort(CellInfo info) {
		addApp(info);
		sortApps();
	}

	/**
	 * 移除已经卸载的应用
	 */
	public void removeUninstalled() {
		// After a removal, j steps back so the next app is not skipped. When a section empties, it
		// is removed and i steps back so the section that moves into its place is still visited.
		for(int i=0;i<sortModels.size(); i++){
			ArrayList<SortAppInfo> sortAppInfoList = sortModels.get(i).apps;

			for(int j=0; j< sortAppInfoList.size(); j++){
				CellInfo shortcutInfo = sortAppInfoList.get(j).appInfo;
				if(!isInstalled(shortcutInfo)){
					allApps.remove(shortcutInfo);
					appList.remove(sortAppInfoList.get(j));
					sortAppInfoList.remove(j);
					j--;

					if(sortAppInfoList.size() == 0){
						sortModels.remove(sortModels.get(i));
						i--;
						break;
					}
				}
			}
		}
	}

	/**
	 * 判断应用是否已经安装
	 */
	private boolean isInstalled(CellInfo appShortcut){
		try {
			PackageManager packageManager = LauncherAppstate.getContext().getPackageManager();
			
			try {
				// If the activity is not found, the lookup retries with the package's canonical
				// name from currentToCanonicalPackageNames. Any exception, including a failed
				// retry, counts as not installed.
				packageManager.getActivityInfo(appShortcut.componentName, 0);
			} catch (PackageManager.NameNotFoundException e1) {
				String[] packages = packageManager.currentToCanonicalPackageNames(new String[]{appShortcut.componentName.getPackageName()});
				
				ComponentName componentName = new ComponentName(packages[0], appShortcut.componentName.getClassName());
				
				packageManager.getActivityInfo(componentName, 0);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void setAdapter(AppListAdapter sortAdapter) {
		adapter = sortAdapter;
	}

	public void setSideBar(SideBar bar){
		this.sideBar = bar;
	}


}

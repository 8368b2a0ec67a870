package com.velvotia.android.launcher2.AllApps;

import java.util.Comparator;

public class AppInfoComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		SortAppInfo sortAppInfo1 = (SortAppInfo) object1;
		SortAppInfo sortAppInfo2 = (SortAppInfo) object2;

		return compareSortInfo(sortAppInfo1, sortAppInfo2);
	}

	/**
	 * "@" sorts before everything and "#" after everything; the rest use case-sensitive String
	 * order. Entries with equal sort letters compare as 0.
	 */
	public int compareSortInfo(SortAppInfo o1, SortAppInfo o2){
		if(o1.getSortLetters().equals(o2.getSortLetters())){
			return 0;
		}else if(o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")){
			return -1;
		}else if(o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")){
			return 1;
		}else{
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}

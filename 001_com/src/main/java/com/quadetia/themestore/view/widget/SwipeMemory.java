package com.quadetia.themestore.view.widget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 记住列表里的可滑动行，一行打开时关闭其他已打开的行。
 */
public class SwipeMemory {

	private static final ArrayList<WeakReference<SwipeLayout>> sLayouts = new ArrayList<WeakReference<SwipeLayout>>();

	public static void addSwipeMemory(SwipeLayout layout) {
		sLayouts.add(new WeakReference<SwipeLayout>(layout));
	}

	/**
	 * 关闭除layout以外所有打开的行，并丢掉已经回收的行
	 */
	public static void closeOthers(SwipeLayout layout) {
		Iterator<WeakReference<SwipeLayout>> iter = sLayouts.iterator();
		while (iter.hasNext()) {
			SwipeLayout other = iter.next().get();
			if (other == null) {
				iter.remove();
			} else if (other != layout && other.isOpen()) {
				other.close();
			}
		}
	}
}

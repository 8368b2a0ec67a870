package com.quadetia.themestore.view.widget;

/**
 * 下载列表行的滑动监听：开始打开一行时关闭其他行。
 */
public class SimpleSwipeListenerImpl implements SwipeLayout.OnSwipeListener {

	/**
	 * @param position the row's index in its group; rows are told apart by the layout itself, so
	 *                 it is not kept
	 */
	public SimpleSwipeListenerImpl(int position) {
	}

	@Override
	public void onStartOpen(SwipeLayout layout) {
		SwipeMemory.closeOthers(layout);
	}

	@Override
	public void onOpen(SwipeLayout layout) {
		SwipeMemory.closeOthers(layout);
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}

/*
 * Pulls every shortcut and widget on the current page and on its scroll neighbour toward the page
 * centre as the workspace scrolls. Icons are fully gathered at half a page of progress and spread
 * back to their cells by a full page. enable() caches the half sizes of the current page and its
 * cells, transformPage() picks the neighbour in the scroll direction and transformChild() applies
 * the translations. disable() clears the translations on all pages, and pageHalfHeight doubles as
 * the on switch.
 */
package com.velvotia.android.launcher2.effect;

import android.view.View;

import com.velvotia.android.launcher2.CellLayout;
import com.velvotia.android.launcher2.LauncherSettings;
import com.velvotia.android.launcher2.PagedView;
import com.velvotia.android.launcher2.ShortcutsContainer;

/**
 * 窗口切换动画
 * 
 */
public class ChildDispersionTransformer extends PageTransformer {
	
	/**
	 * Non-zero only between enable() and disable(); transformPage() tests this field rather than
	 * the enabled flag.
	 */
	private int pageHalfHeight;
	private int pageHalfWidth;
	private int cellHalfWidth;
	private int cellHalfHeight;

	/**
	 * 构造函数
	 * 
	 * @param pagedView 切换面板
	 */
	public ChildDispersionTransformer(PagedView pagedView) {
		super(pagedView);
	}
	
	@Override
	public void enable(){
		super.enable();
		
		// Every page is assumed to share the current page's measured size and cell size, because
		// only this page is measured.
		CellLayout v = (CellLayout) pagedView.getChildAt(pagedView.currentPage);
		pageHalfWidth 	= v.getMeasuredWidth() / 2;
		pageHalfHeight 	= v.getMeasuredHeight() / 2;
		cellHalfWidth 	= v.getCellWidth() / 2 ;
		cellHalfHeight 	= v.getCellHeight() / 2 ;
	}
	
	@Override
	public void disable(){
		ShortcutsContainer cv;
		View cell;
		int cellCount;
		int childCount 	= pagedView.getChildCount();
		for(int i=0; i<childCount; i++){
			cv = ((CellLayout) pagedView.getChildAt(i)).getShortcutsAndWidgets();
			cellCount = cv.getChildCount();
			for(int j=0; j<cellCount; j++){
				cell = cv.getChildAt(j);
				cell.setTranslationX(0.0f);
				cell.setTranslationY(0.0f);
			}
		}
		// Zeroing this turns transformPage() into a no-op, so the reset translations are not
		// overwritten by a later scroll.
		pageHalfHeight 	= 0;
		super.disable();
	}

	@Override
	public void transformPage(int scr) {
		if(this.pageHalfHeight != 0){
			boolean isLoop =  LauncherSettings.getInstance().isLoopEnabled(); //判断是否开启循环
			int nextPage = -1;// 下一页
			float scrollProgress = transformChild(scr, pagedView.currentPage);
			if (scrollProgress > 0) {//向右侧滚动
				nextPage = pagedView.currentPage + 1;
				if (nextPage == pagedView.getChildCount()) {
					if(isLoop){
						nextPage = 0;
					}else{
						// Without looping, the current page is still transformed, but no page
						// beyond the last one is touched.
						return;
					}
				}
				transformChild(scr, nextPage);
			}else if (scrollProgress < 0) {//向左侧滚动
				nextPage = pagedView.currentPage - 1;
				if (nextPage < 0) {
		    		if(isLoop){
		    			nextPage = pagedView.getChildCount() - 1;
		    		}else{
		    			return;
		    		}
		    	}
		    	transformChild(scr, nextPage);
		    }
		}
	}
	
	/**
	 * 对单独页面中的视图进行平移转换
	 * @param screenCenter 当前屏幕位置
	 * @param index 工作区面板上的序号
	 * @return 返回当前滚动进度
	 */
	private float transformChild(int screenCenter, int index){
		CellLayout cell = (CellLayout) pagedView.getChildAt(index);
		float scrollProgress = pagedView.getScrollProgress(screenCenter, cell, index);

		// Pages a full page or more away from the screen are left as they are.
		if(Math.abs(scrollProgress) < 1.0f){
			ShortcutsContainer cv = cell.getShortcutsAndWidgets(); //面板中快捷方式容器
			CellLayout.LayoutParams lp;	//面板中视图布局
			View view;//面板中视图
			float offsetX, offsetY;
			int count = cv.getChildCount();
			float str;
			
			// str rises from 0 to 1 and falls back: progress 0.25 gives 0.5, 0.5 gives 1 and 0.75
			// gives 0.5.
			if(Math.abs(scrollProgress) <= 0.5f){
				str = Math.abs(scrollProgress) / 0.5f;	//归一化
			}else{
				str = (1.0f - Math.abs(scrollProgress)) / 0.5f;
			}
			
			//设置视图平移偏移量
			for (int i=0; i<count; i++){ 
				view = cv.getChildAt(i);
				lp=  (CellLayout.LayoutParams) view.getLayoutParams();
				
				// This offset puts the cell's centre on the page centre. For example, a page width
				// of 1080, cell width of 200 and pixelX of 0 give 540 - 100 - 0 = 440 at full
				// strength.
				offsetX	= (pageHalfWidth  - cellHalfWidth  - lp.pixelX);
				offsetY = (pageHalfHeight - cellHalfHeight - lp.pixelY);
				
				offsetX *= str;
				offsetY *= str;
				
				view.setTranslationX(offsetX);
				view.setTranslationY(offsetY);
				
			}
		}
		return scrollProgress;
	}
}

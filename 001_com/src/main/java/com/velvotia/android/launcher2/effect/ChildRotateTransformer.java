/*
 * Swings the icons of the scrolling pages edge-on about a vertical axis through each cell's
 * centre, one column after another on the current page. The neighbour page turns all its icons
 * together. enable() caches the column count, half the cell width and the progress needed per
 * extra column. transformPage() transforms the current page and its neighbour and hides every
 * other page with alpha 0. disable() clears rotation and translation on every icon. A columns
 * value of zero keeps transformPage() off.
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
public class ChildRotateTransformer extends PageTransformer {
	
	private int columns;
	private int halfCellWidth;
	private float angleStep;		//每多转动一列视图所需的滚动进度
	private boolean hasBackground;	//标识面板是否有背景
	
	/**
	 * 构造函数
	 * 
	 * @param pagedView 切换面板
	 */
	public ChildRotateTransformer(PagedView pagedView) {
		super(pagedView);
	}
	
	@Override
	public void enable(){
		super.enable();
		CellLayout cell = (CellLayout) pagedView.getChildAt(pagedView.currentPage);
		halfCellWidth 	= cell.getCellWidth() / 2 ;
		columns 		= cell.getCountX();
		// For example, 4 columns give 0.5 / 3 ≈ 0.167. By half a page of progress, every column is
		// turning. The division is in float, so a single column gives infinity and the column
		// count stays 0.
		angleStep 		= 0.5f / (columns - 1);
		
		//判断面板是否有背景
		if (((CellLayout) pagedView.getChildAt(pagedView.getChildCount() - 1)).getBackgroundAlpha() != 0.0f){
			hasBackground = true;
		}else{
			hasBackground = false; //设置面板背景标识
		}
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
				cell.setRotationY(0.0f);
				cell.setTranslationX(0.0f);
				cell.setTranslationY(0.0f);
			}
			//重绘面板
			if(hasBackground){
				cv.invalidate();
			}
		}
		// With columns at 0, transformPage() does nothing until enable() runs again.
		columns = 0;
		super.disable();
	}

	@Override
	public void transformPage(int scr) {
		if(enabled && columns != 0){
			
			boolean isLoop =  LauncherSettings.getInstance().isLoopEnabled(); //判断是否开启循环
			
			int nextPage = -1;// 下一页
			float scrollProgress = transformChild(scr, pagedView.currentPage);
			if (scrollProgress > 0) {//向右侧滚动
				nextPage = pagedView.currentPage + 1;
				// Without looping, nextPage stays equal to the child count, and the check below
				// skips it.
				if (nextPage == pagedView.getChildCount() && isLoop){
					nextPage = 0;
				}
				if (nextPage < pagedView.getChildCount()) {
					// The neighbour is made opaque because the loop below hides every page except
					// the current page and this one.
					pagedView.getChildAt(nextPage).setAlpha(1.0f);
					transformChild(scr, nextPage);
				}
		    }else if (scrollProgress < 0) {//向左侧滚动
		    	nextPage = pagedView.currentPage - 1;
		    	if (nextPage < 0 && isLoop){
		    		nextPage = pagedView.getChildCount() - 1;
		    	}
		    	
		    	if (nextPage >= 0) {
		    		pagedView.getChildAt(nextPage).setAlpha(1.0f);
		    		transformChild(scr, nextPage);
		    	}
		    }
			//隐藏其余页面
			for (int i = 0; i < pagedView.getChildCount(); i++) {
				if (i != pagedView.currentPage && i != nextPage) {
					pagedView.getChildAt(i).setAlpha(0.0f);
				}
			}
		}
	}
		
	/**
	 * 对单独的子节点进行3D转换
	 * @param screenCenter 当前屏幕位置
	 * @param index 工作区面板上的序号
	 * @return 返回当前滚动进度
	 */
	private float transformChild(int screenCenter, int index){
		float scrollProgress;
		CellLayout cell;
		
		cell = (CellLayout) pagedView.getChildAt(index);
		scrollProgress = pagedView.getScrollProgress(screenCenter, cell, index);// 当前滚动进度
		
		if(Math.abs(scrollProgress) < 1.0f){
			// Shifts the page by its scaled width plus spacing, times progress. For example,
			// progress 0.5, width 1000, scale 1 and spacing 20 give 510.
			cell.setTranslationX((cell.getMeasuredWidth() * cell.getScaleX() + pagedView.pageSpacing) * scrollProgress);
			
			//当面板为非当前面板时，使面板重绘
			if (index != pagedView.currentPage && hasBackground) {
				cell.invalidate();
			}
			
			ShortcutsContainer cv = cell.getShortcutsAndWidgets(); //面板中快捷方式容器
			int count = cv.getChildCount();
			CellLayout.LayoutParams lp;	//面板中视图布局
			View v;//面板中视图
			float angle;
			int temp;
			
			// For example, progress 0.25 gives -45°. Past half a page, |angle| exceeds 90 and
			// icons are held edge-on at 90°.
			angle 	= -scrollProgress * 180;
			
			if(Math.abs(angle) > 90.0f){
				for(int i=0; i<count; i++){
					v = cv.getChildAt(i);
					v.setPivotX(halfCellWidth);
					v.setPivotY(0.0f);
					v.setRotationY(90.0f);
				}
			}else{
				//计算需要转动的视图列数
				temp = (int) (Math.abs(scrollProgress) / angleStep);
				if(index == pagedView.currentPage){
					//设置面板中视图旋转效果
					for(int i=0; i<count; i++){
						v = cv.getChildAt(i);
						v.setPivotX(halfCellWidth);
						v.setPivotY(0.0f);
						lp=  (CellLayout.LayoutParams) v.getLayoutParams();
						if(scrollProgress > 0 && lp.cellX >= columns - temp - 1){
							v.setRotationY(angle);
						}else if(scrollProgress < 0 && lp.cellX <= temp){
							v.setRotationY(angle);
						}else{
							v.setRotationY(0.0f);
						}
					}
				}else{
					//设置面板中视图旋转效果
					for(int i=0; i<count; i++){
						v = cv.getChildAt(i);
						v.setPivotX(halfCellWidth);
						v.setPivotY(0.0f);
						v.setRotationY(angle);
					}
				}
			}
			
		}
		return scrollProgress;
	}
}

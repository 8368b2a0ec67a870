/*
 * Moves the icons of a scrolling page along a snake-shaped path through the grid, each icon
 * stepping from cell to cell as scroll progress grows. enable() builds xOffsets and yOffsets, a
 * table of count + 2 pixel positions along the path. The first and last entries are off-grid entry
 * and exit slots, and the slots between hold one cell each in snake order. transformChild() maps
 * each icon's cell to its slot, shifts it by whole steps of progress and interpolates by the
 * remainder. transformPage() picks the neighbour and hides the other pages, and disable() clears
 * the translations and tables.
 */
package com.velvotia.android.launcher2.effect;

import android.view.View;

import com.velvotia.android.launcher2.CellLayout;
import com.velvotia.android.launcher2.LauncherConfig;
import com.velvotia.android.launcher2.LauncherSettings;
import com.velvotia.android.launcher2.PagedView;
import com.velvotia.android.launcher2.ShortcutsContainer;

/**
 * 切换面板动画(螺旋)效果
 * 
 */
public class SpiralTransformer extends PageTransformer {
	private boolean hasBackground; //标识面板是否有背景
	
	private int columns;				//列数
	private int rows;					//行数
	private int cellStepX;
	private int cellStepY;
	
	private float[] xOffsets;			//X偏移量
	private float[] yOffsets;			//Y偏移量
	private int lastIndex;
	/**
	 * The share of one page of scroll that moves an icon by one slot. For example, a 4×3 grid
	 * gives 1/12.
	 */
	private float stepProgress;
	
	private static final int stepX = (int)(LauncherConfig.swipeDurationShort * 1.5f);
	private static final int stepY = (int)(LauncherConfig.swipeDurationLong * 1.5f);
	
	public SpiralTransformer(PagedView pagedView) {
		super(pagedView);
	}
	
	@Override
	public void enable(){
		super.enable();
		CellLayout cell;
		cell = (CellLayout) pagedView.getChildAt(pagedView.currentPage);
		cellStepX = cell.getCellWidth() + cell.widthGap;
		cellStepY = cell.getCellHeight() + cell.heightGap;
		columns = cell.getCountX();
		rows = cell.getCountY();
		int count = columns * rows;
		
		int temp  		= 0;
		float step;
		stepProgress = 1.0f / (float)(count);
		lastIndex = count + 1;
		xOffsets = new float[count + 2];
		yOffsets = new float[count + 2];
		
		// Row parity picks the start side so the top row always runs left to right toward the exit
		// slot. For example, in a 2×2 grid with step S and row height H, the slots run (2S,H),
		// (S,H), (0,H), (0,0), (S,0) and (2S,0).
		if (rows % 2 == 0) {
			step  = -cellStepX;
			xOffsets[0] = cellStepX * columns;
		} else {
			step  = cellStepX;
			xOffsets[0] =  - cellStepX;
		}
		
		// The path starts on the bottom row.
		yOffsets[0] = cellStepY * (rows - 1);
		// 按蛇形路径逐行计算每个位置的偏移量
		for(int i = 0; i < count; i++){
			
			// temp counts moves along the current row. On reaching columns, the next slot climbs a
			// row with x unchanged, then the direction flips.
			if(temp == columns){
				xOffsets[i + 1] = xOffsets[i];
				yOffsets[i + 1] = yOffsets[i] - cellStepY;
			}else{
				xOffsets[i + 1] = xOffsets[i] + step;
				yOffsets[i + 1] = yOffsets[i];
			}
			temp++;
			if (temp == columns + 1){
				step 	= - step;
				temp 	= 1;
			}
		}
		
		// The exit slot lies just past the right end of the top row.
		xOffsets[count + 1] = cellStepX * columns;
		yOffsets[count + 1] = 0;

		// Only the last page's background is checked, and the result decides whether containers
		// and non-current pages get invalidated.
		if (((CellLayout) pagedView.getChildAt(pagedView.getChildCount() - 1)).getBackgroundAlpha() != 0.0f){
			hasBackground = true;
		}else{
			hasBackground = false; //设置面板背景标识
		}
	}
	
	@Override
	public void disable(){
		int cellCount;								//快捷方式容器中元素个数
		int childCount = pagedView.getChildCount();	//工作区中CellLayout个数
		// Clearing the tables and cellStepX keeps transformPage() off until enable() rebuilds
		// them.
		xOffsets 	= null;
		yOffsets 	= null;
		cellStepX	= 0;
		
		// 对面板设置的动画效果进行还原
		for(int i=0; i<childCount; i++){
			ShortcutsContainer cell = ((CellLayout) pagedView.getChildAt(i)).getShortcutsAndWidgets();
			cellCount = cell.getChildCount();
			for(int j=0; j<cellCount; j++){
				View v = cell.getChildAt(j);
				v.setTranslationX(0.0f);
				v.setTranslationY(0.0f);
			}
			if(hasBackground){
				cell.invalidate();
			}
		}
		
		super.disable();
	}
	
	@Override
	public void transformPage(int scr) {
		if(this.enabled && cellStepX != 0){
			boolean isLoop =  LauncherSettings.getInstance().isLoopEnabled(); //判断是否开启循环
			int nextPage = -1;// 下一页
			float scrollProgress = transformChild(scr, this.pagedView.currentPage);
			if (scrollProgress > 0) {//向右侧滚动
				nextPage = this.pagedView.currentPage + 1;
				if (nextPage == this.pagedView.getChildCount() && isLoop){
					nextPage = 0;
				}
				if (nextPage < this.pagedView.getChildCount()) {
					this.pagedView.getChildAt(nextPage).setAlpha(1.0f);
					transformChild(scr, nextPage);
				}
		    }else if (scrollProgress < 0) {//向左侧滚动
		    	nextPage = this.pagedView.currentPage - 1;
		    	if (nextPage < 0 && isLoop){
		    		nextPage = this.pagedView.getChildCount() - 1;
		    	}
		    	
		    	if (nextPage >= 0) {
		    		this.pagedView.getChildAt(nextPage).setAlpha(1.0f);
		    		transformChild(scr, nextPage);
		    	}
		    }
			//隐藏其余页面
			for (int i = 0; i < this.pagedView.getChildCount(); i++) {
				if (i != this.pagedView.currentPage && i != nextPage) {
					this.pagedView.getChildAt(i).setAlpha(0.0f);
				}
			}
		}
	}
		
	/**
	 * 对单独页面中的视图进行螺旋平移转换
	 * @param screenCenter 当前屏幕位置
	 * @param index 工作区面板上的序号
	 * @return 返回当前滚动进度
	 */
	private float transformChild(int screenCenter, int index){
		float progress = 0.0f;
		float progress2 = 0.0f;
		int effectIndex;
		int leftIndex, rightIndex;
		
		CellLayout cell = (CellLayout) this.pagedView.getChildAt(index);
		float scrollProgress = this.pagedView.getScrollProgress(screenCenter, cell, index);// 当前滚动进度
		
		if(Math.abs(scrollProgress) < 1.0f){
			// Shifts the page by its scaled width plus spacing, times progress.
			cell.setTranslationX((cell.getMeasuredWidth() * cell.getScaleX() + this.pagedView.pageSpacing) * scrollProgress);
			
			//当面板为非当前面板时，使面板重绘
			if (index != this.pagedView.currentPage && hasBackground) {
				cell.invalidate();
			}
			
			// For example, 4 slots and progress 0.3 give 1.2: one whole step and a fraction of
			// 0.2.
			progress 	= scrollProgress / this.stepProgress;
			effectIndex = (int)progress;			
			
			// Rounds negative values down. For example, -1.2 truncates to -1 and becomes -2,
			// leaving a fraction of 0.8, so the fraction stays within 0..1.
			if (progress < 0){
				effectIndex--;
			}
			progress -= effectIndex;	
			ShortcutsContainer cv = cell.getShortcutsAndWidgets();
			int count = cv.getChildCount();
			CellLayout.LayoutParams lp;
			int cellX, cellY;
			int pos;
			float tempX;
			float tempY;
			
			for(int i=0; i<count; i++){
				View v = cv.getChildAt(i);
				lp=  (CellLayout.LayoutParams) v.getLayoutParams();
				cellX = lp.cellX;
				cellY = lp.cellY;
				// Rows are counted from the bottom; even cellY runs left to right and odd runs
				// right to left, matching the table. For example, in a 2×2 grid, cellY 1 with
				// cellX 1 is slot 1, and cellY 0 with cellX 0 is slot 3.
				pos = (this.rows - cellY - 1) * this.columns;
				
				if(cellY % 2 == 0){
					pos += cellX + 1;
				}else{
					pos += this.columns - cellX;
				}
				
				// The target slot lies effectIndex steps back along the path, blending toward one
				// further back. Clamping holds icons at the entry or exit slot instead of indexing
				// outside the table.
				leftIndex = pos - effectIndex;
				rightIndex = leftIndex - 1;
				
				if (leftIndex < 0) { leftIndex = 0; }
				if (leftIndex > this.lastIndex){ leftIndex = this.lastIndex; }
				if (rightIndex < 0) {rightIndex = 0;}
				if (rightIndex > this.lastIndex) {rightIndex = this.lastIndex;}
				// y = left + (right - left) * progress - pos
				tempX = this.xOffsets[leftIndex] + (this.xOffsets[rightIndex] - this.xOffsets[leftIndex]) * progress - this.xOffsets[pos];
				v.setTranslationX(tempX);
				progress2 = progress;
				
				tempY = this.yOffsets[leftIndex] + (this.yOffsets[rightIndex] - this.yOffsets[leftIndex]) * progress2 - this.yOffsets[pos];
				v.setTranslationY(tempY);
			}
		}
		return scrollProgress;
	}
	
}

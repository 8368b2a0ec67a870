/*
 * Tilts each page in its own plane around a point on its bottom edge. The point slides from the
 * left corner to the right corner as progress goes from -1 to 1, and the tilt reaches 30°.
 * Neighbour selection and hiding come from CubeTransformer.transformPage().
 */
package com.velvotia.android.launcher2.effect;

import com.velvotia.android.launcher2.CellLayout;
import com.velvotia.android.launcher2.PagedView;

/**
 * 窗口切换动画
 * 
 */
public class PivotTransformer extends CubeTransformer {

	private final float maxAngle2 = 30.0f;	
	private float baseTranslationY;
	/**
	 * 构造函数
	 * 
	 * @param mWorkspace 切换面板
	 */
	public PivotTransformer(PagedView mWorkspace) {
		super(mWorkspace);
	}
	
	
	@Override
	public void enable(){
		super.enable();
		// Taken from the last page at enable time and added back, so the tilt stacks on that
		// vertical offset.
		baseTranslationY = pagedView.getChildAt(pagedView.getChildCount() - 1).getTranslationY();
	}

	@Override
	protected float transformChild(int screenCenter, int index){
		CellLayout cell = (CellLayout) pagedView.getChildAt(index);
		float scrollProgress = pagedView.getScrollProgress(screenCenter, cell, index);// 当前滚动进度
		float rotation = maxAngle2 * scrollProgress;// 旋转角度
	
		int pageWidth 	= cell.getMeasuredWidth();
		int pageHeight 	= cell.getHeight();
		// For example, progress -1 gives 0, progress 0 gives the centre and progress 1 gives the
		// right edge.
		float pivotX 	= pageWidth * (1.0f + scrollProgress) / 2;
		
		// Keeps the scaled page centred as the pivot moves off centre. For example, width 1000,
		// scale 0.9 and pivot 750 give -25.
		float translation = (pageWidth / 2.0f - pivotX) * (1.0f - cell.getScaleX());
		
		cell.setPivotX(pivotX);
		cell.setTranslationX(translation);
		
		// With the pivot on the bottom edge, this lifts the page by half the height lost to
		// scaling. For example, height 2000 at scale 0.9 gives -100.
		float translationY = - (pageHeight - cell.getScaleX() * pageHeight) / 2.0f;
		
		cell.setPivotY(pageHeight);
		cell.setTranslationY(baseTranslationY + translationY);
		
		// For example, progress 0.5 gives a rotation of -15°.
		cell.setRotation(-rotation);
        return scrollProgress;
	}
}

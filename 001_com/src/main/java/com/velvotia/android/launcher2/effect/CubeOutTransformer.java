/*
 * Turns each page about its outer edge, the reverse of the parent cube, with a 10° smaller
 * maximum. It reuses CubeTransformer's choice of neighbour and its hiding of the other pages.
 */
package com.velvotia.android.launcher2.effect;

import com.velvotia.android.launcher2.CellLayout;
import com.velvotia.android.launcher2.LauncherConfig;
import com.velvotia.android.launcher2.PagedView;

/**
 * 窗口切换动画
 * 
 */
public class CubeOutTransformer extends CubeTransformer {

	/**
	 * 构造函数
	 * 
	 * @param mWorkspace 切换面板
	 */
	public CubeOutTransformer(PagedView mWorkspace) {
		super(mWorkspace);
	}
	
	@Override
	protected float transformChild(int screenCenter, int index){
		CellLayout v = (CellLayout) pagedView.getChildAt(index);
		float scrollProgress = pagedView.getScrollProgress(screenCenter,
				v, index);

		// For example, progress 0.5 gives 40°. The sign follows progress, opposite to the parent's
		// -90 × progress.
		float rotation = (maxAngle - 10.0f) * scrollProgress;
		// Update the pivot point for the scroll
		int pageWidth = v.getMeasuredWidth();
		// Half the width lost to scaling. For example, width 1000 at scale 0.9 gives 50. Applied
		// away from the pivot edge, it keeps the page where scaling about its centre would leave
		// it.
		float translation = (pageWidth - pageWidth * v.getScaleX()) / 2.0f;
		if (rotation > 0.0f) {
			v.setPivotX(pageWidth);
			v.setTranslationX(-translation);
		}else{
			v.setPivotX(0.0f);
			v.setTranslationX(translation);
		}
		
		// Update the rotation of the page 
		v.setRotationY(rotation);
		v.setCameraDistance(5400 * LauncherConfig.screenDensity);        //3D旋转时能看见面板内物体
		return scrollProgress;
	}
}

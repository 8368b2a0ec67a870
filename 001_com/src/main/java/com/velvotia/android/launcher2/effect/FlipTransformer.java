/*
 * Swings each page about its left edge by -90° × progress while sliding it along by a whole page
 * stride per unit of progress. Neighbour selection and page hiding come from
 * CubeTransformer.transformPage().
 */
package com.velvotia.android.launcher2.effect;

import com.velvotia.android.launcher2.CellLayout;
import com.velvotia.android.launcher2.LauncherConfig;
import com.velvotia.android.launcher2.PagedView;

/**
 * 窗口切换动画
 * 
 */
public class FlipTransformer extends CubeTransformer {

	/**
	 * 构造函数
	 * 
	 * @param mWorkspace 切换面板
	 */
	public FlipTransformer(PagedView mWorkspace) {
		super(mWorkspace);
	}
	
	/**
	 * 对单独的子节点进行3D转换
	 * @param screenCenter 当前屏幕位置
	 * @param index 工作区面板上的序号
	 * @return 返回当前滚动进度
	 */
	@Override
	protected float transformChild(int screenCenter, int index){
		CellLayout v = (CellLayout) pagedView.getChildAt(index);
		float scrollProgress = pagedView.getScrollProgress(screenCenter, v, index);// 当前滚动进度
		float rotation = -maxAngle * scrollProgress;// 旋转角度
		int pageWidth = v.getMeasuredWidth();
		float translation = (pageWidth - pageWidth * v.getScaleX()) / 2.0f;
		// Adds the scale compensation to progress times the scaled width plus spacing. For
		// example, width 1000, scale 1, spacing 20 and progress 0.5 give 510.
		v.setTranslationX(translation + scrollProgress * (pageWidth * v.getScaleX() + pagedView.pageSpacing));
		v.setPivotX(0.0f);
		v.setRotationY(rotation);
		// This distance is shorter than the cube's 5400, so the perspective looks stronger.
		v.setCameraDistance(3200 * LauncherConfig.screenDensity);        //3D旋转时能看见面板内物体
		return scrollProgress;
	}
}

/*
 * Slides each page by progress times its stride while turning it about the vertical axis at twice
 * the cube's rate. Neighbour selection and hiding come from CubeTransformer.transformPage().
 */
package com.velvotia.android.launcher2.effect;

import com.velvotia.android.launcher2.CellLayout;
import com.velvotia.android.launcher2.PagedView;

/**
 * 窗口切换动画
 * 
 */
public class RotateTransformer extends CubeTransformer {

	/**
	 * 构造函数
	 * 
	 * @param pagedView 切换面板
	 */
	public RotateTransformer(PagedView pagedView) {
		super(pagedView);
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
		// -180° × progress, clamped to ±90°. For example, progress 0.25 gives -45°, and progress
		// 0.6 gives -108°, clamped to -90°.
		float rotation = -maxAngle * 2 * scrollProgress;// 旋转角度
		if (rotation > 90.0f) {
			rotation = 90.0f;
		} else if(rotation < -90.0f){
			rotation = -90.0f;
		}
		// 设置视图移动
		int pageWidth = v.getMeasuredWidth();
		float translation = (pageWidth * v.getScaleX() + pagedView.pageSpacing) * scrollProgress;
		
		v.setTranslationX(translation);
		v.setRotationY(rotation);
		// The density is taken from the paged view, not from LauncherConfig.
		v.setCameraDistance(3600 * pagedView.density);
		return scrollProgress;
	}
}

/*
 * Pages on the negative side of the screen slide away while shrinking toward 74% and fading. Pages
 * on the positive side stay in place at the workspace scale and full opacity. Neighbour selection
 * and hiding come from CubeTransformer.transformPage().
 */
package com.velvotia.android.launcher2.effect;

import android.view.animation.AccelerateInterpolator;

import com.velvotia.android.launcher2.CellLayout;
import com.velvotia.android.launcher2.PagedView;
import com.velvotia.android.launcher2.Workspace.ScrollInterpolator;

/**
 * 视图深度缩放切换动画
 * 
 */
public class DepthScaleTransformer extends CubeTransformer {
	/**
	 * Static, so one value is shared by every instance.
	 */
	private static float minScale 	= 0.74f;										//最小缩放因子参数，默认74%
	private float zoomFactor;														//缩放因子
	private ScrollInterpolator interpolator = new ScrollInterpolator(0.5f);			//动画插值器
	private AccelerateInterpolator accelerator = new AccelerateInterpolator(0.9f);	//加速插值器
	
	/**
	 * 构造函数
	 * 
	 * @param mWorkspace 切换面板
	 */
	public DepthScaleTransformer(PagedView mWorkspace) {
		super(mWorkspace);
	}
	
	@Override
	public void enable(){
		super.enable();
		// Read once, so later changes to pageScale take effect only on the next enable().
		this.zoomFactor = this.pagedView.pageScale;
	}
	
	/**
	 * 对单独的子节点进行缩放转换
	 * @param screenCenter 当前屏幕位置
	 * @param index 工作区面板上的序号
	 * @return 返回当前滚动进度
	 */
	@Override
	protected float transformChild(int screenCenter, int index) {
		float scaleProgress, translateProgress, interpValue;
		
		CellLayout view = (CellLayout) pagedView.getChildAt(index);
		float scrollProgress = pagedView.getScrollProgress(screenCenter, view, index);

		// Positive progress feeds 0, which keeps that page at plain zoomFactor scale.
		interpValue 		= interpolator.getInterpolation(Math.abs(Math.min(scrollProgress, 0)));
		// Blends from 1 down to minScale. For example, an interpolated value of 0.5 gives 1 - 0.5
		// + 0.37 = 0.87 before zoomFactor is applied.
		scaleProgress 		= 1 - interpValue + interpValue * minScale;
		scaleProgress 		*= zoomFactor;
		// Only negative progress moves the page. For example, progress -0.5, width 1000, zoom 1
		// and spacing 20 give -510.
		translateProgress 	= Math.min(0, scrollProgress) * (view.getMeasuredWidth() * zoomFactor + pagedView.pageSpacing);
		
		view.setTranslationX(translateProgress);
		view.setScaleX(scaleProgress);
		view.setScaleY(scaleProgress);

		// Update the page alpha
		float alphaProgress = scrollProgress < 0 ? accelerator
				.getInterpolation(1-Math.abs(scrollProgress)) : 1.0f;
		// AccelerateInterpolator(0.9) raises its input to the power 1.8. For example, progress
		// -0.5 gives 0.5^1.8 ≈ 0.29, while positive progress stays fully opaque.
		view.setAlpha(alphaProgress);
		return scrollProgress;
	}
}

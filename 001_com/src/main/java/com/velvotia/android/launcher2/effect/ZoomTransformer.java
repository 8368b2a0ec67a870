/*
 * Scales and fades pages around a side pivot as they scroll, without translating them. Pages with
 * negative progress shrink toward 74% around their left-middle point. Pages with positive progress
 * keep the full zoomFactor scale around their right-middle point. Both sides fade with distance.
 * transformPage() picks the neighbour and hides the others as in CubeTransformer.
 */
package com.velvotia.android.launcher2.effect;

import com.velvotia.android.launcher2.CellLayout;
import com.velvotia.android.launcher2.LauncherSettings;
import com.velvotia.android.launcher2.PagedView;
import com.velvotia.android.launcher2.Workspace;
import com.velvotia.android.launcher2.Workspace.ScrollInterpolator;

/**
 * 视图缩放切换动画
 * 
 */
public class ZoomTransformer extends PageTransformer {
	private ScrollInterpolator interpolator;//动画插值器
	/**
	 * 0 until enable() copies pageScale.
	 */
	private float zoomFactor;//缩放因子
	protected final float maxAngle = 90.0f;// 最大角度

	/**
	 * 构造函数
	 * 
	 * @param mWorkspace 切换面板
	 */
	public ZoomTransformer(PagedView mWorkspace) {
		super(mWorkspace);
		interpolator = new ScrollInterpolator(0.5f);
	}

	@Override
	public void transformPage(int scr) {
		if(this.enabled){
			boolean isLoop =  LauncherSettings.getInstance().isLoopEnabled(); //判断是否开启循环
			int nextPage = -1;// 下一页
			float scrollProgress = transformChild(scr, pagedView.currentPage);
			if (scrollProgress > 0) {//向右侧滚动
				nextPage = pagedView.currentPage + 1;
				if (nextPage == pagedView.getChildCount() && isLoop){
					nextPage = 0;
				}
				if (nextPage < pagedView.getChildCount()) {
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
	 * 对单独的子节点进行缩放转换
	 * @param screenCenter 当前屏幕位置
	 * @param index 工作区面板上的序号
	 * @return 返回当前滚动进度
	 */
	protected float transformChild(int screenCenter, int index){
		CellLayout v = (CellLayout) pagedView.getChildAt(index);
		float scrollProgress = pagedView.getScrollProgress(screenCenter, v, index);// 当前滚动进度
		// Both sides fade linearly. For example, progress ±0.4 gives an alpha of 0.6.
		float alphaProgress = 1.0f - Math.abs(scrollProgress);
		
		int pageWidth = v.getMeasuredWidth();
		int pageHeight = v.getMeasuredHeight();
		
		//判断左右
		float translationX,translationY;
		// Pivot at x 0 for negative progress and at the scaled right edge otherwise, halfway down
		// the scaled height.
		if (scrollProgress < 0) {
			translationX = 0;
			translationY = zoomFactor * pageHeight / 2;
		}else{
			translationX = zoomFactor * pageWidth;
			translationY = zoomFactor * pageHeight / 2;
		}

		// Positive progress feeds 0, so that page keeps plain zoomFactor scale.
		float interpValue = interpolator.getInterpolation(Math.abs(Math.min(scrollProgress, 0)));
		float scaleX = 1 - interpValue + interpValue * 0.74f;
		
		scaleX *= zoomFactor;
		// Rounds to three decimals. For example, 0.87345 becomes 0.873.
		scaleX = Math.round(scaleX * 1000);
		scaleX /= 1000;
		
		alphaProgress = Math.round(alphaProgress * 1000);
		alphaProgress /= 1000;
		
		alphaProgress = Math.round(alphaProgress * 1000);
		alphaProgress /= 1000;
		
		// 辅助器未激活时才设置缩放中心
		if (pagedView instanceof Workspace && !(((Workspace) pagedView).getHelper().active)) {
			v.setPivotX(translationX);
			v.setPivotY(translationY);
		}
		
		v.setScaleX(scaleX);//设置面板缩放
		v.setScaleY(scaleX);
		// Update the page alpha
		v.setAlpha(alphaProgress);
		
		return scrollProgress;
	}

	@Override
	public void enable(){
		super.enable();
		// Read once per enable(), so later pageScale changes are not seen until the next enable().
		this.zoomFactor = this.pagedView.pageScale;
	}
	
	@Override
	public void disable(){
		// Only the flag is cleared; scale, pivot and alpha stay as last set.
		super.disable();
	}
}

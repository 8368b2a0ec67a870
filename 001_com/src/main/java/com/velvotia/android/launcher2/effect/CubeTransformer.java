/*
 * Rotates each workspace page about a vertical edge like the face of a cube. Several effects
 * extend this class and override only transformChild(). transformPage() transforms the current
 * page, then uses the sign of the returned progress to pick the next or previous page. It wraps to
 * the other end when looping is on, makes that page opaque and hides all remaining pages with
 * alpha 0.
 */
package com.velvotia.android.launcher2.effect;

import com.velvotia.android.launcher2.CellLayout;
import com.velvotia.android.launcher2.LauncherConfig;
import com.velvotia.android.launcher2.LauncherSettings;
import com.velvotia.android.launcher2.PagedView;

/**
 * 窗口切换动画
 * 
 */
public class CubeTransformer extends PageTransformer {
	
	/**
	 * The rotation reached at a full page of progress. Subclasses scale it to their own angles.
	 */
	protected final float maxAngle = 90.0f;// 最大角度

	/**
	 * 构造函数
	 * 
	 * @param mWorkspace 切换面板
	 */
	public CubeTransformer(PagedView mWorkspace) {
		super(mWorkspace);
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
				// Without looping, nextPage equals the child count here and no neighbour is
				// transformed.
				if (nextPage < pagedView.getChildCount()) {
					pagedView.getChildAt(nextPage).setAlpha(1.0f);
					transformChild(scr, nextPage);
				}
		    }else if (scrollProgress < 0) {//向左侧滚动
		    	nextPage = pagedView.currentPage - 1;
		    	if (nextPage < 0 && isLoop){
		    		nextPage = pagedView.getChildCount() - 1;
		    	}
		    	
		    	// nextPage is -1 only when the first page scrolls left without looping.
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
	protected float transformChild(int screenCenter, int index){
		CellLayout v = (CellLayout) pagedView.getChildAt(index);
		float scrollProgress = pagedView.getScrollProgress(screenCenter, v, index);// 当前滚动进度
		// For example, progress 0.5 gives -45° and progress -1 gives 90°.
		float rotation = -maxAngle * scrollProgress;// 旋转角度
		int pageWidth = v.getMeasuredWidth();
		float translation = (pageWidth - pageWidth * v.getScaleX()) / 2.0f;
		// Positive rotation pivots on the left edge and negative on the right. The compensating
		// shift is half the scaled-away width, for example ±50 for width 1000 at scale 0.9.
		if (rotation > 0.0f) {
			v.setPivotX(0.0f);
			v.setTranslationX(translation);
		}else{
			v.setPivotX(pageWidth);
			v.setTranslationX(-translation);
		}
		
		v.setRotationY(rotation);
        // Scaling the distance by density keeps the perspective alike across screen densities.
        v.setCameraDistance(5400 * LauncherConfig.screenDensity);        //3D旋转时能看见面板内物体
        return scrollProgress;
	}
}

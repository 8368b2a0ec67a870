/*
 * Leaves pages untransformed: transformPage() does nothing, and enable() only sets the flag
 * inherited from PageTransformer.
 */
package com.velvotia.android.launcher2.effect;

import com.velvotia.android.launcher2.PagedView;

/**
 * 无切换动画
 * 
 */
public class NoneTransformer extends PageTransformer {

	private final float minScale = 0.8f;
	private final float pivotRatio 	= 0.5f;
	private float scale 	= 1.0f;			//缩放因子,默认不缩放
	
	/**
	 * 构造函数
	 * 
	 * @param mWorkspace 切换面板
	 */
	public NoneTransformer(PagedView mWorkspace) {
		super(mWorkspace);
	}
	
	@Override
	public void enable(){
		super.enable();
	}
	
	@Override
	public void transformPage(int scr) {
		// 无切换效果，不做任何变换
	}

}

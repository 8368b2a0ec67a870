/*
 * Base for the page-switch effects. It holds the paged view an effect reshapes and an enabled flag
 * that enable() and disable() set. Subclasses implement transformPage() for a screen position.
 * Subclasses that override enable() or disable() to cache or reset state call through to these.
 */
package com.velvotia.android.launcher2.effect;

import com.velvotia.android.launcher2.PagedView;

import java.util.Random;

/**
 * 页面切换动画基类
 * 
 */
public abstract class PageTransformer {
	public static final Random random = new Random();
	/**
	 * Public. Several subclasses test it first in transformPage().
	 */
	public boolean enabled;
	protected PagedView pagedView;
	
	public PageTransformer(PagedView pagedView) {
		this.pagedView = pagedView;
	}
	
	public void enable(){
		enabled = true;
	}
	
	public void disable(){
		enabled = false;
	}
	
	/**
	 * 计算改变切换效果
	 * @param scr 当前屏幕位置
	 */
	public abstract void transformPage(int scr);
	
}

/*
 * Drives the view's background color from ViewPager scrolling. Page position plus scroll offset is
 * mapped onto the play time of a 3000 ms color animator, so dragging between pages seeks through
 * the colors instead of playing them. The animator is created lazily on the first seek and
 * invalidates the view on every update. Page selection shows the action button only on the last
 * page.
 */
package com.velvotia.android.launcher2.widget;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class ColorAnimationView extends View implements Animator.AnimatorListener,
		ValueAnimator.AnimatorUpdateListener, ViewPager.OnPageChangeListener {
	protected static int[] backgroundColors;

	private ValueAnimator colorAnimator;

	private Button actionButton;

	public ColorAnimationView(Context context) {
		super(context);
		
	}

	@Override
	public void onAnimationEnd(Animator arg0) {

	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {

	}

	@Override
	public void onAnimationUpdate(ValueAnimator arg0) {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Maps the whole scroll range onto 0..3000 ms. With four entries max is 3, so page 1
		// scrolled halfway gives 3000 * 1.5 / 3 = 1500. A single entry gives max 0, and seeking is
		// skipped because there is no range to divide.
		int max = backgroundColors.length - 1;
		 if (max !=0){
		 int position = (int) (3000 * ((arg0 + arg1) / max));
		 seekColorAnimation(position);
		 }
	}

	@Override
	public void onPageSelected(int arg0) {
		if (actionButton == null)
			return;
		if (arg0 == backgroundColors.length-1)
			actionButton.setVisibility(View.VISIBLE);
		else
			actionButton.setVisibility(View.GONE);
	}

	private void seekColorAnimation(int offset) {
		if (colorAnimator == null) {
			ensureAnimator();
		}
		// Seeks without starting the animator, setting the background to the interpolated color at
		// that offset.
		colorAnimator.setCurrentPlayTime(offset);
	}
	
	private void ensureAnimator() {
		if (null == colorAnimator) {
			// Five keyframes spread evenly over the duration, with the first and last the same.
			// ArgbEvaluator blends each channel, alpha included, between neighbouring keyframes.
			colorAnimator = ObjectAnimator.ofInt(this, "backgroundColor",
					new int[] { 0xFFFFFFFF, 0xFFFF8080, 0xFF8080FF, 0xFF80FF80,
							0xFFFFFFFF });
			colorAnimator.setDuration(3000);
			colorAnimator.setEvaluator(new ArgbEvaluator());
			colorAnimator.addUpdateListener(this);
		}
	}

	public static class MyFragment extends Fragment {

		private int pageIndex;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ImageView iv = new ImageView(getActivity());
			iv.setImageResource(backgroundColors[pageIndex]);
			return iv;
		}

	}

}

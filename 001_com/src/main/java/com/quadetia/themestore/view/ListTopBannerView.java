/*
 * A custom View that paints a list's header banners straight onto its own canvas instead of using
 * child views: an optional swipeable carousel across the top, with up to two static banners side
 * by side below it. The outer view measures and lays out these areas. ACTION_DOWN gives the
 * gesture to the first area that contains the point and accepts it, and every later event of that
 * gesture goes to that area alone. A carousel drag moves flingOffset directly. On release, an
 * ObjectAnimator drives the "TopBannerFling" property through setTopBannerFling until the offset
 * reaches zero or a full width, and the end listener then commits the new index. A main-looper
 * Handler can flip the carousel every five seconds while the view is attached and untouched, and
 * view events go to the tracking and analytics helpers on attach and when a carousel item first
 * becomes current.
 */
package com.quadetia.themestore.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.kika.pluto.ad.KoalaADAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.analytics.AnalyticsHelper;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.StatEvent;
import com.quadetia.themestore.model.BannerItem;

import java.util.ArrayList;

public class ListTopBannerView extends View {
	private static final String TAG = "ListTopBannerView";
	private static Context appContext = null;

	private FlipBanner flipBanner;
	private SingleBanner leftBanner;
	private SingleBanner rightBanner;
	/**
	 * The carousel reads this field directly at click time, while each side banner keeps its own
	 * copy, set in bind and in setBannerClickListener.
	 */
	private BannerClickListener bannerClickListener = null;
	private Bitmap defaultBitmap;
	private int defaultBgColor;
	private int scrollAreaHeight;
	private int normalAreaHeight;
	private int centerMargin;
	/**
	 * The area that accepted the last ACTION_DOWN and receives the rest of that gesture; null
	 * sends later events to View's default handling.
	 */
	private BannerArea touchedBanner = null;
	/**
	 * Read by the auto-flip handler and by setAutoFlip, so no flip is scheduled or run while the
	 * view is off-window.
	 */
	private boolean attached = false;
	private float touchSlop;
	private Resources resources;
	/**
	 * When false, every event goes to View's default handling and no banner sees it; the fling end
	 * listener clears it while a native-ad item is current.
	 */
	private boolean touchable = true;

	public ListTopBannerView(Context context) {
		this(context, null);
	}

	public ListTopBannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListTopBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		appContext = context;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Halving the system slop starts a horizontal drag sooner, for example a 16 px slop
		// becomes 8 px.
		touchSlop *= 0.5f;
		resources = context.getResources();
		scrollAreaHeight = resources
				.getDimensionPixelSize(R.dimen.top_banner_scroll_area_height);
		centerMargin = resources
				.getDimensionPixelSize(R.dimen.top_banner_center_margin);
		normalAreaHeight = resources
				.getDimensionPixelSize(R.dimen.top_banner_normal_area_height);
		defaultBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.ts_default_banner);
		defaultBgColor = resources.getColor(R.color.main_list_item_default_bg_color);
	}

	public void setTouchable(boolean b) {
		touchable = b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		// With banner touches off, View's own click handling runs instead.
		if(!touchable){
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		// Areas are tried in order carousel, left, right. An area keeps the gesture only if it
		// contains the point and its handleTouch returns true, and an area with no content returns
		// false, so the search moves on.
		if (action == MotionEvent.ACTION_DOWN) {
			this.touchedBanner = null;
			if (flipBanner != null && flipBanner.contains(x, y)) {
				if (flipBanner.handleTouch(event)) {
					this.touchedBanner = flipBanner;
					return result;
				}
			}
			if (leftBanner != null && leftBanner.contains(x, y)) {
				if (leftBanner.handleTouch(event)) {
					this.touchedBanner = leftBanner;
					return result;
				}
			}
			if (rightBanner != null && rightBanner.contains(x, y)) {
				if (rightBanner.handleTouch(event)) {
					this.touchedBanner = rightBanner;
					return result;
				}
			}
		}else {
			if(touchedBanner != null){
				// Later events go to the owning area even when they leave its bounds; both
				// subclasses return true whenever they have content.
				return touchedBanner.handleTouch(event);
			}
		}
		// Reached when a down hits no accepting area, or when a later event has no owning area.
		result = super.onTouchEvent(event);
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int heightSize = 0;

		// Height is padding plus scrollAreaHeight when there is a carousel, plus normalAreaHeight
		// and centerMargin when there is any side banner. For example, no padding with scroll 300,
		// normal 150 and margin 10 and all three banners gives 460.
		heightSize = getPaddingTop();
		if(flipBanner != null){
			heightSize += scrollAreaHeight;
		}
		if(leftBanner != null || rightBanner != null){
			heightSize += normalAreaHeight + centerMargin;
		}
		heightSize += getPaddingBottom();

		// AT_MOST caps the height at the parent's limit and then raises it to the suggested
		// minimum, EXACTLY takes the parent's size, and UNSPECIFIED applies only the minimum.
		switch (modeHeight) {
		case MeasureSpec.AT_MOST:
			if (heightSize > sizeHeight) {
				heightSize = sizeHeight;
			}
			int minHeight = getSuggestedMinimumHeight();
			if (heightSize <= minHeight) {
				heightSize = minHeight;
			}
			break;
		case MeasureSpec.EXACTLY:
			heightSize = sizeHeight;
			break;
		case MeasureSpec.UNSPECIFIED:
			minHeight = getSuggestedMinimumHeight();
			if (heightSize <= minHeight) {
				heightSize = minHeight;
			}
			break;
		default:
			heightSize = 0;
			break;
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Bounds are in view coordinates, and the carousel spans the full width from the top edge
		// without padding.
		int width = getWidth();
		if(flipBanner != null){
			flipBanner.setBounds(0, 0, width, scrollAreaHeight);
		}
		if(leftBanner != null || rightBanner != null){
			// r is the left banner's right edge, half the width less half the margin. For example,
			// width 1080 and margin 20 give r = 530, and the right banner starts at 550.
			int r = (width - centerMargin) >> 1;
			// Side banners are placed one centerMargin below the scroll area, which counts only
			// with a flip banner.
			top = (flipBanner != null ? scrollAreaHeight : 0) + centerMargin;
			if(leftBanner != null){
				// The left, top and right parameters are reused here as scratch values; the side
				// banners are inset by the list item horizontal padding.
				left = resources.getDimensionPixelSize(R.dimen.main_list_item_horizontal_padding);
				leftBanner.setBounds(left, top, r, top + normalAreaHeight);
			}
			if(rightBanner != null){
				left = r + centerMargin;
				right = width - resources.getDimensionPixelSize(R.dimen.main_list_item_horizontal_padding);
				rightBanner.setBounds(left, top, right, top + normalAreaHeight);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// super.draw paints the background first, and the areas are drawn over it in the order
		// carousel, left, right.
		super.draw(canvas);

		if(flipBanner != null){
			flipBanner.draw(canvas);
		}
		if(leftBanner != null){
			leftBanner.draw(canvas);
		}
		if(rightBanner != null){
			rightBanner.draw(canvas);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		// Each block catches any exception, so a null carousel or banner, or an empty list, just
		// skips its own reporting. startAutoFlipTimer posts a tick only if auto-flip was enabled.
		try {
			flipBanner.startAutoFlipTimer(); 
			// send show ad event and state
			BannerItem item = flipBanner.banners.get(0).data;
			// Type 6 events carry "id,1" for carousel items and "id,2" for side banners, matching
			// the fb_content_type sent to analytics.
			StatEvent event = new StatEvent(6, item.id + ",1");
			EventTracker.getInstance().track(event);
			Bundle param = new Bundle();
			param.putString("fb_content_id", item.id);
			param.putString("fb_content_type", "1");
			AnalyticsHelper.getInstance().logger.logEvent(
					"ViewBanner", param);
			// Marking the first item lets the fling end listener skip reporting it again when it
			// later becomes current.
			item.viewReported = true;

			if (item.isNativeAd) {
				if (item.nativeAd != null) {
					item.nativeAd.adShowing(true);
				}
			}
			if (item.isKoalaAd) {
				if (item.koalaAd != null) {
					KoalaADAgent.showAd(item.koalaAd);
				}
			} 
		} catch (Exception e) {
		}
		try {
			// Each side banner is reported in its own try, so a missing left banner does not stop
			// the right one.
			StatEvent event = new StatEvent(6, leftBanner.entry.data.id + ",2");
			EventTracker.getInstance().track(event);
			Bundle param = new Bundle();
			param.putString("fb_content_id", leftBanner.entry.data.id);
			param.putString("fb_content_type", "2");
			AnalyticsHelper.getInstance().logger.logEvent(
					"ViewBanner", param);
		} catch (Exception e) {
			
		}
		try {
			StatEvent event = new StatEvent(6, rightBanner.entry.data.id + ",2");
			EventTracker.getInstance().track(event);
			Bundle param = new Bundle();
			param.putString("fb_content_id", rightBanner.entry.data.id);
			param.putString("fb_content_type", "2");
			AnalyticsHelper.getInstance().logger.logEvent(
					"ViewBanner", param);
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
		try {
			// Removes pending flip ticks; the handler also checks attached before flipping.
			flipBanner.stopAutoFlipTimer();
			// Only the current flip banner's native ad is marked as no longer showing.
			if (flipBanner.banners.get(flipBanner.currentIndex).data.isNativeAd) {
				if (flipBanner.banners.get(flipBanner.currentIndex).data.nativeAd != null) {
					flipBanner.banners.get(flipBanner.currentIndex).data.nativeAd.adShowing(false);
				}
			} 
		} catch (Exception e) {
		}
	}

	public void setFlipBanner(
			com.quadetia.themestore.model.BannerItem bannerItem,
			Bitmap bitmap) {
		// Each call appends one item, so repeated calls build the carousel in call order. A null
		// item is dropped in addBanner, and a null bitmap falls back to the default image.
		if (flipBanner == null) {
			flipBanner = new FlipBanner();
		}
		if (bitmap == null) {
			bitmap = defaultBitmap;
		}
		flipBanner.addBanner(bannerItem, bitmap);
		// The first carousel item adds scrollAreaHeight to the measured height. Auto-flip is not
		// started here; setAutoFlipBanner does that.
		requestLayout();
	}

	public void clearFlipBanner() {
		if (flipBanner != null) {
			// Disabling auto-flip removes pending ticks before the area is dropped, and touches
			// are turned back on in case a native-ad item had turned them off.
			flipBanner.setAutoFlip(false);
			flipBanner = null;
			setTouchable(true);
			requestLayout();
			invalidate();
		}
	}

	public void setLeftBanner(
			com.quadetia.themestore.model.BannerItem bannerItem,
			Bitmap bitmap) {
		// The area is reused, and bind replaces its item and bitmap.
		if (leftBanner == null) {
			leftBanner = new SingleBanner(this);
		}
		leftBanner.bind(bannerItem, bitmap, bannerClickListener);
		requestLayout();
	}

	public void setRightBanner(
			com.quadetia.themestore.model.BannerItem bannerItem,
			Bitmap bitmap) {
		setRightBannerWithTitle(bannerItem, bitmap, false);
	}

	public void setRightBannerWithTitle(
			com.quadetia.themestore.model.BannerItem bannerItem,
			Bitmap bitmap, boolean hasTitle) {
		if (rightBanner == null) {
			rightBanner = new SingleBanner(this);
		}
		rightBanner.bind(bannerItem, bitmap, bannerClickListener);
		// The title is painted only when hasTitle is true and the item has a non-empty title.
		rightBanner.setTitleVisible(hasTitle);
		requestLayout();
	}

	/**
	 * The fling animator finds this setter through the property name "TopBannerFling", so its
	 * name, public access and float parameter must stay as they are.
	 */
	public void setTopBannerFling(float f) {
		if(flipBanner != null){
			flipBanner.setFlingOffset(f);
		}
	}

	/**
	 * Only the side banners need updating, because the carousel reads bannerClickListener when a
	 * click happens.
	 */
	public void setBannerClickListener(BannerClickListener listener) {
		bannerClickListener = listener;
		if(leftBanner != null){
			leftBanner.setClickListener(bannerClickListener);
		}
		if(rightBanner != null){
			rightBanner.setClickListener(bannerClickListener);
		}
	}
	
	/**
	 * 是否已包含广告
	 * 
	 * @param pkgName
	 * @return
	 */
	public boolean containsBanner(String pkgName) {
		// Matches on packageName, not id; the null and empty check also keeps a null from reaching
		// the areas' equals calls.
		if (pkgName == null || pkgName.length() == 0) {
			return false;
		}

		if ((flipBanner != null && flipBanner.containsId(pkgName))
				|| (leftBanner != null && leftBanner.matchesId(pkgName))
				|| (rightBanner != null && rightBanner.matchesId(pkgName))) {
			return true;
		}

		return false;
	}

	/**
	 * 更新已存在广告的bitmap
	 * 
	 * @param pkgName
	 * @param bitmap
	 * 
	 * @return 是否找到此广告
	 */
	public boolean updateBannerBitmap(String pkgName, Bitmap bitmap) {
		if (pkgName == null || bitmap == null || pkgName.length() == 0) {
			return false;
		}

		// The || chain stops at the first area that matches, so a package present in both the
		// carousel and a side banner updates only the carousel.
		if ((flipBanner != null && flipBanner.updateBitmap(pkgName, bitmap))
				|| (leftBanner != null && leftBanner
						.updateBitmap(pkgName, bitmap))
				|| (rightBanner != null && rightBanner.updateBitmap(pkgName,
						bitmap))) {
			return true;
		}

		return false;
	}

	public interface BannerClickListener {
		public void onBannerClick(
				com.quadetia.themestore.model.BannerItem bannerItem);
	}

	/**
	 * Base class for a rectangle in view coordinates; by default it draws nothing and declines
	 * every touch.
	 */
	private static class BannerArea {
		protected int width = 0;
		protected int height = 0;
		protected int left = 0;
		protected int right = 0;
		protected int top = 0;
		protected int bottom = 0;

		public void setBounds(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			// Width and height are cached for the drawing and fling math.
			width = right - left;
			height = bottom - top;
		}

		public boolean handleTouch(MotionEvent event) {
			return false;
		}

		public void draw(Canvas canvas) {
		}

		public boolean contains(float f, float f1) {
			// All four edges count as inside.
			return f >= left && f <= right && f1 >= top && f1 <= bottom;
		}
	}

	public void setAutoFlipBanner(boolean b) {
		if(flipBanner != null){
			flipBanner.setAutoFlip(b);
		}
	}

	/**
	 * Carousel state: currentIndex is the item shown, pendingIndex is the neighbour being revealed
	 * (-1 when there is none), and flingOffset is the current item's horizontal shift in pixels,
	 * positive when dragged right to reveal the previous item.
	 */
	private class FlipBanner extends BannerArea {
		private static final int FLING_DURATION_MS = 500;
		private static final int AUTO_FLIP_DELAY_MS = 5000;

		private ArrayList<BannerEntry> banners;
		private int currentIndex = 0;
		private int pendingIndex = -1;
		private int flingOffset = 0;
		private int flingThreshold;
		private float downX = 0.0f;
		private boolean dragging = false;
		private boolean animating = false;
		private boolean pressed = false;
		/**
		 * Set by startFling, this tells the end listener whether to keep the current index or move
		 * to the pending one.
		 */
		private boolean snappingBack = false;
		private int dotWidth = 0;
		private int dotHeight = 0;
		private int dotBottomMargin = 0;
		private int dotSpacing = 0;
		private Rect srcRect = new Rect();
		private Rect dstRect = new Rect();
		private Drawable indicatorNormal;
		private Drawable indicatorFocused;
		private ObjectAnimator flingAnimator = null;
		private boolean autoFlipEnabled = false;
		private Handler autoFlipHandler;

		public FlipBanner() {
			indicatorNormal = resources
					.getDrawable(R.drawable.ts_top_banner_indicator_normal);
			indicatorFocused = resources
					.getDrawable(R.drawable.ts_top_banner_indicator_focused);
			// All dots are drawn at the normal indicator's intrinsic size, the focused one
			// included.
			dotWidth = indicatorNormal.getIntrinsicWidth();
			dotHeight = indicatorNormal.getIntrinsicHeight();
			dotBottomMargin = resources
					.getDimensionPixelOffset(R.dimen.top_banner_scroll_area_dot_btm_margin);
			dotSpacing = resources
					.getDimensionPixelOffset(R.dimen.top_banner_dot_center_margin);
		}

		public void addBanner(
				com.quadetia.themestore.model.BannerItem bannerItem,
				Bitmap bitmap) {
			// The list is created on the first valid add, so banners stays null until then, and
			// draw and handleTouch check for that.
			if (bannerItem == null || bitmap == null) {
				return;
			}
			if (banners == null) {
				banners = new ArrayList<BannerEntry>();
			}
			BannerEntry entry = new BannerEntry(bannerItem, bitmap);
			banners.add(entry);
		}

		public boolean containsId(String pkgName) {
			if (banners == null || banners.size() == 0) {
				return false;
			}

			for (BannerEntry entry : banners) {
				if (entry != null && entry.data != null
						&& pkgName.equals(entry.data.packageName)) {
					return true;
				}
			}

			return false;
		}

		public boolean updateBitmap(String pkgName, Bitmap bitmap) {
			if (banners == null || banners.size() == 0) {
				return false;
			}
			for (BannerEntry entry : banners) {
				if (entry != null && entry.data != null
						&& pkgName.equals(entry.data.packageName)) {
					entry.bitmap = bitmap;
					invalidate();
					return true;
				}
			}
			return false;
		}

		public void setAutoFlip(boolean b) {
			// The early return means enabling twice does not post a second tick.
			if (autoFlipEnabled == b) {
				return;
			}

			autoFlipEnabled = b;
			if (autoFlipEnabled) {
				if (autoFlipHandler == null) {
					// Message 0 is the flip tick, and each tick posts the next one, keeping a
					// five-second period. The chain stops while disabled, detached, dragging or
					// pressed, and resetAutoFlipTimer on release starts it again.
					autoFlipHandler = new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
								if (!autoFlipEnabled || !attached || dragging
										|| pressed) {
									removeMessages(0);
									return;
								}
								flipToNext();
								sendEmptyMessageDelayed(0, AUTO_FLIP_DELAY_MS);
								break;
							default:
								super.handleMessage(msg);
								break;
							}
						}
					};
				}
				// When the view is not attached, the first tick waits for startAutoFlipTimer in
				// onAttachedToWindow.
				if (attached) {
					autoFlipHandler.sendEmptyMessageDelayed(0,
							AUTO_FLIP_DELAY_MS);
				}
			} else if (autoFlipHandler != null) {
				autoFlipHandler.removeMessages(0);
			}
		}

		private void resetAutoFlipTimer() {
			if (autoFlipEnabled && autoFlipHandler != null) {
				// Removing before posting leaves a single pending tick, with its countdown
				// restarted from the moment of release.
				autoFlipHandler.removeMessages(0);
				autoFlipHandler.sendEmptyMessageDelayed(0, AUTO_FLIP_DELAY_MS);
			}
		}

		private void startAutoFlipTimer() {
			if (autoFlipEnabled && autoFlipHandler != null) {
				// Posts without removing first, so it is meant to be called once per attach.
				autoFlipHandler.sendEmptyMessageDelayed(0, AUTO_FLIP_DELAY_MS);
			}
		}

		private void stopAutoFlipTimer() {
			if (autoFlipEnabled && autoFlipHandler != null) {
				autoFlipHandler.removeMessages(0);
			}
		}

		@Override
		public final void setBounds(int left, int top, int right, int bottom) {
			super.setBounds(left, top, right, bottom);
			// For example, width 1080 gives a 135 px threshold for committing a swipe.
			flingThreshold = width / 8;
		}

		@Override
		public final boolean handleTouch(android.view.MotionEvent event) {
			// Without items it returns false, so a down falls through to the side banners or the
			// superclass.
			if (banners == null || banners.size() == 0) {
				return super.handleTouch(event);
			}
			int action = event.getAction();
			int x;
			int offsetX;
			boolean isScrollDisallowed = true;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				dragging = false;
				// end() jumps a running animation to its final value and runs onAnimationEnd, so
				// that fling commits or snaps back before the new gesture starts.
				cancelFling();
				if (autoFlipHandler != null) {
					autoFlipHandler.removeMessages(0);
				}
				pressed = true;
				ViewParent parent = getParent();
				if (parent != null) {
					// Stops a scrolling parent from taking over the horizontal drag.
					parent.requestDisallowInterceptTouchEvent(isScrollDisallowed);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int bannerSize = banners.size();
				// With a single item there is no dragging, and leaving the bounds clears pressed,
				// so no click fires on release.
				if (bannerSize <= 1) {
					if (!contains(event.getX(), event.getY())) {
						pressed = false;
					}
					return true;
				}
				x = (int) event.getX();
				// Before dragging starts, the offset is measured from the down point; afterwards
				// downX follows each move, so flingOffset adds up the steps. For example, down at
				// 100 and a move to 112 with slop 8 starts the drag, adds 12 and sets downX to
				// 112.
				offsetX = (int) (x - downX);
				if (!dragging && Math.abs(offsetX) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					flingOffset += offsetX;
					downX = x;
					// The sign picks the neighbour, wrapping around at the ends: dragging right at
					// index 0 of 3 reveals index 2.
					if (flingOffset > 0) {
						pendingIndex = currentIndex - 1;
						if (pendingIndex < 0) {
							pendingIndex = bannerSize - 1;
						}
					} else {
						pendingIndex = currentIndex + 1;
						if (pendingIndex >= bannerSize) {
							pendingIndex = 0;
						}
					}
					ListTopBannerView.this.invalidate();
				}
				break;

			case MotionEvent.ACTION_UP:
				// A drag ends in startFling, which decides between commit and snap-back; a release
				// without dragging is a click on the current item.
				if (dragging) {
					if (flingOffset != 0) {
						startFling();
					}
					dragging = false;
				} else if (pressed) {
					if (bannerClickListener != null) {
						bannerClickListener
								.onBannerClick(banners.get(currentIndex).data);
					}
				}
				resetAutoFlipTimer();
				pressed = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					if (flingOffset != 0) {
						startFling();
					}
					dragging = false;
				}
				resetAutoFlipTimer();
				pressed = false;
				break;
			default:
				break;
			}
			return true;
		};

		@Override
		public void draw(Canvas canvas) {
			// Nothing is drawn before layout or while the carousel has no items.
			if (width == 0 || height == 0) {
				return;
			}
			if (banners == null || banners.size() == 0) {
				return;
			}

			// This fills the whole current clip, which is not yet narrowed to the carousel bounds.
			canvas.drawColor(defaultBgColor);

			try {
				BannerEntry entry = banners.get(currentIndex);
				int x;
				int y = canvas.save();
				canvas.clipRect(left, top, right, bottom);
				if (flingOffset != 0) {
					// the current and pending banners each show the visible slice of their bitmap
					BannerEntry pendingEntry = banners.get(pendingIndex);
					// The current item moves right, and its left (width - offset)/width share
					// fills the rest of the area. For example, width 1000, offset 250 and a 2000
					// px bitmap draw current source 0..1500 into left+250..right and pending
					// source 1500..2000 into left..left+250.
					if (flingOffset > 0) {
						x = entry.bitmap.getWidth();
						int i = entry.bitmap.getHeight();
						x = x * (width - flingOffset) / width;
						srcRect.set(0, 0, x, i);
						dstRect.set(left + flingOffset, top, right, bottom);
						canvas.drawBitmap(entry.bitmap, srcRect, dstRect, null);

						x = pendingEntry.bitmap.getWidth();
						i = pendingEntry.bitmap.getHeight();
						int sliceWidth = x * flingOffset / width;
						srcRect.set(x - sliceWidth, 0, x, i);
						dstRect.set(left, top, left + flingOffset, bottom);
						canvas.drawBitmap(pendingEntry.bitmap, srcRect,
								dstRect, null);
					} else {
						// The pending item enters from the right. For example, offset -250 draws
						// pending source 0..500 into right-250..right and current source 500..2000
						// into left..right-250.
						x = Math.abs(flingOffset);
						int i = pendingEntry.bitmap.getWidth();
						int j = pendingEntry.bitmap.getHeight();
						i = x * i / width;
						srcRect.set(0, 0, i, j);
						dstRect.set(right - x, top, right, bottom);
						canvas.drawBitmap(pendingEntry.bitmap, srcRect,
								dstRect, null);

						i = entry.bitmap.getWidth();
						j = entry.bitmap.getHeight();
						int sliceWidth = (width - x) * i / width;
						srcRect.set(i - sliceWidth, 0, i, j);
						dstRect.set(left, top, right - x, bottom);
						canvas.drawBitmap(entry.bitmap, srcRect, dstRect, null);
					}
				} else {
					dstRect.set(left, top, right, bottom);
					canvas.drawBitmap(entry.bitmap, null, dstRect, null);
				}
				canvas.restoreToCount(y);

				int bannerSize = banners.size();
				if (bannerSize > 1) {
					// The dot row is centred: width 1000, three 20 px dots and 10 px spacing give
					// a total of 80, so it starts at left + 460. srcRect is reused as the dot
					// bounds.
					x = left + (width - dotWidth * bannerSize - (bannerSize - 1)
							* dotSpacing) / 2;
					y = bottom - dotBottomMargin;
					int dotTop = y - dotHeight;

					for (int i = 0; i < bannerSize; i++) {
						srcRect.set(x, dotTop, x + dotWidth, y);
						if (currentIndex == i) {
							indicatorFocused.setBounds(srcRect);
							indicatorFocused.draw(canvas);
						} else {
							indicatorNormal.setBounds(srcRect);
							indicatorNormal.draw(canvas);
						}
						x += dotWidth + dotSpacing;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void setFlingOffset(float f) {
			// Values are ignored unless the animator is running. Adding 0.5 before the int cast
			// rounds positive values, so 12.6 becomes 13, and the result is clamped to plus or
			// minus the width.
			if (!animating) {
				return;
			}

			flingOffset = (int) (0.5f + f);
			if (flingOffset > width) {
				flingOffset = width;
			}
			if (flingOffset < -width) {
				flingOffset = -width;
			}
			invalidate();
		}

		private void createFlingAnimator() {
			// Built once and reused. Its start values are placeholders that startFling or
			// flipToNext replace before every start.
			if (flingAnimator == null) {
				flingAnimator = ObjectAnimator.ofFloat(
						ListTopBannerView.this, "TopBannerFling",
						new float[] { 0.0f, 0.0f });
				flingAnimator.setDuration(FLING_DURATION_MS);
				flingAnimator
						.addListener(new android.animation.Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
								animating = true;
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// The offset always returns to zero. A snap-back just clears the
								// pending index; otherwise the pending item becomes current and is
								// reported once, guarded by viewReported.
								animating = false;
								flingOffset = 0;
								if (snappingBack) {
									pendingIndex = -1;
								} else if (pendingIndex >= 0
										&& pendingIndex < banners.size()) {
									currentIndex = pendingIndex;
									pendingIndex = -1;
									try {
										BannerItem item = banners.get(currentIndex).data;
										if (!item.viewReported) {
											StatEvent event = new StatEvent(
													6,
													item.id
															+ ",1");
											EventTracker.getInstance().track(event);
											Bundle param = new Bundle();
											param.putString(
													"fb_content_id",
													item.id);
											param.putString(
													"fb_content_type",
													"1");
											AnalyticsHelper.getInstance().logger
													.logEvent(
															"ViewBanner",
															param);

											item.viewReported = true;
											if (item.isNativeAd) {
												if (item.nativeAd != null) {
													item.nativeAd.adShowing(true);
												}
											}
											if (item.isKoalaAd) {
												if (item.koalaAd != null) {
													KoalaADAgent.showAd(item.koalaAd);
												}
											}
										}
										// A native-ad item is given the whole view for
										// interaction, and banner touch routing is turned off
										// while it is current; any other item turns it back on.
										if (flipBanner.banners.get(currentIndex).data.isNativeAd) {
											flipBanner.banners.get(currentIndex).data.nativeAd
													.registerViewForInteraction(ListTopBannerView.this);
											setTouchable(false);
										} else {
											setTouchable(true);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								ListTopBannerView.this.invalidate();
							}

							@Override
							public void onAnimationCancel(Animator animation) {
								// Leaves both indices unchanged.
								animating = false;
								flingOffset = 0;
							}
						});
			}
		}

		public void startFling() {
			createFlingAnimator();
			long tempDuration;
			// Duration scales with the distance left to travel. With width 1000 and threshold 125,
			// offset 300 animates 300 to 1000 in 350 ms and commits, while offset 100 animates 100
			// to 0 in 50 ms and snaps back.
			if (flingOffset > 0) {
				if (flingOffset > flingThreshold) {
					flingAnimator.setFloatValues(flingOffset, width);
					tempDuration = (width - flingOffset) * FLING_DURATION_MS
							/ width;
					snappingBack = false;
				} else {
					flingAnimator.setFloatValues(flingOffset, 0.0f);
					tempDuration = flingOffset * FLING_DURATION_MS / width;
					snappingBack = true;
				}
			} else {
				if (flingOffset < -flingThreshold) {
					flingAnimator.setFloatValues(flingOffset, -width);
					tempDuration = (width + flingOffset) * FLING_DURATION_MS
							/ width;
					snappingBack = false;
				} else {
					flingAnimator.setFloatValues(flingOffset, 0.0f);
					tempDuration = (0 - flingOffset) * FLING_DURATION_MS
							/ width;
					snappingBack = true;
				}
			}
			// A drag can push the offset past the width, which would give a negative duration.
			if (tempDuration < 0) {
				tempDuration = 0;
			}
			flingAnimator.setDuration(tempDuration);
			flingAnimator.start();
		}

		public void cancelFling() {
			if (flingAnimator == null) {
				return;
			}
			if (flingAnimator.isStarted()) {
				flingAnimator.end();
			}
		}

		public void flipToNext() {
			// Skipped while an animation runs. It behaves like a full left swipe, and pendingIndex
			// is set before the start so draw reveals the next item.
			if (flingAnimator == null || !flingAnimator.isStarted()) {
				if (banners.size() < 2) {
					return;
				}
				createFlingAnimator();
				pendingIndex = currentIndex + 1;
				if (pendingIndex >= banners.size()) {
					pendingIndex = 0;
				}
				flingAnimator.setFloatValues(0.0f, -width);
				flingAnimator.setDuration(FLING_DURATION_MS);
				snappingBack = false;
				flingAnimator.start();
			}
		}
	}

	private static class BannerEntry {
		public com.quadetia.themestore.model.BannerItem data;
		public Bitmap bitmap;

		public BannerEntry(
				com.quadetia.themestore.model.BannerItem bannerItem,
				Bitmap bitmap) {
			this.data = bannerItem;
			this.bitmap = bitmap;
		}
	}

	/**
	 * A static area for one item, which keeps its host view so it can request layout and redraw.
	 */
	public static class SingleBanner extends BannerArea {

		private View view;
		private BannerEntry entry;
		private BannerClickListener clickListener;
		private boolean pressed = false;
		private Rect rect = new Rect();
		private Path clipPath = new Path();
		private RectF rectF = new RectF();
		private TextPaint titlePaint = null;

		public SingleBanner(View view) {
			this.view = view;
		}

		public void bind(
				com.quadetia.themestore.model.BannerItem bannerItem,
				Bitmap bitmap, BannerClickListener listener) {
			// The entry object is reused, and a null bitmap is replaced by decoding the default
			// image again on every bind.
			if (entry != null) {
				entry.data = bannerItem;
				entry.bitmap = bitmap;
			} else {
				entry = new BannerEntry(bannerItem, bitmap);
			}
			if (entry.bitmap == null) {
				entry.bitmap = BitmapFactory.decodeResource(
						view.getResources(), R.drawable.ts_default_banner);
			}
			this.clickListener = listener;
			view.requestLayout();
			view.invalidate();
		}

		public void setClickListener(BannerClickListener listener) {
			clickListener = listener;
		}

		public boolean matchesId(String pkgName) {
			if (entry == null || entry.data == null) {
				return false;
			}

			// pkgName must be non-null here; containsBanner checks for that before calling.
			return pkgName.equals(entry.data.packageName);
		}

		public boolean updateBitmap(String pkgName, Bitmap bitmap) {
			if (entry != null && entry.data != null
					&& pkgName.equals(entry.data.packageName)) {
				entry.bitmap = bitmap;
				if (view != null) {
					view.requestLayout();
					view.invalidate();
				}
				return true;
			}
			return false;
		}

		public void setTitleVisible(boolean b) {
			if (b) {
				if (titlePaint == null) {
					titlePaint = new TextPaint();
					titlePaint.setAntiAlias(true);
					titlePaint.setTextSize(view.getResources().getDimension(
							R.dimen.ts_right_banner_text_size));
					titlePaint.setColor(view.getResources().getColor(
							R.color.ts_right_banner_text_color));
					titlePaint.setFakeBoldText(true);
					titlePaint.setTextAlign(Paint.Align.CENTER);
				}
			} else {
				// Dropping the paint is what hides the title in draw.
				titlePaint = null;
			}
		}

		@Override
		public void draw(Canvas canvas) {
			if (width == 0 || height == 0) {
				return;
			}
			int y = canvas.save();
			canvas.clipRect(left, top, right, bottom);
			float x;

			if (entry.bitmap != null) {
				// The rounded-corner clip, with a 10 px radius, stacks on the rectangular clip,
				// and restoreToCount undoes both.
				clipPath.reset();
				rectF.set(left, top, right, bottom);
				clipPath.addRoundRect(rectF, 10.0F, 10.0F, Path.Direction.CW);
				canvas.clipPath(clipPath);
				rect.set(left, top, right, bottom);
				canvas.drawBitmap(entry.bitmap, null, rect, null);
			}

			// draw title
			if (titlePaint != null && entry.data.title != null
					&& entry.data.title.length() > 0) {
				x = left + (width >> 1);
				Paint.FontMetrics metric = titlePaint.getFontMetrics();
				// Centres the text vertically. For example, height 150, ascent -30 and descent 8
				// give text height 38, offset 56 and a baseline at top + 86; Align.CENTER centres
				// it horizontally on x.
				float offset = (height - (metric.descent - metric.ascent)) / 2.0F;
				float baseline = bottom - offset - metric.descent;
				canvas.drawText(entry.data.title, x, baseline, titlePaint);
			}

			canvas.restoreToCount(y);
		}

		@Override
		public final boolean handleTouch(android.view.MotionEvent event) {
			// Without an entry it returns false, so the outer view falls back to its default
			// handling.
			if (entry == null) {
				return super.handleTouch(event);
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				break;
			case MotionEvent.ACTION_UP:
				// A click fires on release only if the finger never left the bounds since the
				// down.
				if (pressed) {
					if (clickListener != null) {
						clickListener.onBannerClick(entry.data);
					}
					pressed = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressed) {
					if (!contains(event.getX(), event.getY())) {
						pressed = false;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				break;
			default:
				break;
			}
			return true;
		}

	}

}

/*
 * Shows a scaled thumbnail of a wallpaper bitmap with a rounded frame over the part that fits a
 * screen of the given size, and lets the user drag that frame to choose the crop offset.
 * setWallpaperImage centres the offset and reports it, and onMeasure sizes the view from a default
 * height and the image's aspect ratio. onLayout and each drag step call updateCtrlRect to map the
 * offset from image pixels to view pixels, and onDraw clips to a rounded outline before drawing
 * the bitmap, a dark overlay and the frame. Touch moves are scaled by the image-to-view ratio and
 * clamped, and the listener hears each change.
 */
package com.quadetia.themestore.view.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.quadetia.themestore.R;

public class WallpaperCtrlView extends View {
	
	/**
	 * Frame in view coordinates that a press must land inside to start a drag. updateCtrlRect
	 * rebuilds it together with mCtrlDrawPath.
	 */
	private RectF mCtrlRect = new RectF();
	private Path mCtrlDrawPath = new Path();
	
	/**
	 * Rectangle covering the whole view, which the bitmap is stretched into. mBackPath is its
	 * rounded outline and serves as the clip.
	 */
	private RectF mDsstRect = new RectF();
	private Path mBackPath = new Path();

	/**
	 * Both paints use the default fill style. mPathPaint darkens the whole thumbnail at alpha
	 * 0x6E, and mPathPaint2 then fills the frame with translucent white.
	 */
	private Paint mPathPaint;
	private Paint mPathPaint2;
	
	private int mImageWidth;
	private int mImageHeight;
	private int mDefaultHeight ;

	/**
	 * Top-left corner of the visible region in image pixels. It is kept between 0 and the image
	 * size minus the screen size.
	 */
	private int mOffsetX;
	private int mOffsetY;

	private int mScreenW;
	private int mScreenH;

	private boolean mIsDown = false;
	private boolean mIsDrag = false;

	private int mTouchSlop;
	private float mLastMotionX = 0;
	private float mLastMotionY = 0;

	private Bitmap mWpBmp;

	private OnOffsetChangeListener mListener;

	public WallpaperCtrlView(Context context) {
		this(context,null);
	}

	public WallpaperCtrlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public WallpaperCtrlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDefaultHeight = 0;
		
		mContext = context;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mPathPaint = new Paint();
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(0xFF000000);
		mPathPaint.setStrokeWidth(1);
		mPathPaint.setAlpha(0x6E);

		mPathPaint2 = new Paint();
		mPathPaint2.setAntiAlias(true);
		mPathPaint2.setColor(0xFFFFFFFF);
		mPathPaint2.setStrokeWidth(1);
		mPathPaint2.setAlpha(70);

		mDefaultHeight = context.getResources().getDimensionPixelOffset(R.dimen.wp_detail_ctrl_view_default_height);
	}

	public void setImageSelecteListener(OnOffsetChangeListener listener) {
		mListener = listener;
	}

	/**
	 * A non-null bitmap centres the window: a 1440-wide image on a 1080-wide screen gives
	 * (1440-1080)>>1 = 180, and a side no larger than the screen gets 0. Passing null only drops
	 * the old bitmap and keeps the sizes and offsets.
	 */
	public void setWallpaperImage(Bitmap bitmap, int width, int height) {
		if (mWpBmp != null) {
			mWpBmp = null;
			requestLayout();
			invalidate();
		}

		if (bitmap != null) {
			mWpBmp = bitmap;
			mImageWidth = mWpBmp.getWidth();
			mImageHeight = mWpBmp.getHeight();

			mScreenW = width;
			mScreenH = height;
			if (mImageWidth <= mScreenW) {
				mOffsetX = 0;
			} else {
				mOffsetX = (mImageWidth - mScreenW) >> 1;
			}

			if (mImageHeight <= mScreenH) {
				mOffsetY = 0;
			} else {
				mOffsetY = (mImageHeight - mScreenH) >> 1;
			}
			if (mListener != null) {
				mListener.onOffsetChanged(mWpBmp, mOffsetX, mOffsetY);
			}
			// Re-measures for the new aspect ratio. The onLayout that follows rebuilds the frame
			// rectangles.
			requestLayout();
		}
	}

	public Bitmap getWallpaperImage() {
		return mWpBmp;
	}

	public int getOffsetX() {
		return mOffsetX;
		
	}

	public int getOffsetY() {
		return mOffsetY;
	}

	private Context mContext;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mWpBmp == null) {
			return super.onTouchEvent(event);
		}
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Only a press inside the frame arms dragging. A press elsewhere is still consumed, so
			// its MOVE events do nothing.
			if (mCtrlRect.contains(x, y)) {
				mIsDown = true;
				mLastMotionX = x;
				mLastMotionY = y;
			} else {
				mIsDown = false;
				mLastMotionX = 0;
				mLastMotionY = 0;
			}
			mIsDrag = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			mIsDown = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsDown) {
				float deltaX = x - mLastMotionX;
				float deltaY = y - mLastMotionY;
				// A drag starts once the finger passes the system touch slop. The parent is then
				// told not to intercept, so a scrolling container cannot take over the gesture.
				if (!mIsDrag) {
					if (Math.abs(deltaX) > mTouchSlop
							|| Math.abs(deltaY) > mTouchSlop) {
						mIsDrag = true;
						ViewParent parent = getParent();
						if (parent != null) {
							parent.requestDisallowInterceptTouchEvent(true);
						}
					}
				}
				if (mIsDrag) {
					int maxOffsetX = mImageWidth - mScreenW;
					int maxOffsetY = mImageHeight - mScreenH;

					if (maxOffsetX < 0) {
						maxOffsetX = 0;
					}
					if (maxOffsetY < 0) {
						maxOffsetY = 0;
					}

					// Converts view pixels to image pixels. With a 1440-px image in a 360-px view,
					// a 10-px drag adds 40 to the offset, and the int cast truncates the result.
					int offsetX = (int) (mOffsetX + deltaX * mImageWidth / getWidth());

					if (offsetX < 0) {
						offsetX = 0;
					}
					if (offsetX > maxOffsetX) {
						offsetX = maxOffsetX;
					}

					boolean needInval = false;

					// The anchor moves only by the distance the clamped offset actually moved,
					// converted back to view pixels: 40*360/1440 = 10. A truncated fraction
					// therefore stays in the next delta. Against an edge the anchor stays put, so
					// the frame only moves again once the finger comes back past that point.
					mLastMotionX += (offsetX - mOffsetX) * (float) getWidth() / mImageWidth;
					if (mOffsetX != offsetX) {
						mOffsetX = offsetX;
						needInval = true;
					}

					int offsetY = (int) (mOffsetY + deltaY * mImageHeight / getHeight());

					if (offsetY < 0) {
						offsetY = 0;
					}
					if (offsetY > maxOffsetY) {
						offsetY = maxOffsetY;
					}
					mLastMotionY += (offsetY - mOffsetY) * (float) getHeight() / mImageHeight;
					if (mOffsetY != offsetY) {
						mOffsetY = offsetY;
						needInval = true;
					}
					// The frame, the listener and the redraw are updated only when an offset
					// really changed.
					if (needInval) {
						updateCtrlRect();
						if (mListener != null) {
							mListener.onOffsetChanged(mWpBmp, mOffsetX, mOffsetY);
						}
						invalidate();
					}
				}
			}
			break;
		}

		// While a bitmap is set every event is consumed, so the view keeps getting MOVE and UP for
		// its gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mWpBmp != null && !mWpBmp.isRecycled()) {
			// Everything drawn after this gets rounded corners.
			canvas.clipPath(mBackPath);
			canvas.drawBitmap(mWpBmp, null, mDsstRect, null);
			canvas.drawRect(mDsstRect, mPathPaint);
			canvas.drawPath(mCtrlDrawPath, mPathPaint2);
		}
	}

	/**
	 * Maps the screen size and offset into view pixels using int arithmetic that truncates before
	 * the float store. With screen 1080, view 360, image 1440 and offset 180: width 270, left 45.
	 * When the image is smaller than the screen, width and height are capped at the view size. A
	 * zero image size skips the update to avoid dividing by zero.
	 */
	private void updateCtrlRect() {
		if (mWpBmp != null && mImageWidth != 0 && mImageHeight != 0) {
			int viewW = getWidth();
			float rectW = mScreenW * viewW / mImageWidth;

			if (rectW > viewW) {
				rectW = viewW;
			}
			float left = mOffsetX * viewW / mImageWidth;
			mCtrlRect.left = left;
			mCtrlRect.right = left + rectW;

			int viewH = getHeight();
			float rectH = mScreenH * viewH / mImageHeight;
			if (rectH > viewH) {
				rectH = viewH;
			}

			float top = mOffsetY * viewH / mImageHeight;
			mCtrlRect.top = top;
			mCtrlRect.bottom = top + rectH;

			mCtrlDrawPath.reset();
			mCtrlDrawPath.addRoundRect(mCtrlRect, 10, 10, Path.Direction.CW);

			mDsstRect.set(0, 0, viewW, viewH);
			mBackPath.reset();
			mBackPath.addRoundRect(mDsstRect, 10, 10, Path.Direction.CW);

		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateCtrlRect();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a usable bitmap the default measurement stays.
		if (mWpBmp == null || mImageWidth == 0 || mImageHeight == 0) {
			return;
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Keeps the image's aspect ratio at the default height: a 1440x2560 image with a default
		// height of 400 wants 1440*400/2560 = 225 pixels of width.
		int desiredHeight = mDefaultHeight;
		int desiredWidth = mImageWidth * desiredHeight / mImageHeight;

		// AT_MOST takes the smaller of desired and limit, raised to the suggested minimum. EXACTLY
		// keeps the given size, and UNSPECIFIED takes the desired size raised to the minimum.
		// Width is worked out on its own, so a capped height does not shrink it.
		switch (heightMode) {
		case MeasureSpec.AT_MOST:
			heightSize = (desiredHeight > heightSize) ? heightSize
					: desiredHeight;
			int minSize = getSuggestedMinimumHeight();
			heightSize = (heightSize > minSize) ? heightSize : minSize;
			break;
		case MeasureSpec.EXACTLY:
			break;
		case MeasureSpec.UNSPECIFIED:
			minSize = getSuggestedMinimumHeight();
			heightSize = (desiredHeight > minSize) ? desiredHeight : minSize;
			break;
		default:
			heightSize = 0;
			break;
		}

		switch (widthMode) {
		case MeasureSpec.AT_MOST:
			widthSize = (desiredWidth > widthSize) ? widthSize : desiredWidth;
			int minSize = getSuggestedMinimumWidth();
			widthSize = (widthSize > minSize) ? widthSize : minSize;
			break;
		case MeasureSpec.EXACTLY:
			break;
		case MeasureSpec.UNSPECIFIED:
			int minSzie = getSuggestedMinimumWidth();
			widthSize = (desiredWidth > minSzie) ? desiredWidth : minSzie;
			break;
		default:
			widthSize = 0;
			break;
		}
		setMeasuredDimension(widthSize, heightSize);
	}

	// Told when the visible part of the wallpaper is moved.
	public interface OnOffsetChangeListener {
		void onOffsetChanged(Bitmap bitmap, int offsetX, int offsetY);
	}
}

/*
 * Shows a bitmap inside a view at a scroll offset, drawn 1:1 with no scaling, or a centred
 * placeholder drawable on a solid colour when there is no usable bitmap. setImage stores the
 * bitmap and its size and hands the offset to setOffset. setOffset clamps the offset so the
 * view-sized window stays inside the image. onLayout clamps the stored offset again once the real
 * size is known and sets the destination rectangle that onDraw paints into.
 */
package com.quadetia.themestore.view.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quadetia.themestore.R;

public class WallpaperImageView extends View {

	private Bitmap mImage;

	private int mImageWidth;
	private int mImageHeight;

	private int mOffsetX = 0;
	private int mOffsetY = 0;

	private Rect mSrcRect = new Rect();
	private Rect mDstRect = new Rect();

	private Drawable mPlaceholder = getResources().getDrawable(R.drawable.ts_default);

	private int mPlaceholderColor = getResources().getColor(R.color.main_list_item_default_bg_color);

	public WallpaperImageView(Context context) {
		this(context, null, 0);
	}

	public WallpaperImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WallpaperImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A null bitmap resets the size and offset to zero and only redraws, so onDraw falls back to
	 * the placeholder; a non-null bitmap also requests a new layout.
	 */
	public void setImage(Bitmap bmp,int offsetX, int offsetY) {
		if (mImage != null) {
			mImage = null;
		}

		if (bmp != null) {
			mImage = bmp;

			mImageWidth = bmp.getWidth();
			mImageHeight = bmp.getHeight();
			
			setOffset(offsetX,offsetY);

			requestLayout();
		} else {
			mImageWidth = 0;
			mImageHeight = 0;
			mOffsetX = 0;
			mOffsetY = 0;
			invalidate();
		}
	}

	public Bitmap getImage() {
		return mImage;
	}

	WallpaperImageView child;
	/**
	 * Negative X offsets become 0. Upper limits are applied only once the view has a size; for
	 * example, an image 1080 wide in a view 720 wide allows at most 360, so 500 becomes 360. An
	 * image narrower than the view allows only 0.
	 */
	public void setOffset(int offsetX, int offsetY) {
		if (offsetX < 0) {
			offsetX = 0;
		}

		int viewWidth = getWidth();
		int viewHeight = getHeight();
		boolean validSize = viewWidth > 0 && viewHeight > 0;

		if (validSize) {
			int max = mImageWidth - viewWidth;
			if (max < 0) {
				max = 0;
			}

			if (offsetX > max) {
				offsetX = max;
			}

			max = mImageHeight - viewHeight;
			if (max < 0) {
				max = 0;
			}

			if (offsetY > max) {
				offsetY = max;
			}
		}

		if (mOffsetX != offsetX) {
			mOffsetX = offsetX;
		}

		if (mOffsetY != offsetY) {
			mOffsetY = offsetY;
		}

		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// When the size changes, the stored offsets are clamped again, because a setImage call
		// made before the first layout could not clamp them.
		if (changed) {
			if (mImage != null) {
				setOffset(mOffsetX, mOffsetY);
			}
		}

		// The destination rectangle covers the whole view; onDraw makes the source rectangle the
		// same size, so pixels are copied 1:1.
		mDstRect.set(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		if (mImage != null && ! mImage.isRecycled()) {
			mSrcRect.left = mOffsetX;
			mSrcRect.top = mOffsetY;
			mSrcRect.right = mSrcRect.left + getWidth();
			mSrcRect.bottom = mSrcRect.top + getHeight();
			canvas.drawBitmap(mImage, mSrcRect, mDstRect, null);
		} else {
			canvas.drawColor(mPlaceholderColor);

			// Subtraction binds tighter than the shift, so this centres the drawable: a width of
			// 720 and an intrinsic width of 200 give left (720-200)>>1 = 260 and right 720-260 =
			// 460.
			int left = width - mPlaceholder.getIntrinsicWidth() >> 1;
			int top = height - mPlaceholder.getIntrinsicHeight() >> 1;
			int right = width - left;
			int bottom = height - top;

			mPlaceholder.setBounds(left, top, right, bottom);
			mPlaceholder.draw(canvas);
		}
	}
}

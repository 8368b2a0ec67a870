package com.quadetia.themestore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.model.ThemeRecord;

/**
 * 分类列表的一行：两个分类，每个是封面图和名字。
 * The cover url is the record's createTime, the field CategoryFragment loads the image with.
 */
public class CategoryItemView extends LinearLayout {

	private final ImageView[] mImages = new ImageView[2];
	private final TextView[] mTitles = new TextView[2];
	private final View[] mSlots = new View[2];
	private final ThemeRecord[] mRecords = new ThemeRecord[2];
	private final boolean[] mWaiting = new boolean[2];
	private CategoryItemClickListener mClickListener;

	public CategoryItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		int margin = getResources().getDimensionPixelSize(R.dimen.ts_category_horizontal_padding);
		int height = getResources().getDimensionPixelSize(R.dimen.top_banner_normal_area_height);
		for (int i = 0; i < 2; i++) {
			final int index = i;
			FrameLayout slot = new FrameLayout(context);
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(getResources().getColor(R.color.main_list_item_default_bg_color));
			slot.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			TextView title = new TextView(context);
			title.setTextColor(getResources().getColor(R.color.ts_right_banner_text_color));
			title.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.ts_right_banner_text_size));
			title.setBackgroundColor(0x66000000);
			title.setGravity(Gravity.CENTER);
			slot.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			slot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null && mRecords[index] != null) {
						mClickListener.onCategoryItemClicked(mRecords[index]);
					}
				}
			});
			LayoutParams params = new LayoutParams(0, height, 1);
			if (i == 1) {
				params.leftMargin = margin;
			}
			addView(slot, params);
			mSlots[i] = slot;
			mImages[i] = image;
			mTitles[i] = title;
		}
	}

	public void setOnCategoryItemClickedListener(CategoryItemClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * 设置第index(0或1)个分类；record为null时这个位置空着。bitmap为null时等待setImage。
	 */
	public void setItem(int index, ThemeRecord record, Bitmap bitmap) {
		mRecords[index] = record;
		if (record == null) {
			mSlots[index].setVisibility(View.INVISIBLE);
			mWaiting[index] = false;
			return;
		}
		mSlots[index].setVisibility(View.VISIBLE);
		mTitles[index].setText(record.title);
		mImages[index].setImageBitmap(bitmap);
		mWaiting[index] = bitmap == null;
	}

	public void setPaddingTop(int top) {
		setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
	}

	public void setPaddingBottom(int bottom) {
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
	}

	/**
	 * 图片加载完成后，给封面url相同的分类设置图片
	 */
	public void setImage(String url, Bitmap bitmap) {
		for (int i = 0; i < 2; i++) {
			if (mRecords[i] != null && url != null && url.equals(mRecords[i].createTime)) {
				mImages[i].setImageBitmap(bitmap);
				mWaiting[i] = false;
			}
		}
	}

	/**
	 * 是否有分类还在等这个url的图片
	 */
	public boolean isWaitingImage(String url) {
		for (int i = 0; i < 2; i++) {
			if (mWaiting[i] && mRecords[i] != null && url != null && url.equals(mRecords[i].createTime)) {
				return true;
			}
		}
		return false;
	}

	public interface CategoryItemClickListener {
		public void onCategoryItemClicked(ThemeRecord record);
	}
}

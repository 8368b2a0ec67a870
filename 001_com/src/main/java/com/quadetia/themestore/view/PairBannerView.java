package com.quadetia.themestore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadetia.themestore.R;
import com.quadetia.themestore.model.BannerItem;

/**
 * 一行两个的横幅：第一个在左，第二个在右；没有设置的位置空着。
 * Images are matched by the banner's imageUrl, the url the list loads them with.
 */
public class PairBannerView extends LinearLayout {

	private final ImageView[] mImages = new ImageView[2];
	private final BannerItem[] mBanners = new BannerItem[2];
	private BannerClickListener mClickListener;

	public PairBannerView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.main_list_item_horizontal_padding);
		int margin = getResources().getDimensionPixelSize(R.dimen.top_banner_center_margin);
		int height = getResources().getDimensionPixelSize(R.dimen.top_banner_normal_area_height);
		setPadding(padding, margin / 2, padding, margin / 2);
		for (int i = 0; i < 2; i++) {
			final int index = i;
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(getResources().getColor(R.color.main_list_item_default_bg_color));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null && mBanners[index] != null) {
						mClickListener.onBannerClicked(mBanners[index]);
					}
				}
			});
			LayoutParams params = new LayoutParams(0, height, 1);
			if (i == 1) {
				params.leftMargin = margin;
			}
			addView(image, params);
			mImages[i] = image;
			image.setVisibility(View.INVISIBLE);
		}
	}

	public void setBannerClickListener(BannerClickListener listener) {
		mClickListener = listener;
	}

	public void setFirstBanner(BannerItem item, Bitmap bitmap) {
		setBanner(0, item, bitmap);
	}

	public void setSecondBanner(BannerItem item, Bitmap bitmap) {
		setBanner(1, item, bitmap);
	}

	private void setBanner(int index, BannerItem item, Bitmap bitmap) {
		mBanners[index] = item;
		mImages[index].setImageBitmap(bitmap);
		mImages[index].setVisibility(item != null ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否有横幅的图片是这个url
	 */
	public boolean containsBanner(String url) {
		for (BannerItem item : mBanners) {
			if (item != null && url != null && url.equals(item.imageUrl)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 图片加载完成后，给图片url相同的横幅设置图片
	 */
	public void updateBannerBitmap(String url, Bitmap bitmap) {
		for (int i = 0; i < 2; i++) {
			if (mBanners[i] != null && url != null && url.equals(mBanners[i].imageUrl)) {
				mImages[i].setImageBitmap(bitmap);
			}
		}
	}

	public interface BannerClickListener {
		public void onBannerClicked(BannerItem banner);
	}
}

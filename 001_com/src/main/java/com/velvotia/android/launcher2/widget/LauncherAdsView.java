/*
 * Shows up to three banner images in a looping ViewPager. pageViews has five slots: slots 1–3 hold
 * the real banners, and slots 0 and 4 repeat the third and first banners, so a swipe past either
 * end lands on a copy. When the pager settles on a copy, onPageScrolled jumps without animation to
 * the real page. loadAds takes entries from LauncherAdsManager and fetches each image on a shared
 * background thread into a cache file named after the URL's hashCode; bundled placeholder banners
 * stand in for missing entries or failed images. A handler tick advances one page every 10 seconds
 * and stops while the user drags, and drawing is clipped to a rounded rectangle centred on the
 * pager.
 */
package com.velvotia.android.launcher2.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.Indicator;
import com.velvotia.android.launcher2.Launcher;
import com.velvotia.android.launcher2.LauncherConfig;
import com.velvotia.android.launcher2.notification.LauncherAdsManager;
import com.velvotia.download.HttpClientManager;
import com.velvotia.download.HttpClientManager.SyncResultCallback;
import com.velvotia.framework.util.FileUtil;
import com.quadetia.ads.base.ImageBase;
import com.quadetia.ads.base.NativeAdBase;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用ViewPager实现广告轮播效果
 */
public class LauncherAdsView extends FrameLayout implements ViewPager.OnPageChangeListener{
	
	/**
	 * Per-banner data. index is the banner's position 0–2: it is the key in adInfos and, plus one,
	 * its pageViews slot. imageView is the view shown for the banner; intent is set only on
	 * placeholders.
	 */
	public static class AdInfo{
		public NativeAdBase nativeAd;
		public ImageBase image;
		public int priority;
		public int order;
		public String source;
		public int index;
		public ImageView imageView;
		public Intent intent;
		
		public String title;
		public String description;
	}
	
	private Context appContext;
	/**
	 * Carries only message 0, the auto-advance tick, so removing message 0 stops the carousel.
	 */
	private Handler handler;
	
	private ViewPager adsPager;
	private AdsPagerAdapter adapter;
	private Indicator indicator;
	
	private String adsDirectory;
	
	private boolean autoPlayEnabled = true;
	
	/**
	 * Keyed by banner position 0–2. The indicator takes its page count from the size of this map
	 * when the view is inflated.
	 */
	private HashMap<Integer, AdInfo> adInfos = new HashMap<Integer, LauncherAdsView.AdInfo>();
	
	private float cornerRadius = 14;
	private Path clipPath;
	private RectF bounds;
	
	private boolean isScrolling = false;
	
	/**
	 * Static, so image downloads from every instance run one after another on the same background
	 * thread.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * Seeded with keys 0–3 only, so getCount reports 4 until setPageImage stores slot 4 for the
	 * first banner.
	 */
	private HashMap<Integer, ImageView> pageViews = new HashMap<Integer, ImageView>();//滚动图索引0,1,2,3,4，对应第三个，第一个，第二个，第三个，第一个

	
	public LauncherAdsView(Context context) {
		this(context, null);
	}
	
	public LauncherAdsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LauncherAdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		appContext = context.getApplicationContext();
		
		setWillNotDraw(false);
		
		cornerRadius = LauncherConfig.screenDensity * 6;
		clipPath = new Path();
		bounds = new RectF();
		
		for(int i = 0; i < 4; i++){
			pageViews.put(i, null);
		}
		
		initView();
		
	}
	
	private void updateClipPath() {
		clipPath.reset();
		clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
	}
	
	private void initView(){
		Log.d("LauncherAdsView", "init start");
		
		// Each tick schedules the next one 10 s later before moving the pager. A tick that arrives
		// during a drag does nothing and schedules nothing, so onPageScrollStateChanged restarts
		// the chain once scrolling goes idle.
		handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				if(!isScrolling){
					// The clamp keeps the target inside the adapter: with five slots, moving on
					// from page 4 gives 5, which becomes 4.
					int current = adsPager.getCurrentItem() + 1;
					if(current > pageViews.size() - 1){
						current = pageViews.size() - 1;
					}
					handler.sendEmptyMessageDelayed(0, 10000);
					adsPager.setCurrentItem(current, true);
				}
			}

		};
		
		// Cache directory for downloaded banners. If it cannot be created even on a second
		// attempt, setup stops here: the view never registers with the manager, loads no ads and
		// builds no adapter.
		adsDirectory = Environment.getExternalStorageDirectory() + "/examplesoft/.chargead/";
		File f = new File(adsDirectory);
		if(!f.exists()){
			boolean result = f.mkdirs();
			if(!result){
				result = f.mkdirs();
				if(!result){
					Log.w("LauncherAdsView", "Make dirs is failed, ads are not shown");
					return;
				}
			}
		}
		
		LauncherAdsManager.getInstance().setAdsView(this);
		
		// loadAds runs before the adapter exists, which is why the image tasks check adapter for
		// null before notifying it.
		loadAds();
		adapter = new AdsPagerAdapter();
	}
	
	private void loadAds() {
		LauncherAdsManager.getInstance().copyAdsInto(adInfos);
		
		int adsSize = adInfos.size();
		
		if(adsSize > 3) adsSize = 3;
		for(int i = 0; i < adsSize; i++){
			final AdInfo info = adInfos.get(i);
			if(info == null){
				adInfos.remove(i);
				continue;
			}
			
			AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
				private Bitmap bitmap;

				@Override
				protected Boolean doInBackground(String... params) {
					String url = params[0];
					SyncResultCallback<File> callBack = new SyncResultCallback<File>();
					// wait() needs this monitor held. The thread stays blocked until something
					// notifies callBack, then reads its succeeded flag to decide whether to
					// decode.
					synchronized(callBack){
						// A cached file for the same URL is reused without downloading. Because
						// the file name is only the URL's hashCode, two URLs with equal hashes
						// share one file.
						if(new File(adsDirectory + url.hashCode()).exists()){
							callBack.succeeded = true;
						} else {
							try{
								HttpClientManager.getInstance().downloadFile(url, adsDirectory + url.hashCode(), false, callBack);
								callBack.wait();
							} catch(Exception e){
							}
						}
						
						if(callBack.succeeded){
							bitmap = BitmapFactory.decodeFile(adsDirectory + url.hashCode());
							if(bitmap != null){
								return true;
							} else { // bitmap is null
								// A file that fails to decode is deleted, so the next load
								// downloads it again instead of reusing it.
								try {
									FileUtil.deleteFile(new File(adsDirectory + url.hashCode()));
								} catch (Exception e) {
								}
								return false;
							}
						}
						
					}
					
					return false;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					onImageReady(result);
				}

				// Runs on the main thread. A failed download or decode puts a placeholder at
				// info.index; otherwise the new ImageView becomes that page.
				protected void onImageReady(Boolean result){
					if (null == bitmap) {
						fillPlaceholderAd(info.index);
					} else {
						ImageView imageView = new ImageView(appContext);
						imageView.setImageBitmap(bitmap);
						info.imageView = imageView;
						setPageImage(info.index, imageView);
					}
					// 更新界面
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				}

			};
			task.executeOnExecutor(executor, info.image.getUrl());
		}
		
		// Fills the positions no ad covers: with two ads, adsSize is 2 and position 2 gets the
		// third bundled banner.
		if (adsSize < 3) {
			for(int i = adsSize; i < 3; i++) {
				fillPlaceholderAd(i);
			}
		}
		
		// Starts the 10-second auto-advance as soon as loading is kicked off, not when the images
		// arrive.
		handler.sendEmptyMessageDelayed(0, 10000);
		
	}

	/**
	 * Stores the view at slot infoIndex + 1 and copies its drawable into the matching wrap-around
	 * copy. Position 0 also sets slot 4 and position 2 also sets slot 0, creating the copy view on
	 * first use; copy and original share one drawable. For example, infoIndex 2 goes to slot 3 and
	 * its picture also appears at slot 0.
	 */
	private void setPageImage(int infoIndex, ImageView imageView){
		pageViews.put(infoIndex + 1, imageView);
		
		if(infoIndex == 0){ //第一个
			
			ImageView endv = pageViews.get(4);
			if(endv == null){
				endv = new ImageView(appContext);
			}
			endv.setImageDrawable(imageView.getDrawable());
			pageViews.put(4, endv);
			
		} else if(infoIndex == 2){ //最后一个
			
			ImageView headv = pageViews.get(0);
			if(headv == null){
				headv = new ImageView(appContext);
			}
			headv.setImageDrawable(imageView.getDrawable());
			pageViews.put(0, headv);
		} 
		
	}
	
	/**
	 * Replaces position imageIndex with a local entry. Its image is bundled banner 1, 2, or 3 (3
	 * for any index above 1), and a tap opens a fixed activity in this app's package.
	 */
	private void fillPlaceholderAd(final int imageIndex){

		adInfos.remove(imageIndex);
		
		AdInfo imageInfo = new AdInfo();
		imageInfo.source = "example";
		imageInfo.index = imageIndex;
		imageInfo.title = "";
		imageInfo.description = "";
		// 直接打开主题商店
		ComponentName componetName =new ComponentName(appContext.getPackageName(), "com.quadetia.themestore.view.MainActivity");  
        Intent intent = new Intent();  
        intent.setComponent(componetName);
        imageInfo.intent = intent;
		
		ImageView imageView = new ImageView(appContext);
		Bitmap bitmap = null;
		if (imageIndex == 0) {
			bitmap = BitmapFactory.decodeResource(appContext.getResources(),
					R.drawable.ads_banner1);
		}else if (imageIndex == 1){
			bitmap = BitmapFactory.decodeResource(appContext.getResources(),
					R.drawable.ads_banner2);
		}else {
			bitmap = BitmapFactory.decodeResource(appContext.getResources(),
					R.drawable.ads_banner3);
		}
		imageView.setImageBitmap(bitmap);
		imageInfo.imageView = imageView;
		
		imageInfo.imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The launch is posted to the view's queue rather than run inside the click.
				// prepareForLaunch is called first, and any failure is swallowed.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							Launcher.getInstance().getHelperHost().getHelper().prepareForLaunch();
							//直接打开主题商店
							ComponentName componetName =new ComponentName(appContext.getPackageName(), "com.quadetia.themestore.view.MainActivity");  
					        Intent intent = new Intent();  
					        intent.setComponent(componetName);  
					        Launcher.getInstance().startActivity(intent);
						} catch (Exception e) {
						}
					}
				}, 0);
			}
		});
		
		adInfos.put(imageIndex, imageInfo);
		setPageImage(imageIndex, imageView);
		
	}
	
	/**
	 * Public way to load or replace one position with a given ad, using the same cache-or-download
	 * path as loadAds. On success the entry in adInfos is replaced by imageInfo; on failure the
	 * position gets a placeholder.
	 */
	public void loadAdImage(final int imageIndex, final AdInfo imageInfo){
		AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
			private Bitmap bitmap;

			@Override
			protected Boolean doInBackground(String... params) {
				String url = params[0];
				SyncResultCallback<File> callBack = new SyncResultCallback<File>();
				synchronized(callBack){
					if(new File(adsDirectory + url.hashCode()).exists()){
						callBack.succeeded = true;
					} else {
						try{
							HttpClientManager.getInstance().downloadFile(url, adsDirectory + url.hashCode(), false, callBack);
							callBack.wait();
						} catch(Exception e){
						}
					}
					
					if(callBack.succeeded){
						bitmap = BitmapFactory.decodeFile(adsDirectory + url.hashCode());
						if(bitmap != null){
							return true;
						} else { // bitmap is null
							try {
								FileUtil.deleteFile(new File(adsDirectory + url.hashCode()));
							} catch (Exception e) {
							}
							return false;
						}
					}
					
				}
				
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				onImageReady(result);
			}

			protected void onImageReady(Boolean result){
				if (null == bitmap) {
					fillPlaceholderAd(imageIndex);
				}else {
					ImageView imageView = new ImageView(appContext);
					imageView.setImageBitmap(bitmap);
					imageInfo.imageView = imageView;
					
					adInfos.remove(imageIndex);
					adInfos.put(imageIndex, imageInfo);
					
					setPageImage(imageIndex, imageView);
				}
				// 更新界面
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		task.executeOnExecutor(executor, imageInfo.image.getUrl());
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		adsPager = (ViewPager) findViewById(R.id.launcher_ads_viewpager);
		
		// Picks a scale from the screen-width tier; widths above 1440 keep the default 2.0.
		float scale = 2.0f;
		
		if(LauncherConfig.screenWidth <= 480){
			scale = 1.33f;
		} else if(LauncherConfig.screenWidth <= 540){
			scale = 1.5f;
		} else if(LauncherConfig.screenWidth <= 720){
			scale = 2.0f;
		} else if(LauncherConfig.screenWidth <= 1080){
			scale = 3.0f;
		} else if(LauncherConfig.screenWidth <= 1440){
			scale = 4.0f;
		}
		
		// Treats the pager's XML size as pixels, divides by density and multiplies by the tier
		// scale. For example, width 1080, density 3 and height 300 px give 3 × 300 / 3 = 300.
		// Needs exact sizes, because MATCH_PARENT and WRAP_CONTENT are negative constants and
		// would be scaled too.
		int height = (int) (scale * adsPager.getLayoutParams().height / LauncherConfig.screenDensity);
		int width = (int) (scale * adsPager.getLayoutParams().width / LauncherConfig.screenDensity);
		adsPager.getLayoutParams().height = height;
		adsPager.getLayoutParams().width = width;
		
		indicator = (Indicator) findViewById(R.id.launcher_ads_indicate);
		// The indicator starts at page 0, with as many pages as adInfos holds when inflation
		// finishes.
		indicator.setCurrentPage(adInfos.size(), 0);
		adsPager.setAdapter(adapter);
		adsPager.setOnPageChangeListener(this);
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d("LauncherAdsView", "onPageScrollStateChanged state =" + state);
		
		switch (state) {
		// Going idle restarts the timer only if no tick is pending, so two tick chains never run
		// side by side.
		case ViewPager.SCROLL_STATE_IDLE:
			isScrolling = false;
			if(!handler.hasMessages(0)){
				handler.sendEmptyMessageDelayed(0, 10000);
			}
			break;
		// Dragging or settling cancels the pending tick; the handler also ignores ticks while
		// isScrolling is set.
		case ViewPager.SCROLL_STATE_DRAGGING:
		case ViewPager.SCROLL_STATE_SETTLING:
			handler.removeMessages(0);
			isScrolling = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.d("LauncherAdsView", "onPageScrolled position =" + position);

		// When a scroll comes fully to rest on a copy, the pager jumps without animation to the
		// real page. Slot 0 goes to size - 2 (slot 3, the third banner) and the last slot goes to
		// slot 1. For example, auto-advance reaching slot 4 moves the pager to slot 1, which shows
		// the same first banner.
		if(position == 0 && positionOffset == 0){
			//左边的广告
			adsPager.setCurrentItem(pageViews.size() - 2, false);
		} 
		if(position == pageViews.size() - 1 && positionOffset == 0){
			adsPager.setCurrentItem(1, false);
		}
	}

	@Override
	public void onPageSelected(int position) {
		Log.d("LauncherAdsView", "onPageSelected position =" + position);
		
		if(indicator == null || adInfos == null || adInfos.size() < 1) return;
		// Slots 1–3 map to indicator pages 0–2 by subtracting one; the copy slots give -1 and 3
		// until the jump above.
		indicator.setCurrentPage(adInfos.size(), position - 1);
	}
	
	/**
	 * autoPlayEnabled makes repeated pauses harmless and keeps resume from starting a second tick
	 * chain.
	 */
	public void pauseAutoScroll(){
		if(autoPlayEnabled){
			handler.removeMessages(0);
			autoPlayEnabled = false;
		}
	}
	
	public void resumeAutoScroll(){
		if(!autoPlayEnabled){
			handler.sendEmptyMessageDelayed(0, 10000);
			autoPlayEnabled = true;
		}
	}
	
	/**
	 * Unregisters ad-network views for positions 0–2, stops the timer and leaves adInfos empty,
	 * which onAttachedToWindow reads as the signal to load again. Exceptions are swallowed.
	 */
	public void release(){
		try {
			for(int i = 0; i < 3; i++){
				if(adInfos.get(i) != null){
					if(adInfos.get(i).nativeAd != null){
						adInfos.get(i).nativeAd.unregisterView();
					}
				}
			}
			handler.removeMessages(0);
			adInfos.clear();
			adInfos = new HashMap<Integer, LauncherAdsView.AdInfo>();
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reloads after a detach and re-attach. adapter is null when initView stopped early, so
		// nothing reloads in that case.
		if(adapter != null && adInfos.isEmpty()){
			loadAds();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Centres the clip rectangle on the pager's layout size: a measured width of 1000 and a
		// pager width of 900 give left 50 and right 950.
		int Top = (getMeasuredHeight() - adsPager.getLayoutParams().height) / 2;    
        int Bottom = Top + adsPager.getLayoutParams().height;    
        int Left = (getMeasuredWidth() - adsPager.getLayoutParams().width) / 2; 
        int Right = Left + adsPager.getLayoutParams().width;  
		
		bounds.set(Left, Top, Right, Bottom);
		
		updateClipPath();
	}

	@Override
	public void draw(Canvas canvas){
		// Clipping happens before super.draw, so the background and every child, the pager
		// included, get the rounded corners.
		if (cornerRadius > 0) {
			canvas.clipPath(clipPath);
		}
		
		super.draw(canvas);
	}
	
	private class AdsPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup)container).removeView((View)object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so newly
			// loaded images replace the old views.
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			
			// Maps slot to ad position: 4 → 0, 0 → 2, otherwise slot - 1, matching the copies made
			// by setPageImage.
			int index = 0;
			if(position == 4){
				index = 0;
			} else if(position == 0){
				index = 2;
			} else {
				index = position - 1;
			}
			
			ImageView imageView = pageViews.get(position);
			
			// Returns null instead of a view while the slot or its ad entry is not ready yet.
			if(imageView == null){
				return null;
			}
			
			if(adInfos == null || adInfos.get(index) == null){
				return null;
			}
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Only real ad entries register the view with the ad network; placeholders rely on
			// their own click listener.
			if(adInfos.get(index).nativeAd != null){
				adInfos.get(index).nativeAd.registerViewForInteraction(imageView, imageView);
			}
			// A long press is forwarded to the launcher as a long press on the whole ads view.
			imageView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					return Launcher.getInstance().onLongClick(LauncherAdsView.this);
				}
			});
			
			((ViewGroup)container).addView(imageView);
			
			return imageView;
		}
		
		
	}


}

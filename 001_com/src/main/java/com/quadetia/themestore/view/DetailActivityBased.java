/*
 * Abstract base activity for the detail screen of an item of type T. It shows the item's name,
 * author and size, counts and introduction, a swipeable preview pager with a page indicator, and a
 * list with a header view and a load-more footer. On every resume or new intent, the subclass's
 * parseIntent produces the T. bindData then fills the header through the abstract getters and
 * calls bindPreviews, onDetailLoaded, bindExtras and loadRecommend in that order.
 * VideoPreloadThread adds each prepared MediaPlayer to the shared mediaPlayers list under that
 * list's lock, and onDestroy closes the list under the same lock before it releases the players.
 */
package com.quadetia.themestore.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.manager.DownloadManager;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.view.widget.ActionBarUtil;
import com.quadetia.themestore.view.widget.BallScaleProgress;
import com.quadetia.themestore.view.widget.FitSystemWindowFrameLayout;
import com.quadetia.themestore.view.widget.FullScreenProgressDialog;
import com.quadetia.themestore.view.widget.IndicatorView;
import com.quadetia.themestore.view.widget.MyViewPager;
import com.quadetia.themestore.view.widget.ScrollEnableViewPager;
import com.quadetia.themestore.view.widget.WaitingView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Subclasses supply the item-specific text, previews and loading, and this class owns the layout,
 * the paging footer and the cleanup of media and images.
 */
public abstract class DetailActivityBased<T> extends Activity implements AbsListView.OnScrollListener {
	protected static final String TAG = "DetailBasedActivity";
	/**
	 * Sets the preview pager's size relative to the screen. For example, a 1080x1920 screen gives
	 * previews of 637x1132 after the int casts truncate.
	 */
	private static final float SCALE_FACTOR = 0.59f;
	/**
	 * Used only on screens exactly 480 px wide, where the page margin becomes (int)(-480 * 0.2963)
	 * = -142 in place of the dimension resource.
	 */
	private static final float SMALL_SCREEN_MARGIN_RATIO = 0.2963F;
	private int pageMargin;
	protected LayoutInflater inflater;
	protected FitSystemWindowFrameLayout rootLayout;
	protected ListView listView;
	protected LinearLayout footerView;
	protected BallScaleProgress footerProgress;
	protected TextView footerText;
	protected TextView recommendTitle;
	protected TextView infoNameView;
	protected TextView sizeAndAuthorView;
	protected TextView priseTimesView;
	protected ImageView priseIconView;
	protected TextView downloadTimesView;
	protected LinearLayout detailLayout;
	protected TextView introTitleView;
	protected TextView introContentView;
	protected TextView useOrDownloadButton;
	protected WaitingView waitingView;
	protected ScrollEnableViewPager previewPager;
	protected IndicatorView indicator;
	protected ScrollEnableViewPager bigPreviewPager;
	protected TextView recommendTitle2;
	protected SingleBannerView bannerView;
	private FullScreenProgressDialog progressDialog;
	protected int previewWidth;
	protected int previewHeight;
	protected int bigPreviewWidth;
	protected int bigPreviewHeight;
	/**
	 * Posts work to the UI thread, which is where view updates must happen after background work.
	 */
	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	protected ImageView separatorLine;
	protected ImageView separatorLine2;
	protected PreviewPagerAdpter previewAdapter;
	protected View headView;
	/**
	 * Set from getStatus on each bind, and it also decides how many indicator dots are shown.
	 */
	protected int status;
	protected Context context;
	protected TextureView textureView;
	protected TextureView bigTextureView;
	protected ArrayList<MediaPlayer> mediaPlayers = new ArrayList<MediaPlayer>();
	/**
	 * Read and written only while holding the mediaPlayers lock, so a preload thread and onDestroy
	 * agree on whether the list is still accepting players.
	 */
	private boolean playersReleased = false;
	/**
	 * Image-loader keys of requests started for this screen, each of which is cancelled in
	 * onDestroy.
	 */
	protected Set<String> downloadedKeys = new HashSet<String>();
	protected ArrayList<ImageLoadCallback> relatedItems = new ArrayList<ImageLoadCallback>();
	protected View[] previewViews;
	protected ImageView[] previewImages;
	protected View[] cachedViews;
	protected ImageView[] cachedImages;
	protected long loadedTime = 0;
	/**
	 * onMoreLoaded sets this to false. onScroll and the footer call loadMore only while it is
	 * false and allLoaded is still false.
	 */
	protected boolean hasMore = true;
	protected boolean allLoaded = false;
	protected T detailData;

	/**
	 * Inflates lazily, but onCreate inflates headView itself before initViews, so the view already
	 * exists by the time initViews calls this.
	 */
	protected View getHeadView() {
		if (headView == null) {
			headView = inflater.inflate(R.layout.ts_activity_detail_headview, null);
		}
		return headView;
	}

	/**
	 * Prepares a looping MediaPlayer that draws onto the given Surface, on its own thread so that
	 * the blocking prepare() does not run on the UI thread.
	 */
	public class VideoPreloadThread extends Thread {

		private String themeId = null;
		private String url = null;
		private boolean fromLocal = false;
		private Surface surface = null;

		public VideoPreloadThread(String themeId, String url, boolean fromLocal, Surface surface) {
			super();
			this.themeId = themeId;
			this.url = url;
			this.fromLocal = fromLocal;
			this.surface = surface;
		}

		@Override
		public void run() {
			try {
				MediaPlayer player = new MediaPlayer();
				// With fromLocal set, url is used directly as a file path. Otherwise the cached
				// copy at CACHE_DIR + themeId + ".mp4" is tried first.
				if (fromLocal) {
					player.setDataSource(url);
				} else {
					File defVideo = new File(ThemeConstants.CACHE_DIR + themeId + ".mp4");
					if (defVideo.exists()) {
						player.setDataSource(defVideo.getAbsolutePath());
					} else {
						// stream from the network now and cache the video for next time
						player.setDataSource(context, Uri.parse(url));
						// The download writes to the same cache path, so a later preview of this
						// theme takes the exists() branch. A failed download is only logged, and
						// the streamed playback goes on regardless.
						DownloadManager.getInstance().createTask(themeId, url, defVideo.getAbsolutePath(), new DownloadManager.DownloadCallback() {
							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long count, long current) {
							}

							@Override
							public void onSuccess(File t) {
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								ThemeLog.warn(t.getMessage());
							}
						}).start();
					}
				}
				player.setSurface(surface);
				player.setLooping(true);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Playback begins from the prepared callback, and looping keeps the clip repeating
				// until the player is stopped in onDestroy.
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				player.prepare();
				// Checking the flag and adding the player under one lock means a player prepared
				// after onDestroy is released here instead of being left in a list nobody reads.
				synchronized (mediaPlayers) {
					if (playersReleased) {
						// onDestroy has already run, so nothing else would release this player.
						player.release();
					} else {
						mediaPlayers.add(player);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returning null makes onResume and onNewIntent skip binding altogether.
	 */
	protected abstract T parseIntent(Intent intent);

	protected abstract void bindExtras();

	protected abstract String getDownloadCount(T data);

	protected abstract String getPriseCount(T data);

	protected abstract void setupUseButton(TextView textView);

	protected abstract String getAuthor(T data);

	protected abstract String getSize(T data);

	protected abstract void bindPreviews(T data);

	protected abstract void loadRecommend();

	public abstract void loadData();

	protected abstract String getName(T data);

	protected abstract int getStatus(T data);

	protected abstract String getIntroduction(T data);

	protected abstract String getActionBarTitle(T data);

	/**
	 * Hook that bindData calls after the preview adapter is in place and before the pager is reset
	 * to page 0.
	 */
	protected void onDetailLoaded() {
	}

	/**
	 * The order of steps matters. headView is inflated before initViews reads views from it, and
	 * previewHeight is computed before initPreviewPager applies it to the pager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtils.setLightStatusBar(this);
		setContentView(R.layout.ts_activitiy_detail);
		inflater = LayoutInflater.from(this);
		headView = inflater.inflate(R.layout.ts_activity_detail_headview, null);
		DeviceUtils.adjustForStatusBar(this, ActionBarUtil.getActionBarView(this));
		context = this;
		initViews();
		previewWidth = (int) (StoreApplication.getScreenWidth() * SCALE_FACTOR);
		previewHeight = (int) (StoreApplication.getScreenHeight() * SCALE_FACTOR);
		double expandRatio = 1.2;
		// Scales raw screen size by density and 1.2, unlike the small preview. For example, a
		// width of 1080 with density 3.0 gives 3888.
		bigPreviewWidth = (int) (StoreApplication.getScreenWidth() * getResources().getDisplayMetrics().density * expandRatio);
		bigPreviewHeight = (int) (StoreApplication.getScreenHeight() * getResources().getDisplayMetrics().density * expandRatio);
		initMargins();
		initPreviewPager();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the onResume that follows re-parse the new intent
		// rather than the old one.
		setIntent(intent);
		detailData = parseIntent(intent);
		if (detailData != null) {
			bindData(detailData);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-parses and rebinds on every resume, so returning to the screen refreshes all header
		// fields and restarts the recommend load.
		detailData = parseIntent(getIntent());
		if (detailData != null) {
			bindData(detailData);
		}
	}

	/**
	 * Creates the dialog once and reuses it for later calls.
	 */
	public void showWaitingDialog() {
		if (progressDialog == null) {
			progressDialog = new FullScreenProgressDialog(this);
		}
		progressDialog.showProgressDialog(getString(R.string.detail_theme_using_wait));

	}

	public void dismissWaitingDialog() {
		if (progressDialog != null) {
			progressDialog.dismissProgressDialog();
		}
	}

	public void startLoading(final String message) {
		if (waitingView != null)
			waitingView.startProgress(message);
	}

	public void hideLoading() {
		if (waitingView != null)
			waitingView.setVisibility(View.GONE);

	}

	/**
	 * The margin is negative, so neighbouring preview pages sit closer than a full page width.
	 * initPreviewPager computes the same value again and applies it.
	 */
	private void initMargins() {
		pageMargin = -getResources().getDimensionPixelSize(R.dimen.ts_detail_theme_viewpager_margin);
		if (StoreApplication.getScreenWidth() == 480) {
			pageMargin = (int) (-StoreApplication.getScreenWidth() * SMALL_SCREEN_MARGIN_RATIO);
		}
	}

	private void initViews() {
		rootLayout = (FitSystemWindowFrameLayout) findViewById(R.id.ts_detail_layout);

		listView = (ListView) findViewById(R.id.waterfall_flow);
		// The header holds the detail content and scrolls as the list's first row, with the paging
		// footer below the list items.
		listView.addHeaderView(getHeadView());
		listView.setOnScrollListener(this);

		infoNameView = (TextView) findViewById(R.id.ts_detail_info_name);
		sizeAndAuthorView = (TextView) findViewById(R.id.ts_detail_size_and_autor);
		priseTimesView = (TextView) findViewById(R.id.ts_prisetimes);
		priseIconView = (ImageView) findViewById(R.id.ts_prisetimes_icon);
		downloadTimesView = (TextView) findViewById(R.id.ts_downloadtimes);
		introTitleView = (TextView) findViewById(R.id.ts_detail_intr_title);
		introContentView = (TextView) findViewById(R.id.ts_detail_intr_content);
		useOrDownloadButton = (TextView) findViewById(R.id.ts_detail_use_or_download);
		// recommendTitle and separatorLine are looked up inside headView, while the other views
		// are found through the activity.
		recommendTitle = (TextView) headView.findViewById(R.id.ts_detail_recommend_title);
		previewPager = (ScrollEnableViewPager) findViewById(R.id.ts_detail_preview_image_viewpager);
		indicator = (IndicatorView) findViewById(R.id.ts_detail_theme_preview_indicator);
		bigPreviewPager = (ScrollEnableViewPager) findViewById(R.id.ts_detail_big_preview_image_viewpager);
		waitingView = (WaitingView) findViewById(R.id.ts_wait_view);
		recommendTitle2 = (TextView) findViewById(R.id.ts_detail_recommend_title2);
		bannerView = (SingleBannerView) findViewById(R.id.ts_detail_banner);
		bannerView.setClickable(true);
		separatorLine2 = (ImageView) findViewById(R.id.ts_detail_line2);
		separatorLine = (ImageView) headView.findViewById(R.id.ts_detail_line);
		// Requires the header layout's root view to be a LinearLayout, or this cast throws.
		detailLayout = (LinearLayout) headView;
	}

	protected void bindData(T data) {
		ActionBarUtil.setActionBarTitle(this, getActionBarTitle(data));
		infoNameView.setText(getName(data));
		this.status = getStatus(data);
		String author = getAuthor(data);
		String size = getSize(data);
		// With author "A" and size "3 MB" this gives "A | 3 MB". With only the size it gives " | 3
		// MB", and with only the author it gives "A".
		String sizeAndAuthor = "";
		if (author != null && author.length() > 0) {
			sizeAndAuthor += author;
		}
		if (size != null && size.length() > 0) {
			sizeAndAuthor += (" | " + size);
		}
		sizeAndAuthorView.setText(sizeAndAuthor);
		downloadTimesView.setText(getDownloadCount(data));
		priseTimesView.setText(getPriseCount(data));
		setupUseButton(useOrDownloadButton);
		String intrContent = getIntroduction(data);
		// Only null hides the introduction section, so an empty string still shows the title with
		// empty content.
		if (intrContent == null) {
			introTitleView.setVisibility(View.GONE);
			introContentView.setVisibility(View.GONE);
		} else {
			introTitleView.setVisibility(View.VISIBLE);
			introContentView.setVisibility(View.VISIBLE);
			introContentView.setText(intrContent);
		}
		bindPreviews(data);

		// A status of 1 shows no dots, and any other value is used as the dot count. For example,
		// a status of 3 shows three dots.
		int indicatorCount = status == 1 ? 0 : status;
		setupIndicator(indicatorCount, 0);
		// Reads previewViews as bindPreviews left it, so bindPreviews must fill that array before
		// this point.
		if (previewAdapter == null) {
			previewAdapter = new PreviewPagerAdpter(previewViews);
		} else {
			previewAdapter.setViews(previewViews);
		}
		// The first bind attaches the adapter. Later binds notify the adapter, and because
		// getItemPosition returns POSITION_NONE, every page is rebuilt from the new array.
		if (previewPager.getAdapter() == null) {
			previewPager.setAdapter(previewAdapter);
		} else {
			previewAdapter.notifyDataSetChanged();
		}

		onDetailLoaded();

		// Jumps back to the first preview without animation, since a rebind can leave the pager on
		// a page index from the earlier data.
		previewPager.setCurrentItem(0, false);
		bindExtras();
		loadRecommend();

	}

	/**
	 * Pages over a fixed array of prebuilt views rather than creating views on demand.
	 */
	public class PreviewPagerAdpter extends PagerAdapter {

		private View[] views;

		public PreviewPagerAdpter(View[] views) {
			this.views = views;
		}

		public void setViews(View[] views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			if (views == null) {
				return null;
			} else {
				// Adds the stored instance itself, so each view must have no parent at this point.
				// destroyItem removes it again when the page leaves the window.
				container.addView(views[position]);
				return views[position];
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes the pager treat every page as gone on each notifyDataSetChanged, which is how
			// a new array passed to setViews takes effect.
			return POSITION_NONE;
		}
	}

	private void setupIndicator(int status, int current) {
		indicator.setDrawable(getResources().getDrawable(R.drawable.ts_indicator_normal), getResources().getDrawable(R.drawable.ts_indicator_focus));
		// Sets the dot count to the given value with the first dot focused. The pager's
		// onPageSelected then moves the focus as pages change.
		indicator.setTotalIndicatorNumber(status, 0);
	}

	private void initPreviewPager() {
		pageMargin = -getResources().getDimensionPixelSize(R.dimen.ts_detail_theme_viewpager_margin);
		if (StoreApplication.getScreenWidth() == 480) {
			pageMargin = (int) (-StoreApplication.getScreenWidth() * SMALL_SCREEN_MARGIN_RATIO);
		}
		// Only the height is set here, from the value computed in onCreate, so this must run after
		// previewHeight is assigned.
		previewPager.getLayoutParams().height = previewHeight;
		previewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				indicator.setCurIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		previewPager.setPageMargin(pageMargin);
		// Keeps up to two pages on each side of the current page alive, so nearby previews stay
		// loaded while swiping.
		previewPager.setOffscreenPageLimit(2);
	}

	@Override
	protected void onDestroy() {
		// Cancels every image request this screen started, so their results are not delivered to
		// views that are being torn down.
		if (downloadedKeys != null) {
			Iterator<String> iter = downloadedKeys.iterator();
			while (iter.hasNext()) {
				ImageLoader.getInstance().cancel(iter.next());
			}
			downloadedKeys.clear();
		}
		if (relatedItems != null) {
			relatedItems.clear();
		}
		if (previewViews != null) {
			// Each of these loops assumes the arrays contain no null entries.
			for (View view : previewViews) {
				view.destroyDrawingCache();
			}
			previewViews = null;
		}
		if (previewImages != null) {
			for (ImageView imageView : previewImages) {
				imageView.destroyDrawingCache();
			}
			previewImages = null;
		}
		if (cachedViews != null) {
			for (View view : cachedViews) {
				view.destroyDrawingCache();
			}
			cachedViews = null;
		}
		if (cachedImages != null) {
			for (ImageView imageView : cachedImages) {
				imageView.destroyDrawingCache();
			}
			cachedImages = null;
		}

		if (textureView != null) {
			textureView.destroyDrawingCache();
			textureView = null;
		}
		if (bigTextureView != null) {
			bigTextureView.destroyDrawingCache();
			bigTextureView = null;
		}

		// Once the flag is set, no preload thread adds to the list.
		synchronized (mediaPlayers) {
			playersReleased = true;
		}
		for (MediaPlayer mediaPlayer : mediaPlayers) {
			// stop() is wrapped in its own try so that release() is still attempted when the
			// player is not in a state that can be stopped.
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	/**
	 * Clears footerView after removing it, so the next ensureFooter builds a new footer and
	 * restarts its progress.
	 */
	protected void removeFooter() {
		if (listView != null) {
			if (listView.getFooterViewsCount() > 0) {
				if (footerView != null) {
					listView.removeFooterView(footerView);
					footerView = null;
				}
			}
		}
	}

	/**
	 * Marks paging finished, which stops onScroll and showLoadMoreButton. The recommend title is
	 * shown only if onMoreLoaded has already run.
	 */
	protected void onAllLoaded() {
		allLoaded = true;
		if (!hasMore) {
			recommendTitle.setVisibility(View.VISIBLE);
			separatorLine.setVisibility(View.VISIBLE);
		}
		removeFooter();
	}

	/**
	 * Sets hasMore to false, which is the condition onScroll checks before it calls loadMore.
	 */
	protected void onMoreLoaded() {
		hasMore = false;
		recommendTitle.setVisibility(View.VISIBLE);
		separatorLine.setVisibility(View.VISIBLE);
		hideFooter();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (allLoaded) {
			return;
		}
		// Fires only when the last visible row is exactly one before the end. For example, with 20
		// rows, a first visible row of 12 and 7 visible rows, 12 + 7 = 19, so loading starts. A
		// position of 13 + 7 = 20 does not trigger it.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount - 1) {
			if (!hasMore) {
				loadMore();
			}
		}
	}

	protected void hideFooter() {
		if (listView != null && footerView != null) {
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the footer to its spinner before asking the subclass to fetch the next page.
	 */
	private void loadMore() {
		showFooterLoading(getString(R.string.loading));
		loadData();
	}

	/**
	 * Does nothing once allLoaded is set, so a finished list never shows the button again.
	 */
	protected void showLoadMoreButton() {
		if (!allLoaded) {
			showFooterText(getString(R.string.click_to_load_more));
		}
	}

	private void showFooterText(String text) {
		ensureFooter();
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerText.setText(text);
			footerView.setClickable(true);
		}
	}

	/**
	 * Making the footer non-clickable while it loads stops a tap on it from starting a second
	 * loadMore.
	 */
	private void showFooterLoading(String text) {
		ensureFooter();
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText(text);
			footerView.setClickable(false);
		}
	}

	/**
	 * Acts only when the list has no footer. createFooter reuses footerView if it still exists, so
	 * at most one footer is attached.
	 */
	protected void ensureFooter() {
		if (listView.getFooterViewsCount() < 1) {
			footerView = createFooter();
			if (footerView != null) {
				listView.addFooterView(footerView);
				footerProgress.startProgress();
			}
		}
	}

	/**
	 * Inflates against listView without attaching it, so the layout params suit the list.
	 * ensureFooter adds the footer to the list afterwards.
	 */
	protected LinearLayout createFooter() {
		if (footerView == null) {
			footerView = (LinearLayout) inflater.inflate(R.layout.ts_list_footer, listView, false);
			footerProgress = (BallScaleProgress) footerView.findViewById(R.id.ts_footprogress);
			footerText = (TextView) footerView.findViewById(R.id.ts_loading_text);
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadMore();
				}
			});
		}
		return footerView;
	}

}

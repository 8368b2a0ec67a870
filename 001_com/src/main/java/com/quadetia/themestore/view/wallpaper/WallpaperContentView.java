/*
 * Shows a swipeable full-screen gallery of wallpapers held as ThemeStatus entries, loading each
 * page's bitmap through ImageLoader and letting the user pan, apply or delete the one on screen.
 * onFinishInflate builds the pager, adapter and listeners, so setWallpaperData can only be called
 * after inflation; the list it supplies is shared by the adapter, the page listener, the image
 * callback and both button handlers. Whenever a page becomes current, mCurrentShowView and the
 * control view are pointed at its image, and offsets from the control view flow back to that page.
 * Apply and delete run through reusable dialogs whose listeners carry the chosen wallpaper, and
 * then hand the decision to the WallpaperCallback.
 */
package com.quadetia.themestore.view.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.dialog.ActionDialog;
import com.quadetia.themestore.manager.ThemeManager4;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.util.FileImageCache;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.view.widget.ActionBarUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class WallpaperContentView extends FrameLayout {
	private static final String TAG = "WallpaperContentView";

	/**
	 * Host hooks; a true result from onDeleteWallpaper refreshes the pager, shows a success toast
	 * and finishes the hosting activity, while false shows a failure toast.
	 */
	public interface WallpaperCallback {
		public void onWallpaperSelected(int position, ThemeStatus wp);
		
		public boolean onApplyWallpaper(ThemeStatus wp, boolean isDesktop, boolean isLockScreen);

		public boolean onDeleteWallpaper(int position, ThemeStatus wp);
	}

	/**
	 * Chooses which ImageLoader.load overload the adapter uses; when true, the wallpaper's local
	 * file is passed along with its backupPath.
	 */
	private boolean mIsLocal = false;
	
	private ArrayList<ThemeStatus> mWallpaperData;

	private FullScreenWallpaperViewPager mViewPager;
	private WallpaperPagerAdapter mWpAdatper;

	private WallpaperCtrlView mCtrlView;
	private Button mDeleteBtn;
	private Button mUsedBtn;

	/**
	 * Page whose ThemeStatus is the current item; receives the offsets from the control view and
	 * supplies its image to it. Stays null until a page becomes current.
	 */
	private WallpaperImageView mCurrentShowView = null;

	/**
	 * Both dialogs are built on first use and then reused; only the fields of their listeners are
	 * overwritten before each show.
	 */
	private ActionDialog mSelecteWpDialog = null;
	private ApplyModeDialogListener mSelectDlgClickListener;

	private ActionDialog mDeleteDialog = null;
	private DeleteDialogListener mDeleteDlgClickListener;
	
	private WallpaperCallback mCallback;
	
	private boolean IsOnclickSetWallpaper = false;
	
	/**
	 * Passed to the control view with every image; the height comes from getScreentHeight, not
	 * from the display metrics alone.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	public WallpaperContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = getScreentHeight();
	}

	public WallpaperContentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WallpaperContentView(Context context) {
		this(context, null);
	}

	/**
	 * Starts from the metrics height and replaces it with the raw or real display height on API 14
	 * and above; if reflection throws, the metrics height is kept, and below API 14 it is always
	 * used.
	 */
	private int getScreentHeight() {
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

		int screenHeigth = dm.heightPixels;

		if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {//4.0-4.2的版本，直接反射调用getRawHeight方法
			try {
				Method mt = Display.class.getMethod("getRawHeight");
				screenHeigth = (Integer) mt.invoke(display);
			} catch (Exception e) {
			}
		} else if (Build.VERSION.SDK_INT >= 17) {//4.2以上，直接反射调用getRealSize方法
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
				screenHeigth = realSize.y;
			} catch (Exception e) {
			}
		}
		
		return screenHeigth;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mViewPager = (FullScreenWallpaperViewPager) findViewById(R.id.wp_viewpager);
		mCtrlView = (WallpaperCtrlView) findViewById(R.id.wp_ctrl_view);
		mDeleteBtn = (Button) findViewById(R.id.wp_btn_del);
		mUsedBtn = (Button) findViewById(R.id.wp_btn_download_or_used);
		mWpAdatper = new WallpaperPagerAdapter();
		mViewPager.setAdapter(mWpAdatper);
		// Keeps up to three pages alive on each side of the current one, so the tag-matching loops
		// below scan at most seven children.
		mViewPager.setOffscreenPageLimit(3);
		mPageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Matches pages by identity: the child whose tag is the very same ThemeStatus
				// object becomes the current view.
				ThemeStatus wp = mWallpaperData.get(position);
				final ViewPager viewPager = mViewPager;
				int childNum = viewPager.getChildCount();
				
				for(int i=0; i<childNum; ++i) {
					View child = viewPager.getChildAt(i);
					if(child.getTag() == wp) {
						mCurrentShowView = (WallpaperImageView) child;
					}
				}
				if(mCurrentShowView != null) {
					mCtrlView.setWallpaperImage(mCurrentShowView.getImage(), mScreenWidth, mScreenHeight);
				}
				
				// The delete button is shown only for an unpaid wallpaper whose progress equals 8;
				// instantiateItem applies the same rule, so the two must change together.
				if(wp.isPaid) {
					mDeleteBtn.setVisibility(View.GONE);
				} else if(wp.progress == 8) {
					mDeleteBtn.setVisibility(View.VISIBLE);
				} else {
					mDeleteBtn.setVisibility(View.GONE);
				}

				if(mCallback != null) {
					mCallback.onWallpaperSelected(position, wp);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		};

		mViewPager.setOnPageChangeListener(mPageChangeListener);
		

		mCtrlView.setImageSelecteListener(new WallpaperCtrlView.OnOffsetChangeListener() {
			@Override
			public void onOffsetChanged(Bitmap image, int xOffset, int yOffset) {
				if (mCurrentShowView != null) {
					mCurrentShowView.setOffset(xOffset, yOffset);
				}
			}
		});

		mDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					// The current pager index is used directly as the index into mWallpaperData,
					// and the dialog listener keeps it for the delete callback.
					int delPos = mViewPager.getCurrentItem();
					ThemeStatus wp = mWallpaperData.get(delPos);
					showDeleteConfirmDialog(delPos, wp);
				}
			}
		});

		mUsedBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					int position = mViewPager.getCurrentItem();
					ThemeStatus wp = mWallpaperData.get(position);
					showWallpaperApplyModeSelecteDialog(wp);
				}
			}
		});
		
		// Shared by every load this view starts. isNeedToDecode answers true only when a live
		// page's wallpaper has that backupPath, so results for pages already destroyed are not
		// decoded; getCaller's class name lets onActivityFinished cancel all of these loads at
		// once.
		mImageCallback = new ImageLoadCallback() {
			
			@Override
			public void onImageLoadSuccess(String url, Bitmap image) {
				onWallpaperBitmapDownloadComplete(url, image);
			}
			
			@Override
			public boolean isNeedToDecode(String url) {
				final ViewPager viewPager = mViewPager;
				int childNum = viewPager.getChildCount();
				
				for(int i=0; i<childNum; ++i) {
					View child = viewPager.getChildAt(i);
					if(child instanceof WallpaperImageView) {
						ThemeStatus tmp = (ThemeStatus) child.getTag();
						if(tmp != null && url.equals(tmp.backupPath)) {
							return true;
						}
					}
				}
				return false;
			}
			
			@Override
			public void onImageLoadFailed(String url, String errorCode) {
				
			}

			@Override
			public String getCaller() {
				return WallpaperContentView.class.getName();
			}
		};
	}

	private ImageLoadCallback mImageCallback;
	private ViewPager.OnPageChangeListener mPageChangeListener;

	/**
	 * Stores the position and wallpaper on the shared listener before showing, so a reused dialog
	 * always acts on the latest choice.
	 */
	private void showDeleteConfirmDialog(final int delPos, final ThemeStatus wp) {
		if (mDeleteDialog == null) {
			mDeleteDlgClickListener = new DeleteDialogListener();
			mDeleteDialog = ActionBarUtil.setDeleteConfirm(getContext(), getResources().getString(R.string.local_wallpaper_delete_title), getResources().getString(R.string.local_wallpaper_delete_content),
					mDeleteDlgClickListener);
		}
		
		mDeleteDlgClickListener.position = delPos;
		mDeleteDlgClickListener.wallpaper = wp;
		mDeleteDialog.show();
	}

	/**
	 * In unity mode only the desktop item is listed, so the listener can only receive index 0;
	 * because the dialog is built once, the items chosen on the first call stay for the life of
	 * this view.
	 */
	private void showWallpaperApplyModeSelecteDialog(ThemeStatus wp) {
		if (mSelecteWpDialog == null) {
			CharSequence[] items;
			if (!StoreApplication.isUnityMode()) {
				items = new CharSequence[] { getResources().getText(R.string.apply_wp_to_desktop), getResources().getText(R.string.apply_wp_to_lockscreen), getResources().getText(R.string.apply_wp_to_both) };
			} else {
				items = new CharSequence[] { getResources().getText(R.string.apply_wp_to_desktop) };
			}
			mSelectDlgClickListener = new ApplyModeDialogListener();
			mSelecteWpDialog = ActionBarUtil.setItemsDialog(getContext(), items, mSelectDlgClickListener);
		}
		mSelectDlgClickListener.wallpaper = wp;
		mSelecteWpDialog.show();
	}

	/**
	 * Clears the images of live pages, removes them, empties the recycled chain and cancels the
	 * pending load of every wallpaper's backupPath.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mWpAdatper != null) {
			int n = mViewPager.getChildCount();
			for(int i=0; i<n; ++i) {
				View child = mViewPager.getChildAt(i);
				if(child instanceof WallpaperImageView) {
					((WallpaperImageView)child).setImage(null, 0, 0);
				}
			}
			mViewPager.removeAllViews();
			mWpAdatper.recycleAll();
		}
		ArrayList<ThemeStatus> data = mWallpaperData;
		if(data != null) {
			for(ThemeStatus wp:data) {
				ImageLoader.getInstance().cancel(wp.backupPath);
			}
		}
	}
	
	/**
	 * wallpaperData must be non-null. The current index is clamped to the new list, e.g. item 5
	 * with a new list of 3 becomes 2; re-setting the adapter makes the pager rebuild its pages
	 * from the new list.
	 */
	public void setWallpaperData(ArrayList<ThemeStatus> wallpaperData, boolean isLocal) {
		mWallpaperData = wallpaperData;
		mIsLocal = isLocal;
		//keep current decyle position
		int curDecyle = mViewPager.getCurrentItem();
		if(curDecyle >= wallpaperData.size()) {
			curDecyle = wallpaperData.size() - 1;
		} else if(curDecyle < 0) {
			curDecyle = 0;
		}
		mViewPager.setAdapter(mWpAdatper);
		mViewPager.setCurrentItem(curDecyle);
		ThemeLog.debug(TAG, "setWallpaperData(), data.size="+mWallpaperData.size()+",isLocal="+isLocal);
	}
	
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
	}
	
	public void onActivityFinished() {
		if(mWpAdatper != null) {
			mWpAdatper.recycleAll();
		}
		// Cancels by caller name rather than per URL, stopping every load started with
		// mImageCallback.
		ImageLoader.getInstance().cancel(mImageCallback.getCaller());
		
		if (mSelecteWpDialog != null) {
			mSelecteWpDialog.dismiss();
		}
		if (mDeleteDialog != null) {
			mDeleteDialog.dismiss();
		}
	}

	/**
	 * Fills only pages whose wallpaper backupPath equals the finished URL and that still have no
	 * image, so a bitmap already shown is never replaced; if that page is current, the control
	 * view is refreshed too.
	 */
	private void onWallpaperBitmapDownloadComplete(String url, Bitmap image) {
		if (url == null || url.isEmpty() || image == null) {
			return;
		}

		int count = mViewPager.getChildCount();
		for (int i = 0; i < count; ++i) {
			View view = mViewPager.getChildAt(i);
			if (view instanceof WallpaperImageView) {
				ThemeStatus wp = (ThemeStatus) view.getTag();
				if (wp != null && url.equals(wp.backupPath)) {
					WallpaperImageView imageView = (WallpaperImageView) view;
					if(imageView.getImage() == null) {
						imageView.setImage(image, 0, 0);
					}

					if(view == mCurrentShowView) {
						if (mCtrlView != null) {
							mCtrlView.setWallpaperImage(mCurrentShowView.getImage(), mScreenWidth, mScreenHeight);
						}
					}
					
					imageView.invalidate();
				}
			}
		}
	}

	public void setWallpaperCallBack(WallpaperCallback callback) {
		mCallback = callback;
	}

	/**
	 * Reuses page views through a stack linked by WallpaperImageView.child: destroyItem pushes a
	 * view and instantiateItem pops one, so at most one view per destroyed page is kept.
	 */
	private class WallpaperPagerAdapter extends PagerAdapter {
		WallpaperImageView mRecycledView = null;

		@Override
		public int getCount() {
			return mWallpaperData == null ? 0 : mWallpaperData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ThemeLog.debug(TAG, "instantiateItem(), position = " + position);

			WallpaperImageView view;

			// Pops the top of the recycled stack, or creates a fresh view when the stack is empty.
			if (mRecycledView == null) {
				view = new WallpaperImageView(container.getContext());
				view.setLayoutParams(new ViewPager.LayoutParams());
			} else {
				view = mRecycledView;
				mRecycledView = mRecycledView.child;
			}

			// A null result leaves the page blank until onImageLoadSuccess fills it through
			// onWallpaperBitmapDownloadComplete.
			ThemeStatus wp = mWallpaperData.get(position);
			Bitmap image;
			if (mIsLocal) {
                image = ImageLoader.getInstance().load(wp.backupPath, mImageCallback, wp.file);
            } else {
                image = ImageLoader.getInstance().load(wp.backupPath, mImageCallback);
            }
			
			view.setImage(image, 0, 0);
			view.setTag(wp);
			// A negative current index is read as 0, so the first page built is treated as the
			// current one.
			int curItem = mViewPager.getCurrentItem();
			if(curItem < 0) {
				curItem = 0;
			}
			if(position == curItem) {
				mCurrentShowView = view;
				// The control view only takes this image if it has none yet, so a panned image
				// already shown is not replaced.
				if(mCtrlView.getWallpaperImage() == null && image != null) {
					mCtrlView.setWallpaperImage(image, mScreenWidth, mScreenHeight);
				}
				if(wp.isPaid) {
					mDeleteBtn.setVisibility(View.GONE);
				} else if(wp.progress == 8) {
					mDeleteBtn.setVisibility(View.VISIBLE);
				} else {
					mDeleteBtn.setVisibility(View.GONE);
				}
			}

			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ThemeLog.debug(TAG, "destroyItem(), position = " + position);

			WallpaperImageView view = (WallpaperImageView) object;
			container.removeView(view);
			// Pushes the removed view onto the recycled stack and clears its image and tag, so
			// callbacks stop matching it.
			view.child = mRecycledView;
			mRecycledView = view;
			view.setImage(null, 0, 0);
			view.setTag(null);
		}
		
		/**
		 * Clears every recycled view while walking the chain; afterwards the stack is empty and
		 * instantiateItem creates new views.
		 */
		public void recycleAll() {
			while(mRecycledView != null) {
				mRecycledView.setImage(null, 0, 0);
				mRecycledView.setTag(null);
				mRecycledView = mRecycledView.child;
			}
		}
	}
	
	/**
	 * Maps the list index to targets: 0 desktop, 1 lock screen, 2 both, and any other value
	 * neither.
	 */
	private class ApplyModeDialogListener implements DialogInterface.OnClickListener {
		public ThemeStatus wallpaper;
		public void onClick(DialogInterface dialog, int which) {
			boolean isDesk = true;
			boolean isLock = false;
			IsOnclickSetWallpaper = true;
			switch (which) {
			case 0:
				isDesk = true;
				isLock = false;
				break;

			case 1:
				isDesk = false;
				isLock = true;
				break;
				
			case 2:
				isDesk = true;
				isLock = true;
				break;

			default:
				isDesk = false;
				isLock = false;
				break;
			}
			// Takes the bitmap from the loader or, failing that, from the control view; with no
			// bitmap nothing is applied.
			Bitmap bitmap = ImageLoader.getInstance().load(wallpaper.backupPath, mImageCallback);
			if(bitmap == null) {
				bitmap = mCtrlView.getWallpaperImage();
			}
			if (bitmap != null) {
				// A wallpaper without an existing local file is saved first and registered with
				// ThemeManager4 before the callback; the file is null if saving fails.
				if(wallpaper.file == null || !wallpaper.file.exists()) {
					File file = saveBitmapToWallpaperFile(bitmap, wallpaper.backupPath, wallpaper.name);
					wallpaper.file = file;
					ThemeManager4.getInstance().onThemeDownloaded(wallpaper, file);
				}
				if (mCallback != null) {
					if(mCallback.onApplyWallpaper(wallpaper, isDesk, isLock)) {
					} else {
						
					}
				}
			}
			if(getContext() instanceof Activity) {
			}
		}
	}

	/**
	 * Acts only on the positive button; without a callback it shows the failure toast naming the
	 * wallpaper's backupPath.
	 */
	private class DeleteDialogListener implements DialogInterface.OnClickListener {
		public int position;
		public ThemeStatus wallpaper;
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if((mCallback != null) && mCallback.onDeleteWallpaper(position, wallpaper)) {
					mWpAdatper.notifyDataSetChanged();					
					Toast.makeText(getContext(), getResources().getString(R.string.delete_wallpaper_success_prompt_text, 1), Toast.LENGTH_SHORT).show();
					Context ctx = getContext();
					if(ctx instanceof Activity) {
						((Activity) ctx).finish();
					}
				} else {
					Toast.makeText(getContext(), getResources().getString(R.string.delete_wallpaper_faild_prompt_text, wallpaper.backupPath), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * save bitmap to location.
	 * 
	 * @param name
	 *            file name, not contain path
	 * @return the saved file, or null if saving failed
	 */
	public File saveBitmapToWallpaperFile(Bitmap image, String imageUrl, final String name) {
		// Returns null when the bitmap or URL is null, when the name would resolve outside the
		// wallpapers directory, or when writing throws; an existing file of the same name is
		// deleted before the new one is written at quality 100.
		File storeFile = null;
		if (image == null || imageUrl == null) {
			return storeFile;
		}
		storeFile = getWallpaperFileByUrl(imageUrl, name);
		if (storeFile == null) {
			ThemeLog.error(TAG, "saveBitmap(), file name outside wallpapers dir");
			return null;
		}
		if (storeFile.exists()) {
			storeFile.delete();
		}
		FileOutputStream fos = null;
		try {
			storeFile.createNewFile();
			fos = new FileOutputStream(storeFile);
			image.compress(FileImageCache.getCompressFormat(imageUrl), 100, fos);
			fos.flush();
			fos.close();
			// Nulling the stream after a successful close stops the finally block from closing it
			// a second time.
			fos = null;
		} catch (FileNotFoundException e) {
			ThemeLog.error(TAG, "saveBitmap(), catch FileNotFoundException");
			storeFile = null;
		} catch (IOException e) {
			ThemeLog.error(TAG, "saveBitmap(), catch IOException");
			storeFile = null;
		} catch (Exception ex) {
			ThemeLog.error(TAG, "saveBitmap(), catch Exception");
			storeFile = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					ThemeLog.error(TAG, "saveBitmap(), catch Exception when close fileoutputstream");
				}
			}
		}
		return storeFile;
	}

	/**
	 * Builds WALLPAPERS_DIR/name.suffix, creating the directory if needed; e.g. name "sea" with a
	 * PNG URL gives "sea.png". Canonical paths reject names such as "../x" that resolve outside
	 * the directory.
	 */
	private File getWallpaperFileByUrl(final String key, final String name) {
		String path = ThemeConstants.WALLPAPERS_DIR;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Bitmap.CompressFormat format = FileImageCache.getCompressFormat(key);
		final String file = path + "/" + name + "." + getFileSuffix(format);

		File target = new File(file);
		try {
			String basePath = dir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			if (!targetPath.startsWith(basePath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return target;
	}

	/**
	 * JPEG maps to jpg and PNG to png; any other format also falls back to jpg.
	 */
	private String getFileSuffix(Bitmap.CompressFormat format) {
		if (format == Bitmap.CompressFormat.JPEG) {
			return "jpg";
		} else if (format == Bitmap.CompressFormat.PNG) {
			return "png";
		}
		return "jpg";
	}
}

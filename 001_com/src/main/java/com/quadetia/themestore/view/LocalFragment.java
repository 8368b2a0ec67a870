/*
 * Shows the store's local tab as one list: a banner row at position 0, a shortcut row at position
 * 1, and then rows of three theme tiles drawn from the shared ThemeDataStore. The adapter reads
 * the store's lists each time it builds a row, and dataChangeListener redraws the list when a
 * watched subtype changes. The fragment subscribes in onCreateView and unsubscribes in
 * onDestroyView. If both theme lists are still null on first display, the three managers are asked
 * to refresh and a progress view is shown until a change or an error arrives. Image loads are
 * tagged with this class name so onDestroyView can cancel them.
 */
package com.quadetia.themestore.view;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.analytics.AnalyticsHelper;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.StatEvent;
import com.quadetia.themestore.model.BannerItem;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.manager.BannerManager;
import com.quadetia.themestore.manager.FontManager;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeManager3;
import com.quadetia.themestore.manager.ThemeManager4;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.view.font.FontActivity;
import com.quadetia.themestore.view.icon.IconActivity;
import com.quadetia.themestore.view.lockscreen.LockScreenActivity;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;
import com.quadetia.themestore.view.wallpaper.WallpaperActivity;

import java.util.ArrayList;

/**
 * loadData is empty, so the base class's paging is switched off and every row comes from
 * ThemeDataStore lists filled by the managers.
 */
public class LocalFragment extends BaseListLoadingFragment{
	/**
	 * Lazily created by getInstance using double-checked locking on the class object.
	 */
	private static LocalFragment instance = null;
	private ThemeDataStore themeDataStore = ThemeDataStore.getInstance();
	private ThemeManager3 themeManager = ThemeManager3.getInstance();
	private ThemeManager4 wallpaperManager = ThemeManager4.getInstance();
	private FontManager fontManager = FontManager.getInstance();
	private LocalListAdapter adapter;
	private MainListItemView.ItemClickListener itemClickListener;
	private ListTopBannerView.BannerClickListener bannerClickListener;
    private ImageLoadCallback imageCallback;
    private ThemeListCallback loadCallback;
	private ThemeDataStore.ChangeListener dataChangeListener;

	public static LocalFragment getInstance() {
		if (instance == null) {
			synchronized (LocalFragment.class) {
				if (instance == null) {
					instance = new LocalFragment();
				}
			}
		}
		return instance;
	}

	public LocalFragment() {
		super();
		// The callbacks are built in the constructor so they exist before onCreateView registers
		// dataChangeListener and before the adapter hands out imageCallback.
		initCallbacks();
	}

	private void initCallbacks() {
		bannerClickListener = new ListTopBannerView.BannerClickListener() {

			@Override
			public void onBannerClick(BannerItem banner) {
		        // The tracked payload is the banner id with ",6" appended, so banner "42" is sent
		        // as "42,6"; "6" is also the content type in the bundle logged next.
		        EventTracker.getInstance().track(
						new StatEvent(3, banner.id
								+ ",6"));
		        //FB打点
		        Bundle bundle = new Bundle();
		        bundle.putString("fb_content_id", banner.id);
		        bundle.putString("fb_content_type", "6");
		        AnalyticsHelper.getInstance().logger.logEvent("ClickBanner", bundle);
		        
                // Navigation runs after both analytics calls.
                LocalFragment.this.onBannerClick(banner);
			}
		};

		// One shared image callback for every row; it matches results to views by path, not by
		// position, because rows are recycled while loads are pending.
		imageCallback = new ImageLoadCallback() {
            @Override
            public boolean isNeedToDecode(String path) {
                boolean result = false;
                if (isViewDestroyed()) {
                    result = false;
                } else {
                    // Only the children currently attached to the ListView are checked, which
                    // means only visible rows count.
                    int count = listView.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View view = listView.getChildAt(i);
                        if (view instanceof ListTopBannerView) {
                            ListTopBannerView banner = (ListTopBannerView) view;
                            if (banner.containsBanner(path)) {
                                return true;
                            }
                        } else if (view instanceof MainListItemView) {
                            MainListItemView item = (MainListItemView) view;
                            if (item.checkUrl(path)) {
                                return true;
                            }
                        }
                    }
                }
                return result;
            }

            @Override
            public void onImageLoadSuccess(String path, Bitmap bitmap) {
                if (isViewDestroyed()) {
                    return;
                }
                int count = listView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = listView.getChildAt(i);
                    if (view instanceof ListTopBannerView) {
                        ListTopBannerView item = (ListTopBannerView) view;
                        item.updateBannerBitmap(path, bitmap);
                    } else if (view instanceof MainListItemView) {
                        MainListItemView item = (MainListItemView) view;
                        item.updateBitmapWithUrl(path, bitmap);
                    }
                }
            }

            @Override
            public void onImageLoadFailed(String url, String message) {
            }

            @Override
            public String getCaller() {
                // This caller name is the same key that onDestroyView passes to
                // ImageLoader.cancel.
                return LocalFragment.class.getName();
            }
        };

		// The manager refreshes report success through the data store's change listener instead,
		// so onListResult does nothing here.
		loadCallback = new ThemeListCallback() {
			@Override
			public void onListResult(int mainType, int subType, int page, boolean isLastPage) {
			}

			@Override
			public void onListError(int mainType, Throwable e, int subType, String msg) {
				// On an error the progress view is hidden so it does not stay up, but only while
				// the view still exists.
				if (!isViewDestroyed()) {
					hideWaiting();
				}
			}
		};

		dataChangeListener = new ThemeDataStore.ChangeListener() {

			@Override
			public void onChanged(int subtype) {
				// Redraws only for the theme keys 100 and 800 and the paired keys counted by the
				// shortcut row; any other subtype is ignored. notifyDataSetChanged rebuilds the
				// tiles and refreshes the shortcut counts through updateShortcuts.
				if (!isViewDestroyed() 
						&& ((subtype == 100 || subtype == 800)
						|| (subtype == 1100 || subtype == 1800)
						|| (subtype == 5800 || subtype == 5100)
						|| (subtype == 6800 || subtype == 6100)
						|| (subtype == 7800 || subtype == 7100))) {
					hideWaiting();
					adapter.notifyDataSetChanged();
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LocalFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LocalFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the addListener in onCreateView, so a destroyed view receives no more change
		// callbacks.
		themeDataStore.removeListener(dataChangeListener);
        ImageLoader.getInstance().cancel(LocalFragment.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		// A refresh is started only when neither theme list has ever been filled; an empty but
		// non-null list counts as loaded and the progress view is hidden at once.
		ArrayList<ThemeSet> themeItems = themeDataStore.getThemeSets(800);
		ArrayList<ThemeSet> localThemeItems = themeDataStore.getThemeSets(100);
		if (localThemeItems == null && themeItems == null) {
			loadLocalData();
			showProgress(R.string.loading);
		} else {
			hideWaiting();
		}
		// Registered after the null check, so a change that arrives during the refresh just
		// started still reaches the adapter.
		themeDataStore.addListener(dataChangeListener);
		// Tells the base list that no further pages exist, since all rows come from the store.
		this.onNoMoreData();
		return result;
	}

	@Override
	protected ListAdapter createAdapter() {
		adapter = new LocalListAdapter();
		return adapter;
	}

	/**
	 * Left empty on purpose: loading is done by loadLocalData against the managers.
	 */
	@Override
	public void loadData() {
	}

	/**
	 * All three refreshes share loadCallback, so an error from any one of them hides the progress
	 * view.
	 */
	private void loadLocalData() {
		themeManager.scheduleSync(loadCallback);
		wallpaperManager.scheduleRefresh(loadCallback);
		fontManager.sendFontRefresh(loadCallback);
	}

	/**
	 * Fills one three-tile row, reading tiles from the 800 list first and then continuing into the
	 * 100 list as if the two were one array.
	 */
	private void bindItem(int position, MainListItemView container) {
		if (itemClickListener == null) {
			itemClickListener = new MainListItemView.ItemClickListener() {
				@Override
				public void onItemClick(ResourceItem item) {
					openThemeDetail((ThemeSet) item);
				}
			};
		}

		// Row positions start at 2 after the banner and shortcut rows. Example: position 3 gives
		// startIndex 3.
		int startIndex = ((position - 2) * LocalListAdapter.COLUMN_COUNT);
		ArrayList<ThemeSet> themeItems = themeDataStore.getThemeSets(800);
		ArrayList<ThemeSet> localThemeItems = themeDataStore.getThemeSets(100);
		// With 4 items under 800 and 2 under 100, offset is 4 and localCount is 6. Row position 3
		// then takes 800[3], 100[0] and 100[1], and startIndex ends at 6.
		int offset = themeItems == null ? 0 : themeItems.size();
		int localCount = adapter.getDataCount();
		// A row whose start is past the data is left unfilled, though it still gets the click
		// listener and show flag below.
		if(localCount > startIndex) {
			int viewIndex = 0;
			for(int j = 0; j < LocalListAdapter.COLUMN_COUNT && startIndex < localCount; j++) {
				ThemeSet themeItem;
				if (startIndex < offset) {
					themeItem = themeItems.get(startIndex);
				} else {
					themeItem =	localThemeItems.get(startIndex - offset);
				}
				Bitmap bitmap;
				// A paid theme with no temporary preview path gets the bundled default cover
				// instead of a loaded image.
				if (themeItem.isPaid && themeItem.tempPath == null) {
					bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ts_default_theme_cover);
				} else {
					bitmap = ImageLoader.getInstance().load(themeItem.tempPath, imageCallback, themeItem.file);
				}
				container.updateItem(viewIndex++, themeItem, bitmap);
				startIndex++;
			}

			// Clears the unused slots in a short last row, such as two empty tiles when only one
			// item is left, so a recycled view does not keep old tiles.
			while (viewIndex < LocalListAdapter.COLUMN_COUNT) {
				container.updateItem(viewIndex++, null, null);
			}

			// When startIndex has reached the total, this is the last row and it gets topPadding
			// at the bottom; other rows use verticalPadding.
			if (startIndex == localCount) {
				container.setPaddingBottom(topPadding);
			} else {
				container.setPaddingBottom(verticalPadding);
			}
		}
		container.setOnItemClickListener(itemClickListener);
		container.setShowFlag(16);
	}

	private void setThemeTitle(PromptView target) {
		target.setPromptText(R.string.title_local_theme);
	}

	private void setWallpaperTitle(PromptView target) {
		target.setPromptText(R.string.title_local_wallpaper);
	}

	/**
	 * The badge value given to each shortcut is reused as its tag: the click listener below
	 * dispatches on it, and the dispatch does not read the shown count.
	 */
	private void initShortcuts(ListShortcutView target) {
        Resources res = target.getResources();
		String wallpaperTitle = res.getString(R.string.title_wallpaper);
        int wallpaperCount = getWallpaperCount();
		ListShortcutView.Shortcut shortWallpaper = new ListShortcutView.Shortcut("" + wallpaperCount, wallpaperTitle);
		// 1100 marks the wallpaper shortcut; the displayed number is the combined 1800 and 1100
		// status counts.
		shortWallpaper.setBadgeCount(1100);
		target.addShortcut(shortWallpaper);

		String aliveTitle = res.getString(R.string.title_alive);
		int aliveCount = getAliveCount();
		ListShortcutView.Shortcut shortAlive = new ListShortcutView.Shortcut("" + aliveCount, aliveTitle);
		shortAlive.setBadgeCount(5100);
		target.addShortcut(shortAlive);

		// The font shortcut is added only under this StoreApplication check, which is why
		// updateShortcuts touches index 2 only under the same check.
		if (StoreApplication.isCoolpadCivil()) {
			String iconTitle = res.getString(R.string.title_font);
			int iconCount = getFontCount();

			ListShortcutView.Shortcut shortIcon = new ListShortcutView.Shortcut("" + iconCount, iconTitle);
			shortIcon.setBadgeCount(7100);
			target.addShortcut(shortIcon);
		}
		target.setTitle(R.string.title_single_resource);
		target.setShortCutClickListener(new ListShortcutView.OnShortcutClickListener() {
			@Override
			public void onShortcutClick(ListShortcutView.Shortcut shortcut) {
				// Dispatches on the tag value set in initShortcuts: 1100 opens wallpapers, 5100
				// the lock screen activity, 6100 icons, and 7100 fonts.
				int count = shortcut.getBadgeCount();
				if (count == 1100) {
					openWallpaper();
				} else if (count == 5100) {
					openLockScreen();
				} else if (count == 6100) {
					openIcons();
				} else if (count == 7100) {
					openFont();
				}
			}
		});
	}

	/**
	 * Each count adds two store lists and treats a null list as zero, so an empty store shows "0"
	 * and not an error.
	 */
	private int getWallpaperCount() {
		ArrayList<ThemeStatus> staticWallpaperList = themeDataStore.getThemeStatuses(1800);
		ArrayList<ThemeStatus> liveWallpaperList = themeDataStore.getThemeStatuses(1100);
		int wallpaperCount = staticWallpaperList == null ? 0 : staticWallpaperList.size();
		int liveWallpaperCount = liveWallpaperList == null ? 0 : liveWallpaperList.size();
		return wallpaperCount + liveWallpaperCount;
	}

	private int getAliveCount() {
		ArrayList<OnlineThemeSet> onlineAliveItems = themeDataStore.getOnlineThemeSets(5800);
		ArrayList<OnlineThemeSet> localAliveItems = themeDataStore.getOnlineThemeSets(5100);
		int onlineAliveCount = onlineAliveItems == null ? 0 : onlineAliveItems.size();
		int localAliveCount = localAliveItems == null ? 0 : localAliveItems.size();
		return onlineAliveCount + localAliveCount;
	}

	private int getIconCount() {
		ArrayList<LocalThemeSet> localIconItems = themeDataStore.getLocalThemeSets(6800);
		ArrayList<LocalThemeSet> iconItems = themeDataStore.getLocalThemeSets(6100);
		int iconOnlineCount = localIconItems == null ? 0 : localIconItems.size();
		int iconCount = iconItems == null ? 0 : iconItems.size();
		return iconCount + iconOnlineCount;
	}

	private int getFontCount() {
		ArrayList<LocalItem> onlineFontList = themeDataStore.getLocalItems(7800);
		ArrayList<LocalItem> localFontList = themeDataStore.getLocalItems(7100);
		int onlineFontCount = onlineFontList == null ? 0 : onlineFontList.size();
		int localFontCount = localFontList == null ? 0 : localFontList.size();
		return onlineFontCount + localFontCount;
	}
	/**
	 * Indexes 0, 1 and 2 follow the order in which initShortcuts added the shortcuts, so the two
	 * methods must keep the same order.
	 */
	private void updateShortcuts(ListShortcutView target) {
		target.updateShortcut(getWallpaperCount(), 0);
		target.updateShortcut(getAliveCount(), 1);
		if (StoreApplication.isCoolpadCivil()) {
			target.updateShortcut(getFontCount(), 2);
		}
		target.invalidate();
	}

	/**
	 * The theme detail screen receives the theme id and the source "local".
	 */
	private void openThemeDetail(ThemeSet item) {
		Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
		intent.putExtra("uid", item.themeId);
		intent.putExtra("from", "local");
		getActivity().startActivity(intent);
	}

    /**
     * Each single-resource screen is opened with islocal set to true.
     */
    private void openWallpaper() {
        Intent intent = new Intent(getActivity(), WallpaperActivity.class);
        intent.putExtra("islocal", true);
        getActivity().startActivity(intent);
    }

	private void openLockScreen() {
		Intent intent = new Intent(getActivity(), LockScreenActivity.class);
		intent.putExtra("islocal", true);
		getActivity().startActivity(intent);
	}

	private void openIcons() {
		Intent intent = new Intent(getActivity(), IconActivity.class);
		intent.putExtra("islocal", true);
		getActivity().startActivity(intent);
	}

	private void openFont() {
		Intent intent = new Intent(getActivity(), FontActivity.class);
		intent.putExtra("islocal", true);
		getActivity().startActivity(intent);
	}

	/**
	 * Banners are filled only when StoreApplication.isZte() is true; otherwise the banner row
	 * keeps whatever it already holds.
	 */
	private void refreshBanners(ListTopBannerView container) {
			if (StoreApplication.isZte()) {
				fillBanners(container);
			}
	}

	private void onBannerClick(BannerItem item) {
        // The placeholder banner made by createDefaultBanner has the id "default" and does
        // nothing when clicked.
        if (!item.id.equals("default")) {
            // A banner of link type 1 with a non-empty URL opens a web page. Any other banner
            // opens a search result list built from its id and type.
            if (item.linkType == 1 && item.linkUrl != null && item.linkUrl.length() > 0) {
                Intent intent = new Intent(getActivity(), H5Activity.class);
				// A banner whose title equals the wallpaper_album string gets the wallpaper title
				// and the "onlinewallpaper" mode in place of its own title.
				if (this.getResources().getString(R.string.wallpaper_album).equals(item.title)) {//点击壁纸链接
					intent.putExtra("title", this.getResources().getString(R.string.title_wallpaper));
					intent.putExtra("mode", "onlinewallpaper");
				} else {
					intent.putExtra("title", item.title);
				}
                intent.putExtra("url", item.linkUrl);
                startActivity(intent);
            } else {
				int type = BannerManager.getInstance().getBannerType(item);
                Intent intent = new Intent(getActivity(), SearchResultActivity.class);

                intent.putExtra("title", item.title);
        		// Banner mode 0 becomes search mode 3 and mode 1 becomes mode 4; any other value
        		// sends no mode extra.
        		if (item.mode == 0) {
        			intent.putExtra("mode", 3);
        		} else if (item.mode == 1) {
        			intent.putExtra("mode", 4);
        		}
                intent.putExtra("type", type);
                intent.putExtra("code", item.id);
        		startActivity(intent);
            }
        }
	}

    private BannerItem createDefaultBanner() {
        BannerItem item = new BannerItem();
        item.id = "default";
        item.title = "default";
        return item;
    }

	private void fillBanners(ListTopBannerView container) {
		// An empty or missing 3000 list falls back to a single flipping placeholder using the
		// bundled default banner image.
		ArrayList<BannerItem> items = themeDataStore.getBanners(3000);
        if (items == null || items.size() == 0) {
            BannerItem item = createDefaultBanner();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ts_default_banner);
            container.clearFlipBanner();
            container.setFlipBanner(item, bitmap);
        } else {
            // The container is cleared before refilling, because each getView call for position 0
            // runs this again on a possibly recycled view.
            container.clearFlipBanner();
    		boolean set = false;
            for (BannerItem item : items) {
                // The bitmap returned now is shown as is; imageCallback later updates the banner
                // by matching imageUrl.
                Bitmap bitmap = ImageLoader.getInstance().load(item.imageUrl, imageCallback);
    			// Only banners with bannerType 3 are shown. Placement 0 goes to the flipping area. In
    			// placement 1, the first banner fills the left side and any later ones fill the right
    			// side.
    			if(item.placement == 0 && item.bannerType == 3){
    				container.setFlipBanner(item, bitmap);
    			}else if(item.placement == 1 && item.bannerType == 3){
    				if(!set){
    					container.setLeftBanner(item, bitmap);
    					set = true;
    				}else{
    					container.setRightBanner(item, bitmap);
    				}
    			}
            }
        }
	}

	/**
	 * Builds a list of two fixed rows plus one row per three tiles; positions decide the view type
	 * and getView reuses convertView of that type.
	 */
	private class LocalListAdapter extends BaseAdapter {
		private static final int TYPE_SHORTCUTS = 0;
		private static final int TYPE_ITEM = 1;
		private static final int TYPE_BANNER_SLOT = 0;
		private static final int TYPE_WALLPAPER_SLOT = 1;
		private static final int TYPE_BANNER = 2;
		private static final int VIEW_TYPE_BANNER_FLAG = 1;
		private static final int VIEW_TYPE_SHORTCUTS = 1;
        private static final int COLUMN_COUNT = 3;

		/**
		 * The tile total is the sum of the 100 and 800 list sizes, with a null list counted as
		 * zero; bindItem relies on this same sum.
		 */
		int getDataCount() {
			ArrayList<ThemeSet> localThemeItems = themeDataStore.getThemeSets(100);
			int localCount = localThemeItems == null ? 0 : localThemeItems.size();
			ArrayList<ThemeSet> themeItems = themeDataStore.getThemeSets(800);
			int onlineCount = themeItems == null ? 0 : themeItems.size();
			return localCount + onlineCount;
		}

		private int getRowCount() {
			int count = getDataCount();
			if (count == 0) {
				return 0;
			}
			// This is a ceiling division: 7 items give (7 - 1) / 3 + 1 = 3 rows, and 6 items give
			// 2 rows.
			return (count - 1) / COLUMN_COUNT + 1;
		}

		@Override
		public int getCount() {
			// Two is added for the banner and shortcut rows, so with no themes the list still
			// shows those two rows.
			return getRowCount() + 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int flag = getItemViewType(position);
			FragmentActivity activity = getActivity();
			View container = null;
			if (flag == TYPE_BANNER) {
				ListTopBannerView item = (ListTopBannerView) convertView;
				container = item;
				// A recycled banner view is refilled and set to auto-flip each time, since its
				// banners may be stale.
				if (container == null) {
					container = item = new ListTopBannerView(activity);
					item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					item.setBannerClickListener(bannerClickListener);
				}
				refreshBanners(item);
				item.setAutoFlipBanner(true);
			} else if (flag == TYPE_SHORTCUTS) {
				// The shortcut row's layout depends on the StoreApplication checks: a single
				// wallpaper entry under the first pair, and a full shortcut strip under the second
				// pair.
				if (StoreApplication.isCoolpadAbroad() || StoreApplication.isAlphaGo()) {
					LinearLayout item = (LinearLayout) convertView;
					container = item;
					if (container == null) {
	                    item = (LinearLayout) inflater.inflate(R.layout.ts_local_wallpaper_item_layout, parent, false);
	                    container = item;
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
		                        openWallpaper();
							}
						});
					}
					
				} else if(StoreApplication.isZte() || StoreApplication.isCoolpadCivil()) {
					ListShortcutView item = (ListShortcutView) convertView;
					container = item;
					if (container == null) {
						container = item = new ListShortcutView(activity);
						item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						initShortcuts(item);
					} else {
						// A new strip builds its shortcuts once; a recycled one only refreshes the
						// counts, which keeps the shortcuts from being added twice.
						updateShortcuts(item);
					}
				}
			} 
			else if (flag == TYPE_ITEM) {
                MainListItemView item = (MainListItemView) convertView;
				container = item;
				if (container == null) {
                    item = (MainListItemView) inflater.inflate(R.layout.ts_main_list_item_view_layout, parent, false);
                    container = item;
                }
                // Prices are hidden for every tile in this tab.
                item.showPrice(false);
				bindItem(position, item);
			}
			return container;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * Position 0 is the banner, position 1 the shortcuts, and every later position is a tile
		 * row; bindItem's "position - 2" depends on this order.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_BANNER;
			} else if (position == 1) {
				return TYPE_SHORTCUTS;
			} else {
				return TYPE_ITEM;
			}
		}

	}
}

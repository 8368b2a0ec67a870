/*
 * Shows the online store's home screen as a list: five fixed header rows, then rows of three
 * themes with a single banner after every five theme rows, and a footer of paired banners. Data
 * comes from shared singletons, ThemeDataStore, BannerManager, ThemeManager3 and RequestManager.
 * Their results reach requestCallback and dataChangeListener, which sort banners into the three
 * lists and tell MainListAdapter to rebind. ImageLoader serves each bitmap, and imageCallback
 * pushes late bitmaps into whichever visible row or footer view holds the same URL. The listeners
 * are built in the constructor, so they exist before onCreateView registers them, and
 * onDestroyView unregisters them.
 */
package com.quadetia.themestore.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.hysj.theme.android.wallpaper.WallPaperMainActivity;
import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.analytics.AnalyticsHelper;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.StatEvent;
import com.quadetia.themestore.manager.BannerManager;
import com.quadetia.themestore.manager.RequestManager;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.manager.ThemeManager3;
import com.quadetia.themestore.model.BannerItem;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeInfoExtra;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.WallpaperItem;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.view.font.FontActivity;
import com.quadetia.themestore.view.icon.IconActivity;
import com.quadetia.themestore.view.lockscreen.LockScreenActivity;
import com.quadetia.themestore.view.theme.ThemeActivity;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;
import com.quadetia.themestore.view.wallpaper.WallpaperActivity;
import com.quadetia.themestore.view.widget.WaitingView;
import com.velvotia.android.launcher2.notification.NotificationHelper;

import java.util.ArrayList;

public class OnlineFragment extends BaseListLoadingFragment {
    
    /**
     * One banner slot per group of six positions after the header: five theme rows, then a single
     * banner. getItemViewType, bindListItem and getView all divide by this, so they must change
     * together.
     */
    private static final int ITEMS_PER_BANNER_GROUP = 6;
    /**
     * Shared instance handed out by getInstance; the fragment can still also be built directly
     * through its public constructor.
     */
    private static OnlineFragment instance = null;

    private MainListAdapter adapter;

    /**
     * True while the first load or a user-started reload is outstanding. A type-200 result or
     * error then shows a failure prompt or retry button instead of ending silently.
     */
    private boolean waitingForLoad = false;

    private ThemeListCallback requestCallback;
    private ThemeDataStore.ChangeListener dataChangeListener;
    private ImageLoadCallback imageCallback;

    private WaitingView.RefrushClickListener refreshClickListener;
    private ListTopBannerView.BannerClickListener bannerClickListener;
    private MainListItemView.ItemClickListener itemClickListener;
    
    private SingleBannerView.BannerClickListener topBannerClickListener;
    private PairBannerView.BannerClickListener pairBannerClickListener;
    
    /**
     * Style 1 / placement 0 banners, shown in the pair banner header row; refilled on each
     * type-3000 result.
     */
    private ArrayList<BannerItem> recommendBanners = new ArrayList<BannerItem>();
    /**
     * Style 0 / placement 1 banners, one per single-banner slot between theme rows; its size also
     * limits how many such slots getCount adds.
     */
    private ArrayList<BannerItem> topBanners = new ArrayList<BannerItem>();
    /**
     * Style 1 / placement 2 banners, laid out two per row in the footer built by getFooterView.
     */
    private ArrayList<BannerItem> pairBanners = new ArrayList<BannerItem>();
    /**
     * Footer under the list. It is reset to null in onCreateView so each new list view gets its
     * own inflated footer.
     */
    private ViewGroup footerView2 = null;
    
    /**
     * Shortcut bar in the fragment layout. It is shown while nothing has loaded and hidden by the
     * first result of any type.
     */
    private ListShortcutView noNetBar = null;

    private ThemeDataStore dataCenter = ThemeDataStore.getInstance();
    private BannerManager themeManager = BannerManager.getInstance();
    private ThemeManager3 onlineManager = ThemeManager3.getInstance();
    
    /**
     * Listeners are created here rather than in onCreateView, so the same objects can be added and
     * removed across view re-creations.
     */
    public OnlineFragment() {
        initListeners();
    }

    /**
     * Lazily creates the shared fragment on first call; the second null check inside the class
     * lock stops two threads from both creating one.
     */
    public static OnlineFragment getInstance() {
        if (instance == null) {
            synchronized (OnlineFragment.class) {
                if (instance == null) {
                    instance = new OnlineFragment();
                }
            }
        }
        return instance;
    }
    
    /**
     * Row pairIndex of the footer shows pairBanners at 2*pairIndex and 2*pairIndex+1, so row 1
     * shows banners 2 and 3. Whatever ImageLoader returns now is shown. A later bitmap reaches the
     * view through imageCallback, which scans footer PairBannerViews for the URL.
     */
    private View createPairBanner(int pairIndex) {
        BannerItem bannerTop = pairBanners.get(pairIndex * 2);
        BannerItem bannerBottom = pairBanners.get(pairIndex * 2 + 1);
        Bitmap topBitmap = ImageLoader.getInstance().load(bannerTop.imageUrl, imageCallback);
        Bitmap bottomBitmap = ImageLoader.getInstance().load(bannerBottom.imageUrl, imageCallback);
        
        PairBannerView view = new PairBannerView(getActivity());
        view.setBannerClickListener(pairBannerClickListener);
        view.setFirstBanner(bannerTop, topBitmap);
        view.setSecondBanner(bannerBottom, bottomBitmap);
        
        return view;
    }
    
    /**
     * Last footer row when the banner count is odd. It takes pairBanners at 2*singleIndex, the
     * final banner, and shows it in a PairBannerView with only its first slot set, so clicks go
     * through pairBannerClickListener like the other footer rows.
     */
    private View createSingleBanner(int singleIndex) {
    	BannerItem bannerTop = pairBanners.get(singleIndex * 2);
        Bitmap topBitmap = ImageLoader.getInstance().load(bannerTop.imageUrl, imageCallback);
        
        PairBannerView view = new PairBannerView(getActivity());
        view.setBannerClickListener(pairBannerClickListener);
        view.setFirstBanner(bannerTop, topBitmap);
        return view;
    }
    
    /**
     * Built once for each list and filled once, when pairBanners first holds banners; banners added
     * to pairBanners later do not appear in this footer.
     * Banners are laid out two per row, (size + 1) / 2 rows in all, so 5 banners give three rows:
     * 0-1, 2-3, and 4 alone. With no pair banners the container stays empty.
     */
    public ViewGroup getFooterView() {
    	// Inflated without a parent; onCreateView attaches it to the list as a footer.
    	if (footerView2 == null) {
    		footerView2 = (ViewGroup) inflater.inflate(R.layout.ts_onlinefragment_recommed_footerview, null);
    	}
    		 // Filling is skipped once the container has children. This keeps repeated calls from
    		 // imageCallback and from type-3000 results from adding duplicate rows.
    		 LinearLayout container = (LinearLayout) footerView2.findViewById(R.id.container);
    	    if (container.getChildCount() == 0) {
    	        for (int i = 0; i < (pairBanners.size() + 1) / 2; i++) {
    	        	// Every row except the last is always a full pair; only the last row checks
    	        	// whether the count is odd.
    	        	if (i != (pairBanners.size() + 1) / 2 - 1 ){
    	        		View pair = createPairBanner(i);
    	                container.addView(pair);
    	        	} else {
    	        		// an odd banner count leaves a single banner in the last row
    	        		if ((pairBanners.size() % 2 != 0)){
    	        			View single = createSingleBanner(i);
    	        			container.addView(single);
    	        		} else {
    	        			View pair = createPairBanner(i);
    	                    container.addView(pair);
    	        		}
    	        	}
    	            
    	        }
    	}
    	return footerView2;
    }
    
    private void initListeners() {
        // Receives results from every request this fragment makes. The type code tells which
        // request finished: 3000 for banners, 200 for the theme sets that getThemeSets(200) reads,
        // and 40 and 0 for the others handled below.
        requestCallback = new ThemeListCallback() {
            @Override
            public void onListResult(int type, int page, int totalPages, boolean isLastPage) {
                // Results can arrive after the view is gone; touching noNetBar or the adapter then
                // would act on a dead view.
                if (isViewDestroyed()) return;
                
                // Any result, of any type, counts as being online, so the shortcut bar shown at
                // start is hidden.
                noNetBar.setVisibility(View.GONE);
                if (type == 3000) {
                    ArrayList<BannerItem> bannerList = ThemeDataStore.getInstance()
                            .getBanners(3000);
					// Style and placement choose the list. Style 0 with placement 1 goes to the
					// single banners between theme rows. Style 1 with placement 2 goes to the
					// footer pairs. Style 1 with placement 0 goes to the paired recommend row.
					// Style 0 with placement 0 is read straight from the data store by
					// bindTopBanners. The lists are cleared and refilled here.
					if (bannerList != null && bannerList.size() > 0) {
						// Clearing before refilling keeps a repeated banner result from doubling
						// entries. The footer, though, is built only once, so it keeps the banners
						// it was first filled with.
						topBanners.clear();
						pairBanners.clear();
						recommendBanners.clear();
						// sort the banners by style and placement
						for (int i = 0; i < bannerList.size(); i++) {
							BannerItem bannerItem = bannerList.get(i);
							if (bannerItem.style == 0
									&& bannerItem.placement == 1) {
								topBanners.add(bannerItem);
							}
							if (bannerItem.style == 1
									&& bannerItem.placement == 2) {
								pairBanners.add(bannerItem);
							}
							if (bannerItem.style == 1
									&& bannerItem.placement == 0) {
								recommendBanners.add(bannerItem);
							}
						}
						// fills the footer under the list with the pair banners now known
						getFooterView();
						// The header pair row and the single-banner slots read these lists on
						// bind, and getCount depends on topBanners, so the list must be rebound.
						adapter.notifyDataSetChanged();
					}

                }

                // When this is the first load and the server reports a last page with zero pages
                // while no theme rows exist, the waiting view shows a failure prompt. Otherwise
                // the waiting view goes and the base class is told whether more pages remain.
                if (type == 200) {
                    if (waitingForLoad && isLastPage && totalPages == 0
                            && adapter.getRecommendGroupCount() == 0) {
                        showPromptText(R.string.list_load_failed_prompt);
                    } else {
                        hideWaiting();
                        waitingForLoad = false;
                        adapter.notifyDataSetChanged();
                        if (isLastPage) {
                            onNoMoreData();
                        } else {
                            onLoadComplete();
                        }
                    }
                }
                
                // Type-40 data is read during binding, so a rebind is enough to show it.
                if (type == 40) {
                    adapter.notifyDataSetChanged();
                }

                // A type-0 result brings the notice list that postNotices turns into
                // notifications.
                if (type == 0) {
                    postNotices();
                }
            }

            @Override
            public void onListError(int type, Throwable error, int statusCode,
                    String content) {
                if (isViewDestroyed()) return;
                
                // Only a failed theme-set load during a first load or reload gets a retry button;
                // other failed requests leave the screen as it is.
                if (waitingForLoad
                        && type == 200) {
                    showRefreshButton(R.string.list_load_failed_prompt,
                            R.string.refush_btn_again, refreshClickListener);
                }
                // Called on every error, so the base class's paging always leaves its loading
                // state even when no retry button appears.
                onLoadIdle();
            }
        };

        // Rebinds when theme sets or banners change in the data store by any route. It skips this
        // while the waiting view is up, since the list is hidden then and the result callback
        // rebinds once loading ends.
        dataChangeListener = new ThemeDataStore.ChangeListener() {
            @Override
            public void onChanged(int type) {
                if (isViewDestroyed()) return;
                if ((type == 200
                        || type == 3000)
                        && !isWaitingVisible()) {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // Ties ImageLoader to the rows currently on screen. Images are decoded only for URLs some
        // visible row needs, and each finished bitmap is offered to every visible row and footer
        // row.
        imageCallback = new ImageLoadCallback() {
            @Override
            public boolean isNeedToDecode(String url) {
                if (isViewDestroyed()) return false;
                
                // Only attached children are checked, so a row scrolled out of view no longer
                // keeps its image wanted.
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = listView.getChildAt(i);
                    if (child instanceof ListTopBannerView) {
                        if (((ListTopBannerView) child).containsBanner(url)) {
                            return true;
                        }
                    } else if (child instanceof MainListItemView) {
                        if (((MainListItemView) child).checkUrl(url)) {
                            return true;
                        }
                    } else if (child instanceof SingleBannerView) {
                    	if (((SingleBannerView) child).checkUrl(url)) {
                            return true;
                        }
                    } else if (child instanceof PairBannerView) {
                    	if (((PairBannerView) child).containsBanner(url)) {
                            return true;
                        }
                    } else if (child instanceof ListShortcutView) {
                    	// A visible shortcut bar makes every URL wanted, whatever the URL is, and
                    	// ends the scan at that child.
                    	return true;
                    }
                }
                
                // The footer sits outside the scanned children once scrolled away, so its rows are
                // checked separately. Calling getFooterView here also fills an empty footer if
                // pair banners exist by now.
                int childCount1 = ((LinearLayout) getFooterView().findViewById(R.id.container)).getChildCount();
                for (int i = 0; i < childCount1; i++) {
                    View child = ((LinearLayout) getFooterView().findViewById(R.id.container)).getChildAt(i);
                    if (child instanceof PairBannerView) {
                    	if (((PairBannerView) child).containsBanner(url)) {
                            return true;
                        }
                    }
                }

                return false;
            }

            @Override
            public void onImageLoadSuccess(String imgUrl, Bitmap bitmap) {
                if (isViewDestroyed()) return;
                
                // Each view is handed the URL with the bitmap and left to match it against the
                // banners or items it shows.
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = listView.getChildAt(i);
                    if (child instanceof ListTopBannerView) {
                        ((ListTopBannerView) child).updateBannerBitmap(imgUrl,
                                bitmap);
                    } else if (child instanceof MainListItemView) {
                        ((MainListItemView) child).updateBitmapWithUrl(imgUrl,
                                bitmap);
                    } else if (child instanceof SingleBannerView) {
                    	((SingleBannerView) child).updateBitmapWithUrl(imgUrl,
                                bitmap);
                    } else if (child instanceof PairBannerView) {
                    	((PairBannerView) child).updateBannerBitmap(imgUrl,
                                bitmap);
                    } else if (child instanceof ListShortcutView) {
                		((ListShortcutView) child).updateBitmapWithUrl(imgUrl, 
                        		bitmap);
                    }
                }
                int childCount1 = ((LinearLayout) getFooterView().findViewById(R.id.container)).getChildCount();
                for (int i = 0; i < childCount1; i++) {
                    View child = ((LinearLayout) getFooterView().findViewById(R.id.container)).getChildAt(i);
                    if (child instanceof PairBannerView) {
                    	((PairBannerView) child).updateBannerBitmap(imgUrl,
                                bitmap);
                    }
                }
            }

            @Override
            public void onImageLoadFailed(String arg0, String arg1) {

            }

            // Key under which ImageLoader groups this fragment's requests; onDestroyView cancels
            // them all by this name.
            @Override
            public String getCaller() {
                return OnlineFragment.class.getName();
            }
        };

        refreshClickListener = new WaitingView.RefrushClickListener() {
            @Override
            public void onRefushClicked(WaitingView view) {
                // Setting waitingForLoad after the requests start still works, since the results
                // come back through requestCallback later on this thread.
                showProgress(R.string.theme_list_loading_prompt);
                reloadOnlineData();
                waitingForLoad = true;
            }
        };

        // Header banner clicks are logged with type 1. The single-banner and footer or header pair
        // clicks below use type 3. All three then share handleBannerClick.
        bannerClickListener = new ListTopBannerView.BannerClickListener() {
            @Override
            public void onBannerClick(BannerItem banner) {
                // The stat payload is the banner id and the click type joined by a comma, e.g.
                // "abc,1"; the same pair is logged as fb_content_id and fb_content_type.
                EventTracker.getInstance().track(new StatEvent(3, banner.id + ",1"));
                String bannerTag = banner.id;
                int type_banner = 1;
                Bundle bundle = new Bundle();
                bundle.putString("fb_content_id", bannerTag);
                bundle.putString("fb_content_type", type_banner + "");
                AnalyticsHelper.getInstance().logger.logEvent("ClickBanner", bundle);
                handleBannerClick(banner);
            }
        };
        
        topBannerClickListener = new SingleBannerView.BannerClickListener() {
            @Override
            public void onBannerClicked(BannerItem banner) {
                EventTracker.getInstance().track(new StatEvent(3, banner.id + ",3"));
                String bannerTag = banner.id;
                int type_banner = 3;
                Bundle bundle = new Bundle();
                bundle.putString("fb_content_id", bannerTag);
                bundle.putString("fb_content_type", type_banner + "");
                AnalyticsHelper.getInstance().logger.logEvent("ClickBanner", bundle);
                handleBannerClick(banner);
            }
        };
        
        pairBannerClickListener = new PairBannerView.BannerClickListener() {
            @Override
            public void onBannerClicked(BannerItem banner) {
                EventTracker.getInstance().track(new StatEvent(3, banner.id + ",3"));
                String bannerTag = banner.id;
                int type_banner = 3;
                Bundle bundle = new Bundle();
                bundle.putString("fb_content_id", bannerTag);
                bundle.putString("fb_content_type", type_banner + "");
                AnalyticsHelper.getInstance().logger.logEvent("ClickBanner", bundle);
                handleBannerClick(banner);
            }
        };
    }

    @Override
	public void onResume() {
		super.onResume();
        // Page start here and page end in onPause form a pair, so the time spent on this page is
        // reported between them.
        MobclickAgent.onPageStart("OnlineFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("OnlineFragment");
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base class builds the list view, which the lines below use.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        	noNetBar = (ListShortcutView)view.findViewById(R.id.online_no_net_bar);
        	// Adds the shortcuts already in the data store, or asks for user state when none exist
        	// yet.
        	setupShortcuts(noNetBar);
        	noNetBar.setVisibility(View.VISIBLE);
        	// The pair banners under the list: a footer of its own for each list.
        	footerView2 = null;
        	listView.addFooterView(getFooterView());
        	
            // Cached theme sets mean the store already loaded once; the list is then shown at once
            // without a new request.
            ArrayList<ThemeSet> recommends = dataCenter.getThemeSets(200);
            if (recommends == null || recommends.size() == 0) {
                waitingForLoad = true;
                reloadOnlineData();
                showProgress(R.string.loading);
            } else {
                hideWaiting();
                waitingForLoad = false;
                noNetBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        // Registered after the first rebind; onDestroyView removes it, so only the live view
        // receives changes.
        ThemeDataStore.getInstance().addListener(dataChangeListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ThemeDataStore.getInstance().removeListener(dataChangeListener);
        // Pending image loads for this fragment are dropped, so no bitmap arrives for views that
        // no longer exist.
        ImageLoader.getInstance().cancel(imageCallback.getCaller());
    }

    @Override
    protected ListAdapter createAdapter() {
        adapter = new MainListAdapter();
        return adapter;
    }

    @Override
    public void loadData() {
        // Always asks for page 1 with empty filter arguments, reporting to requestCallback like
        // the other requests.
        onlineManager.loadThemeList("", "", "", 1, "", requestCallback);
    }

    /**
     * Posts each loaded notice (App/Load?type=1) as a notification after its delay; its tap goes
     * to ReceiverCenter.
     */
    private void postNotices() {
        final Context context = StoreApplication.getContext();
        // Iterates over a copy because each delayed task removes its notice from the store's list.
        // The Handler is built on the calling thread, so that thread needs a Looper.
        for (final ThemeInfoExtra notice : new ArrayList<ThemeInfoExtra>(dataCenter.getThemeInfoExtraList())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", notice);
                    Intent click = new Intent("quadetia.themestore.receiver.action.CLICK_NOTIFICATION")
                            .setPackage(context.getPackageName()).putExtra("bundle", bundle);
                    ThemeDataStore.ImagePair images = dataCenter.getThemeInfoExtraImages(notice);
                    // The title's hash is both the notification id and the PendingIntent request
                    // code. Two notices with one title replace each other, and FLAG_UPDATE_CURRENT
                    // gives the shown one the newer extras.
                    NotificationHelper helper = new NotificationHelper(notice.title.hashCode());
                    helper.setTitle(notice.title);
                    helper.setContent(notice.content);
                    // If the store has no images for the notice, the app launcher icon alone is
                    // used and no picture is set.
                    helper.setIcons(R.drawable.ts_ic_launcher, images == null ? null : images.icon);
                    helper.setPicture(images == null ? null : images.thumbnail);
                    helper.setAutoCancel(true);
                    helper.showWithIntent(context, PendingIntent.getBroadcast(context, notice.title.hashCode(),
                            click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    // Removed only after posting, so a notice still waiting out its delay is still
                    // in the store.
                    dataCenter.removeThemeInfoExtra(notice);
                }
            }, notice.delay);
        }
    }

    private void loadThemeLists() {
        // Both banner requests report to requestCallback; their results arrive by the type-3000
        // branch.
        themeManager.loadBanners(-1, requestCallback);
        themeManager.loadExtraBanners(-1, requestCallback);
    }

    /**
     * Used for the first load and for retries: user state, both banner lists and page 1 of theme
     * sets, all through requestCallback.
     */
    private void reloadOnlineData() {
        RequestManager.getInstance().queryUserState(requestCallback);
        loadThemeLists();
        onlineManager.loadThemeList("", "", "", 1, "", requestCallback);
    }

    /**
     * Placeholder shown when the store has no banners. Its id "default" makes handleBannerClick
     * ignore clicks on it.
     */
    private BannerItem createDefaultBanner() {
        BannerItem defaultBanner = new BannerItem();
        defaultBanner.id = "default";
        defaultBanner.title = "default";
        return defaultBanner;
    }

    /**
     * Rebuilds the header flip banner from scratch on every bind, so banners dropped from the
     * store disappear from it.
     */
    private void bindTopBanners(ListTopBannerView topBannerView) {
        ArrayList<BannerItem> banners = dataCenter.getBanners(3000);
        Bitmap bitmap = null;
        
        if (banners == null || banners.size() == 0) {
            BannerItem defaultBanner = createDefaultBanner();
            // The placeholder image comes from app resources, so the header is never empty while
            // banners load.
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ts_default_banner);
            topBannerView.clearFlipBanner();
            topBannerView.setFlipBanner(defaultBanner, bitmap);
            return;
        }
        
        topBannerView.clearFlipBanner();
        for (BannerItem item : banners) {
            // Every banner's image is requested, even ones not placed here. Only style 0 /
            // placement 0 banners are added to the flip banner.
            bitmap = ImageLoader.getInstance().load(item.imageUrl, imageCallback);
            if (item.style == 0
					&& item.placement == 0) {
                topBannerView.setFlipBanner(item, bitmap);
            }
        }
    }

    /**
     * Fills at most two slots. The first matching banner takes the first slot and every later one
     * overwrites the second, so with three banners the third is shown second.
     */
    private void bindRecommendBanners(PairBannerView bottomBanner) {
        if (recommendBanners == null || recommendBanners.size() == 0) {
            return;
        }
        
        int count = 0;
        for (BannerItem item : recommendBanners ) { 
        	Bitmap bitmap = ImageLoader.getInstance().load(item.imageUrl, imageCallback);
            if(item.style == 1
					&& item.placement == 0) {
                if (count == 0) {
                    bottomBanner.setFirstBanner(item, bitmap);
                    count = 1;
                } else {
                    bottomBanner.setSecondBanner(item, bitmap);
                }
            }
        }
    }

    private void addShortcutItem(int i, ListShortcutView shortcutView,
            ArrayList<WallpaperItem> oplist) {
        String name = oplist.get(i).headline;
        String thumb = oplist.get(i).imageUrl;
        String payload = oplist.get(i).source;
        
        // A null bitmap gives a null drawable; the image arrives later through imageCallback,
        // which hands it to the visible shortcut bar.
        Bitmap bitmap = ImageLoader.getInstance().load(thumb, imageCallback);
        Resources res = shortcutView.getResources();
        BitmapDrawable bd = bitmap != null ? new BitmapDrawable(res, bitmap) : null;
        ListShortcutView.Shortcut shortcut = new ListShortcutView.Shortcut(bd, name, thumb, payload);
        String actiontype = oplist.get(i).linkUrl;
        // the action type is mapped to a code that the click listener dispatches on
        switch (actiontype) {
        case "themes":
            shortcut.setBadgeCount(999);
            break;
        case "wallpapers":
            shortcut.setBadgeCount(1200);
            break;
        case "lockscreens":
            shortcut.setBadgeCount(5999);
            break;
        case "icons":
            shortcut.setBadgeCount(6999);
            break;
        case "fonts":
            shortcut.setBadgeCount(7999);
            break;
        case "settings":
            shortcut.setBadgeCount(2147483646);
            break;
        case "url":
            shortcut.setBadgeCount(2147483645);
            break;
        default:
            break;
        }
        shortcutView.addShortcut(shortcut);
    }
    
	private void setupShortcuts(ListShortcutView shortcutView) {
        ArrayList<WallpaperItem> oplist = ThemeDataStore.getInstance().getWallpaperList();
        // Shortcuts are added to the view as they are; callers call this only on a new view, so a
        // bar is filled once.
        if (oplist != null && oplist.size() != 0) {
            for (int i = 0; i < oplist.size(); i++) {
                addShortcutItem(i, shortcutView, oplist);
            }

            shortcutView.setShortCutClickListener(new ListShortcutView.OnShortcutClickListener() {
                @Override
                public void onShortcutClick(ListShortcutView.Shortcut shortcut) {
                    // Dispatches on the code stored by addShortcutItem: 999 themes, 1200
                    // wallpapers, 5999 lock screens, 6999 icons, 7999 fonts, then settings and
                    // "url". Any other value does nothing.
                    int magic = shortcut.getBadgeCount();

                    if (magic == 999) {
                        openThemes();
                    } else if (magic == 1200) {
                        openWallpapers();
                    } else if (magic == 5999) {
                        openLockScreens();
                    } else if (magic == 6999) {
                        openIcons();
                    } else if (magic == 7999) {
                        openFonts();
                    } else if (magic == 2147483646) {
                        openSettings();
                    } else if (magic == 2147483645) {
                        Intent intent = new Intent(getContext(),
                                H5Activity.class);
                        // For "url" shortcuts the headline becomes the page title and the source
                        // field is loaded as the page URL.
                        intent.putExtra("title", shortcut.getName());
                        intent.putExtra("url", shortcut.getPayload());
                        getContext().startActivity(intent);
                    }
                }
            });
        } else {
			// With no shortcut data yet, the bar stays empty and user state is requested instead.
			RequestManager.getInstance()
					.queryUserState(requestCallback);
        }
    }

    private void bindPrompt(PromptView prompt) {
        prompt.setPromptText(R.string.title_commend_theme);
    }

    /**
     * Maps a list position to a row of themes. For position 11 the position+1 index is 12, so
     * groupCount is (12-5)/6 = 1 banner above it, itemIndex is 11-5-1 = 5, and the row shows
     * themes 15 to 17.
     */
    private void bindListItem(int position, MainListItemView listItem) {
        if (itemClickListener == null) {
            // Built once and shared by every theme row.
            itemClickListener = new MainListItemView.ItemClickListener() {
                @Override
                public void onItemClick(ResourceItem item) {
                    openResource((ThemeSet) item);
                }
            };
        }
        // rows start at position 5; a single banner may sit at every sixth position
        int index = position + 1;
        int groupCount = (index - 5) / ITEMS_PER_BANNER_GROUP;
        // Banner slots with no banner left are theme rows, so at most topBanners.size() positions
        // are taken away.
        if (groupCount > topBanners.size()) groupCount = topBanners.size();  
        int itemIndex = position - 5 - groupCount;
        
        ArrayList<ThemeSet> themes = dataCenter
                .getThemeSets(200);
        int rightLimit = themes == null ? 0 : themes.size();
        
        int leftIndex = itemIndex * 3;

        // A row past the data is left as it was apart from its click listener.
        if (rightLimit > leftIndex) {

            int column = 0;
            int rightIndex = leftIndex;
            for (; column < 3 && rightIndex < rightLimit; column++, rightIndex++) {
                ThemeSet theme = themes.get(rightIndex);
                Bitmap bitmap = ImageLoader.getInstance().load(theme.tempPath, imageCallback);
                listItem.updateItem(column, theme, bitmap);
                // Every bind of a visible theme is reported as a view, so scrolling a row back
                // into view reports it again.
                try {
                    EventTracker
                            .getInstance()
                            .track(new StatEvent(7, theme.themeId + ",0"));
                    Bundle bundle = new Bundle();
                    bundle.putString("fb_content_id", theme.themeId);
                    bundle.putString("fb_content_type", "0");
                    AnalyticsHelper.getInstance().logger.logEvent("ViewResource", bundle);
                } catch (Exception e) {
                    // tracking failures are ignored
                }
            }

            // A short last row clears its unused columns, e.g. seven themes leave the third row
            // with one theme and two empty columns.
            if (column < 3) {
                for (; column < 3; column++) {
                    listItem.updateItem(column, null, null);
                }
            }

            // The row holding the last theme uses topPadding below it; every other row uses
            // verticalPadding.
            if (rightIndex == rightLimit) {
                listItem.setPaddingBottom(topPadding);
            } else {
                listItem.setPaddingBottom(verticalPadding);
            }
        }
        listItem.setOnItemClickListener(itemClickListener);
    }
    
    private void openResource(ThemeSet item) {
        Context activity = getActivity();
        // A selected item opens as a web page with its name as title and localPath as URL. Any
        // other item opens the detail screen with its themeId.
        if(item.selected){
            Intent intent = new Intent(activity, H5Activity.class);
            intent.putExtra("title", item.name);
            intent.putExtra("url", item.localPath);
            activity.startActivity(intent);
        }else{
        Intent intent = new Intent(activity, ThemeDetailActivity.class);
        intent.putExtra("uid", item.themeId);
        intent.putExtra("from", "online");
        activity.startActivity(intent);
    }

    }
    private void openThemes() {
        Context activity = getActivity();
        Intent intent = new Intent(activity, ThemeActivity.class);
        activity.startActivity(intent);
    }

    private void openWallpapers() {
        // A test file on the device takes precedence over the H5 wallpaper page, which takes
        // precedence over the normal wallpaper screen.
        if (DeviceUtils.hasTestFile()) {
            startActivity(new Intent(StoreApplication.getContext(),
                    WallPaperMainActivity.class));
            return;
        }
        if (ThemeConstants.WALLPAPER_IS_H5) {
            Intent intent = new Intent(StoreApplication.getContext(),
                    H5Activity.class);
            intent.putExtra("title", getString(R.string.title_wallpaper));
            intent.putExtra("mode", "onlinewallpaper");
            intent.putExtra("url", ThemeConstants.WALLPAPER_H5_URL);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(StoreApplication.getContext(), WallpaperActivity.class);
        // Opens the wallpaper screen on its online list.
        intent.putExtra("islocal", false);
        startActivity(intent);
    }

    private void openLockScreens() {
        Context activity = getActivity();
        Intent intent = new Intent(activity, LockScreenActivity.class);
        activity.startActivity(intent);
    }

    private void openIcons() {
        Context activity = getActivity();
        Intent intent = new Intent(activity, IconActivity.class);
        activity.startActivity(intent);
    }

    private void openFonts() {
        // When fonts are set to H5, the font web page replaces the font screen.
        if (ThemeConstants.FONT_IS_H5) {
            Intent intent = new Intent(StoreApplication.getContext(),
                    H5Activity.class);
            intent.putExtra("title", getString(R.string.title_font));
            intent.putExtra("mode", "onlinefont");
            intent.putExtra("url", ThemeConstants.FONT_H5_URL);
            startActivity(intent);
            return;
        }
        Context activity = this.getActivity();
        Intent intent = new Intent(activity, FontActivity.class);
        activity.startActivity(intent);
    }
    
    private void handleBannerClick(BannerItem item) {
        // The placeholder from createDefaultBanner has no target.
        if (item.id.equals("default")) {
            return;
        }
        // A link type of 1 with a non-empty linkUrl opens that URL in H5Activity. The wallpaper
        // banner in mode 1 gets the wallpaper title and online wallpaper mode; other banners use
        // their own title.
        if(item.linkType==1&&item.linkUrl!=null&&item.linkUrl.length()>0){
            Intent intent=new Intent(getActivity(), H5Activity.class);
            if(item.id.equals("wallpaper_banner")&&item.mode==1){
                intent.putExtra("title", getResources().getString(R.string.title_wallpaper));
                intent.putExtra("mode", "onlinewallpaper");
            }else{
                intent.putExtra("title", item.title);
            }
            intent.putExtra("url", item.linkUrl);
            startActivity(intent);
        }else{
            // Without a usable link, the wallpaper banner in mode 1 opens the online wallpaper
            // screen. Every other banner opens a search result screen keyed by its id.
            if(item.id.equals("wallpaper_banner")&&item.mode==1){
                Intent intent = new Intent(getActivity(), WallpaperActivity.class);
                intent.putExtra("islocal", false);
                startActivity(intent);
            }else{
                // BannerManager works out the type from the banner; it is passed on with the id as
                // code.
                final int type = BannerManager.getInstance().getBannerType(item);
                final Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("title", item.title);
                // mode 0, 1 and 4 map to search modes 3, 4 and 7. Any other value sends no
                // mode extra.
                if (item.mode == 0) {
                    intent.putExtra("mode", 3);
                } else if (item.mode == 1) {
                    intent.putExtra("mode", 4);
                } else if (item.mode == 4) {
					intent.putExtra("mode", 7);
				}
                intent.putExtra("type", type);
                intent.putExtra("code", item.id);
                startActivity(intent);
            }
           
        }
        
    }
    
    private void openSettings() {
        Context activity = getActivity();
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Serves the home list. Positions 0 to 4 are the header rows: top banner, shortcuts, recommend
     * pair, slot image and prompt. Theme rows and single banners follow. getCount, getItemViewType
     * and getView must keep the same position mapping.
     */
    private class MainListAdapter extends BaseAdapter {

        private static final int COUNT_TOP_BANNER = 1;
        private static final int COUNT_SHORTCUT = 1;
        private static final int COUNT_PAIR_BANNER = 1;
        private static final int COUNT_SLOT = 1;
        private static final int COUNT_PROMPT = 1;
        private static final int POSITION_TOP_BANNER = 0;
        private static final int POSITION_SHORTCUT = 1;
        private static final int POSITION_PAIR_BANNER = 2;
        private static final int POSITION_SLOT = 3;
        private static final int POSITION_PROMPT = 4;

        private static final int TYPE_TOP_BANNER = 0;
        private static final int TYPE_PROMPT = 1;
        private static final int TYPE_LIST_ITEM = 2;
        private static final int TYPE_SHORTCUT = 3;
        private static final int TYPE_SINGLE_BANNER = 4;
        private static final int TYPE_PAIR_BANNER = 5;
        private static final int TYPE_SLOT = 6;

        /**
         * Matches the seven TYPE_ values 0 to 6; ListView keeps a separate pool of recycled views
         * for each.
         */
        private int viewTypeCount = 7;

        public MainListAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // Five header rows, plus one row per three themes, plus one row per top banner that
            // has five theme rows before it. This
            // total must agree with the position mapping in getItemViewType and bindListItem.
            int rows = getRecommendGroupCount();
            return rows + 5 + Math.min(topBanners.size(), rows / 5);
        }
        
        // number of rows of three themes
        private int getRecommendGroupCount() {
            int items = getRecommendItemCount();
            if (items == 0) {
                return 0;
            }
            // Rounds up: seven themes give (7-1)/3+1 = 3 rows, and three themes give one.
            return (items - 1) / 3 + 1;
        }
        
        private int getRecommendItemCount() {
            int count;
            // Read from the store on every call, so the count follows the store even before
            // notifyDataSetChanged runs.
            ArrayList<ThemeSet> sets = dataCenter.getThemeSets(200);
            if (sets == null) {
                count = 0;
            } else {
                count = sets.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from the fragment's data, so no item object or id is given
            // out.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // ListView recycles views only within one view type, so each cast of convertView below
            // matches the type returned for this position.
            int type = getItemViewType(position);
            FragmentActivity activity = getActivity();
            if (type == TYPE_TOP_BANNER) {
                view = (ListTopBannerView) convertView;
                if (view == null) {
                    view = new ListTopBannerView(activity);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    ((ListTopBannerView) view)
                            .setBannerClickListener(bannerClickListener);
                }
                // The top banner is rebound every time it is shown, then auto-flipping is turned
                // on.
                bindTopBanners((ListTopBannerView) view);
                ((ListTopBannerView) view).setAutoFlipBanner(true);
            } else if (type == TYPE_SHORTCUT) {
                view = (ListShortcutView) convertView;
                if (view == null) {
                    view = new ListShortcutView(activity);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    // Shortcuts are added only when the view is created; a recycled bar keeps the
                    // ones it already has.
                    setupShortcuts(((ListShortcutView) view));
                }
            } else if (type == TYPE_PAIR_BANNER) {
                view = (PairBannerView) convertView;
                if (view == null) {
                    view = new PairBannerView(activity);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    ((PairBannerView) view)
                            .setBannerClickListener(pairBannerClickListener);
                }
                // Rebound on each show so changes to recommendBanners appear.
                bindRecommendBanners((PairBannerView) view);
            } else if (type == TYPE_SLOT) {
                view = (ImageView)convertView;
                if (view == null) {
                    // The slot image is decoded once per created view; a recycled view keeps its
                    // bitmap.
                    view = new ImageView(getActivity());
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT);
                    ((ImageView)view).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ts_mainlist_slot));
                    ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setLayoutParams(params);
                    view.setPadding(0, getResources().getDimensionPixelSize(R.dimen.main_list_center_banner_toppadding), 0, 0);
                }
            
            } else if (type == TYPE_PROMPT) {
                view = (PromptView) convertView;
                if (view == null) {
                    view = new PromptView(activity);
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    
                }
                bindPrompt((PromptView) view);
            } else if (type == TYPE_LIST_ITEM) {
                view = (MainListItemView) convertView;
                if (view == null) {
                    view = new MainListItemView(getActivity());
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                }
                bindListItem(position, (MainListItemView) view);
                // Logs the position of each theme row shown, once per bind.
                EventTracker.getInstance().track(new StatEvent(22, "" + position));
            } else if (type == TYPE_SINGLE_BANNER) {
                view = (SingleBannerView) convertView;
                if (view == null) {
                    view = new SingleBannerView(getActivity());
                    view.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    ((SingleBannerView) view)
                            .setBannerClickListener(topBannerClickListener);
                }
                // Reverses the slot rule in getItemViewType: position 16 gives (16+1-5)/6-1 = 1,
                // the second top banner.
                int index = (position + 1 - 5)/ITEMS_PER_BANNER_GROUP - 1;
                BannerItem item = topBanners.get(index);
                Bitmap bitmap = ImageLoader.getInstance().load(item.imageUrl, imageCallback);
                ((SingleBannerView) view).addTopBanner(item,bitmap);
            }
            
            
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
        	// Positions 0 to 4 are always the five header rows, even when no theme data has
        	// loaded.
        	if (position == 0) {
                return TYPE_TOP_BANNER;
            } else if (1 == position) {
                return TYPE_SHORTCUT;
            } else if (2 == position) {
        		return TYPE_PAIR_BANNER;
            } else if (3 == position) {
            	return TYPE_SLOT;
            } else if ((position == 4)) {
                return TYPE_PROMPT;
            } else {
            	 // every sixth position after the header shows a single banner while banners remain
            	 if ((position + 1 - 5)%ITEMS_PER_BANNER_GROUP != 0 ){
            		 return TYPE_LIST_ITEM;
            	 } else {
            		 // Slot number k/6-1 must index an existing top banner; a slot past the end of
            		 // topBanners is a theme row instead.
            		 if ((position + 1 - 5)/ITEMS_PER_BANNER_GROUP - 1 > topBanners.size() - 1) {
                		 return TYPE_LIST_ITEM;
            		 } else {
                		 return TYPE_SINGLE_BANNER;
            		 }
            		 
            	 }
            }
        }
        
    }
}

/*
 * Runs the all-apps screen: an alphabetical ListView fed by AppListManager's sort models, a
 * SideBar index kept in step with scrolling, a search box that rebuilds the sections on each
 * keystroke, and a floating ad icon with a full ad page driven by AllAppsAdsManager. The ad icon's
 * motion is a chain of steps: a 300 ms scale-in, then bounce messages every 1500 ms, with each
 * bounce handing off to a jump-and-spin. The bounceRunning, rotateRunning and fadeRunning flags,
 * read through isAnimating, keep these animations from overlapping. Timed steps travel as
 * uiHandler messages. release detaches the view from the shared managers and drops the pending
 * steps.
 */
package com.velvotia.android.launcher2.AllApps;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.LauncherConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements AdInfoCallback so the ads manager can report a new ad through onAdDataChanged.
 */
public class AllAppsView extends FrameLayout implements AllAppsAdsManager.AdInfoCallback {

    /**
     * Receives list scroll positions; the SideBar found in onFinishInflate is the implementation
     * wired in.
     */
    public interface ScrollListener {
        void onScroll(int firstVisibleItem, int visibleItemCount);
    }

    /**
     * Message that runs one bounce and then reposts itself, so the icon keeps bouncing until the
     * message is removed.
     */
    private static final int MSG_RESUME_BOUNCE_ANIM = 0;
    /**
     * Message whose arg1 is 1 to scale the ad icons in and 0 to scale them out.
     */
    private static final int MSG_SET_AD_ICON_VISIBITIESS = 1;
    /**
     * Interval in milliseconds between repeated bounce attempts; it is a delay, not a message
     * code.
     */
    private static final int MSG_BOUNCE_ANIM_DELAY = 1500;

    private ListView appListView;
    private AppListAdapter appsAdapter;
    private SideBar sideBar;
    private ScrollListener scrollListener;
    private SearchEditText searchEditText;
    private View recentRoot;
    /**
     * Context kept from construction so onFinishInflate can build the adapter with it.
     */
    private Context context2;
    private View allAppLayout;

    private ImageView adsIcon;
    private ImageView adsIconContainer1;
    private ImageView adsIconContainer2;
    private AllAppsAdsManager.AdInfo adData;
    private ValueAnimator rotateAnimator;
    private ValueAnimator bounceAnimator;
    /**
     * Icon angle read after inflation; every spin ends or cancels back to this value.
     */
    private float originalRotation;
    private boolean bounceRunning = false;
    private boolean rotateRunning = false;
    private boolean fadeRunning = false;
    /**
     * Set by release so that animateAdsIcons and its end callback stop scheduling further steps.
     */
    private boolean released = false;

    /**
     * Created on the thread that constructs the view, so both messages run on that thread's
     * looper.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_RESUME_BOUNCE_ANIM) {
                startBounceAnimation();
                // Reposts even when startBounceAnimation returned early because another animation
                // was running, so the loop retries every 1500 ms until the message is removed.
                this.sendEmptyMessageDelayed(MSG_RESUME_BOUNCE_ANIM, MSG_BOUNCE_ANIM_DELAY);
            } else if(msg.what == MSG_SET_AD_ICON_VISIBITIESS) {
                boolean fadeIn = msg.arg1 == 1;
                animateAdsIcons(fadeIn);
            }
        }
    };
    /**
     * Views handed to registerViews as the ad's clickable parts; refilled on each showAdPage.
     */
    private List<View> adViewList;
    private TextView adBodyText;
    private Button adActionButton;
    private AdSummaryView adSummaryView;
    private View adRootView;
    private View appContainer;
    private View adCloseView;
    private boolean adOpen = false;

    public AllAppsView(Context context) {
        this(context, null);
    }

    public AllAppsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Created before init so the list exists before any inflation callback runs.
        adViewList = new ArrayList<View>();
        init(context);
    }

    /**
     * Runs before onFinishInflate, so uninstalled apps are pruned from AppListManager before the
     * adapter is built from its sort models.
     */
    private void init(Context context) {
        context2 = context;
        AppLayoutConfig.init(context);
        //先移除已删除的应用
        AppListManager.getInstance().removeUninstalled();
        // Registers for ad callbacks; release removes this listener.
        AllAppsAdsManager.getInstance().addListener(this);
    }

    /**
     * Connects the inflated children: side bar touches move the list, list scrolls update the side
     * bar and hide the ad icon, and search text filters the adapter.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        allAppLayout = findViewById(R.id.all_app_layout);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        scrollListener = sideBar;
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = appsAdapter.getPositionForSection(s.charAt(0));
                // -1 means no section starts with that letter, so the list stays where it is.
                if (position != -1) {
                    appListView.setSelection(position);
                }
            }
        });

        appListView = (ListView)findViewById(R.id.all_app_listview);
        appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll hides the icon; flings and the idle state leave it
                // alone. The hide path schedules the icon's return 500 ms later.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    postAdsVisibility(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(firstVisibleItem, visibleItemCount);
                }
            }
        });
        recentRoot = findViewById(R.id.recent_root);
        recentRoot.setVisibility(View.GONE);
        // The adapter starts with the manager's full sort models; filterApps later replaces its
        // sections.
        appsAdapter = new AppListAdapter(context2, AppListManager.getInstance().getSortModels());
        appListView.setAdapter(appsAdapter);

        // Shares the adapter and side bar with the singleton manager; release clears both.
        AppListManager.getInstance().setAdapter(appsAdapter);
        AppListManager.getInstance().setSideBar(sideBar);
        searchEditText = (SearchEditText) findViewById(R.id.app_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterApps(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        adsIconContainer1 = (ImageView) findViewById(R.id.all_apps_ads_icon_container1);
        adsIconContainer2 = (ImageView) findViewById(R.id.all_apps_ads_icon_container2);
        adsIconContainer2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdPage();
            }
        });
        adsIcon = (ImageView) findViewById(R.id.all_apps_ads_icon);
        originalRotation = adsIcon.getRotation();
        adsIconContainer1.setScaleType(ImageView.ScaleType.CENTER);
        // Icons start at scale 0, so they stay invisible until the scale-in grows them.
        setAdsIconViewsScale(0);
        // Uses any ad the manager already holds; if there is none, adData stays null and the icon
        // appears later through onAdDataChanged.
        adData = AllAppsAdsManager.getInstance().getAdInfo();
        initAdViews();
        if(hasAdData()) {
            adsIcon.setImageBitmap(adData.icon);
            // Shows the icon one second after inflation.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 显示出AdsIcon
                    animateAdsIcons(true);
                }
            }, 1000);
        }
        // Requests a fresh ad, whose arrival is reported through onAdDataChanged.
        AllAppsAdsManager.getInstance().loadAd();
    }

    private void setAdsIconViewsScale(float scale) {
        this.adsIconContainer1.setScaleX(scale);
        this.adsIconContainer1.setScaleY(scale);
        this.adsIconContainer2.setScaleX(scale);
        this.adsIconContainer2.setScaleY(scale);
        this.adsIcon.setScaleX(scale);
        this.adsIcon.setScaleY(scale);
    }

    /**
     * Queues a scale in or out for the ad icons and replaces any pending request. While an icon
     * animation runs, the pending request is cancelled and no new one is queued, so a touch scroll
     * during a bounce does not hide the icon.
     */
    private void postAdsVisibility(final boolean visible) {
        int msg_number = MSG_SET_AD_ICON_VISIBITIESS;
        if(isAnimating()) {
            uiHandler.removeMessages(msg_number);
        } else {
            uiHandler.removeMessages(msg_number);
            Message msg = new Message();
            msg.what = MSG_SET_AD_ICON_VISIBITIESS;
            msg.arg1 = visible ? 1 : 0;
            // Even with zero delay the change goes through the handler, so it runs on a later loop
            // pass rather than inside the scroll callback.
            uiHandler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * Scales all three icon views together over 300 ms, from 0 to 1 when showing and from 1 to 0
     * when hiding. It does nothing after release, without ad data, or while another animation
     * runs. Showing leads into the bounce loop after 1000 ms, and hiding leads to a re-show 500 ms
     * later, so the icon vanishes only briefly.
     */
    private void animateAdsIcons(final boolean visible) {
        if(released || !hasAdData() || isAnimating()) return;
        // Stops the bounce loop so a bounce cannot start in the middle of the scaling.
        uiHandler.removeMessages(MSG_RESUME_BOUNCE_ANIM);
        if(visible) {
            setAdsIconViewsScale(0);
        } else {
            setAdsIconViewsScale(1);
        }
        // The views are made visible in both directions so the scaling can be seen; the end
        // callback sets their final visibility.
        adsIconContainer1.setVisibility(View.VISIBLE);
        adsIconContainer2.setVisibility(View.VISIBLE);
        adsIcon.setVisibility(View.VISIBLE);
        ValueAnimator animator  = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // When hiding, the same 0..1 progress is inverted; for example, progress 0.25
                // gives scale 0.75.
                if(!visible) value = 1-value;
                adsIconContainer1.setScaleX(value);
                adsIconContainer1.setScaleY(value);
                adsIconContainer2.setScaleX(value);
                adsIconContainer2.setScaleY(value);
                adsIcon.setScaleX(value);
                adsIcon.setScaleY(value);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                fadeRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Forces the exact end scale and the final visibility once the animator finishes.
                if(visible) {
                    setAdsIconViewsScale(1);
                } else {
                    setAdsIconViewsScale(0);
                }
                fadeRunning = false;
                adsIconContainer1.setVisibility(visible ? View.VISIBLE : View.GONE);
                adsIconContainer2.setVisibility(visible ? View.VISIBLE : View.GONE);
                adsIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                // After release the final state is still applied, but no further message is
                // scheduled.
                if(released) return;
                if(visible) {
                    uiHandler.removeMessages(MSG_RESUME_BOUNCE_ANIM);
                    uiHandler.sendEmptyMessageDelayed(MSG_RESUME_BOUNCE_ANIM, 1000);
                } else {
                    uiHandler.removeMessages(MSG_RESUME_BOUNCE_ANIM);
                    uiHandler.removeMessages(MSG_SET_AD_ICON_VISIBITIESS);
                    Message msg = new Message();
                    msg.what = MSG_SET_AD_ICON_VISIBITIESS;
                    msg.arg1 = 1;
                    uiHandler.sendMessageDelayed(msg, 500);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Moves all three icon views down and back once over 300 ms and then hands off to
     * startRotateAnimation. It returns at once if any icon animation is running.
     */
    private void startBounceAnimation() {
        if(isAnimating()) return;
        // A 4 dp drop converted to pixels with the screen density.
        final float maxTranslationY = 4.0f * LauncherConfig.screenDensity;
        bounceAnimator = ValueAnimator.ofFloat(0f, 2f);
        bounceAnimator.setDuration(300);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // -x*x+2x
                float translateY = (-value * value + 2f *value) * maxTranslationY;
                adsIconContainer1.setTranslationY(translateY);
                adsIconContainer2.setTranslationY(translateY);
                adsIcon.setTranslationY(translateY);
            }
        });
        bounceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                bounceRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The flag is cleared before the handoff so that the isAnimating check in
                // startRotateAnimation passes.
                bounceRunning = false;
                startRotateAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        bounceAnimator.start();
    }

    /**
     * Over 1200 ms, lifts only the inner icon up to 30 dp and back along the same parabola while
     * spinning it; the two containers stay in place.
     */
    private void startRotateAnimation() {
        if(isAnimating()) return;
        final float maxTranslationY = -30.0f * LauncherConfig.screenDensity;
        rotateAnimator = ValueAnimator.ofFloat(0, 2);
        rotateAnimator.setDuration(1200);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // -x*x+2x
                float translateY = (-value * value + 2 *value) * maxTranslationY;
                adsIcon.setTranslationY(translateY);
                // 每0.5为360度
                float rotate = originalRotation + 0.5f * value * 360f;
                adsIcon.setRotation(rotate);
            }
        });
        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                rotateRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rotateRunning = false;
                adsIcon.setRotation(originalRotation);
                // Drops any scale request queued during the spin, so the icon does not scale right
                // after it lands.
                uiHandler.removeMessages(MSG_SET_AD_ICON_VISIBITIESS);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Restores the resting angle if the spin is cancelled partway.
                adsIcon.setRotation(originalRotation);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        rotateAnimator.start();
    }

    private boolean hasAdData() {
        return adData != null;
    }

    /**
     * True while any of the three icon animations runs; each start path checks it so that two
     * animations never overlap.
     */
    private boolean isAnimating() {
        return bounceRunning || rotateRunning || fadeRunning;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterApps(String filterStr) {
        // An empty filter restores the manager's full sort models. Otherwise an app matches if its
        // title contains the text or if its pinyin contains the text with case ignored.
        List<SortAppInfo> filterSortAppInfoList = new ArrayList<SortAppInfo>();
        List<SortModel> filterDataList = new ArrayList<SortModel>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDataList = AppListManager.getInstance().getSortModels();
        } else {
            filterSortAppInfoList.clear();
            filterDataList.clear();
            /** 过滤出列表里面所有符合输入框输入内容的应用 */
            for (SortAppInfo item : AppListManager.getInstance().getAppList()) {
                //拼音不区分大小写
                String name = item.getTitle();
                // The title test is case-sensitive; only the pinyin test ignores case.
                if (name.indexOf(filterStr.toString()) != -1
                        || PinyinHelper.getInstance().toPinyin(name)
                        .toLowerCase().contains(filterStr.toString().toLowerCase())) {
                    filterSortAppInfoList.add(item);
                }
            }
            // Matches are sorted and grouped in new lists, so the manager's own lists keep their
            // order.
            sortAndGroup(filterSortAppInfoList, filterDataList);
        }
        // The adapter gets either the grouped matches or the full sections; if nothing matches, it
        // gets an empty list.
        appsAdapter.setSections(filterDataList);
    }

    /**
     * 为ListView填充数据
     *
     * @param filterSortAppInfoList 搜索过滤的结果，未经过分组的
     * @param filterDataList        filterSortAppInfoList 转换为SortModel,并将存储的数据放到同一个SortModel中
     */
    private void sortAndGroup(List<SortAppInfo> filterSortAppInfoList, List<SortModel> filterDataList) {
        //排序字母准则
        AppInfoComparator pinyinComparator = new AppInfoComparator();
        // Sorting comes first because the grouping below only merges neighbouring items.
        Collections.sort(filterSortAppInfoList, pinyinComparator);
        filterDataList.clear();
        SortModel sortmodel = null;
        for (int i = 0; i < filterSortAppInfoList.size(); i++) {
            // The group key is the first character of each app's sort letters, so those letters
            // must be non-empty or substring throws.
            String sortLetters = filterSortAppInfoList.get(i)
                    .getSortLetters().substring(0, 1);
            if (sortmodel == null) {
                sortmodel = new SortModel();
            } else {
                // 判断是否和上一条的首字母相同
                if (!sortLetters.equalsIgnoreCase(sortmodel.getSortLetters())) {
                    // The comparison ignores case, so adjacent items with "a" and "A" share one
                    // group labelled with the first letter seen.
                    sortmodel = new SortModel();
                }
            }
            sortmodel.apps.add(filterSortAppInfoList.get(i));
            // A new group is labelled and appended only once, and later members are only added to
            // its apps. For example, sorted letters B, b, C yield group B with 2 apps and group C
            // with 1.
            if (!filterDataList.contains(sortmodel)) {
                sortmodel.setSortLetters(sortLetters);
                filterDataList.add(sortmodel);
            }
        }
    }

    /**
     * Sets released so animation callbacks stop scheduling, makes the manager drop the adapter and
     * side bar, removes pending handler steps, and releases the ad listener and registered ad
     * views.
     */
    public void release() {
        released = true;
        AppListManager.getInstance().setAdapter(null);
        AppListManager.getInstance().setSideBar(null);
        // remove all anim message
        uiHandler.removeMessages(MSG_RESUME_BOUNCE_ANIM);
        uiHandler.removeMessages(MSG_SET_AD_ICON_VISIBITIESS);
        AllAppsAdsManager.getInstance().removeListener(this);
        AllAppsAdsManager.getInstance().unregisterView();
    }

    /**
     * Looks up the ad page views; onFinishInflate calls it before any ad can be shown.
     */
    private void initAdViews() {
        appContainer = findViewById(R.id.all_app_container);
        adRootView = findViewById(R.id.appapps_ad_root);
        adRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //consume clicks so they don't reach the views below
            }
        });
        adSummaryView = (AdSummaryView) findViewById(R.id.ad_summary_root);
        adActionButton = (Button) findViewById(R.id.all_apps_ads_action);
        adCloseView = findViewById(R.id.all_apps_ads_close);
        adCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAdPage();
            }
        });
        adBodyText = (TextView) findViewById(R.id.all_apps_ads_ad_body);
    }

    /**
     * Fills the ad page from adData, so adData must be non-null here. The page then replaces the
     * app list.
     */
    private void showAdPage() {
        adSummaryView.setTitle(adData.title);
        adSummaryView.setCover(adData.coverImage);
        adActionButton.setText(adData.callToAction);
        adBodyText.setText(adData.body);
        adRootView.setVisibility(VISIBLE);
        adViewList.clear();
        adViewList.add(adActionButton);
        adViewList.add(adSummaryView);
        // Ties the root, the action button and the summary view to the current ad inside the
        // manager.
        AllAppsAdsManager.getInstance().registerViews(adRootView, adViewList);
        appContainer.setVisibility(GONE);
        adsIconContainer1.setVisibility(GONE);
        adsIconContainer2.setVisibility(GONE);
        adsIcon.setVisibility(GONE);
        // Stops the bounce loop and any pending scale so the hidden icon does not animate behind
        // the ad page.
        uiHandler.removeMessages(MSG_RESUME_BOUNCE_ANIM);
        uiHandler.removeMessages(MSG_SET_AD_ICON_VISIBITIESS);
        adOpen = true;
        adData.needsRefresh = true;
    }

    /**
     * Brings back the app list and icons, unregisters the ad views and requests a new ad. The
     * bounce loop restarts only when that ad arrives through onAdDataChanged.
     */
    public void hideAdPage() {
        adOpen = false;
        adRootView.setVisibility(GONE);
        appContainer.setVisibility(View.VISIBLE);
        adsIconContainer1.setVisibility(View.VISIBLE);
        adsIconContainer2.setVisibility(View.VISIBLE);
        adsIcon.setVisibility(View.VISIBLE);
        AllAppsAdsManager.getInstance().unregisterView();
        AllAppsAdsManager.getInstance().loadAd();
    }

    public boolean isAdShowing() {
        return adOpen;
    }

    @Override
    public void onAdDataChanged() {
        adData = AllAppsAdsManager.getInstance().getAdInfo();
        adsIcon.setImageBitmap(adData.icon);
        postAdsVisibility(true);
    }

    @Override
    public void onAdTapped() {

    }
}

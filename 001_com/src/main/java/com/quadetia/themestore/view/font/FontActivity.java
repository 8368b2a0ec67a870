/*
 * Shows fonts either as a two-tab pager of new and hot font lists or, when started with the
 * "islocal" extra set to true, as a single fragment of local fonts. onCreate reads that extra and
 * inflates the layout, then initViews picks one of the two setups. In pager mode setupPager must
 * run before setupTabs, because the tabs are built from the adapter's titles. Tab clicks move the
 * pager and page changes move the selected tab, so the two stay in step. The download menu either
 * relaunches this activity in local mode or, when StoreApplication.isZte() is true, opens
 * LocalResActivity.
 */
package com.quadetia.themestore.view.font;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.view.BaseListLoadingFragment;
import com.quadetia.themestore.view.LocalResActivity;
import com.quadetia.themestore.view.widget.ActionBarUtil;
import com.quadetia.themestore.view.widget.ActionBarView;

public class FontActivity extends FragmentActivity {

    /**
     * The length of this array sets the page count, which is 2. Each index gives both the page
     * title and the getItem position: 0 is new and 1 is hot.
     */
    private static final int[] titleIds = new int[]{
            R.string.title_new, R.string.title_hot};
    private ViewPager pager = null;
    private FontPagerAdapter pagerAdapter = null;
    /**
     * Fragments are created on the first getItem call for their position and reused on later
     * calls.
     */
    private FontNewFragment newFragment = null;
    private FontHotFragment hotFragment = null;
    private FontLocalFragment localFragment = null;
    private boolean localMode = false;

    private ActionBarView actionBar;
    /**
     * Static reference set in onCreate and cleared in onDestroy. Starting a second FontActivity
     * from the download menu replaces it with the newer activity.
     */
    public static FontActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DeviceUtils.setLightStatusBar(this);
        // Read before initViews, which chooses local or pager setup from this flag; it defaults to
        // false when the extra is absent.
        localMode = getIntent().getBooleanExtra("islocal", false);
        setContentView(R.layout.ts_res_tab_list);
        // Runs after setContentView, because the action bar view is looked up in the inflated
        // layout.
        DeviceUtils.adjustForStatusBar(this,ActionBarUtil.getActionBarView(this));
        initViews();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the Umeng analytics session spans the
        // resumed period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void initViews() {

        actionBar = (ActionBarView) findViewById(R.id.ts_action_bar_layout);
        //添加返回按钮
        actionBar.setOnBackButtonClickListener(new ActionBarView.BackButtonClickListener() {
            @Override
            public void onBackBtnClicked(View v) {
                FontActivity.this.finish();
            }
        });

        //判断是否是本地模式
        if (localMode) {
            //show localFragment with the list of local fonts
            actionBar.setTitle(R.string.font_local_title_text);
            setupLocalMode();
        } else {
            //set title
            actionBar.setTitle(R.string.title_font);
            setupPager();
            setupTabs();
            setupDownloadMenu();
        }
    }

    /**
     * Set local mode
     */
    private void setupLocalMode() {
        // The pager and the single-fragment container share one layout; local mode hides the first
        // and shows the second.
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setVisibility(View.GONE);

        findViewById(R.id.ts_single_fragment_container).setVisibility(View.VISIBLE);

        localFragment = new FontLocalFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container instead of stacking another on
        // top.
        transaction.replace(R.id.ts_single_fragment_container, localFragment);
        transaction.commit();
    }

    /**
     * Set up the view pager
     */
    private void setupPager() {

        // Only onPageSelected adds behaviour; the other overrides just call the superclass.
        ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            ;

            @Override
            public void onPageSelected(int position) {
                // Updates the action bar's highlighted tab when the user swipes between pages.
                actionBar.setSelectedTab(position);
                super.onPageSelected(position);
            }

            ;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            ;
        };

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new FontPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageListener);
    }

    /**
     * Set download menu item
     */
    private void setupDownloadMenu() {
        Drawable iconDrawable = getResources().getDrawable(R.drawable.ts_btn_actionbar_download);
        ActionBarView.TopMenu menu = new ActionBarView.TopMenu(iconDrawable);
        actionBar.addTopMenu(menu);
        actionBar.setOnTopMenuClickListener(new ActionBarView.TopMenuClickListener() {
            @Override
            public void onTopMenuClicked(ActionBarView.TopMenu menu) {
                //on ZTE devices open the local resource list
                if (StoreApplication.isZte()) {
                    Intent intent = new Intent(FontActivity.this, LocalResActivity.class);
                    intent.putExtra("type", 7100);
                    FontActivity.this.startActivity(intent);
                } else {
                    //others directly start the activity but with the flag
                    Intent intent = new Intent(FontActivity.this, FontActivity.class);
                    // The new instance sees islocal as true and so runs setupLocalMode instead of
                    // the pager.
                    intent.putExtra("islocal", true);
                    FontActivity.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Set up tabs
     */
    private void setupTabs() {
        // The count comes from titleIds, giving two tabs. Titles come from getPageTitle, whose
        // getString result makes the String cast valid.
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ActionBarView.ZTab tab = new ActionBarView.ZTab((String) pagerAdapter.getPageTitle(i));
            actionBar.addTab(tab);
        }
        actionBar.setOnTabClickListener(new ActionBarView.TabClickListener() {

            @Override
            public void onTabClicked(ActionBarView.ZTab tab, int position) {
                // Tab positions equal page indices because both come from the same adapter
                // positions.
                pager.setCurrentItem(position);

            }
        });
        // Selects tab 0 and page 0 together so the bar and pager start matching.
        actionBar.setSelectedTab(0);
        pager.setCurrentItem(0);
        pagerAdapter.notifyDataSetChanged();
    }

    private class FontPagerAdapter extends FragmentPagerAdapter {

        public FontPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titleIds.length;
        }

        @Override
        public Fragment getItem(int position) {

            BaseListLoadingFragment fragment = null;
            // Any position other than 0 or 1 returns null; getCount limits positions to those two.
            switch (position) {
                case 0:
                    if (newFragment == null) {
                        newFragment = new FontNewFragment();
                    }
                    fragment = newFragment;
                    break;
                case 1:
                    if (hotFragment == null) {
                        hotFragment = new FontHotFragment();
                    }
                    fragment = hotFragment;
                    break;

            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleIds[position]);
        }
    }
}

/*
 * Shows icon listings in one of two layouts, chosen by the boolean "islocal" intent extra read in
 * onCreate. By default a three-page ViewPager is paired with action-bar tabs, and each moves the
 * other: a swipe selects the tab, and a tab click moves the pager. In local mode the pager is
 * hidden and a single IconLocalFragment fills a separate container. A top-menu button opens the
 * local view, either in LocalResActivity or in a new instance of this activity in local mode.
 * Analytics sessions follow onResume and onPause.
 */
package com.quadetia.themestore.view.icon;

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

public class IconActivity extends FragmentActivity {

    private ActionBarView actionBar;
    private ViewPager pager = null;
    private IconPagerAdapter adapter = null;

    private IconNewFragment newFragment = null;
    private IconHotFragment hotFragment = null;
    private IconCategoryFragment categoryFragment = null;
    private IconLocalFragment localFragment = null;

    private static final int[] TITLES = new int[] {
        R.string.title_new,
        R.string.title_hot,
        R.string.title_category
    };

    private boolean isLocal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setLightStatusBar(this);
        // This must be read before setupActionBar, which branches on it. A missing extra defaults
        // to false, so a plain launch shows the pager.
        isLocal = getIntent().getBooleanExtra("islocal", false);
        setContentView(R.layout.ts_res_tab_list);
        // This runs after setContentView because the action bar view has to be inflated first.
        DeviceUtils.adjustForStatusBar(this, ActionBarUtil.getActionBarView(this));
        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setupActionBar() {
        actionBar = (ActionBarView) this.findViewById(R.id.ts_action_bar_layout);
        actionBar.setOnBackButtonClickListener(new ActionBarView.BackButtonClickListener() {

            @Override
            public void onBackBtnClicked(View view) {
                IconActivity.this.finish();
            }
        });
        // Local mode skips setupPager, setupTabs and setupTopMenu, so adapter stays null and no
        // tabs or top menu exist in that mode.
        if (isLocal) {
            actionBar.setTitle(R.string.icon_local_title_text);
            setupLocalMode();
        } else {
            actionBar.setTitle(R.string.title_icon);
            // setupPager has to run before setupTabs, because setupTabs reads adapter for the tab
            // count and titles.
            setupPager();
            setupTabs();
            setupTopMenu();
        }
    }

    private void setupLocalMode() {
        pager = (ViewPager) this.findViewById(R.id.pager);
        pager.setVisibility(View.GONE);
        // Replace swaps out any fragment already in the container, so the container holds only the
        // new local fragment.
        findViewById(R.id.ts_single_fragment_container).setVisibility(View.VISIBLE);
        localFragment = new IconLocalFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.ts_single_fragment_container, localFragment);
        ft.commit();
    }

    private void setupPager() {

        ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // This keeps the highlighted tab matched to the page after a swipe.
                actionBar.setSelectedTab(position);
                super.onPageSelected(position);
            };
        };

        pager = (ViewPager) this.findViewById(R.id.pager);
        adapter = new IconPagerAdapter(this.getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(listener);
    }

    private void setupTopMenu() {
        Drawable iconLocal = this.getResources().getDrawable(R.drawable.ts_btn_actionbar_download);
        ActionBarView.TopMenu menu = new ActionBarView.TopMenu(iconLocal);
        actionBar.addTopMenu(menu);
        actionBar.setOnTopMenuClickListener(new ActionBarView.TopMenuClickListener() {
            @Override
            public void onTopMenuClicked(ActionBarView.TopMenu menu) {
                // On ZTE devices the button opens LocalResActivity with type 6100. Otherwise it
                // pushes another IconActivity with islocal true on top of this one.
                if (StoreApplication.isZte()) {
                    Intent intent = new Intent(IconActivity.this, LocalResActivity.class);
                    intent.putExtra("type", 6100);
                    IconActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(IconActivity.this, IconActivity.class);
                    intent.putExtra("islocal", true);
                    IconActivity.this.startActivity(intent);
                }
            }
        });
    }

    private void setupTabs() {
        // One tab is added per adapter page, three from TITLES, so each tab index equals its page
        // index.
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            ActionBarView.ZTab zTab = new ActionBarView.ZTab((String) adapter.getPageTitle(i));
            actionBar.addTab(zTab);
        }

        actionBar.setOnTabClickListener(new ActionBarView.TabClickListener() {

            @Override
            public void onTabClicked(ActionBarView.ZTab tab, int index) {
                // Moving the pager fires onPageSelected, which sets the selected tab again, so tab
                // and page stay in step.
                pager.setCurrentItem(index);
            }
        });

        // Tab and pager both start at index 0.
        actionBar.setSelectedTab(0);
        pager.setCurrentItem(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds each page fragment on first request and caches it in the activity's fields, so later
     * calls for a position get back the same instance.
     */
    private class IconPagerAdapter extends FragmentPagerAdapter {
        public IconPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseListLoadingFragment result = null;
            switch (position) {
                case 0:
                    if (newFragment == null) {
                        newFragment = new IconNewFragment();
                    }
                    result = newFragment;
                    break;
                case 1:
                    if (hotFragment == null) {
                        hotFragment = new IconHotFragment();
                    }
                    result = hotFragment;
                    break;
                case 2:
                    if (categoryFragment == null) {
                        categoryFragment = new IconCategoryFragment();
                    }
                    result = categoryFragment;
                    break;
            }

            // Any position other than 0 to 2 returns null. getCount limits the pager to those
            // three positions.
            return result;
        }

        @Override
        public int getCount() {
            // The page count follows TITLES, so adding a title without a matching case in getItem
            // makes that page null.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // This resolves the string resource for the page. setupTabs casts the result to
            // String.
            return IconActivity.this.getString(TITLES[position]);
        }

    }
}

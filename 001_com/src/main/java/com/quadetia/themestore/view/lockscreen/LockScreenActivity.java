/*
 * Lock screen browsing screen that shows either a three-tab pager (new, hot, category) or, when
 * started with the "islocal" extra set to true, a single local list fragment. onCreate sets the
 * layout and status bar, then calls checkPermissions. The content is built only by setupContent,
 * reached either when all five permissions are already granted or from onRequestPermissionsResult
 * after every one is granted; otherwise the activity finishes. In pager mode the action bar tabs
 * and the ViewPager follow each other both ways, and the download icon in the top menu opens the
 * local view.
 */
package com.quadetia.themestore.view.lockscreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.view.LocalResActivity;
import com.quadetia.themestore.view.widget.ActionBarUtil;
import com.quadetia.themestore.view.widget.ActionBarView;

public class LockScreenActivity extends FragmentActivity {

    /**
     * Titles of the pager pages. Its length sets TabPagerAdapter.getCount, and each index needs a
     * matching case in getItem, since a position without a case returns null.
     */
    private static final int[] TAB_TITLES = new int[] {
        R.string.title_new,
        R.string.title_hot,
        R.string.title_category
    };

    private ViewPager pager = null;
    private TabPagerAdapter pagerAdapter = null;
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = null;
    private ActionBarView actionBar;

    /**
     * Tab fragments created lazily by TabPagerAdapter.getItem and kept here, so repeated getItem
     * calls for a position hand back the same instance.
     */
    private LockScreenNewFragment newFragment = null;
    private LockScreenHotFragment hotFragment = null;
    private LockScreenCategoryFragment categoryFragment = null;
    private LockScreenLocalFragment localFragment = null;

    /**
     * Read from the "islocal" extra in onCreate; true selects the single local fragment instead of
     * the tabbed pager.
     */
    private boolean isLocal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setLightStatusBar(this);

        Intent intent = getIntent();
        // Defaults to false, so a plain start shows the pager.
        isLocal = intent.getBooleanExtra("islocal", false);

        setContentView(R.layout.ts_res_tab_list);

        DeviceUtils.adjustForStatusBar(LockScreenActivity.this,
                ActionBarUtil.getActionBarView(LockScreenActivity.this));

        // Content is built only once permissions are settled, so nothing touches the action bar
        // listeners or the pager until then.
        checkPermissions();
    }

    private void checkPermissions() {

        // All five must be granted to build the content right away. If even one is missing, all
        // five are requested together under request code 1, which onRequestPermissionsResult
        // matches.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            setupContent();
        }else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION
                        ,Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE
                        ,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 1 is handled here. An empty result array or any single denial finishes
        // the activity, and setupContent runs only after every entry is granted.
        if (requestCode == 1){
            if(grantResults == null || grantResults.length == 0){
                finish();
                return;
            }else{
                for (int result: grantResults){
                    if (result != PackageManager.PERMISSION_GRANTED){
                        finish();
                        return;
                    }
                }
                setupContent();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // MobclickAgent session timing is paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    /**
     * Wires the back button to finish, then picks the mode from isLocal. In pager mode setupPager
     * must run before setupTabs, because setupTabs reads pagerAdapter and drives pager.
     */
    private void setupContent() {
        actionBar = (ActionBarView) findViewById(R.id.ts_action_bar_layout);
        actionBar.setOnBackButtonClickListener(new ActionBarView.BackButtonClickListener() {
            @Override
            public void onBackBtnClicked(View btnView) {
                finish();
            }
        });

        if (isLocal) {
            actionBar.setTitle(R.string.lockscreen_local_title_text);
            setupLocalContent();
        } else {
            actionBar.setTitle(R.string.title_alive);
            setupPager();
            setupTabs();
            setupTopMenu();
        }


    }

    private void setupTopMenu() {
        // Adds a top menu with the download icon; a click on it opens the local lock screen list.
        Drawable menuIcon = getResources().getDrawable(R.drawable.ts_btn_actionbar_download);
        ActionBarView.TopMenu localTop = new ActionBarView.TopMenu(menuIcon);
        actionBar.addTopMenu(localTop);
        actionBar.setOnTopMenuClickListener(new ActionBarView.TopMenuClickListener() {

            @Override
            public void onTopMenuClicked(ActionBarView.TopMenu topMenu) {
                // When isZte() returns true, LocalResActivity is started with type 5100. Otherwise
                // this activity is started again with "islocal" true, so the new instance shows
                // LockScreenLocalFragment.
                if (StoreApplication.isZte()) {
                    Intent intent = new Intent(LockScreenActivity.this, LocalResActivity.class);
                    intent.putExtra("type", 5100);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LockScreenActivity.this, LockScreenActivity.class);
                    intent.putExtra("islocal", true);
                    startActivity(intent);
                }

            }
        });

    }

    private void setupPager() {
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Only onPageSelected adds behaviour: a swipe marks the matching action bar tab, the
        // reverse of the tab click listener set in setupTabs.
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

                super.onPageScrolled(arg0, arg1, arg2);
            }

            @Override
            public void onPageSelected(int arg0) {
                actionBar.setSelectedTab(arg0);
                super.onPageSelected(arg0);



            }
        };

        pager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Builds one action bar tab per adapter page from its title, so tab i and page i match. For
     * example, tapping tab 2 moves the pager to the category page.
     */
    private void setupTabs() {
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ActionBarView.ZTab tab  = new ActionBarView.ZTab(pagerAdapter.getPageTitle(i).toString());
            actionBar.addTab(tab);
        }
        actionBar.setOnTabClickListener(new ActionBarView.TabClickListener() {

            @Override
            public void onTabClicked(ActionBarView.ZTab tab, int position) {
                pager.setCurrentItem(position);
            }
        });
        // Starts both the tab bar and the pager on page 0 so they agree before the first swipe.
        actionBar.setSelectedTab(0);
        pager.setCurrentItem(0);

        pagerAdapter.notifyDataSetChanged();

    }

    /**
     * Local mode hides the pager, shows the single container and replaces its content with a fresh
     * LockScreenLocalFragment.
     */
    private void setupLocalContent() {
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setVisibility(View.GONE);

        findViewById(R.id.ts_single_fragment_container).setVisibility(View.VISIBLE);
        localFragment = new LockScreenLocalFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.ts_single_fragment_container, localFragment);

        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // which can be the case when this runs from a permission result.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Feeds the three tab fragments to the pager. The activity fields make getItem reuse one
     * instance per position.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
            case 0:
                if (newFragment == null) {
                    newFragment = new LockScreenNewFragment();
                }
                fragment = newFragment;
                break;
            case 1:
                if (hotFragment == null) {
                    hotFragment = new LockScreenHotFragment();
                }
                fragment = hotFragment;
                break;
            case 2:
                if (categoryFragment == null) {
                    categoryFragment = new LockScreenCategoryFragment();
                }
                fragment = categoryFragment;
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }
}

/*
 * Wallpaper section screen that shows its content only after five runtime permissions are granted;
 * otherwise it closes itself. onCreate calls checkPermissions, which calls initViews at once or
 * after the grant arrives in onRequestPermissionsResult. Without the "islocal" extra, initViews
 * sets up a three-page ViewPager whose pages and action bar tabs follow each other in both
 * directions. With the extra, it hides the pager and shows a single local fragment. The download
 * menu in tabbed mode restarts this activity in local mode.
 */
package com.quadetia.themestore.view.wallpaper;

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
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.view.BaseListLoadingFragment;
import com.quadetia.themestore.view.widget.ActionBarUtil;
import com.quadetia.themestore.view.widget.ActionBarView;
import com.quadetia.themestore.view.widget.ActionBarView.BackButtonClickListener;
import com.quadetia.themestore.view.widget.ActionBarView.TabClickListener;
import com.quadetia.themestore.view.widget.ActionBarView.TopMenu;
import com.quadetia.themestore.view.widget.ActionBarView.TopMenuClickListener;
import com.quadetia.themestore.view.widget.ActionBarView.ZTab;

/**
 * 壁纸主栏目
 */
@SuppressWarnings("deprecation")
public class WallpaperActivity extends FragmentActivity {

    /**
     * 标题栏
     */
    private ActionBarView actionBar;

    /**
     * viewpager容器
     */
    private ViewPager viewPager = null;

    /**
     * pager适配器
     */
    private WallpaperPagerAdapter pagerAdapter = null;

    /**
     * 页面滑动事件处理器 {@link ViewPager.OnPageChangeListener}
     */
    private SimpleOnPageChangeListener pageChangeListener = null;

    /**
     * 最新界面
     */
    private WallpaperNewFragment newFragment = null;

    /**
     * 最热界面
     */
    private WallpaperHotFragment hotFragment = null;

    /**
     * 分类界面
     */
    private WallpaperCateFragment cateFragment = null;

    /**
     * Only created in local mode, by showLocalFragment; stays null in tabbed mode.
     */
    private WallpaperLocalFragment localFragment = null;

    /**
     * 标题资源定义
     */
    private static final int[] TAB_TITLES = { R.string.title_new, R.string.title_hot, R.string.title_category };
    
    /**
     * Read once in onCreate and used by initViews to choose between tabbed mode and local mode.
     */
    private boolean isLocal =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置沉浸式状态栏
        DeviceUtils.setLightStatusBar(this);
        setContentView(R.layout.ts_res_tab_list);

        // 为标题栏添加标题栏padding
        DeviceUtils.adjustForStatusBar(this, ActionBarUtil.getActionBarView(this));
        
        // initTopMenu's click handler sets this extra to true; a launch without it falls back to
        // tabbed mode.
        isLocal = getIntent().getBooleanExtra("islocal", false);

        // 检测权限
        checkPermissions();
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
    
    /**
     * 权限分配回调
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes fall through to the super call.
        switch (requestCode) {
        // 与checkPermissions中请求的requestCode一致
        case 1: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults == null || grantResults.length == 0) {
                // finish() without initViews, so no views are set up and the screen closes.
                finish();
                return;
            }
            // Permission Denied
            for (int grantResult : grantResults) {
                // One denial is enough to close. For example, granting four permissions and
                // denying WRITE_EXTERNAL_STORAGE still finishes.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
                // Reached only when the array is non-empty and every entry is PERMISSION_GRANTED.
                initViews();
        }
        break;
        }
        // Skipped on the finish paths because they return early.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 检测是否已经获取所有权限
     */
    private void checkPermissions() {
        // All five must already be granted to skip the request. If any one is missing, all five
        // are requested again together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initViews();
        } else {
            // The answer comes later in onRequestPermissionsResult with code 1. Until then
            // actionBar and viewPager stay null, because initViews has not run.
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    private void initViews() {
        // 设置标题栏view
        actionBar = (ActionBarView) findViewById(R.id.ts_action_bar_layout);
        // Title and back button are set before the branch, so both modes share them.
        actionBar.setTitle(R.string.title_wallpaper);

        actionBar.setOnBackButtonClickListener(new BackButtonClickListener() {
            @Override
            public void onBackBtnClicked(View v) {
                finish();
            }
        });

        // initViewPager must run before initTabs, because initTabs reads pagerAdapter and
        // viewPager.
        if (!isLocal) {
            // 初始化viewpager
            initViewPager();
            initTabs();
            initTopMenu();
        } else {
            this.showLocalFragment();
            actionBar.setTitle(getString(R.string.title_wallpaper));
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // 设置viewpager
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setVisibility(View.VISIBLE);
        // FragmentPagerAdapter keeps its page fragments attached through the support
        // FragmentManager.
        pagerAdapter = new WallpaperPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageChangeListener = new SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Keeps the tab highlight in step with swipes; the tab click listener in initTabs
            // handles the other direction.
            @Override
            public void onPageSelected(int position) {
                // 选中对应tab
                actionBar.setSelectedTab(position);

                super.onPageSelected(position);
            }

        };
        viewPager.setOnPageChangeListener(pageChangeListener);
    }
    
    private void initTopMenu(){
        
        Drawable menu1 = getResources().getDrawable(R.drawable.ts_btn_actionbar_download);
        TopMenu topMenu = new TopMenu(menu1);
        actionBar.addTopMenu(topMenu);

        // 设置menu点击事件
        actionBar.setOnTopMenuClickListener(new TopMenuClickListener() {
            @Override
            public void onTopMenuClicked(TopMenu topmenu) {
                
                // Opens a new instance of this activity in local mode. finish() removes the tabbed
                // instance, so Back does not return to it.
                Intent intent = new Intent(WallpaperActivity.this,WallpaperActivity.class);
                intent.putExtra("islocal", true);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 初始化tab
     */
    private void initTabs() {

        // 根据pageradapter数据添加tab
        int count = pagerAdapter.getCount();

        // One tab per adapter page, in page order, so a tab's position equals its page index. That
        // gives three tabs for the three entries in TAB_TITLES.
        for (int i = 0; i < count; i++) {
            // getPageTitle returns the String from getString, so the cast holds.
            ZTab tab = new ZTab((String) pagerAdapter.getPageTitle(i));
            actionBar.addTab(tab);
        }

        // 设置tab点击事件
        actionBar.setOnTabClickListener(new TabClickListener() {
            @Override
            public void onTabClicked(ZTab tab, int position) {
                viewPager.setCurrentItem(position);
            }
        });

        // Starts both the tab highlight and the pager on page 0, the "new" page.
        actionBar.setSelectedTab(0);
        viewPager.setCurrentItem(0);
        // 显示数据
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * pager适配器
     */
    private class WallpaperPagerAdapter extends FragmentPagerAdapter {

        public WallpaperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are created on first request and kept in the activity fields, so a
            // position always maps to the same instance. Positions outside 0 to 2 return null, but
            // getCount limits the pager to three.
            BaseListLoadingFragment fragment = null;
            switch (position) {
            case 0:
                if (newFragment == null) {
                    newFragment = new WallpaperNewFragment();
                }
                fragment = newFragment;
                break;
            case 1:
                if (hotFragment == null) {
                    hotFragment = new WallpaperHotFragment();
                }
                fragment = hotFragment;
                break;
            case 2:
                if (cateFragment == null) {
                    cateFragment = new WallpaperCateFragment();
                }
                fragment = cateFragment;
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Page count follows TAB_TITLES, so adding a title also needs a matching case in
            // getItem.
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position indexes TAB_TITLES; for example, 1 gives the string for R.string.title_hot.
            return getString(TAB_TITLES[position]);
        }

    }
    
    private void showLocalFragment(){
        // viewPager is looked up here only to hide it, because local mode never calls
        // initViewPager.
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setVisibility(View.GONE);
        findViewById(R.id.ts_single_fragment_container).setVisibility(View.VISIBLE);
        localFragment = new WallpaperLocalFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.ts_single_fragment_container,localFragment);
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved. In that case the transaction may not be restored if the activity is
        // recreated.
        ft.commitAllowingStateLoss();
    }

}

/*
 * Hosts the theme screens in one of two modes chosen by the "islocal" intent extra. In local mode
 * a ThemeLocalFragment is placed in a single container and the pager is hidden; otherwise a
 * ViewPager with new, hot and category pages is set up, then the action bar's local menu and tabs.
 * Pager and tabs stay in step both ways: a tab click sets the page and a page selection sets the
 * selected tab. setupViewPager must run before setupTabs, which reads the adapter's count and
 * titles.
 */
package com.quadetia.themestore.view.theme;

import android.content.Intent;
import android.content.res.Resources;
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

public class ThemeActivity extends FragmentActivity {

	/**
	 * Its length sets the page count, and its order must match the positions handled in
	 * ThemePagerAdapter.getItem.
	 */
	private static final int[] TAB_TITLES = new int[] { R.string.title_new,
			R.string.title_hot, R.string.title_category };

	private ViewPager viewPager = null;
	private ThemePagerAdapter pagerAdapter = null;
	/**
	 * The page fragments are created on first request in getItem and reused on later calls.
	 */
	private ThemeNewFragment newFragment = null;
	private ThemeHotFragment hotFragment = null;
	private ThemeCategoryFragment categoryFragment = null;
	private ThemeLocalFragment localFragment = null;

	/**
	 * Read from the intent in onCreate before initViews, which picks the mode from it.
	 */
	private boolean isLocal = false;

	private ActionBarView actionBar ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtils.setLightStatusBar(this);
		isLocal = getIntent().getBooleanExtra("islocal", false);
		setContentView(R.layout.ts_res_tab_list);
		// Runs after setContentView, since the action bar view it adjusts only exists once the
		// layout is set.
		DeviceUtils.adjustForStatusBar(this,ActionBarUtil.getActionBarView(this));
		initViews();
	}

	protected void onDestroy() {
		super.onDestroy();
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

	private void initViews(){
		actionBar = (ActionBarView) findViewById(R.id.ts_action_bar_layout);
		actionBar.setOnBackButtonClickListener(new ActionBarView.BackButtonClickListener() {
			
			@Override
			public void onBackBtnClicked(View back) {
				finish();
			}
		});
		// In local mode no pager adapter or tabs are created, so pagerAdapter stays null.
		if (isLocal) {
			setupLocalMode();
		} else {
			setupViewPager();
			setupTopMenu();
			setupTabs();
		}
	}

	private void setupLocalMode(){
		actionBar.setTitle(R.string.title_local_theme);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setVisibility(View.GONE);

		findViewById(R.id.ts_single_fragment_container).setVisibility(
				View.VISIBLE);
		localFragment = new ThemeLocalFragment();
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.replace(R.id.ts_single_fragment_container, localFragment);
		trans.commit();
	}
	
	private void setupTopMenu() {
		actionBar.setTitle(R.string.title_theme);
		Resources res = getResources();
		Drawable menuLocal = res.getDrawable(R.drawable.ts_btn_actionbar_download);
		ActionBarView.TopMenu localMenu = new ActionBarView.TopMenu(menuLocal);
		actionBar.addTopMenu(localMenu);
		actionBar.setOnTopMenuClickListener(new ActionBarView.TopMenuClickListener() {
			
			@Override
			public void onTopMenuClicked(ActionBarView.TopMenu menu) {
				// When StoreApplication.isZte() holds, the menu opens LocalResActivity with type
				// 100; otherwise it opens another ThemeActivity with "islocal" true, which takes
				// the local branch.
				if (StoreApplication.isZte()) {
					Intent intent = new Intent(ThemeActivity.this, LocalResActivity.class);
					intent.putExtra("type", 100);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ThemeActivity.this,
							ThemeActivity.class);
					intent.putExtra("islocal", true);
					startActivity(intent);
				}
			}
		});
	}
	
	private void setupTabs(){
		int count = pagerAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// One tab per page, labelled with that page's title string.
			ActionBarView.ZTab tab = new ActionBarView.ZTab(pagerAdapter.getPageTitle(i).toString());
			actionBar.addTab(tab);
		}
		
		actionBar.setOnTabClickListener(new ActionBarView.TabClickListener() {
			
			@Override
			public void onTabClicked(ActionBarView.ZTab tab, int index) {
				viewPager.setCurrentItem(index);
			}
		});
		// Starts both the action bar and the pager on the first page, then tells the adapter to
		// refresh.
		actionBar.setSelectedTab(0);
		viewPager.setCurrentItem(0);
		pagerAdapter.notifyDataSetChanged();
	}
	
	private void setupViewPager(){
		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the highlighted tab in step with swipes, mirroring the tab click handler.
				actionBar.setSelectedTab(position);
				super.onPageSelected(position);
			}
		};
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	private class ThemePagerAdapter extends FragmentPagerAdapter {

		public ThemePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount limits positions to 0..2, matching the three cases.
			BaseListLoadingFragment fragment = null;
			switch (position) {
			case 0:
				if (newFragment == null) {
					newFragment = new ThemeNewFragment();
				}
				fragment = newFragment;
				break;
			case 1:
				if (hotFragment == null) {
					hotFragment = new ThemeHotFragment();
				}
				fragment = hotFragment;
				break;
			case 2:
				if (categoryFragment == null) {
					categoryFragment = new ThemeCategoryFragment();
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

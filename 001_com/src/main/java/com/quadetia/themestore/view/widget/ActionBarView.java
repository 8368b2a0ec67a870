/*
 * Action bar layout made of a back button, a title, a row of icon menus and an optional tab bar.
 * The child views are found in onFinishInflate, so the layout must contain the expected ids.
 * Internal click listeners forward to the user listeners set later. Each menu icon is an ImageView
 * tagged with its TopMenu, and show and hide find it by that tag, either by identity or by id.
 * Each tab is an equal-width TextView tagged with its ZTab; its index matches both its list
 * position and its child position, which setSelectedTab uses to recolour the old and new tabs.
 */
package com.quadetia.themestore.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetia.themestore.R;

import java.util.ArrayList;

/**
 * 控件类型：ActionBar 控件构成说明： 
 * 1. 返回按钮，点击时调用用户设置的监听方法
 * 2. 标题
 * 3. 右上角的图标菜单，由使用者设置图标和监听器对象
 * 4. 标签栏，可以添加几个标签，每个标签占一个格子
 * 
 */
public class ActionBarView extends LinearLayout {

	private View.OnClickListener mBackBtnClickListener;
	/**
	 * Used by the one-argument addTopMenu; it reads the TopMenu from the tapped view's tag and
	 * passes it to the user listener.
	 */
	private OnClickListener mMenuClickListener;
	private OnClickListener mTabClickLisetener;

	private ImageView mBackBtn;
	private TextView mTitleView;
	private LinearLayout mMenuContainer;
	private ViewGroup mTabBarContainer;
	private LinearLayout mTabContainer;

	// 存储了各个tab所有信息的标签数组
	private ArrayList<ZTab> mTabs;
	// 当前选定的标签，这里记录选中的标签的编号,从"0"标签开始算起
	private int mCurrentIndex = -1;

	private BackButtonClickListener mUserSetBackBtnClickListener;
	private TopMenuClickListener mUserSetMenuClickListener;
	private TabClickListener mUserSetTabClickListener;

	private Context mContext;

	public ActionBarView(Context context) {
		super(context);
		this.mContext=context;
	}

	public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
	}

	/**
	 * The three-argument constructor already stores the context, so the assignment here repeats
	 * it.
	 */
	public ActionBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.mContext=context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}


	/**
	 * 实例化一些控件的响应内部处理函数，实例化控件对象 为一些内部处理方法设置监听器（这里仅仅是为了方便）
	 */
	private void initViews() {
		// 一些内部响应事件
		mBackBtnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUserSetBackBtnClickListener != null) {
					mUserSetBackBtnClickListener.onBackBtnClicked(v);
				}
			}
		};
		mMenuClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TopMenu tag = (TopMenu) v.getTag();
				if (mUserSetMenuClickListener != null) {
					mUserSetMenuClickListener.onTopMenuClicked(tag);
				}
			}
		};
		// The tab is selected before the user listener runs, so getSelectedTabIndex inside the
		// callback already returns the new index.
		mTabClickLisetener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZTab tag = (ZTab) v.getTag();
				setSelectedTab(tag.getIndex());
				if (mUserSetTabClickListener != null) {
					mUserSetTabClickListener.onTabClicked(tag, tag.getIndex());
				}
			}
		};

		// 找到各个组件的实例
		mBackBtn = (ImageView) findViewById(R.id.ts_title_bar_back_btn);
		mBackBtn.setOnClickListener(mBackBtnClickListener);
		mTitleView = (TextView) findViewById(R.id.ts_title_bar_title_textview);
		mMenuContainer = (LinearLayout) findViewById(R.id.ts_title_bar_menu_container);
		mTabBarContainer = (ViewGroup) findViewById(R.id.ts_tab_bar_container);
		mTabContainer = (LinearLayout) findViewById(R.id.ts_tab_bar_tabs_container);
	}

	/**
	 * 返回按钮的点击响应事件
	 * 
	 * @param listener
	 */
	public void setOnBackButtonClickListener(BackButtonClickListener listener) {
		this.mUserSetBackBtnClickListener = listener;
	}

	/**
	 * 标题
	 */

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param resid
	 */
	public void setTitle(int resid) {
		setTitle(getResources().getString(resid));
	}

	/**
	 * The padding is density times 148/3 on the left and three times that on the right; at density
	 * 3 this gives 148 px and 444 px, which pushes the text towards the left.
	 */
	public void setTitleGravityLeft(String title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
			int left = (int) (getResources().getDisplayMetrics().density*148/3);
			int right = (int) (getResources().getDisplayMetrics().density*444/3);
			mTitleView.setPadding(left, 0, right, 0);
		}
	}
	/**
	 * 顶部菜单
	 */

	/**
	 * 添加一个顶部菜单
	 * 
	 * @param topMenu
	 */
	public void addTopMenu(TopMenu topMenu) {
		if (topMenu != null) {
			ImageView imgMenu = new ImageView(getContext());
			LinearLayout.LayoutParams menuLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			imgMenu.setLayoutParams(menuLayout);
			imgMenu.setImageDrawable(topMenu.mIcon);
			// 设置变换方式，显示时以中间为起点向四周显示，超出的部分不显示
			imgMenu.setScaleType(ScaleType.CENTER);
			imgMenu.setOnClickListener(mMenuClickListener);
			imgMenu.setTag(topMenu);

			mMenuContainer.addView(imgMenu, menuLayout);
		}
	}

	/**
	 * 添加一个顶部菜单，并设置它的点击监听器
	 * 
	 * @param topMenu
	 * @param listener
	 */
	public void addTopMenu(TopMenu topMenu, OnClickListener listener) {
		if (topMenu != null) {
			ImageView imgMenu = new ImageView(getContext());
			LinearLayout.LayoutParams menuLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			imgMenu.setLayoutParams(menuLayout);
			imgMenu.setImageDrawable(topMenu.mIcon);
			// 设置变换方式，显示时以中间为起点向四周显示，超出的部分不显示
			imgMenu.setScaleType(ScaleType.CENTER);
			imgMenu.setOnClickListener(listener);
			imgMenu.setTag(topMenu);

			mMenuContainer.addView(imgMenu, menuLayout);
		}
	}

	/**
	 * 更新顶水菜单
	 * 
	 * @param position
	 * @param newTopMenu
	 */
	private void updateTopMenu(int position, TopMenu newTopMenu) {

	}

	/**
	 * 更新顶水菜单，先移除所有已有菜单
	 * 
	 * @param position
	 * @param newTopMenu
	 */
	public void updateTopMenu(int position, TopMenu newTopMenu, OnClickListener listener) {
		mMenuContainer.removeAllViews();
		if (newTopMenu != null) {
			ImageView imgMenu = new ImageView(getContext());
			LinearLayout.LayoutParams menuLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			imgMenu.setLayoutParams(menuLayout);
			imgMenu.setImageDrawable(newTopMenu.mIcon);
			// 设置变换方式，显示时以中间为起点向四周显示，超出的部分不显示
			imgMenu.setScaleType(ScaleType.CENTER);
			imgMenu.setOnClickListener(listener);
			imgMenu.setTag(newTopMenu);
			mMenuContainer.addView(imgMenu, position, menuLayout);
		}
	}

	/**
	 * 隐藏顶水菜单
	 * 
	 * @param topMenu
	 */
	public void hideTopMenu(TopMenu topMenu) {
		if (topMenu != null) {
			int count = mMenuContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = mMenuContainer.getChildAt(i);
				TopMenu otherMenu = (TopMenu) view.getTag();
				if (otherMenu == topMenu) {
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 隐藏顶水菜单
	 * 
	 * @param id
	 */
	public void hideTopMenu(int id) {
		// An id of 0 is ignored. A TopMenu on which setId was never called has id 0, so it can
		// only be reached through the TopMenu overload. Every child's tag is cast to TopMenu and
		// read.
		if (id != 0) {
			int count = mMenuContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = mMenuContainer.getChildAt(i);
				TopMenu otherMenu = (TopMenu) view.getTag();
				if (otherMenu.getId() == id) {
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 显示顶水菜单
	 * 
	 * @param topMenu
	 */
	public void showTopMenu(TopMenu topMenu) {
		if (topMenu != null) {
			int count = mMenuContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = mMenuContainer.getChildAt(i);
				TopMenu otherMenu = (TopMenu) view.getTag();
				if (otherMenu == topMenu) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 显示顶水菜单
	 * 
	 * @param id
	 */
	public void showTopMenu(int id) {
		// Matches children the same way as hideTopMenu(int), but makes them visible.
		if (id != 0) {
			int count = mMenuContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = mMenuContainer.getChildAt(i);
				TopMenu otherMenu = (TopMenu) view.getTag();
				if (otherMenu.getId() == id) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 隐藏所有的顶部菜单
	 */
	public void hideAllTopMenus() {
		// Hides the whole container, but each icon keeps its own visibility, so showAllTopMenus
		// restores icons that were hidden one by one in their hidden state.
		mMenuContainer.setVisibility(View.GONE);
	}

	/**
	 * 显示顶部菜单
	 */
	public void showAllTopMenus() {
		mMenuContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 创建完TopMenu对象后，调用这个函数设置监听器对象
	 * 
	 * @param listener
	 */
	public void setOnTopMenuClickListener(TopMenuClickListener listener) {
		this.mUserSetMenuClickListener = listener;
	}

	/**
	 * 标签栏的维护
	 */

	/**
	 * 添加标签，返回标签的索引，未添加时返回-1
	 * 
	 * @param tab
	 */
	public int addTab(ZTab tab) {
		// ZTab does not override equals, so contains checks for the same instance. The new index
		// is size-1; for example, the third tab gets 2, which is also its child position in
		// mTabContainer. The first added tab also makes the tab bar visible.
		int result = -1;
		if (tab != null) {
			if (mTabs == null) {
				mTabs = new ArrayList<ZTab>();
			}
			// 防止重复添加
			if (!mTabs.contains(tab)) {
				mTabBarContainer.setVisibility(View.VISIBLE);
				mTabs.add(tab);
				result = mTabs.size() - 1;
				tab.setIndex(result);
				// 添加一个Tab标签
				TextView txtTab = new TextView(getContext());
				txtTab.setText(tab.mTitle);
				txtTab.setGravity(Gravity.CENTER);
				txtTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.ts_tab_bar_tab_text_size));
				txtTab.setTextColor(getResources().getColor(
						R.color.ts_tab_bar_tab_text_color_normal));
				txtTab.setOnClickListener(mTabClickLisetener);
				txtTab.setTag(tab);

				// A width of 0 with weight 1 splits the bar equally among all tabs.
				LinearLayout.LayoutParams tabLayout = new LayoutParams(0, LayoutParams.MATCH_PARENT);
				tabLayout.weight = 1;// 各自平分
				mTabContainer.addView(txtTab, tabLayout);
				requestLayout();
			}
		}
		return result;
	}

	/**
	 * 隐藏标签
	 */
	public void hideAllTabs() {
		mTabBarContainer.setVisibility(View.GONE);
	}

	/**
	 * 显示所有标签
	 */
	public void showAllTabs() {
		mTabBarContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标签栏点击监听器
	 * 
	 * @param listener
	 */
	public void setOnTabClickListener(TabClickListener listener) {
		this.mUserSetTabClickListener = listener;
	}

	/**
	 * 设置选定的标签，设置后会自动设置其他标签不选中， 通过标签指定
	 * 
	 * @param tabIndex
	 * @return
	 */
	public boolean setSelectedTab(int tabIndex) {
		boolean result = false;
		// An index out of range returns false and changes nothing; a valid index returns true even
		// when that tab is already selected.
		if (mTabs.size() <= tabIndex || tabIndex < 0) {

		} else {
			// 当前选中标签的索引号
			if (mCurrentIndex != tabIndex) {
				int lastSelectedIndex = mCurrentIndex;
				mCurrentIndex = tabIndex;
				TextView txtTab = (TextView) mTabContainer.getChildAt(tabIndex);
				txtTab.setTextColor(getResources().getColor(
						R.color.ts_tab_bar_tab_text_color_selected));

				// 看之前有没有选中的项目
				if (lastSelectedIndex != -1 && lastSelectedIndex >= 0
						&& lastSelectedIndex < mTabs.size()) {
					TextView lastselected = (TextView) mTabContainer.getChildAt(lastSelectedIndex);
					lastselected.setTextColor(getResources().getColor(
							R.color.ts_tab_bar_tab_text_color_normal));
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * 获取当前选中的Tab
	 * 
	 * @return
	 */
	public ZTab getSelectedTab() {
		return (mTabs.size() <= mCurrentIndex || mCurrentIndex < 0) ? null : mTabs
				.get(mCurrentIndex);
	}

	/**
	 * 获取当前选中的Tab的索引，从0开始计数
	 * 
	 * @return
	 */
	public int getSelectedTabIndex() {
		return mCurrentIndex;
	}

	/**
	 * 标签对象，用于添加标签 用户设置每个标签的属性
	 * 
	 */
	public static class ZTab {
		private Object mTag;
		private String mTitle;
		private int mIndex;

		public ZTab(String tabTitle) {
			this.mTitle = tabTitle;
		}

		public void setTag(Object tag) {
			this.mTag = tag;
		}

		public Object getTag() {
			return mTag;
		}

		public int getIndex() {
			return mIndex;
		}

		private void setIndex(int index) {
			this.mIndex = index;
		}

	}

	/**
	 * 顶部菜单对象 这里的对象为图标样式，显示图标。
	 * 
	 */
	public static class TopMenu {
		private Drawable mIcon;
		private Object mTag;
		// 由设置人员设置，唯一标示一个菜单项
		private int mId;

		public TopMenu(Drawable icon) {
			this.mIcon = icon;
		}

		public void setId(int id) {
			this.mId = id;
		}

		public int getId() {
			return mId;
		}

		public void setTag(Object tag) {
			this.mTag = tag;
		}

		public Object getTag() {
			return mTag;
		}

	}

	public interface BackButtonClickListener {
		public void onBackBtnClicked(View view);
	}

	/**
	 * 顶部菜单的点击事件
	 * 
	 */
	public interface TopMenuClickListener {
		public void onTopMenuClicked(TopMenu tag);
	}

	/**
	 * 标签点击事件监听器
	 * 
	 */
	public interface TabClickListener {
		public void onTabClicked(ZTab tab, int index);
	}

}

/*
 * Shows the locally stored resources of one kind, picked by the "type" intent extra, and lets the
 * user check rows and delete them. onCreate reads the type, builds the action bar and the list,
 * and registers dataListener with ThemeDataStore. The adapter re-queries ThemeDataStore on every
 * call, so a change notice for the same type only needs notifyDataSetChanged. Checked rows collect
 * in selectedItems, which the delete top menu uses after a confirmation dialog. Preview bitmaps
 * come from ImageLoader, and imageCallback hands finished loads to the visible rows that match.
 */
package com.quadetia.themestore.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.image.ImageLoadCallback;
import com.quadetia.themestore.manager.FontManager;
import com.quadetia.themestore.manager.ThemeManager3;
import com.quadetia.themestore.manager.ThemeManager4;
import com.quadetia.themestore.view.widget.ActionBarUtil;
import com.quadetia.themestore.view.widget.ActionBarView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 本地资源界面
 *
 */
public class LocalResActivity extends Activity {
	/**
	 * Defaults to 0 when the extra is absent; 0 matches no case, so the title id stays 0 and
	 * getDataList returns null, giving an empty list.
	 */
	private int resType = 0;
	/**
	 * Both heights go to ImageLoader.load; itemHeight starts equal to defaultItemHeight and
	 * nothing here changes it.
	 */
	private int defaultItemHeight;
	private int itemHeight;

	private ActionBarView actionBar;
	private ListView listView;
	private ResAdapter adapter;

	/**
	 * Holds the ResourceItem objects themselves, so getView restores a row's check state with
	 * contains() on the item from the current list, and the delete methods remove each item as it
	 * is deleted.
	 */
	private HashSet<ResourceItem> selectedItems = new HashSet<ResourceItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setupViews, because the title, the delete dialog and the adapter's data all
		// branch on it.
		resType = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.ts_local_res_layout);
		listView = (ListView) findViewById(R.id.ts_local_res_listview);
		actionBar = (ActionBarView) findViewById(R.id.ts_action_bar_layout);
		DeviceUtils.adjustForStatusBar(this, actionBar);

		// Set before setupViews, since getView passes these heights to ImageLoader.
		defaultItemHeight = getResources().getDimensionPixelSize(R.dimen.locak_res_list_item_default_height);
		itemHeight = defaultItemHeight;

		setupViews();
		// Registered only after setupViews has created the adapter, because onChanged calls
		// notifyDataSetChanged on it.
		ThemeDataStore.getInstance().addListener(dataListener);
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

	@Override
	protected void onDestroy() {
		// Pending loads are keyed by the caller string, which is this class's name.
		ImageLoader.getInstance().cancel(imageCallback.getCaller());
		ThemeDataStore.getInstance().removeListener(dataListener);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Releasing here stops image results and data notices from reaching a finishing activity;
		// onDestroy repeats it for when the activity is destroyed without finish() being called.
		ImageLoader.getInstance().cancel(imageCallback.getCaller());
		ThemeDataStore.getInstance().removeListener(dataListener);
	}

	private void setupViews() {
		// action bar
		int titleId = 0;
		// Types 100, 1100, 5100, 6100 and 7100 take the theme, wallpaper, lockscreen, icon and
		// font titles; any other type leaves titleId at 0.
		switch (resType) {
		case 100:
			titleId = R.string.local_res_title_theme;
			break;
		case 1100:
			titleId = R.string.local_res_title_wallpaper;
			break;
		case 5100:
			titleId = R.string.local_res_title_lockscreen;
			break;
		case 6100:
			titleId = R.string.local_res_title_icon;
			break;
		case 7100:
			titleId = R.string.local_res_title_font;
			break;
		}
		actionBar.setTitle(titleId);
		actionBar.setOnBackButtonClickListener(new ActionBarView.BackButtonClickListener() {
			@Override
			public void onBackBtnClicked(View source) {
				LocalResActivity.this.finish();
			}
		});
		Drawable mDeleteDrawable = getResources().getDrawable(R.drawable.ts_btn_actionbar_delete);
		ActionBarView.TopMenu deleteMenu = new ActionBarView.TopMenu(mDeleteDrawable);
		actionBar.addTopMenu(deleteMenu);
		actionBar.setOnTopMenuClickListener(new ActionBarView.TopMenuClickListener() {
			@Override
			public void onTopMenuClicked(ActionBarView.TopMenu topMenu) {
				// With nothing checked the tap is ignored and no dialog appears.
				if (selectedItems.size() == 0) {
					return;
				}

				// Only type 1100 goes to deleteWallpapers; the other types differ only in dialog
				// text and all use deleteThemes. The delete runs only from the confirm Runnable.
				if (resType == 100) {
					ActionBarUtil.setConfirm(LocalResActivity.this,
							getString(R.string.detail_theme_theme_delete_themelist_title),
							getString(R.string.detail_theme_theme_delete_themelist_content), new Runnable() {
								@Override
								public void run() {
									deleteThemes();
								}
							});

				}
				else if (resType == 1100) {
					ActionBarUtil.setConfirm(LocalResActivity.this,
							getString(R.string.local_wallpaper_delete_wallpaperlist_title),
							getString(R.string.local_wallpaper_delete_wallpaperlist_content), new Runnable() {
								@Override
								public void run() {
									deleteWallpapers();
								}
							});
				}
				else if (resType == 5100) {
					ActionBarUtil.setConfirm(LocalResActivity.this,
							getString(R.string.detail_theme_theme_delete_lockscreen_title),
							getString(R.string.detail_theme_theme_delete_lockscreen_content), new Runnable() {
								@Override
								public void run() {
									deleteThemes();
								}
							});

				}
				else if (resType == 6100) {
					ActionBarUtil.setConfirm(LocalResActivity.this,
							getString(R.string.detail_theme_theme_delete_icon_title),
							getString(R.string.detail_theme_theme_delete_icon_content), new Runnable() {
								@Override
								public void run() {
									deleteThemes();
								}
							});

				}
				else if (resType == 7100) {
					ActionBarUtil.setConfirm(LocalResActivity.this,
							getString(R.string.detail_theme_theme_delete_font_title),
							getString(R.string.detail_theme_theme_delete_font_content), new Runnable() {
								@Override
								public void run() {
									deleteThemes();
								}
							});

				}
			}
		});

		// list
		adapter = new ResAdapter();
		listView.setAdapter(adapter);
		// With no divider, the space between rows comes from the padding set in getView.
		listView.setDivider(null);
	}

	private void deleteThemes() {
		// Loops over a snapshot array so that selectedItems can shrink inside the loop without a
		// ConcurrentModificationException.
		Object[] selected = selectedItems.toArray();
		boolean deleted = true;
		for (Object item : selected) {
			// ThemeSet entries go to ThemeManager3 and LocalItem entries to FontManager; an entry
			// of any other type is neither deleted nor counted as a failure. Example: three
			// selected and one fails, so one failure toast appears, two items leave the selection
			// and no success toast follows.
			if (item instanceof ThemeSet) {
				if (!ThemeManager3.getInstance().deleteTheme((ThemeSet) item))
				{
					deleted = false;
					Toast.makeText(this, getString(R.string.delete_theme_faild_prompt_text, ((ThemeSet) item).name),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					selectedItems.remove(item);
				}
			} else if (item instanceof LocalItem) {
				if (!FontManager.getInstance().deleteFont((LocalItem) item))
				{
					deleted = false;
					Toast.makeText(this, getString(R.string.delete_theme_faild_prompt_text, ((LocalItem) item).name),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					selectedItems.remove(item);
				}
			}
		}
		// Each deleted item leaves the selection; after any failure only the failed items stay
		// selected, and each failure has already shown its own toast. The success count is the number
		// of selected items.
		if (deleted) {
			Toast.makeText(this, getString(R.string.delete_theme_success_prompt_text, selected.length),
					Toast.LENGTH_SHORT).show();
			selectedItems.clear();
		}
	}

	private void deleteWallpapers() {
		// Same pattern as deleteThemes: only ThemeStatus entries are deleted, through
		// ThemeManager4, and a failure toast names the item's tempPath.
		Object[] selected = selectedItems.toArray();
		boolean deleted = true;
		for (Object item : selected) {
			if (item instanceof ThemeStatus) {
				if (!ThemeManager4.getInstance().deleteTheme((ThemeStatus) item))
				{
					deleted = false;
					Toast.makeText(this, getString(R.string.delete_wallpaper_faild_prompt_text, ((ThemeStatus) item).tempPath),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					selectedItems.remove(item);
				}
			}
		}
		// The count comes from the snapshot taken before the loop, so it covers every item that
		// was selected.
		if (deleted) {			
			Toast.makeText(this, getString(R.string.delete_wallpaper_success_prompt_text, selected.length),
					Toast.LENGTH_SHORT).show();
			selectedItems.clear();
		}
	}

	private ImageLoadCallback imageCallback = new ImageLoadCallback() {
		@Override
		public String getCaller() {
			return LocalResActivity.class.getName();
		}

		@Override
		public boolean isNeedToDecode(String id) {
			// Once the activity is finishing, decoding is declined so no work is done for views
			// that are going away.
			if (isDestroyed() || isFinishing()) {
				return false;
			}
			// A decode is wanted only if a row now attached to the list shows this id; rows that
			// have scrolled off and been reused for another item no longer match.
			int childCount = listView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = listView.getChildAt(i);
				if (child instanceof ThemeResourceItemView) {
					if (((ThemeResourceItemView) child).matchesId(id)) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void onImageLoadSuccess(String id, Bitmap bitmap) {
			if (isDestroyed() || isFinishing()) {
				return;
			}
			// A result can arrive after its row was reused, so each visible row checks the id
			// itself and only rows still bound to it take the bitmap.
			int childCount = listView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = listView.getChildAt(i);
				if (child instanceof ThemeResourceItemView) {
					((ThemeResourceItemView) child).updateBitmapIfMatch(id, bitmap);
				}
			}
		}

		@Override
		public void onImageLoadFailed(String id, String errorMsg) {

		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	private ThemeResourceItemView.OnCheckedChangeListener checkedListener = new ThemeResourceItemView.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(ThemeResourceItemView view, boolean isChecked) {
			// getView sets the tag to the bound item, so this is the item the row showed when its
			// box toggled; a row with no tag is ignored.
			ResourceItem ri = (ResourceItem) view.getTag();
			if (ri != null) {
				if (isChecked) {
					selectedItems.add(ri);
				} else {
					selectedItems.remove(ri);
				}
			}
		}
	};

	private ThemeDataStore.ChangeListener dataListener = new ThemeDataStore.ChangeListener() {
		@Override
		public void onChanged(int columnType) {
			if (isDestroyed() || isFinishing()) {
				return;
			}
			// Other column types are ignored; because getCount and getView re-query the store,
			// notifyDataSetChanged is all a refresh needs.
			if (resType == columnType) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private class ResAdapter extends BaseAdapter {

		/**
		 * Read once from resources in the constructor and applied to every row in getView.
		 */
		private int paddingHorizontal = 0;
		private int paddingVertical = 0;
		private int paddingFirst = 0;
		private int paddingLast = 0;

		public ResAdapter() {
			Resources res = getResources();
			paddingHorizontal = res.getDimensionPixelSize(R.dimen.local_res_list_item_horizontal_padding);
			paddingVertical = res.getDimensionPixelSize(R.dimen.local_res_list_item_vertical_padding);

			paddingFirst = res.getDimensionPixelSize(R.dimen.local_res_list_fst_lst_item_padding);
			paddingLast = res.getDimensionPixelSize(R.dimen.local_res_list_fst_lst_item_padding);
		}

		/**
		 * Not cached: each getCount and getView call fetches the store's current list for resType,
		 * and an unknown type yields null.
		 */
		private ArrayList<? extends ResourceItem> getDataList() {
			ArrayList<? extends ResourceItem> list = null;
			switch (resType) {
			case 100:
				list = ThemeDataStore.getInstance().getThemeSets(100);
				break;
			case 1100:
				list = ThemeDataStore.getInstance().getThemeStatuses(1100);
				break;
			case 5100:
				list = ThemeDataStore.getInstance().getOnlineThemeSets(5100);
				break;
			case 6100:
				list = ThemeDataStore.getInstance().getLocalThemeSets(6100);
				break;
			case 7100:
				list = ThemeDataStore.getInstance().getLocalItems(7100);
				break;
			}
			return list;
		}

		@Override
		public int getCount() {
			ArrayList<? extends ResourceItem> list = getDataList();
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Layout params, padding and listeners are set only when a row is first created, since
			// none of them depend on position.
			ThemeResourceItemView itemView = (ThemeResourceItemView) convertView;
			if (itemView == null) {
				itemView = new ThemeResourceItemView(LocalResActivity.this);
				itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				itemView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				itemView.setOnClickListener(itemClickListener);
				itemView.setOnCheckedChangeListener(checkedListener);
			}

			ArrayList<? extends ResourceItem> list = getDataList();
			// getView is only asked for positions below getCount, so the list is non-null and the
			// index is in range here.
			ResourceItem item = list.get(position);
			boolean isChecked = selectedItems.contains(item);

			Bitmap bitmap = null;
			if (resType == 1100) {
				// Whatever load returns, possibly null, is bound now; a later onImageLoadSuccess
				// for the same tempPath updates the row through imageCallback.
				bitmap = ImageLoader.getInstance().load(item.tempPath, imageCallback, item.file, defaultItemHeight, itemHeight);
				itemView.setUseAlternateName(true);
			} else {
				bitmap = ImageLoader.getInstance().load(item.tempPath, imageCallback, item.file, defaultItemHeight, itemHeight);
			}
			// The tag must point at the new item before setChecked, because checkedListener reads
			// the tag to update selectedItems.
			itemView.setTag(item);
			itemView.bind(item, bitmap);
			itemView.setChecked(isChecked);

			// Paid items of type 1100 and any item whose progress equals 16 are disabled; every
			// other row is enabled explicitly, because a reused view keeps its old state.
			if (resType == 1100 && item.isPaid) {
				itemView.setEnabled(false);
			} else if (((ResourceItem) item).progress == 16) {
				itemView.setEnabled(false);
			} else {
				itemView.setEnabled(true);
			}

			// 第一个和最后一个item特殊处理
			if (position == 0) {
				itemView.setPaddingTop(paddingFirst);
			} else {
				itemView.setPaddingTop(paddingVertical);
			}
			if (position == list.size() - 1) {
				itemView.setPaddingBottom(paddingLast);
			} else {
				itemView.setPaddingBottom(paddingVertical);
			}

			return itemView;
		}

	}
}

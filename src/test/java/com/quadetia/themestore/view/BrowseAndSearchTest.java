package com.quadetia.themestore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.view.theme.ThemeActivity;
import com.quadetia.themestore.view.theme.ThemeCategoryFragment;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;
import com.quadetia.themestore.view.wallpaper.WallpaperActivity;
import com.quadetia.themestore.view.wallpaper.WallpaperNewFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The browse screens against the store server stand-in (stubs/server: 20 wallpapers, 3 theme labels). */
@RunWith(RobolectricTestRunner.class)
public class BrowseAndSearchTest {

	private final ThemeDataStore store = ThemeDataStore.getInstance();

	@Before
	public void emptyLists() {
		// The store is one per JVM: lists and page counters start empty in every test.
		store.clearThemeStatuses(1300);
		store.setIntValue(1300, 0);
		for (int type : new int[] { 600, 3200 }) {
			store.clearThemeSets(type);
			store.setIntValue(type, 0);
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
		assertTrue(done.getAsBoolean());
	}

	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return type.cast(f);
		return null;
	}

	@Test
	public void newTabShowsFirstPageAndScrollLoadsSecond() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		final WallpaperNewFragment tab = fragment(activity, WallpaperNewFragment.class);
		waitFor(() -> store.getThemeStatuses(1300) != null && tab.listView.getChildCount() > 0);
		assertEquals(18, store.getThemeStatuses(1300).size());
		assertEquals(View.GONE, tab.waitingView.getVisibility());
		// Two wallpapers a row; scrolling down to the end asks for the second page (2 more).
		waitFor(() -> {
			tab.listView.scrollListBy(30);
			return store.getThemeStatuses(1300).size() == 20;
		});
		assertEquals(10, tab.listView.getAdapter().getCount() - tab.listView.getFooterViewsCount());
	}

	@Test
	public void categoryTapShowsItsThemesAndATapOpensTheDetail() throws Exception {
		ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		((ViewPager) themes.findViewById(R.id.pager)).setCurrentItem(2);
		final ThemeCategoryFragment tab = fragment(themes, ThemeCategoryFragment.class);
		waitFor(() -> tab.listView.getChildCount() > 0 && tab.waitingView.getVisibility() == View.GONE);
		((ViewGroup) tab.listView.getChildAt(0)).getChildAt(0).performClick();
		Intent intent = shadowOf(themes).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("mode", 0));
		assertEquals(600, intent.getIntExtra("type", 0));
		assertEquals("nature", intent.getStringExtra("code"));
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		final SearchResultActivity.SearchResultFragment list = fragment(result, SearchResultActivity.SearchResultFragment.class);
		waitFor(() -> list.listView.getChildCount() > 0 && list.waitingView.getVisibility() == View.GONE);
		assertEquals(2, store.getThemeSets(600).size());
		assertEquals("t1001", store.getThemeSets(600).get(0).themeId);
		assertEquals("t1003", store.getThemeSets(600).get(1).themeId);

		View row = list.listView.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float x = row.getWidth() / 6f, y = row.getHeight() / 2f;
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Intent detail = shadowOf(list.getActivity()).getNextStartedActivity();
		assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("t1001", detail.getStringExtra("uid"));
		assertEquals("search", detail.getStringExtra("from"));
	}

	@Test
	public void albumWithNoItemsShowsTheEmptyPrompt() throws Exception {
		// As a notice or welcome image opens a theme album (mode 3, list 3200) by its banner's id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("title", "Album").putExtra("mode", 3).putExtra("type", 3200).putExtra("code", "no-such-banner");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		final SearchResultActivity.SearchResultFragment list = fragment(result, SearchResultActivity.SearchResultFragment.class);
		waitFor(() -> !list.waitingView.isProgressing());
		assertEquals(View.VISIBLE, list.waitingView.getVisibility());
		assertEquals(list.getString(R.string.search_result_empty_prompt),
				((TextView) list.waitingView.getChildAt(1)).getText().toString());
	}

	@Test
	public void twoAlbumsOpenedOneAfterTheOtherEachShowTheirOwnItems() throws Exception {
		// As a tap on a theme banner opens its album (mode 3, list 3200): b4's album, then b2's.
		String[][] albums = { { "b4", "t1001", "t1003" }, { "b2", "t1004", "t1005" } };
		for (String[] album : albums) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
					.putExtra("title", album[0]).putExtra("mode", 3).putExtra("type", 3200).putExtra("code", album[0]);
			SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
			final SearchResultActivity.SearchResultFragment list = fragment(result, SearchResultActivity.SearchResultFragment.class);
			waitFor(() -> list.listView.getChildCount() > 0 && list.waitingView.getVisibility() == View.GONE);
			assertEquals(album[1], store.getThemeSets(3200).get(0).themeId);
			assertEquals(album[2], store.getThemeSets(3200).get(store.getThemeSets(3200).size() - 1).themeId);
		}
	}
}

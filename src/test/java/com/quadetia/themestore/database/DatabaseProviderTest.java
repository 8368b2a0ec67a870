package com.quadetia.themestore.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.quadetia.themestore.StoreFixtures;
import com.quadetia.themestore.channel.base.BaseThemeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

	@Test
	public void anotherAppReadsAndChangesTheLocalThemes() throws Exception {
		StoreFixtures.makeTheme("301", "Blue");
		new BaseThemeUtil().loadLocalThemeInfos(0, 10);

		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri themes = Uri.parse("content://com.quadetia.themestore/local_theme");
		Cursor c = resolver.query(themes, new String[] {"uid", "title"}, "uid=?", new String[] {"301"}, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("301", c.getString(0));
		assertEquals("Blue", c.getString(1));
		c.close();

		ContentValues values = new ContentValues();
		values.put("uid", "302");
		Uri row = resolver.insert(themes, values);
		values.put("title", "Red");
		assertEquals(1, resolver.update(row, values, null, null));
		assertEquals(1, resolver.delete(row, null, null));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownTableIsRefused() {
		RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.quadetia.themestore/sqlite_master"), null, null, null, null);
	}
}

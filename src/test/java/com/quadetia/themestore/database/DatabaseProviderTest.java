package com.quadetia.themestore.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.util.ThemeConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

	/** A .theme zip as the store downloads it: a description and a cover. */
	static File makeTheme(String uid, String label) throws Exception {
		File file = new File(ThemeConstants.THEMES_DIR + uid + ".theme");
		file.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("description.xml"));
		zip.write(("<theme><item key=\"label_en\" value=\"" + label + "\"/></theme>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("preview/min_preview.jpg"));
		zip.write(new byte[] {1, 2, 3});
		zip.close();
		return file;
	}

	@Test
	public void anotherAppReadsAndChangesTheLocalThemes() throws Exception {
		makeTheme("301", "Blue");
		new BaseThemeUtil().loadLocalThemeInfos(0, 10);

		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri themes = Uri.parse("content://com.quadetia.themestore/local_theme");
		Cursor c = resolver.query(themes, new String[] {"uid", "title"}, null, null, null);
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
		assertEquals(2, resolver.delete(themes, null, null));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownTableIsRefused() {
		RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.quadetia.themestore/sqlite_master"), null, null, null, null);
	}
}

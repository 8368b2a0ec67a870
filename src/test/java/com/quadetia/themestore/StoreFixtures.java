package com.quadetia.themestore;

import com.quadetia.themestore.util.ThemeConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Local files as the store finds them on a phone. */
public class StoreFixtures {

	/** A .theme zip as the store downloads it: a description and a cover. */
	public static File makeTheme(String uid, String label) throws Exception {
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
}

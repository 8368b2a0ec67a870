package com.quadetia.themestore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadetia.themestore.util.ThemeConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Local files and a network as the store meets them on a phone. */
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

	/** Robolectric's default network has no type name; the request headers carry it. */
	public static void wifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}
}

package com.quadetia.themestore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.quadetia.themestore.util.image.ImageLoadCallback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static class Recorder implements ImageLoadCallback {
		final String caller;
		final List<Bitmap> loaded = new ArrayList<Bitmap>();
		final List<String> failed = new ArrayList<String>();

		Recorder(String caller) { this.caller = caller; }
		public String getCaller() { return caller; }
		public boolean isNeedToDecode(String url) { return true; }
		public void onImageLoadFailed(String url, String reason) { failed.add(url); }
		public void onImageLoadSuccess(String url, Bitmap bitmap) { loaded.add(bitmap); }
	}

	private File makeTheme() throws Exception {
		File theme = tmp.newFile("blue.theme");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(theme));
		zip.putNextEntry(new ZipEntry("preview/min_preview.png"));
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", zip);
		zip.closeEntry();
		zip.close();
		return theme;
	}

	private void waitFor(Recorder r) throws Exception {
		for (int i = 0; i < 500 && r.loaded.isEmpty() && r.failed.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void loadsThemeEntryThenServesItFromCache() throws Exception {
		File theme = makeTheme();
		String src = theme.getAbsolutePath() + "$preview/min_preview.png";
		Recorder r = new Recorder("list");

		assertNull(ImageLoader.getInstance().load(src, r));
		waitFor(r);
		assertEquals(1, r.loaded.size());
		assertEquals(40, r.loaded.get(0).getWidth());
		assertEquals(20, r.loaded.get(0).getHeight());

		assertTrue(theme.delete());
		assertSame(r.loaded.get(0), ImageLoader.getInstance().load(src, r));
	}

	@Test
	public void missingEntryFailsAndCancelledCallerHearsNothing() throws Exception {
		File theme = makeTheme();
		Recorder kept = new Recorder("kept");
		Recorder gone = new Recorder("gone");
		String src = theme.getAbsolutePath() + "$res/none.jpg";

		ImageLoader.getInstance().load(src, kept);
		ImageLoader.getInstance().load(src, gone);
		ImageLoader.getInstance().cancel("gone");
		waitFor(kept);

		assertEquals(1, kept.failed.size());
		assertTrue(gone.failed.isEmpty() && gone.loaded.isEmpty());
	}

	@Test
	public void fetchesHttpImageIntoCacheDir() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] body = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/img/cover.png";
			Recorder r = new Recorder("web");
			assertNull(ImageLoader.getInstance().load(url, r, 15, 5));
			waitFor(r);
			assertEquals(15, r.loaded.get(0).getWidth());
			String[] cached = new File(ThemeConstants.CACHE_DIR).list();
			assertEquals(1, cached.length);
			assertTrue(cached[0].endsWith("cover.png"));
		} finally {
			server.stop(0);
		}
	}
}

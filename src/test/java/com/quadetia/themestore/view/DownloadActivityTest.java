package com.quadetia.themestore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.download.DownloadEntry;
import com.quadetia.themestore.download.DownloadInfo;
import com.quadetia.themestore.download.DownloadManager;
import com.quadetia.themestore.download.DownloadService;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.util.ThemeConstants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	private static final int SIZE = 64 * 8192;
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private ServiceController<DownloadService> service;
	private int startId;

	/** A file server that sends 8 KB every 100 ms, from where a Range request asks. */
	private String serveSlowly() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/d1.theme", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, SIZE - from);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int sent = from; sent < SIZE; sent += 8192) {
					out.write(new byte[Math.min(8192, SIZE - sent)]);
					out.flush();
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// the client stopped reading: a pause
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/d1.theme";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Robolectric records service starts; hand them to the running DownloadService. */
	private void runService() {
		Intent start;
		while ((start = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) service = Robolectric.buildService(DownloadService.class, start).create();
			service.withIntent(start).startCommand(0, ++startId);
		}
	}

	private DownloadInfo waitFor(int status) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (DownloadInfo task : DownloadManager.getInstance().getAllTasks()) {
				if ("d1".equals(task.getEntry().getRemoteId()) && task.getStatus() == status) return task;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no task with status " + status);
	}

	private static String textOf(NotificationManager notifications, DownloadInfo task) {
		Notification shown = shadowOf(notifications).getNotification((int) task.getId());
		return shown == null ? null : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void tapPausesAndResumesARunningDownloadAlsoAfterARestart() throws Exception {
		DownloadEntry entry = new DownloadEntry(1);
		entry.name = "Slow";
		entry.remoteId = "d1";
		entry.subtitle = serveSlowly();
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ExpandableListView list = activity.findViewById(R.id.downloadList);
		DownloadManager.getInstance().startDownload(entry);
		runService();
		waitFor(192);
		// A pause and a resume at once, before the worker stops: it goes on.
		list.performItemClick(null, 1, 0);
		runService();
		list.performItemClick(null, 1, 0);
		runService();
		waitFor(192);
		list.performItemClick(null, 1, 0);
		runService();
		DownloadInfo task = waitFor(193);
		// The worker stops at its next read; then the paused notification shows and a tap resumes.
		String pausedText = activity.getString(R.string.download_pause);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 500 && !pausedText.equals(textOf(notifications, task)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(pausedText, textOf(notifications, task));
		assertTrue(task.getCurrentSize() > 0 && task.getCurrentSize() < SIZE);
		// Tapping the notification opens this list.
		Notification shown = shadowOf(notifications).getNotification((int) task.getId());
		assertEquals(DownloadActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// The store starts again, as after the phone killed it: new managers, service and MainActivity.
		service.destroy();
		service = null;
		ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ThemeDataStore.class, "instance", null);
		MainActivityTest.start();
		StoreTestSupport.waitFor(() -> !DownloadManager.getInstance().getAllTasks().isEmpty()); // loaded 200 ms after the start
		list = Robolectric.buildActivity(DownloadActivity.class).setup().get().findViewById(R.id.downloadList);
		list.performItemClick(null, 1, 0);
		runService();
		waitFor(200);
		assertEquals(SIZE, new File(ThemeConstants.THEMES_DIR + "d1.theme").length());

		// The finished row's view, reused for a running download, offers its pause button again.
		DownloadEntry next = new DownloadEntry(1);
		next.name = "Slow 2";
		next.remoteId = "d2";
		next.subtitle = entry.subtitle;
		DownloadManager.getInstance().startDownload(next);
		runService();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		View finished = adapter.getChildView(1, 0, false, null, list);
		assertEquals(View.VISIBLE, adapter.getChildView(0, 0, false, finished, list)
				.findViewById(R.id.pause_task).getVisibility());
		list.performItemClick(null, 1, 0);
		runService();
	}
}

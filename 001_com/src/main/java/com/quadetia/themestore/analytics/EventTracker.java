package com.quadetia.themestore.analytics;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Records statistics packets (events, device, location and city reports) in the order they come,
 * appending each to the behaviour file. Packets tracked before init wait and are written then.
 */
public class EventTracker {
	private static final String TAG = "EventTracker";
	private static EventTracker instance = null;

	private final ArrayList<PacketBase> pending = new ArrayList<PacketBase>();
	private File file;

	public static synchronized EventTracker getInstance() {
		if (instance == null) {
			instance = new EventTracker();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		file = new File(context.getDir("behavior", Context.MODE_PRIVATE), "events");
		flush();
	}

	public synchronized void track(PacketBase packet) {
		Log.d(TAG, packet.toString());
		pending.add(packet);
		if (file != null) {
			flush();
		}
	}

	private void flush() {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			while (!pending.isEmpty()) {
				pending.get(0).write(out);
				pending.remove(0);
			}
			pending.clear();
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

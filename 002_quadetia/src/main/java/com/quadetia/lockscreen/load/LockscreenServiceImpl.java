package com.quadetia.lockscreen.load;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quadetia.apk.Logger;
import com.quadetia.engine.Engine2;
import com.quadetia.framework.lockscreen.load.LockscreenInterface;
import com.quadetia.music.MusicControl;
import com.quadetia.lockscreen.load.vivo.VivoMessageHandler;
import com.quadetia.lockscreen.load.zte.ZteMessageHandler;
import com.quadetia.serviceconversion.StatusReporter;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * The lockscreen that LockscreenService loads by name: it builds the engine from the lockscreen
 * document (lockscreen.xml in the app's "lockscreen" dir), picks the ROM's message handler and
 * passes the host's messages to them. Music buttons send media keys; the music elements follow the
 * player's play-state and metadata broadcasts while the engine is loaded.
 */
public class LockscreenServiceImpl implements LockscreenInterface {
	private static final String TAG = "LockscreenServiceImpl";

	Engine2 engine;

	BaseMsgHandler msgHandler;

	private BroadcastReceiver player;

	@Override
	public boolean onInit(Context context, Handler h, int flag) {
		StatusReporter.getInstance().setHandler(h);
		if (player != null) {
			try {
				engine.context.unregisterReceiver(player);
			} catch (IllegalArgumentException e) {
				// the host's earlier context has dropped it already
			}
			player = null;
		}
		engine = new Engine2(context, new MediaKeys(context));
		File document = new File(context.getDir("lockscreen", Context.MODE_PRIVATE), "lockscreen.xml");
		if (document.exists()) {
			try (FileInputStream in = new FileInputStream(document)) {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				engine.load(parser);
			} catch (Exception e) {
				Logger.getInstance().log(TAG, "cannot load " + document + ": " + e);
			}
		}
		if (engine.musicControl != null) {
			final MusicControl music = engine.musicControl;
			player = new BroadcastReceiver() {
				public void onReceive(Context c, Intent intent) {
					music.setPlaying(intent.getBooleanExtra("playing", music.playing));
					String track = intent.getStringExtra("track");
					String artist = intent.getStringExtra("artist");
					if (track != null)
						music.setDisplayText(track);
					if (artist != null)
						music.setSingerText(artist);
				}
			};
			IntentFilter filter = new IntentFilter("com.android.music.playstatechanged");
			filter.addAction("com.android.music.metachanged");
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(player, filter, Context.RECEIVER_EXPORTED);
			} else {
				context.registerReceiver(player, filter);
			}
		}
		String rom = Build.MANUFACTURER.toLowerCase();
		if (rom.contains("vivo")) {
			msgHandler = new VivoMessageHandler();
		} else if (rom.contains("zte")) {
			msgHandler = new ZteMessageHandler();
		} else {
			msgHandler = new BaseMsgHandler();
		}
		msgHandler.mEngineManager = engine;
		return msgHandler.init(context, h);
	}

	@Override
	public Object onWrapperCall(Message msg) {
		return msgHandler.handleMessage(msg);
	}

	/**
	 * Touches go to the engine, an activity start asks the ROM's handler whether to unlock, other
	 * messages go to the handler.
	 */
	@Override
	public boolean onWrapperMsg(Message msg) {
		if (msg.obj instanceof MotionEvent) {
			return engine.onTouchEvent((MotionEvent) msg.obj);
		}
		if (msg.obj instanceof Intent) {
			return msgHandler.ifUnlockWhileUnLockWithStartActivity((Intent) msg.obj);
		}
		return Boolean.TRUE.equals(msgHandler.handleMessage(msg));
	}

	private static final class MediaKeys implements Engine2.Callback {
		private final AudioManager audioManager;

		MediaKeys(Context context) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}

		// Media keys reach the player on every supported SDK (19 and up).
		public boolean isMusicSupport() {
			return true;
		}

		private void press(int keyCode) {
			long now = SystemClock.uptimeMillis();
			audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
			audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
		}

		public void musicPlay() {
			press(KeyEvent.KEYCODE_MEDIA_PLAY);
		}

		public void musicPause() {
			press(KeyEvent.KEYCODE_MEDIA_PAUSE);
		}

		public void musicNext() {
			press(KeyEvent.KEYCODE_MEDIA_NEXT);
		}

		public void musicPrev() {
			press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		}
	}
}

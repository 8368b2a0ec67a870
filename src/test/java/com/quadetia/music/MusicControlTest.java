package com.quadetia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.quadetia.engine.Engine2;
import com.quadetia.lockscreen.load.LockscreenServiceImpl;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicControlTest {
	private static final String LOCKSCREEN = "<Lockscreen><MusicControl name='music' x='10' y='100'>"
			+ "<MusicImage name='music_album_cover'/><MusicText name='music_display' text='Song'/>"
			+ "<MusicText name='music_singer'/>"
			+ "<MusicButton name='music_play' y='50' w='80' h='80'><PressedImage name='play_down'/></MusicButton>"
			+ "<MusicButton name='music_pause' y='50' w='80' h='80'/></MusicControl></Lockscreen>";

	private void tap(LockscreenServiceImpl lockscreen, float x, float y) {
		lockscreen.onWrapperMsg(Message.obtain(null, 0, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
		lockscreen.onWrapperMsg(Message.obtain(null, 0, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)));
	}

	@Test
	public void playerBroadcastSwitchesPlayToPauseAndShowsTheTrack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		try (FileWriter out = new FileWriter(new File(context.getDir("lockscreen", 0), "lockscreen.xml"))) {
			out.write(LOCKSCREEN);
		}
		LockscreenServiceImpl lockscreen = new LockscreenServiceImpl();
		assertTrue(lockscreen.onInit(context, new Handler(Looper.getMainLooper()), 0));
		Engine2 engine = ReflectionHelpers.getField(lockscreen, "engine");
		assertTrue(engine.findElement("music_album_cover") instanceof MusicImage);
		assertEquals("music_play", ((MusicButton) engine.buttons.get(0)).actionName);

		// Both buttons cover (10,150)-(90,230); only the one matching the player's state reacts.
		tap(lockscreen, 20, 160);
		context.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true)
				.putExtra("track", "Blue Song").putExtra("artist", "The Band"));
		shadowOf(Looper.getMainLooper()).idle();
		tap(lockscreen, 20, 160);
		tap(lockscreen, 200, 160);

		List<Integer> keys = new ArrayList<Integer>();
		for (KeyEvent key : shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents())
			if (key.getAction() == KeyEvent.ACTION_DOWN) keys.add(key.getKeyCode());
		assertEquals("[126, 127]", keys.toString());
		assertEquals("Blue Song", ((MusicText) engine.findElement("music_display")).text);
		assertEquals("The Band", ((MusicText) engine.findElement("music_singer")).text);
	}
}

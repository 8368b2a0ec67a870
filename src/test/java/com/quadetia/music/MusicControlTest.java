package com.quadetia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.quadetia.engine.Engine2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class MusicControlTest {
	private static final String LOCKSCREEN = "<Lockscreen><MusicControl name='music' x='10' y='100'>"
			+ "<MusicImage name='music_album_cover'/><MusicText name='music_display' text='Song'/>"
			+ "<MusicButton name='music_play' y='50' w='80' h='80'><PressedImage name='play_down'/></MusicButton>"
			+ "<MusicButton name='music_pause' y='50' w='80' h='80'/></MusicControl></Lockscreen>";

	private final List<String> calls = new ArrayList<String>();

	private final Engine2.Callback callback = new Engine2.Callback() {
		public boolean isMusicSupport() { return true; }
		public void musicPlay() { calls.add("play"); }
		public void musicPause() { calls.add("pause"); }
		public void musicNext() { calls.add("next"); }
		public void musicPrev() { calls.add("prev"); }
	};

	private void tap(Engine2 engine, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void parsesMusicControlAndTapsPlayThenPause() throws Exception {
		Engine2 engine = new Engine2(RuntimeEnvironment.getApplication(), callback);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(LOCKSCREEN));
		engine.load(parser);

		assertTrue(engine.findElement("music_album_cover") instanceof MusicImage);
		assertTrue(engine.findElement("music_display") instanceof MusicText);
		assertEquals(2, engine.buttons.size());
		assertEquals("music_play", ((MusicButton) engine.buttons.get(0)).actionName);

		// Both buttons cover (10,150)-(90,230); only the one matching the playback state reacts.
		tap(engine, 20, 160);
		engine.musicControl.setPlaying(true);
		tap(engine, 20, 160);
		tap(engine, 200, 160);
		assertEquals("[play, pause]", calls.toString());
	}
}

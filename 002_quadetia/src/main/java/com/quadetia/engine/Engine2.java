package com.quadetia.engine;

import android.content.Context;
import android.database.Cursor;
import android.view.MotionEvent;

import com.quadetia.button.BaseButton;
import com.quadetia.element.Element;
import com.quadetia.engine.content.ContentSource;
import com.quadetia.interfaces.ICallAndMmsInterface;
import com.quadetia.music.MusicControl;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * The XML lockscreen engine: builds the elements of a lockscreen document, routes taps to its
 * buttons and holds the content sources and ROM bridges that the elements read.
 */
public class Engine2
{
	/**
	 * What the engine asks of its host: whether music can be controlled, and the music actions.
	 */
	public interface Callback
	{
		public boolean isMusicSupport();

		public void musicPlay();

		public void musicPause();

		public void musicNext();

		public void musicPrev();
	}

	public Context context;

	public Callback callback;

	public MusicControl musicControl;

	public ArrayList buttons = new ArrayList();

	// Ratio of the screen width to the width the document was designed for
	public float scale = 1;

	// Set when an element changed and the lockscreen needs redrawing
	public boolean dirty;

	// Last volume per type (1 and 2) reported by the ROM
	public int[] volumes = new int[3];

	private HashMap elements = new HashMap();

	private HashMap contentSources = new HashMap();

	private BaseButton pressedButton;

	public Engine2(Context context, Callback callback)
	{
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Builds the elements of a lockscreen document. The root's screenWidth attribute, when given,
	 * sets the scale.
	 */
	public boolean load(XmlPullParser parser) throws Exception
	{
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				if (parser.getDepth() == 1) {
					String width = parser.getAttributeValue(null, "screenWidth");
					if (width != null)
						scale = context.getResources().getDisplayMetrics().widthPixels / Float.parseFloat(width);
				} else if (parser.getName().equals("MusicControl")) {
					MusicControl control = new MusicControl(this);
					if (control.parse(parser, "MusicControl"))
						musicControl = control;
				}
			}
			type = parser.next();
		}
		return true;
	}

	/**
	 * A press goes to the top button it hits; its release fires the button when still on it.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			for (int i = buttons.size() - 1; i >= 0; i--) {
				BaseButton button = (BaseButton) buttons.get(i);
				if (button.hitTest(x, y)) {
					pressedButton = button;
					button.onTouchDown(x, y);
					return true;
				}
			}
			return false;
		case MotionEvent.ACTION_UP:
			BaseButton button = pressedButton;
			pressedButton = null;
			if (button != null && button.hitTest(x, y))
				button.onTouchUp(x, y);
			return button != null;
		case MotionEvent.ACTION_CANCEL:
			pressedButton = null;
			return true;
		}
		return pressedButton != null;
	}

	public void addElement(Element element)
	{
		if (element.getName() != null)
			elements.put(element.getName(), element);
	}

	public Element findElement(String name)
	{
		return (Element) elements.get(name);
	}

	public void setCallAndMmsInterface(ICallAndMmsInterface callAndMmsInterface)
	{
		callAndMmsInterface.attach(this);
	}

	public void notifyVolume(int type, int volume)
	{
		volumes[type] = volume;
		invalidate();
	}

	/**
	 * Makes a source's rows readable by the elements under the uri.
	 */
	public void registerContentProvider(String uri, ContentSource source)
	{
		contentSources.put(uri, source);
		source.engine = this;
	}

	public Cursor query(String uri)
	{
		ContentSource source = (ContentSource) contentSources.get(uri);
		return source == null ? null : source.query();
	}

	public void invalidate()
	{
		dirty = true;
	}
}

package com.quadetia.button;

import android.graphics.RectF;

import com.quadetia.element.Element;
import com.quadetia.element.SourceTarget;
import com.quadetia.engine.Engine2;
import com.quadetia.icon.IconState;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * A touch area of w by h at the element's place, with a normal image, an optional pressed image
 * and the icon states it applies.
 */
public class BaseButton extends Element
{
	public RectF bounds = new RectF();

	public ArrayList states = new ArrayList();

	public SourceTarget normalImage;

	public SourceTarget pressedImage;

	public BaseButton(Engine2 theWindow)
	{
		super(theWindow);
		normalImage = new SourceTarget(theWindow);
	}

	@Override
	public boolean parse(XmlPullParser parser, String endTag)
	{
		parseAttributes(parser);
		width = (int) (attribute(parser, "w") * engine.scale);
		height = (int) (attribute(parser, "h") * engine.scale);
		try {
			int type = parser.next();
			while (!(type == XmlPullParser.END_TAG && parser.getName().equals(endTag))
					&& type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("NormalImage")) {
						normalImage.parse(parser, tag);
					} else if (tag.equals("PressedImage")) {
						pressedImage = new SourceTarget(engine);
						pressedImage.parse(parser, tag);
						pressedImage.hide(false);
					} else if (tag.equals("IconState")) {
						IconState state = new IconState(engine);
						state.parse(parser);
						states.add(state);
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		bind();
		bounds.set(getLeft(), getTop(), getLeft() + width, getTop() + height);
		return true;
	}

	private static float attribute(XmlPullParser parser, String name)
	{
		String value = parser.getAttributeValue(null, name);
		return value == null ? 0 : Float.parseFloat(value);
	}

	public boolean hitTest(float x, float y)
	{
		return bounds.contains(x, y);
	}

	public void onTouchDown(float x, float y)
	{
	}

	public void onTouchUp(float x, float y)
	{
	}
}

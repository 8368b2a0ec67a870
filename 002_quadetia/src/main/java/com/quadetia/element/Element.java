package com.quadetia.element;

import com.quadetia.anim.AnimValue;
import com.quadetia.engine.Engine2;

import org.xmlpull.v1.XmlPullParser;

/**
 * One element of a lockscreen document: a name, a place in its parent, a size and a visibility.
 */
public class Element
{
	public Engine2 engine;

	public String name;

	public AnimValue x;

	public AnimValue y;

	public AnimValue visibility;

	public ElementGroup parent;

	public int width;

	public int height;

	public boolean visible = true;

	public Element(Engine2 theWindow)
	{
		engine = theWindow;
	}

	/**
	 * Reads the common attributes and skips the element's content up to endTag.
	 */
	public boolean parse(XmlPullParser parser, String endTag)
	{
		parseAttributes(parser);
		try {
			skipTo(parser, endTag);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		bind();
		return true;
	}

	protected void parseAttributes(XmlPullParser parser)
	{
		name = parser.getAttributeValue(null, "name");
		x = new AnimValue(engine, "x", parser.getAttributeValue(null, "x"), 0, null, true);
		y = new AnimValue(engine, "y", parser.getAttributeValue(null, "y"), 0, null, true);
		visibility = new AnimValue(engine, "visibility", parser.getAttributeValue(null, "visibility"), 1, null, false);
		visible = visibility.getValue() != 0;
		engine.addElement(this);
	}

	protected void bind()
	{
		x.bind(this);
		y.bind(this);
		visibility.bind(this);
	}

	/**
	 * Moves the parser to the END_TAG named endTag.
	 */
	protected static void skipTo(XmlPullParser parser, String endTag) throws Exception
	{
		int type = parser.getEventType();
		while (!(type == XmlPullParser.END_TAG && parser.getName().equals(endTag))
				&& type != XmlPullParser.END_DOCUMENT)
			type = parser.next();
	}

	public void setParent(ElementGroup parent)
	{
		this.parent = parent;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Left and top edges on the screen: the element's place plus its parents'.
	 */
	public float getLeft()
	{
		return (x == null ? 0 : x.getValue()) + (parent == null ? 0 : parent.getLeft());
	}

	public float getTop()
	{
		return (y == null ? 0 : y.getValue()) + (parent == null ? 0 : parent.getTop());
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		invalidate();
	}

	public void show()
	{
		visible = true;
		invalidate();
	}

	public void hide(boolean redraw)
	{
		visible = false;
		if(redraw)
			invalidate();
	}

	public void invalidate()
	{
		engine.invalidate();
	}
}

package com.quadetia.icon;

import com.quadetia.element.Element;
import com.quadetia.engine.Engine2;

import org.xmlpull.v1.XmlPullParser;

/**
 * A state of a button ("down", ...): when applied it shows or hides the element it names.
 */
public final class IconState
{
	private Engine2 engine;

	public String state;

	private String target;

	private boolean visible;

	public IconState(Engine2 theWindow)
	{
		engine = theWindow;
	}

	public void parse(XmlPullParser parser)
	{
		state = parser.getAttributeValue(null, "state");
		target = parser.getAttributeValue(null, "target");
		visible = !"0".equals(parser.getAttributeValue(null, "visibility"));
	}

	public void apply()
	{
		Element element = target == null ? null : engine.findElement(target);
		if(element == null)
			return;
		if(visible)
			element.show();
		else
			element.hide(true);
	}
}

package com.quadetia.element;

import android.graphics.Color;
import android.graphics.Paint;

import com.quadetia.engine.Engine2;

import org.xmlpull.v1.XmlPullParser;

/**
 * An element showing one line of text, sized to it.
 */
public class TextElement extends Element
{
	public String text;

	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Paint.FontMetrics fontMetrics;

	public TextElement(Engine2 theWindow)
	{
		super(theWindow);
	}

	@Override
	public boolean parse(XmlPullParser parser, String endTag)
	{
		text = parser.getAttributeValue(null, "text");
		String size = parser.getAttributeValue(null, "size");
		paint.setTextSize((size == null ? 24 : Float.parseFloat(size)) * engine.scale);
		String color = parser.getAttributeValue(null, "color");
		paint.setColor(color == null ? Color.WHITE : Color.parseColor(color));
		fontMetrics = paint.getFontMetrics();
		boolean parsed = super.parse(parser, endTag);
		width = text == null ? 0 : (int) paint.measureText(text);
		height = (int) (fontMetrics.bottom - fontMetrics.top);
		return parsed;
	}
}

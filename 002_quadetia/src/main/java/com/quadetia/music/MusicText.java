/*
 * Text element that resizes itself to fit whenever its text is replaced.
 */
package com.quadetia.music;

import com.quadetia.element.TextElement;
import com.quadetia.engine.Engine2;

public final class MusicText extends TextElement
{
	private static String TAG = "MusicText";

	public MusicText(Engine2 theWindow)
	{
		super(theWindow);
	}

	public void setText(String text)
	{
		this.text = text;
		// Sizes truncate: width 123.7 gives 123, and bottom 5.2 minus top -20.1 gives 25.
		setSize((int) paint.measureText (this.text), (int) (fontMetrics.bottom - fontMetrics.top));
	}
}

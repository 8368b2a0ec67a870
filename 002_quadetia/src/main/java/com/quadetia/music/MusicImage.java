/*
 * Image element whose bitmap can be replaced at runtime; setBitmap stores it and invalidates so
 * the new picture is drawn.
 */
package com.quadetia.music;

import com.quadetia.element.SourceTarget;
import com.quadetia.engine.Engine2;
import com.quadetia.interfaces.IEngineBitmap;

public final class MusicImage extends SourceTarget
{
	private static String TAG = "MusicImage";

	public MusicImage(Engine2 theWindow)
	{
		super(theWindow);
	}

	public void setBitmap(IEngineBitmap bitmap)
	{
		this.bitmap = bitmap;
		invalidate();
	}
}

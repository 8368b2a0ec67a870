package com.quadetia.element;

import com.quadetia.engine.Engine2;
import com.quadetia.interfaces.IEngineBitmap;

/**
 * An element showing a bitmap.
 */
public class SourceTarget extends Element
{
	public IEngineBitmap bitmap;

	public SourceTarget(Engine2 theWindow)
	{
		super(theWindow);
	}
}

package com.quadetia.element;

import com.quadetia.engine.Engine2;

/**
 * An element that other elements are placed in.
 */
public class ElementGroup extends Element
{
	public ElementGroup(Engine2 theWindow)
	{
		super(theWindow);
	}
}

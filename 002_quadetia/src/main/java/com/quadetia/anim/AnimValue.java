package com.quadetia.anim;

import com.quadetia.element.Element;
import com.quadetia.engine.Engine2;

/**
 * A numeric attribute of an element, read from its XML expression. Positions are scaled to the
 * screen; a value may be relative to another one.
 */
public final class AnimValue
{
	private Engine2 engine;

	private String attrName;

	private float value;

	private AnimValue relativeTo;

	private boolean scaled;

	private Element element;

	public AnimValue(Engine2 engine, String attrName, String expression, float defaultValue, AnimValue relativeTo, boolean scaled)
	{
		this.engine = engine;
		this.attrName = attrName;
		this.relativeTo = relativeTo;
		this.scaled = scaled;
		value = defaultValue;
		// A missing or non-numeric expression keeps the default.
		if(expression != null)
		{
			try {
				value = Float.parseFloat(expression.trim());
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Ties the value to the element it belongs to, once the element is parsed.
	 */
	public void bind(Element element)
	{
		this.element = element;
	}

	public float getValue()
	{
		float v = scaled ? value * engine.scale : value;
		if(relativeTo != null)
			v += relativeTo.getValue();
		return v;
	}
}

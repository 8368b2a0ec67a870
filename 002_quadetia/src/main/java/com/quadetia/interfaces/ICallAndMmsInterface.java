package com.quadetia.interfaces;

import com.quadetia.engine.Engine2;

/**
 * A ROM's bridge for call, message and volume state; the engine attaches itself when it is set.
 */
public interface ICallAndMmsInterface
{
	public void attach(Engine2 engine);
}

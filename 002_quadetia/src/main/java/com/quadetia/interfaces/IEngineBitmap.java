package com.quadetia.interfaces;

/**
 * A bitmap handed to the engine (an album cover, an image source).
 */
public interface IEngineBitmap
{
}

package com.quadetia.engine.content;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.quadetia.engine.Engine2;

import java.util.LinkedHashMap;

/**
 * Data the engine's elements read under a content uri: one row of named values.
 */
public abstract class ContentSource
{
	public Context context;

	// Engine the source is registered with
	public Engine2 engine;

	protected LinkedHashMap mQueryBundle = new LinkedHashMap();

	public void init(Context c)
	{
		context = c;
	}

	public void release()
	{
		context = null;
	}

	protected void publishWeather()
	{
		notifyChanged();
	}

	/**
	 * Tells the engine the row changed.
	 */
	protected void notifyChanged()
	{
		if (engine != null)
			engine.invalidate();
	}

	public synchronized Cursor query()
	{
		MatrixCursor cursor = new MatrixCursor((String[]) mQueryBundle.keySet().toArray(new String[0]));
		if (!mQueryBundle.isEmpty())
			cursor.addRow(mQueryBundle.values().toArray());
		return cursor;
	}
}

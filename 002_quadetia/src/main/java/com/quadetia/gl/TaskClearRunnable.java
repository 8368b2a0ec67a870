/*
 * Notifies every pending widget through onChange, then empties the list it was given and resets
 * the group's pending count to zero.
 */
package com.quadetia.gl;

import java.util.ArrayList;
import java.util.Iterator;

final class TaskClearRunnable implements Runnable {
	private WidgetGroup owner;
	private final ArrayList tasks;

	TaskClearRunnable(WidgetGroup owner, ArrayList tasks) {
		this.owner = owner;
		this.tasks = tasks;
	}

	@Override
	public final void run() {
		// onChange must not modify this list during the loop, or the iterator throws
		// ConcurrentModificationException.
		Iterator it = this.tasks.iterator();
		while (it.hasNext())
			((Widget) it.next()).onChange();
		this.tasks.clear();
		this.owner.pendingTaskCount = 0;
		if (this.owner.transform.width != 0) {
			WidgetGroup localView = this.owner;
			int i = this.owner.transform.width;
			int j = this.owner.transform.height;
		}
	}
}

/*
 * Notifies one widget through onChange and lowers the group's pending count by one, leaving the
 * widget in the group's task list.
 */
package com.quadetia.gl;

final class TaskCompletionRunnable implements Runnable {
	private WidgetGroup owner;
	private final Widget task;
	
	TaskCompletionRunnable(WidgetGroup owner, Widget task) {
		this.owner = owner;
		this.task = task;
	}
	
	@Override
	public final void run() {
		this.task.onChange();
		this.owner.pendingTaskCount = (this.owner.pendingTaskCount - 1);
		if (this.owner.transform.width != 0) {
			WidgetGroup localView = this.owner;
			int i = this.owner.transform.width;
			int j = this.owner.transform.height;
		}
	}
}

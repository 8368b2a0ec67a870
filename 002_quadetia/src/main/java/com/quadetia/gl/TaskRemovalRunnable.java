/*
 * Notifies one widget through onChange, then removes it from the group's task list and lowers the
 * pending count by one.
 */
package com.quadetia.gl;

final class TaskRemovalRunnable implements Runnable {
	private WidgetGroup owner;
	private final Widget task;

	TaskRemovalRunnable(WidgetGroup owner, Widget task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void run() {
		this.task.onChange();
		this.owner.tasks.remove(this.task);
		this.owner.pendingTaskCount = (this.owner.pendingTaskCount - 1);
		if (this.owner.transform.width != 0) {
			WidgetGroup localView = this.owner;
			int i = this.owner.transform.width;
			int j = this.owner.transform.height;
		}
	}
}

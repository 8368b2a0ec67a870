/*
 * Releases a group's render target, resets its handle to -1 and clears the reference; it does
 * nothing when no target exists.
 */
package com.quadetia.gl;

final class FramebufferReleaseRunnable implements Runnable {
	private WidgetGroup owner;

	FramebufferReleaseRunnable(WidgetGroup owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (this.owner.framebuffer != null) {
			this.owner.framebuffer.release();
			this.owner.framebufferHandle = -1;
			this.owner.framebuffer = null;
		}
	}
}

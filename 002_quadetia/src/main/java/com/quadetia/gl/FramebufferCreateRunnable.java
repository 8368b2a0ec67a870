/*
 * Rebuilds a widget group's offscreen render target at the group's current size and draws the
 * group into it once. Any previous target is released first; a handle of -1 from create marks
 * failure and skips the drawing, while the new target object stays assigned.
 */
package com.quadetia.gl;

import android.opengl.GLES20;

final class FramebufferCreateRunnable implements Runnable {
	private WidgetGroup owner;
	
	FramebufferCreateRunnable(WidgetGroup owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (this.owner.framebuffer != null) {
			this.owner.framebuffer.release();
			this.owner.framebufferHandle = -1;
		}
		int w = this.owner.transform.width;
		int h = this.owner.transform.height;
		this.owner.framebuffer = new RenderTarget();
		this.owner.framebufferHandle = this.owner.framebuffer.create(w, h, false);
		if (this.owner.framebufferHandle != -1) {
			this.owner.framebuffer.bind();
			// The group's transform is swapped for the target's only while drawing and then
			// restored, so later on-screen draws keep their own layout.
			Transform saveTransform = this.owner.transform;
			this.owner.transform = this.owner.framebuffer.getTransform();
			this.owner.draw(this.owner.framebuffer.getDrawContext());
			this.owner.transform = saveTransform;
			RenderTarget framebuffer = this.owner.framebuffer;
			int frameWidth = this.owner.glView.getWidth();
			int frameHeight = this.owner.glView.getHeight();
			// 36160 = GL_FRAMEBUFFER, back to the default framebuffer
			GLES20.glBindFramebuffer(36160, 0);
			GLES20.glViewport(0, 0, frameWidth, frameHeight);
		}
	}
}

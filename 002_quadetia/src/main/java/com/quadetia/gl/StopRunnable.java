/*
 * Queued by stopRendering; it calls the scene's onPause.
 */
package com.quadetia.gl;

final class StopRunnable implements Runnable {
	private GlView view;

	StopRunnable(GlView view) {
		this.view = view;
	}

	@Override
	public void run() {
		this.view.scene.onPause();
	}
}

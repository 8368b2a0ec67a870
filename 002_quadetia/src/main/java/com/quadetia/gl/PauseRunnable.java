/*
 * Queued by pauseRendering; it calls the scene's onStop.
 */
package com.quadetia.gl;

final class PauseRunnable implements Runnable {
	private GlView view;

	PauseRunnable(GlView view) {
		this.view = view;
	}

	@Override
	public void run() {
		this.view.scene.onStop();
	}
}

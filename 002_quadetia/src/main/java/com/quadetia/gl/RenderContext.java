/*
 * Holds the scene and draw context for the renderer; drawFrame clears the buffer and draws the
 * scene between drawTransform and restore.
 */
package com.quadetia.gl;

import android.opengl.GLES20;

public final class RenderContext {
	public DrawContext renderer;
	public Widget scene;
	public int offsetX;
	public int offsetY;
	private int viewWidth;
	private int viewHeight;

	public RenderContext(DrawContext renderer) {
		this.renderer = renderer;
	}

	/**
	 * Integer halves of the size: 1081 by 1921 gives offsetX -540 and offsetY 960. The scene must
	 * already be set.
	 */
	public final void setViewport(int width, int height) {
		this.offsetX = (-width / 2);
		this.offsetY = (height / 2);
		this.scene.setBounds(0, 0, width, height);
	}

	public final void setScene(Widget view) {
		this.scene = view;
	}

	public final void drawFrame() {
		// 16384 = GL_COLOR_BUFFER_BIT
		GLES20.glClear(16384);

		this.renderer.drawTransform(this.scene.transform, this.offsetX, this.offsetY);

		this.scene.draw(this.renderer);

		this.renderer.restore(this.scene.transform);
	}

	public final void releaseResources() {
		this.renderer.init();
		this.scene.onAttach();
	}
}

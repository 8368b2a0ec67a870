/*
 * Adapts a render context to the GL renderer callbacks: surface creation sets the clear colour and
 * blending and rebuilds resources, a size change resets viewport, projection and scene bounds, and
 * each frame delegates drawing.
 */
package com.quadetia.gl;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GlRenderer implements GLSurfaceView.Renderer {
	private RenderContext scene;
	private int pendingFrames = 0;

	public GlRenderer(RenderContext scene) {
		this.scene = scene;
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		this.scene.drawFrame();
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);

		this.scene.renderer.updateProjection(width, height);
		this.scene.setViewport(width, height);
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Every channel of colour 0 is 0, so the surface clears to fully transparent black.
		GLES20.glClearColor(Color.red(0) / 255.0F, Color.green(0) / 255.0F, Color.blue(0) / 255.0F,
				Color.alpha(0) / 255.0F);
		// 3042 = GL_BLEND
		GLES20.glEnable(3042);

		// premultiplied alpha: GL_ONE, GL_ONE_MINUS_SRC_ALPHA
		GLES20.glBlendFunc(1, 771);

		// Runs on each surface creation, so GL resources are set up again whenever the context is
		// created anew.
		this.scene.releaseResources();
	}
}

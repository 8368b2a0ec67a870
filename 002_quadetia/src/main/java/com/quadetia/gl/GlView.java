/*
 * Texture-backed GL view that owns a scene widget and its draw context. setScene configures the
 * EGL surface and links view, draw context, render context and renderer, so it must come before
 * touches, texture calls and pause or stop requests, all of which dereference scene or renderer.
 */
package com.quadetia.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class GlView extends GLTextureView {
	public DrawContext renderer;
	public Widget scene;

	public GlView(Context context) {
		super(context);
	}

	private int colorDepth;
	private int depthSize;

	/**
	 * Read only inside setScene, so it must be set before that call to take effect.
	 */
	public final void setColorDepth(int value) {
		this.colorDepth = value;
	}

	private void setDepthSize(int size) {
		this.depthSize = size;
	}

	/**
	 * colorDepth and depthSize go in as the last two config arguments after 8-bit red, green, blue
	 * and alpha; depthSize stays 0 unless its private setter ran.
	 */
	public final void setScene(Widget view) {
		setOpaque(false);
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, this.colorDepth, this.depthSize);

		this.scene = view;

		this.renderer = new DrawContext();

		RenderContext scene = new RenderContext(this.renderer);
		scene.setScene(view);

		setRenderer(new GlRenderer(scene));
		setRenderMode(0);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		Widget scene = this.scene;
		return false;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		Widget scene = this.scene;
		return false;
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the scene widget, and its answer becomes the view's return value.
		return this.scene.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		this.queueEvent(new DetachRunnable(this));
		super.onDetachedFromWindow();
	}

	public final int addTexture(int textureId, Bitmap bitmap) {
		return this.renderer.textureCache.addTexture(textureId, bitmap);
	}

	private void updateTexture(int index, Bitmap bitmap) {
		this.renderer.textureCache.updateTexture(index, bitmap);
	}

	public final void removeTexture(int textureId) {
		this.renderer.textureCache.removeTexture(textureId);
	}

	public final boolean hasTexture(int textureId) {
		// getTextureId returns -1 for an unknown id.
		return this.renderer.textureCache.getTextureId(textureId) != -1;
	}

	public final void pauseRendering() {
		queueEvent(new PauseRunnable(this));
	}

	public final void stopRendering() {
		queueEvent(new StopRunnable(this));
	}
}

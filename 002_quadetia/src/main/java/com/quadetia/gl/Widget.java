package com.quadetia.gl;

import android.view.MotionEvent;

/** A scene widget: a transform in the host view, drawn through a DrawContext */

public class Widget {
	
	public Widget(GlView Host) {
		
		this.host = Host;
		this.transform = new Transform();
		
	}
	
	/** Places the widget in its parent; right and bottom are edges */
	public void setBounds(int Left, int Top, int Right, int Bottom) {
		
		this.transform.originX = Left;
		this.transform.originY = Top;
		this.transform.width = Right - Left;
		this.transform.height = Bottom - Top;
		this.transform.dirty = true;
		
	}
	
	/** Draws the widget inside the transform the context has applied */
	public void draw(DrawContext drawContext) {
		
		drawBackground(drawContext);
		
	}
	
	protected void drawBackground(DrawContext drawContext) {
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		
		return false;
		
	}
	
	/** The GL context is ready */
	public void onAttach() {
	}
	
	/** Loads the textures */
	public void onStop() {
	}
	
	/** Drops the textures */
	public void onPause() {
	}
	
	/** Frees the GL objects */
	public void onChange() {
	}
	
	// Host view
	public GlView host;
	
	// Place, size and rotation
	public Transform transform;
	
}

package com.quadetia.gl;

import java.util.ArrayList;

/** A widget holding child widgets, drawn after its own background at their places in it */

public class WidgetGroup extends Widget {
	
	public WidgetGroup(GlView view) {
		
		super(view);
		this.glView = view;
		
	}
	
	public final void addChild(Widget child) {
		
		this.children.add(child);
		
	}
	
	/** Places the children once the group's bounds are set */
	public void layoutChildren() {
	}
	
	@Override
	public void setBounds(int Left, int Top, int Right, int Bottom) {
		
		super.setBounds(Left, Top, Right, Bottom);
		layoutChildren();
		
	}
	
	@Override
	public void draw(DrawContext drawContext) {
		
		drawBackground(drawContext);
		for (int i = 0; i < this.children.size(); i++) {
			
			Widget child = (Widget)this.children.get(i);
			drawContext.drawTransform(child.transform, this.transform.pivotX, this.transform.pivotY);
			child.draw(drawContext);
			drawContext.restore(child.transform);
			
		}
		
	}
	
	@Override
	public void onAttach() {
		
		for (int i = 0; i < this.children.size(); i++) ((Widget)this.children.get(i)).onAttach();
		
	}
	
	@Override
	public void onStop() {
		
		for (int i = 0; i < this.children.size(); i++) ((Widget)this.children.get(i)).onStop();
		
	}
	
	@Override
	public void onPause() {
		
		for (int i = 0; i < this.children.size(); i++) ((Widget)this.children.get(i)).onPause();
		
	}
	
	@Override
	public void onChange() {
		
		for (int i = 0; i < this.children.size(); i++) ((Widget)this.children.get(i)).onChange();
		
	}
	
	// Host view
	public GlView glView;
	
	// Offscreen copy of the group, and its colour texture (-1 if none)
	RenderTarget framebuffer;
	int framebufferHandle = -1;
	
	// Widgets whose GL objects are to be freed, and how many are still pending
	final ArrayList tasks = new ArrayList();
	int pendingTaskCount;
	
	private final ArrayList children = new ArrayList();
	
}

/*
 * Widget group whose empty layoutChildren leaves child bounds exactly as set.
 */
package com.quadetia.gl;

public final class SceneLayer extends WidgetGroup {
	private SceneLayer(GlView view) {
		super(view);
	}

	@Override
	public final void layoutChildren() {
	}

	/**
	 * Width and height become far edges: x 10 with width 100 gives right 110.
	 */
	private void attachAndLayout(Widget view, int x, int y, int width, int height) {
		addChild(view);
		view.setBounds(x, y, x + width, y + height);
	}
}

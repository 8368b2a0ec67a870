package com.quadetia.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Image widget for Android */

public final class ImageWidget extends Widget {
	
	public ImageWidget(GlView Host) {
		
		super(Host);
		this.textureKey = this.hashCode();
		
	}
	
	/** Sets the path of the image shown in the control, reloading the texture if a path was already set */
	public void setPath(String path) {

		if (this.path == null) this.path = path;
		else {
			
			this.path = path;
			this.host.queueTask(new RefreshTask(this));
			
		}
		
	}

	// Path
	private String path;
	
	// Texture key 
	int textureKey;
	
	/* Draws the image texture, loading it first if it isn't cached */
	@Override
	protected final void drawBackground(DrawContext drawContext) {
		
		if (!this.host.hasTexture(this.textureKey)) this.onStop();
		drawContext.drawTexture(this.textureKey);
		
	}
	
	/** Removes the image from the graphics card */
	@Override
	public final void onChange() {
		
		this.host.removeTexture(this.textureKey);
		
	}
	
    /** Loads the image file into a texture */
	@Override
	public final void onStop() {

		final Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) return;
		this.host.addTexture(this.textureKey, bitmap);
		bitmap.recycle();

	}
	
	/** Removes the image texture */
	@Override
	public final void onPause() {
		
		this.host.removeTexture(this.textureKey);
		
	}
	
}

package com.quadetia.gl;

import android.opengl.Matrix;

/** Size, place and rotation of a widget. DrawContext fills the pivot and applies the rest to its projection while the widget draws. */

public final class Transform {
	
	// Size, and the top-left corner in view coordinates (centred, y up), filled by DrawContext
	public int width, height;
	public int pivotX, pivotY;
	
	// Alpha, place in the parent, and the offsets added to it
	public float alpha = 1.0F;
	public float originX, originY;
	public float elevation, depth, zOffset;
	
	// Point the rotation turns about, from the top-left corner (y down), and the rotation in degrees about the x axis
	public float translationX, translationY;
	public float rotationX;
	
	// Set when the pivot moved
	public boolean dirty = true;
	
	// Projection saved by applyTo and put back by restoreTo
	private final float[] savedProjection = new float[16];
	
	/** Rotates the projection about the translation point at the given depth, keeping the old one for restoreTo */
	public final void applyTo(float Depth, float[] Projection) {
		
		System.arraycopy(Projection, 0, this.savedProjection, 0, 16);
		if (this.rotationX == 0.0F) return;
		
		float CentreX = this.pivotX + this.translationX;
		float CentreY = this.pivotY - this.translationY;
		float CentreZ = Depth + this.zOffset;
		Matrix.translateM(Projection, 0, CentreX, CentreY, CentreZ);
		Matrix.rotateM(Projection, 0, this.rotationX, 1.0F, 0.0F, 0.0F);
		Matrix.translateM(Projection, 0, -CentreX, -CentreY, -CentreZ);
		
	}
	
	/** Puts back the projection saved by applyTo */
	public final void restoreTo(float[] Projection) {
		
		System.arraycopy(this.savedProjection, 0, Projection, 0, 16);
		
	}
	
}

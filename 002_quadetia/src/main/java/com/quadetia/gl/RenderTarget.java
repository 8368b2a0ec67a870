package com.quadetia.gl;

import android.opengl.GLES20;

// OpenGL ES 2.0 render target implementation

public final class RenderTarget {
	
	// Creates an OpenGL render target with a given size, and returns the colour texture id, or -1 on failure
	public final int create(int width, int height, boolean HasDepthBuffer) {
		
		// Set the render target sizes
		this.width = width;
		this.height = height;
        this.hasRenderbuffer = false;
        
        // Three id slots: the framebuffer, a render buffer and the colour texture
        this.ids = new int [3];
        
        // Create a new framebuffer
        GLES20.glGenFramebuffers(1, this.ids, 0);
        
        // Generate a texture to hold the colour buffer
        GLES20.glGenTextures(1, this.ids, FRAME_BUFFER);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.ids[FRAME_BUFFER]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GlUtil.pixelFormat, width, height, 0, GlUtil.pixelFormat, GlUtil.pixelType, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Set basic texture parameters
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Bind the colour buffer to the FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.ids[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.ids[FRAME_BUFFER], 0);
        
        // Check whether the resulting framebuffer is legit
        int FrameBufferStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if(FrameBufferStatus == GLES20.GL_FRAMEBUFFER_COMPLETE) {
        	
        	this.transform = new Transform();
        	this.drawContext = new DrawContext();
        	return this.ids[FRAME_BUFFER];
        	
        }
        else {
        	
			release();
			return -1;
			
        }

	}
	
    // Releases the render target and delete its resources
	public final void release() {
		
		if (this.hasRenderbuffer) GLES20.glDeleteRenderbuffers(1, this.ids, 1);
        GLES20.glDeleteFramebuffers(1, ids, 0);
        GLES20.glDeleteTextures(1, ids, FRAME_BUFFER);
        
	}
	
	// Start drawing into the render target 
	public final void bind() {

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.ids[0]);
		
		// Configure the projection and the viewport
		this.drawContext.updateProjection(this.width, this.height);
		GLES20.glViewport(0, 0, this.width, this.height);
		
		// Set up a transform to apply to the scene
		this.transform.width = this.width;
		this.transform.height = this.height;
		this.transform.translationY = this.height / 2;
		this.transform.rotationX = 180.0F;
		this.drawContext.drawTransform(this.transform, -this.width / 2, this.height / 2);
		
	}
	
	// Get the transform and the draw context for drawing
	public final Transform getTransform() {
		
		return this.transform;
		
	}

	public final DrawContext getDrawContext() {
		
		return this.drawContext;
		
	}
	
	// Binds the default framebuffer and resets the viewport to the given size
	public static void bindScreen(int width, int height) {
		
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        
	}
	
	// Id slot of the colour texture
    private static final int FRAME_BUFFER = 2;
    
	// Private data members
	private int width, height;
	private Transform transform;
	private DrawContext drawContext;
	private int [] ids;
	private boolean hasRenderbuffer;
	
}

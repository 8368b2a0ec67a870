package com.quadetia.gl;

import android.opengl.GLES20;

import java.util.ArrayDeque;

// OpenGL drawing context for starting to draw things

public final class DrawContext {

	public DrawContext() {
		
		// Quad layout: four vertices of five floats, not indexed
		this.bufferInfo = new int[5];
		this.bufferInfo[1] = 4;
		this.bufferInfo[2] = 5;
		this.bufferInfo[3] = 0;
		this.bufferInfo[4] = 0;
		this.offsets = new float[4];
		this.savedOffsets = new float[4];
		this.offsets[3] = 1.0F;
		this.projection = new float[16];
		
	}
	
	public final void init() {
		
		ShaderProgram imageFillShader = new ShaderProgram(GLES20.GL_TRIANGLE_STRIP);
		imageFillShader.link(this.vertexSource, this.fragmentSource);
		imageFillShader.bindAttributes(false, true);
		imageFillShader.bindProjectionMatrix(true);
		imageFillShader.bindSampler(1);
		imageFillShader.addUniform("u_OffsetAndAlpha");
		this.program = imageFillShader;
		this.bufferCache = new BufferCache();
		this.textureCache = new TextureCache();
		
	}
	
	public final void release() {
		
		this.bufferCache.clear();
		this.textureCache.releaseAll();
		
	}
	
	// Current depth
	private float depth;
    private float nearPlane = 3.0F;
    private float farPlane = 3000.0F;
	
	// Texture cache
    public TextureCache textureCache;
    
	// Half of the viewport size
    private int viewWidth, viewHeight;

    // Push the new view data
    private void setView(float Depth, int Width, int Height, float[] Projection) {
    	
        this.depth = Depth;
        
        this.viewWidth = Width;
        this.viewHeight = Height;
        this.projection = Projection;
        
    }

    /** Draws a transform for a given GL context */
    public final void drawTransform(Transform transform, int viewOffsetX, int viewOffsetY) {
    	
    	// Remember the current transform
    	this.currentTransform = transform;
		
    	// Set up alpha, and offset the previous alpha
		this.savedAlpha = this.offsets[3];
		this.savedAlphas.push(this.savedAlpha);
		this.offsets[3] *= transform.alpha;
		
		// Automatically generate position data and fill in the offsets
		float HalfWidth = transform.width / 2;
        float HalfHeight = transform.height / 2;
        
        // Get transformed values for the elevation, origin X/Y and depth
        int vOffsetX = (int)(viewOffsetX + transform.originX + transform.elevation);
        int vOffsetY = (int)(viewOffsetY - transform.originY - transform.depth);
        if (vOffsetX != transform.pivotX || vOffsetY != transform.pivotY) {
        	
            transform.pivotX = vOffsetX;
            transform.pivotY = vOffsetY;
            transform.dirty = true;
            
        }
        
        // Fill in the offsets and fetch a buffered quad
		this.offsets[0] = transform.pivotX + HalfWidth;
		this.offsets[1] = transform.pivotY - HalfHeight;
		this.offsets[2] = this.depth + transform.zOffset;
		this.bufferInfo[0] = this.bufferCache.getQuadBuffer(-HalfWidth, HalfHeight, 0.0F, transform.width, transform.height);
		
        // Apply the transform to the projection matrix
		transform.applyTo(this.depth, this.projection);
		
    }
    
    /** Restore an old transform and the current alpha */
    public final void restore(Transform transform) {
    	
    	transform.restoreTo(this.projection);
		this.offsets[3] = this.savedAlphas.pop();
		
    }
    
    /** Offsets the internal offsets without affecting the alpha */
    private void offsetBy(int OffsetX, int OffsetY, int OffsetZ) {
    	
		this.offsets[0] += OffsetX;
		this.offsets[1] += OffsetY;
		this.offsets[2] -= OffsetZ;
		
    }
    
    /** Saves the offsets of the context */
    private void saveOffsets() {
    	
		System.arraycopy(this.offsets, 0, this.savedOffsets, 0, 4);
		
    }

    /** Restores the offsets of the context */
    private void restoreOffsets() {
    	
		System.arraycopy(this.savedOffsets, 0, this.offsets, 0, 4);
		
    }
    
    /** Set up viewport scissoring for a given transform. Only works for rectangular regions */
    public final void setScissor(Transform Scissor) {

		GLES20.glScissor(Scissor.pivotX + this.viewWidth, this.viewHeight + Scissor.pivotY - Scissor.height, Scissor.width, Scissor.height);
	
    }

    /** Draw a textured quad with a given transform. This method uses buffer caching */
    public final void drawTexture(int BitmapHash) {
    	
    	this.textures[0] = this.textureCache.getTextureId(BitmapHash);
		if (this.textures[0] != -1) this.program.draw(this.textures, this.bufferInfo, this.offsets, this.projection);
    	
    }
    
    /** Draws a textured quad of a given size, at an offset within the current transform */
    private void drawTextureRegion(int BitmapHash, float OffsetX, float OffsetY, float Width, float Height) {

    	this.textures[0] = this.textureCache.getTextureId(BitmapHash);
		if (this.textures[0] != -1) {
			
			// Back up the quad buffer
			int BufferId = this.bufferInfo[0];
			
			// Fetch a scaled quad
			this.bufferInfo[0] = this.bufferCache.getQuadBuffer(-Width / 2.0F, Height / 2.0F, 0.0F, Width, Height);

			float _OffsetX = OffsetX - (this.currentTransform.width - Width) / 2.0F;
			float _OffsetY = OffsetY - (this.currentTransform.height - Height) / 2.0F;
			
			// Offset the currently active context
			this.offsets[0] += _OffsetX;
			this.offsets[1] += _OffsetY;
			
			// Draw the shape!
			this.program.draw(this.textures, this.bufferInfo, this.offsets, this.projection);
			
			// Restore the buffer and the context offsets
			this.bufferInfo[0] = BufferId;
			this.offsets[0] -= _OffsetX;
			this.offsets[1] -= _OffsetY;
	    	
		}
    	
    }

    /** Draw a textured quad with a given texture id */
    public final void drawTextureId(int TextureId) {

		this.textures[0] = TextureId;
		this.program.draw(this.textures, this.bufferInfo, this.offsets, this.projection);

    }
    
    /** Draws a draw call using the current offsets and projection */
    public final void draw(DrawCall drawCall) {
    	
    	drawCall.offsets[0] = this.offsets[0];
    	drawCall.offsets[1] = this.offsets[1];
    	drawCall.offsets[2] = this.offsets[2];
    	drawCall.offsets[3] = this.offsets[3];

    	drawCall.program.draw(drawCall.textures, drawCall.buffers, drawCall.offsets, this.projection);
    	
    }
    
    // Sets up the perspective projection matrix for the given viewport size
    public final void updateProjection(int Width, int Height) {
    	
        float fov = this.frustumScale;
        float zNear = this.nearPlane;
        float zFar = this.farPlane;
        
        this.depth = Height / 2 * zNear / fov;
        float aspect = (float)Width / Height;
    	
        final float left = -fov * aspect;
        final float right = fov * aspect;
        final float bottom = -fov;
        final float top = fov;

        final float rwidth = right - left;
        final float rheight = top - bottom;
        final float rdepth = zFar - zNear;

        // Validate the arguments
        if (zNear <= 0.0f || zFar <= 0.0f || rwidth <= 0.0f || rheight <= 0 || rdepth <= 0.0f) return;

        this.projection[0] = 2.0F * zNear / rwidth;
        this.projection[3] = this.projection[2] = this.projection[1] = 0.0F;

        this.projection[5] = 2.0F * zNear / rheight;
        this.projection[7] = this.projection[6] = this.projection[4] = 0.0F;

        this.projection[8] = -(right + left) / rwidth;
        this.projection[9] = -(top + bottom) / rheight;
        this.projection[10] = (zNear + zFar) / rdepth;
        this.projection[11] = 1.0F;

        this.projection[14] = -2.0F * zNear * zFar / rdepth;
        this.projection[15] = this.projection[13] = this.projection[12] = 0.0F;

        // Half of the dimensions
        this.viewWidth = Width / 2;
        this.viewHeight = Height / 2;
        
    }
    
	// Program
	private ShaderProgram program;
	
	// Vertex/Fragment shader
	private static String fillColorProgramName = "FillColorProgram";
	
	private static String imageProgramName = "ImageProgram";
	private static String vertexSource =
		"uniform mediump mat4 u_ProjectionMatrix; \n" +
		"uniform mediump vec4 u_OffsetAndAlpha; \n" +
		"attribute mediump vec4 a_Position; \n" +
		"attribute mediump vec2 a_TexCoord; \n" +
		"varying mediump vec2 v_TexCoord; \n" +
		"void main() \n" +
		"{ \n" +
		"   gl_Position = u_ProjectionMatrix * vec4(a_Position.xyz + u_OffsetAndAlpha.xyz, a_Position.w); \n" +
		"   v_TexCoord = a_TexCoord; \n" +
		"} \n";
	private static String fragmentSource =
		"precision mediump float; \n" +
		"varying mediump vec2 v_TexCoord; \n" +
		"uniform sampler2D u_Sampler0; \n" +
		"uniform mediump vec4 u_OffsetAndAlpha; \n" +
		"void main() \n" +
		"{ \n" +
		"  gl_FragColor = texture2D(u_Sampler0, v_TexCoord) * u_OffsetAndAlpha.w; \n" +
		"} \n";
	
	private static String shadowProgramName = "ShadowProgram";
    
	// Current transform
	private Transform currentTransform;

	// Texture sampler list
	private int[] textures = new int[1];
	
	// Current buffer info: vertex buffer, vertex count, floats per vertex, index buffer, index count
	private int[] bufferInfo;
	
	// Current render offsets
	private float[] offsets;
	
	// Saved render offsets and alpha
	private float[] savedOffsets;
	private float savedAlpha;
	private final ArrayDeque<Float> savedAlphas = new ArrayDeque<Float>();
	
	// Frustum scale
	private float frustumScale = 1.0F;
	
	// Projection matrix
	private float[] projection;
	
	// Quad buffer cache
	private BufferCache bufferCache;
	
}

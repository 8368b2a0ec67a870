package com.quadetia.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** OpenGL ES 2.0 buffer and texture helpers */

public final class GlUtil {
	
	// Format and type of the textures (bitmaps are copied as 8888)
	public static int pixelFormat = GLES20.GL_RGBA;
	public static int pixelType = GLES20.GL_UNSIGNED_BYTE;
	
	/** Buffers a quad as a triangle strip of four vertices of five floats (x, y, z, u, v); x, y is the top-left corner, y up */
	public static int createQuadBuffer(float x, float y, float z, float w, float h) {
		
		return createVertexBuffer(new float[] {
			x, y, z, 0.0F, 0.0F,
			x, y - h, z, 0.0F, 1.0F,
			x + w, y, z, 1.0F, 0.0F,
			x + w, y - h, z, 1.0F, 1.0F });
		
	}
	
	/** Creates a vertex buffer holding the given floats, or an empty one for null */
	public static int createVertexBuffer(float[] Data) {
		
		int[] Ids = new int[1];
		GLES20.glGenBuffers(1, Ids, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Ids[0]);
		if (Data != null) {
			
			FloatBuffer Floats = ByteBuffer.allocateDirect(Data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			Floats.put(Data).position(0);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, Data.length * 4, Floats, GLES20.GL_STATIC_DRAW);
			
		}
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		return Ids[0];
		
	}
	
	public static void deleteBuffer(int BufferId) {
		
		GLES20.glDeleteBuffers(1, new int[] { BufferId }, 0);
		
	}
	
	/** Creates a linear, edge-clamped texture from the pixels */
	public static int createTexture(ByteBuffer Pixels, int Width, int Height) {
		
		int[] Ids = new int[1];
		GLES20.glGenTextures(1, Ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Ids[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, pixelFormat, Width, Height, 0, pixelFormat, pixelType, Pixels);
		return Ids[0];
		
	}
	
	/** Replaces the pixels of a texture of the same size */
	public static void updateTexture(int TextureId, ByteBuffer Pixels, int Width, int Height) {
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureId);
		GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, Width, Height, pixelFormat, pixelType, Pixels);
		
	}
	
	public static void deleteTexture(int TextureId) {
		
		GLES20.glDeleteTextures(1, new int[] { TextureId }, 0);
		
	}
	
}

package com.quadetia.gl;

/** An OpenGL ES 2.0 draw call, with the shader params preserved as a struct */

public final class DrawCall {
	
	private DrawCall(ShaderProgram Program) {
		
		this.program = Program;
		this.buffers = new int[5];
		
	}
	
	public DrawCall(ShaderProgram Program, int [] Textures, int VertexBuffer, int VertexCount, int VertexSize, int IndexBuffer, int IndexCount, float [] Offsets) {
		
		this(Program);
		this.textures = Textures;
		
		// Fill in the buffer values; the layout is fixed to eight floats per vertex, not indexed
		this.buffers[0] = VertexBuffer;
		this.buffers[1] = VertexCount;
		this.buffers[2] = 8;
		this.buffers[3] = 0;
		this.buffers[4] = 0;
    	
		// Add the uniform offsets and alpha
		this.offsets = Offsets;
		
	}
	
	// Draw call data
	public int[] buffers;
	public float[] offsets;
	public int[] textures;
	
	// Shader program used to draw
	public ShaderProgram program;
	
}

package com.quadetia.gl;

import android.opengl.GLES20;

// OpenGL ES shader program class

public final class ShaderProgram {

	public ShaderProgram(int DrawMode) {
		
		this.mode = DrawMode;
		
	}
	
	// Load and compile a shader, returning the handle
	private static int compileShader(int Type, String Source) {

		// Create and compile the shader
		int Handle = GLES20.glCreateShader(Type);
		if (Handle != 0) {
			
			GLES20.glShaderSource(Handle, Source);
			GLES20.glCompileShader(Handle);
			
			// Get the compilation status
			int[] Compiled = new int[1];
			GLES20.glGetShaderiv(Handle, GLES20.GL_COMPILE_STATUS, Compiled, 0);
			
			// If the compilation failed, delete the shader
			if (Compiled[0] == 0) {
				
				GlLog.logError("Could not compile shader " + Type + ":");
				GlLog.logError(GLES20.glGetShaderInfoLog(Handle));
				GLES20.glDeleteShader(Handle);
				Handle = 0;
				
			}
			
		}
		
		return Handle;
		
	}

	// Link a program against the specified shaders (vertex + fragment shader)
	public final boolean link(String VertexSource, String FragmentSource) {

		// Load and compile the vertex and fragment shaders
		int VertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VertexSource);
		if (VertexShader != 0) {
			
			int FragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, FragmentSource);
			if (FragmentShader != 0) {
				
				// Create a program object and link both shaders
				int Program = GLES20.glCreateProgram();
				if (Program != 0) {
					
					GLES20.glAttachShader(Program, VertexShader);
					GLES20.glAttachShader(Program, FragmentShader);
					GLES20.glLinkProgram(Program);
					
					// Get the link status
					int[] Linked = new int[1];
					GLES20.glGetProgramiv(Program, GLES20.GL_LINK_STATUS, Linked, 0);
					
					// If the link failed, delete the program
					if (Linked[0] != GLES20.GL_TRUE) {
						
						GlLog.logError("Could not link program: ");
						GlLog.logError(GLES20.glGetProgramInfoLog(Program));
						GLES20.glDeleteProgram(Program);
						Program = 0;
						
					}
					
					// Delete the shaders, they are no longer useful
					GLES20.glDeleteShader(VertexShader);
					GLES20.glDeleteShader(FragmentShader);
					
					// Retrieve required attribute handles
					this.positionLocation = GLES20.glGetAttribLocation(Program, "a_Position");
					if (this.positionLocation == -1) {

						GlLog.logError("There is no a_Position attribute in shader\n");
						GLES20.glDeleteProgram(Program);
						return false;
						
					}
					
					// We're done
					this.program = Program;
					return true;
					
				}
				
			}
			else GLES20.glDeleteShader(VertexShader);
			
		}
		
		return false;
		
	}

	public final void delete() {
		
		GLES20.glDeleteProgram(this.program);
		
	}
	
	// Bind optional attributes
	public final boolean bindAttributes(boolean Normal, boolean TexCoord) {
		
		if (Normal) {
			
			this.normalLocation = GLES20.glGetAttribLocation(this.program, "a_Normal");
			if (this.normalLocation == -1) {
				
				GlLog.logError("There is no a_Normal attribute in shader\n");
				return false;
				
			}
			
		}
		
		if (!TexCoord) return true;
		
		this.texCoordLocation = GLES20.glGetAttribLocation(this.program, "a_TexCoord");
		if (this.texCoordLocation == -1) {
			
			GlLog.logError("There is no a_TexCoord attribute in shader\n");
			return false;
			
		}
		
		return true;
		
	}
	
	// Bind the optional projection matrix uniform
	public final boolean bindProjectionMatrix(boolean HasProjectionMatrix) {
		
		if (!HasProjectionMatrix) return true;
		
		this.projectionLocation = GLES20.glGetUniformLocation(this.program, "u_ProjectionMatrix");
		if (this.projectionLocation == -1) {

			GlLog.logError("There is no u_ProjectionMatrix uniform in shader\n");
			return false;
			
		}
		
		return true;
		
	}
	
	// Bind the single texture sampler (u_Sampler0)
	public final boolean bindSampler(int Samplers) {
		
		this.textureCount = 1;
		this.samplerLocations = new int[1];
		for (int i = 0; i <= 0; i++) {

			this.samplerLocations[i] = GLES20.glGetUniformLocation(this.program, "u_Sampler" + i);
			if (this.samplerLocations[i] == -1) {
				
				GlLog.logError("There is no u_Sampler" + i + " uniform in shader\n");
				return false;
				
			}
			
		}
		
		return true;
		
	}
	
	// Add a Vec4 uniform
	public final boolean addUniform(String UniformName) {

		// Auto grow if necessary
		if (this.uniformCount == this.uniformCapacity) {
			
			int[] OldUniforms = this.uniformLocations;
			this.uniformLocations = new int[this.uniformCapacity + 4];
			System.arraycopy(OldUniforms, 0, this.uniformLocations, 0, this.uniformCapacity);
			this.uniformCapacity += 4;
			
		}
		
		// Get the location of the specified uniform and add it to the list
		this.uniformLocations[this.uniformCount] = GLES20.glGetUniformLocation(this.program, UniformName);
		if (this.uniformLocations[this.uniformCount] == -1) {
			
			GlLog.logError("There is no " + UniformName + " uniform in shader\n");
			return false;
			
		}
		else this.uniformCount++;
		
		return true;
		
	}
	
	// Draw a mesh. Buffers holds: [0] vertex buffer, [1] vertex count, [2] floats per vertex, [3] index buffer, [4] index count
	public final void draw(int[] Texture, int[] Buffers, float[] Offsets, float[] ProjectionMatrix) {

		// Select the correct shader program
		GLES20.glUseProgram(this.program);
		
		// Assign the active projection matrix
		if (this.projectionLocation != -1) GLES20.glUniformMatrix4fv(this.projectionLocation, 1, false, ProjectionMatrix, 0);
		
		// Apply any uniforms
		int Offset = 0;
		for (int i = 0; i < this.uniformCount; i++) {

			GLES20.glUniform4fv(this.uniformLocations[i], 1, Offsets, Offset);
			Offset += 4;
			
		}
		
		// Bind the real buffers
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Buffers[0]);
		if (Buffers[4] != 0) GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, Buffers[3]);
		int VertexSize = Buffers[2];
		
		// Enable the vertex position attribute array
		GLES20.glEnableVertexAttribArray(this.positionLocation);
		
		// Enable the optional normal data array
		if (this.normalLocation != -1) {
			
			GLES20.glEnableVertexAttribArray(this.normalLocation);
			
		}
		
		// Enable the optional texture coordinate array
		if (this.texCoordLocation != -1) {
			
			GLES20.glEnableVertexAttribArray(this.texCoordLocation);
			
		}
		
		// Bind the vertex position array to the buffer
		GLES20.glVertexAttribPointer(this.positionLocation, 3, GLES20.GL_FLOAT, false, 4 * VertexSize, 0);
		int CurrentOffset = 0;
		
		// Bind the optional normal data array to the buffer
		if (this.normalLocation != -1) {
			
			GLES20.glVertexAttribPointer(this.normalLocation, 3, GLES20.GL_FLOAT, false, 4 * VertexSize, 12);
			CurrentOffset += 12;
			
		}
		
		// Bind the optional texture coordinate array to the buffer
		if (this.texCoordLocation != -1) GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 4 * VertexSize, CurrentOffset + 12);
		
		// Assign any required textures
		for (int i = 0; i < this.textureCount; i++) {
			
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Texture[i]);
			GLES20.glUniform1i(this.samplerLocations[i], i);
			
		}
		
		// Draw the primitives
		if (Buffers[4] != 0) GLES20.glDrawElements(this.mode, Buffers[4],
			        GLES20.GL_UNSIGNED_SHORT, 0);
		else GLES20.glDrawArrays(this.mode, 0, Buffers[1]);
		
		// Disable the vertex attribute array
		GLES20.glDisableVertexAttribArray(this.positionLocation);
		
		// Disable the (optional) normal data array
		if (this.normalLocation != -1) GLES20.glDisableVertexAttribArray(this.normalLocation);
		
		// Disable the (optional) texture coordinate array
		if (this.texCoordLocation != -1) GLES20.glDisableVertexAttribArray(this.texCoordLocation);
		
	}
	
	// Primitive drawing mode
	private int mode = 0;
	
	// Handle to a program object
	private int program = 0;
	
	// Attribute locations
	private int positionLocation = -1;
	private int normalLocation = -1;
	private int texCoordLocation = -1;
	
	// Uniform locations
	private int projectionLocation = -1;
	private int[] uniformLocations = new int[4];
	private int uniformCount = 0;
	private int uniformCapacity = 4;
	
	// Sampler locations
	private int[] samplerLocations = null;
	private int textureCount = 0;
	
}

package com.quadetia.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
  * 3D model widget, loaded from a serialized shape file and rendered with OpenGL ES 2.0
  */
public final class ModelWidget extends Widget {
	
    // Constructor
    public ModelWidget(GlView Host, String ObjectName, String Type, float ViewMode) {
    	
		super(Host);
    	
		this.path = ObjectName;
		this.zOffset = ViewMode;
		
		ShapeData items = null;
		ObjectInputStream ois = null;
		try {
			
			ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path + Type)));
			items = (ShapeData)ois.readObject();
			ois.close();
			
        }
        catch (Exception e) {
        	if (ois != null) try { ois.close(); } catch (Exception ce) { }
        }
		
		// Fetch the items from the extracted 3d blob
		this.items = items != null ? items.getItems() : new ArrayList();
        this.itemCount = this.items.size();
		this.drawCalls = new DrawCall[this.itemCount];
		this.itemPaths = new HashMap(this.itemCount);
		
	}

    // Sets the bounds and centres the model in them
    @Override
    public final void setBounds(int Left, int Top, int Right, int Bottom) {
    	
		super.setBounds(Left, Top, Right, Bottom);
		
		float ViewX = (Right - Left) / 2;
		this.transform.translationX = ViewX;
		this.host.requestUpdate();
		this.transform.translationY = ((Bottom - Top) / 2);
		this.host.requestUpdate();
		this.transform.zOffset = this.zOffset;
		this.host.requestUpdate();
		
    }

    // Set up the shader program and OpenGL capabilities
    @Override
    public final void onAttach() {
    	
		this.loaded = true;
		
    	// Enable depth testing
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		GLES20.glDepthMask(true);
		
		// Create the model shader and bind parameters to it
		ShaderProgram objectProgram = new ShaderProgram(GLES20.GL_TRIANGLES);
		objectProgram.link(vertexSource, fragmentSource);
		objectProgram.bindAttributes(true, true);
		objectProgram.bindProjectionMatrix(true);
		objectProgram.bindSampler(1);
		objectProgram.addUniform("u_OffsetAndAlpha");
		this.program = objectProgram;

		// Sets up buffers and texture samplers
		this.onStop();

    }
	
    /** Destroys the OpenGL properties of the model: the vertex buffers and the shader program. */
    @Override
    public final void onChange() {

		// Delete the shader program
		this.loaded = false;
		this.program.delete();
		
    	// Loop through all the items and delete their vertex buffers
		for (int i = 0; i < this.drawCalls.length; i++)
			GlUtil.deleteBuffer(this.drawCalls[i].buffers[0]);
		
    }
	
	/** Draws the model, by clearing the depth buffer and applying the draw call of each shape in turn. */
	@Override
	public final void draw(DrawContext drawContext) {
		
		// Clear the depth buffer
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
		
		// Loop through each shape and draw it using the given program
		for (int i = 0; i < this.drawCalls.length; i++)
			drawContext.draw(this.drawCalls[i]);
		
	}
	
	/** Loads the graphical bindings of the model */
	@Override
	public final void onStop() {

		if (!this.loaded) return;
		
		for (int i = 0; i < this.itemCount; i++) {
			
			ShapeData shapeItem = (ShapeData)this.items.get(i);
			
			int[] textureArray = new int[1];
			int quadBufferId = GlUtil.createVertexBuffer(shapeItem.vertices);
			this.drawCalls[i] = new DrawCall(this.program, textureArray, quadBufferId, shapeItem.vertices.length / 8, 8, 0, 0, new float[4]);
			this.itemPaths.put(this.drawCalls[i], this.path + shapeItem.name + ".png");
			final Bitmap bitmap = BitmapFactory.decodeFile((String)this.itemPaths.get(this.drawCalls[i]));
			if (bitmap != null) {
				this.drawCalls[i].textures[0] = this.host.addTexture(this.drawCalls[i].hashCode(), bitmap);
				bitmap.recycle();
			}
			
		}

    }
	
    /** Removes the textures for each shape from the cache */
    @Override
    public final void onPause() {
    	
		for (int i = 0; i < this.drawCalls.length; i++)
			this.host.removeTexture(this.drawCalls[i].hashCode());
    	
    }

	// Whether the GL resources are set up
	private boolean loaded;
	
	// Z centring move
	private float zOffset;
	
	// Vertex/Fragment shader
	private static String vertexSource =
		"uniform mediump mat4 u_ProjectionMatrix; \n" +
		"uniform mediump vec4 u_OffsetAndAlpha; \n" +
		"attribute mediump vec4 a_Position; \n" +
		"attribute mediump vec3 a_Normal; \n" +
		"attribute mediump vec2 a_TexCoord; \n" +
		"varying mediump vec2 v_TexCoord; \n" +
		"varying mediump vec4 v_Light; \n" +
		"void main() \n" +
		"{ \n" +
		"   gl_Position = u_ProjectionMatrix * vec4(vec3(a_Position.x, a_Position.y - " + 11.0F + ", -a_Position.z - " + 20.0F + ") + u_OffsetAndAlpha.xyz, a_Position.w); \n" +
		"   v_TexCoord = a_TexCoord; \n" +
		"   const vec4 light_color = vec4(0.32, 0.32, 0.32, 1.0); \n" +
		"   vec3 light_dir = vec3(0.53452, 0.80178, 0.26726); \n" +
		"   v_Light = max(0.0, dot(a_Normal, light_dir)) * light_color; \n" +
		"} \n";
	private static String fragmentSource =
		"precision mediump float; \n" +
		"varying mediump vec2 v_TexCoord; \n" +
		"uniform sampler2D u_Sampler0; \n" +
		"varying mediump vec4 v_Light; \n" +
		"uniform mediump vec4 u_OffsetAndAlpha; \n" +
		"void main() \n" +
		"{ \n" +
		"  gl_FragColor = texture2D(u_Sampler0, v_TexCoord); \n" +
		"  gl_FragColor.xyz += v_Light.xyz; \n" +
		"} \n";

	// Program
	private ShaderProgram program;
	
	/** Shape items, texture paths per draw call, draw calls, and the item count */
	private ArrayList items;
	private HashMap itemPaths;
	private DrawCall[] drawCalls;
	private int itemCount;
	
	// Object path
	private String path;
	
}

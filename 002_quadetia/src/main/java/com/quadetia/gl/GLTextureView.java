package com.quadetia.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.TextureView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/** A TextureView drawn by a GLSurfaceView.Renderer on its own EGL thread, with GLSurfaceView's calls */

public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
	
	public GLTextureView(Context context) {
		
		super(context);
		setSurfaceTextureListener(this);
		
	}
	
	public void setEGLContextClientVersion(int version) {
		
		this.clientVersion = version;
		
	}
	
	public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
		
		this.configSpec = new int[] { EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green, EGL10.EGL_BLUE_SIZE, blue,
				EGL10.EGL_ALPHA_SIZE, alpha, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil,
				EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */, EGL10.EGL_NONE };
		
	}
	
	/** Starts the GL thread that draws with the renderer */
	public void setRenderer(GLSurfaceView.Renderer renderer) {
		
		this.renderer = renderer;
		this.thread = new Thread(new Runnable() {
			public void run() {
				renderLoop();
			}
		}, "GLTextureView");
		this.thread.start();
		
	}
	
	/** 0 draws on request only, 1 draws continuously (GLSurfaceView's constants) */
	public void setRenderMode(int mode) {
		
		synchronized (this.lock) {
			this.renderMode = mode;
			this.lock.notifyAll();
		}
		
	}
	
	/** Runs the runnable on the GL thread */
	public void queueEvent(Runnable event) {
		
		synchronized (this.lock) {
			this.events.add(event);
			this.lock.notifyAll();
		}
		
	}
	
	/** Runs the runnable on the GL thread, then draws a frame */
	public void queueTask(Runnable task) {
		
		queueEvent(task);
		requestUpdate();
		
	}
	
	/** Asks for a frame */
	public void requestUpdate() {
		
		synchronized (this.lock) {
			this.dirty = true;
			this.lock.notifyAll();
		}
		
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		
		onSurfaceTextureSizeChanged(surface, width, height);
		
	}
	
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		
		synchronized (this.lock) {
			this.surface = surface;
			this.width = width;
			this.height = height;
			this.sizeChanged = true;
			this.dirty = true;
			this.lock.notifyAll();
		}
		
	}
	
	/** Once the GL thread runs, it drops its EGL surface and then releases the texture itself */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		
		synchronized (this.lock) {
			this.surface = null;
			this.lock.notifyAll();
		}
		return this.thread == null;
		
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
	
	@Override
	protected void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
		synchronized (this.lock) {
			this.exiting = true;
			this.lock.notifyAll();
		}
		
	}
	
	private void renderLoop() {
		
		EGL10 egl = (EGL10)EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, new int[2]);
		EGLConfig[] configs = new EGLConfig[1];
		egl.eglChooseConfig(display, this.configSpec, configs, 1, new int[1]);
		EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT,
				new int[] { 0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, this.clientVersion, EGL10.EGL_NONE });
		GL10 gl = (GL10)context.getGL();
		EGLSurface eglSurface = null;
		SurfaceTexture drawnSurface = null;
		
		while (true) {
			
			Runnable event = null;
			boolean created = false, changed = false;
			int w, h;
			synchronized (this.lock) {
				while (true) {
					if (!this.events.isEmpty() && eglSurface != null && drawnSurface == this.surface) {
						event = (Runnable)this.events.remove(0);
						break;
					}
					if (this.exiting || (drawnSurface != null && drawnSurface != this.surface)) {
						// Drop the EGL surface of a texture that went away
						if (eglSurface != null) {
							egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
							egl.eglDestroySurface(display, eglSurface);
							eglSurface = null;
							drawnSurface.release();
							drawnSurface = null;
						}
						if (this.exiting) {
							egl.eglDestroyContext(display, context);
							egl.eglTerminate(display);
							return;
						}
					}
					if (this.surface != null && (this.dirty || this.renderMode == 1)) {
						if (drawnSurface == null) {
							drawnSurface = this.surface;
							eglSurface = egl.eglCreateWindowSurface(display, configs[0], drawnSurface, null);
							created = true;
						}
						changed = this.sizeChanged;
						this.sizeChanged = false;
						this.dirty = created && !this.events.isEmpty();
						break;
					}
					try {
						this.lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				w = this.width;
				h = this.height;
			}
			
			if (event != null) {
				egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
				event.run();
				continue;
			}
			egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
			if (created) this.renderer.onSurfaceCreated(gl, configs[0]);
			if (created || changed) this.renderer.onSurfaceChanged(gl, w, h);
			this.renderer.onDrawFrame(gl);
			egl.eglSwapBuffers(display, eglSurface);
			
		}
		
	}
	
	private final Object lock = new Object();
	private final ArrayList events = new ArrayList();
	private GLSurfaceView.Renderer renderer;
	private Thread thread;
	private int clientVersion = 2;
	private int[] configSpec;
	private int renderMode = 1;
	
	// State shared with the GL thread, under lock
	private SurfaceTexture surface;
	private int width, height;
	private boolean sizeChanged, dirty, exiting;
	
}

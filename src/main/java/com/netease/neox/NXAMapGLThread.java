/*
 * Off-screen render thread with its own EGL context, sharing objects with whichever context is
 * current on the thread that constructs it. It attaches the given texture to a frame buffer and
 * lets the map renderer draw into it. The constructor must run where the engine's context is
 * current, because the shared context is read at construction. run opens the ready condition once
 * setup is done, then loops while shouldRender is true, drawing one frame per updateExternal
 * unless paused and applying any pending size first. setSize, pauseRender, resumeRender,
 * updateExternal and each loop step all lock this object, and cleanUp destroys the surface and
 * context once run has returned.
 */
package com.netease.neox;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.ConditionVariable;

import com.amap.api.maps.UnityGLRenderer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Render thread of one map container. It is created on the engine's GL thread and works in a GL
 * context shared with the engine's, so the map that the renderer draws lands in the engine's
 * texture. Each updateExternal asks for one frame.
 */
public class NXAMapGLThread extends Thread {
	private final ConditionVariable m_ready;
	private final int m_textureId;
	private final AtomicBoolean m_shouldRender;
	/**
	 * Read when the object is constructed, so whatever context is current on the creating thread
	 * becomes the share partner.
	 */
	private final EGLContext m_sharedContext = EGL14.eglGetCurrentContext();
	private EGLDisplay m_display;
	private EGLContext m_context;
	private EGLSurface m_surface;
	private final int[] m_frameBuffer = new int[1];
	/**
	 * m_width, m_height and the three flags below are read and written only under this object's
	 * lock.
	 */
	private int m_width;
	private int m_height;
	private boolean m_sizeChanged = false;
	private boolean m_paused = false;
	private boolean m_frameRequested = false;

	public NXAMapGLThread(Context context, ConditionVariable ready, int textureId, int w, int h, AtomicBoolean shouldRender) {
		m_ready = ready;
		m_textureId = textureId;
		m_width = w;
		m_height = h;
		m_shouldRender = shouldRender;
	}

	@Override
	public void run() {
		m_display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		EGL14.eglInitialize(m_display, version, 0, version, 1);
		EGLConfig[] configs = new EGLConfig[1];
		int[] configCount = new int[1];
		// Asks for one config that supports OpenGL ES 2.0 and pbuffer surfaces.
		EGL14.eglChooseConfig(m_display, new int[] { EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE }, 0,
				configs, 0, 1, configCount, 0);
		// Passing m_sharedContext makes the engine context's textures visible here, which is why
		// m_textureId can be attached below.
		m_context = EGL14.eglCreateContext(m_display, configs[0], m_sharedContext, new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
		// A 1x1 pbuffer only gives the context a surface to be current on; drawing goes to the
		// frame buffer, not to this surface.
		m_surface = EGL14.eglCreatePbufferSurface(m_display, configs[0], new int[] { EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE }, 0);
		EGL14.eglMakeCurrent(m_display, m_surface, m_surface, m_context);

		// The map is drawn into the engine's texture through a frame buffer.
		GLES20.glGenFramebuffers(1, m_frameBuffer, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_frameBuffer[0]);
		// The texture becomes colour attachment 0, so the renderer's output lands in it for as
		// long as this frame buffer stays bound.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, m_textureId, 0);
		UnityGLRenderer renderer = UnityGLRenderer.getInstance();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, m_width, m_height);
		// m_ready opens only after the renderer has its size, so a thread waiting on it can
		// request frames straight away.
		m_ready.open();

		while (m_shouldRender.get()) {
			synchronized (this) {
				// destroy only clears the flag, so the wait is short.
				if (m_paused || !m_frameRequested) {
					try {
						// wait releases the lock, so setSize and the other calls can get in;
						// notifyAll from resumeRender or updateExternal wakes the loop early.
						wait(16);
					} catch (InterruptedException e) {
						// An interrupt ends the loop, and the frame buffer is then freed exactly
						// as on a normal exit.
						break;
					}
					continue;
				}
				// Several updateExternal calls before a frame merge into a single frame.
				m_frameRequested = false;
				if (m_sizeChanged) {
					m_sizeChanged = false;
					// The renderer learns the new size before drawing: setSize(800, 600) followed
					// by updateExternal gives one onSurfaceChanged and one frame at 800x600.
					renderer.onSurfaceChanged(null, m_width, m_height);
				}
				GLES20.glViewport(0, 0, m_width, m_height);
				renderer.onDrawFrame(null);
				// glFinish blocks until the GPU has finished, so the texture is complete when the
				// engine's context next samples it.
				GLES20.glFinish();
			}
		}
		GLES20.glDeleteFramebuffers(1, m_frameBuffer, 0);
		// Detaches the context and surface from this thread before it ends; cleanUp destroys them
		// afterwards.
		EGL14.eglMakeCurrent(m_display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
	}

	public synchronized void setSize(int w, int h) {
		m_width = w;
		m_height = h;
		// Takes effect at the next drawn frame, not immediately.
		m_sizeChanged = true;
	}

	public synchronized void pauseRender() {
		// updateExternal still sets its flag while paused, so a request made then is drawn after
		// resumeRender.
		m_paused = true;
	}

	public synchronized void resumeRender() {
		m_paused = false;
		notifyAll();
	}

	public synchronized void updateExternal() {
		m_frameRequested = true;
		notifyAll();
	}

	/**
	 * Called after the thread has ended.
	 */
	public void cleanUp() {
		// Uses the display, surface and context created by run, so run must have started and ended
		// first.
		EGL14.eglDestroySurface(m_display, m_surface);
		EGL14.eglDestroyContext(m_display, m_context);
	}
}

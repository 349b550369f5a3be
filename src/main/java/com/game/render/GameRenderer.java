/*
 * Sets up fixed-function GL state for 2D drawing and hands each frame to the owning
 * GameSurfaceView. onSurfaceCreated sets the state once. onSurfaceChanged sets the viewport,
 * scissor and a top-left-origin orthographic projection, and records the height. onDrawFrame
 * clears the buffers, resets modelview and calls drawFrame.
 */
package com.game.render;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// 游戏渲染器
public final class GameRenderer implements GLSurfaceView.Renderer {

	private GameSurfaceView view;

	public GameRenderer(GameSurfaceView view) {
		this.view = view;
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		view.drawFrame(gl);
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int w, int h) {

		gl.glViewport(0, 0, w, h);

		// drawTextureClipped reads this height to flip y, because glScissor counts from the
		// bottom.
		view.height = h;
		gl.glScissor(0, 0, w, h);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Passing h as bottom and 0 as top puts y = 0 at the top, so y grows downward in pixels.
		GLU.gluOrtho2D(gl, 0.0f, w, h, 0.0f);
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_BLEND);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glDisable(GL10.GL_DITHER);

		gl.glDisable(GL10.GL_LIGHTING);

		gl.glEnable(GL10.GL_SCISSOR_TEST);

		// A fixed box that stays in force until onSurfaceChanged sets the real surface size.
		gl.glScissor(0, 0, 480, 854);

		view.initGl(gl);
	}
}

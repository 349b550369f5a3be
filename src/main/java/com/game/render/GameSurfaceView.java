/*
 * Abstract GL view that loads a packed image asset into memory and turns single images into
 * Textures on demand. It also offers helpers to draw a texture whole, scaled about its centre, or
 * clipped to a box. loadTextures reads the pack header and raw bytes into offsets and imageData.
 * loadTexture and refreshTextures decode one slice each into a Texture. Subclasses supply initGl,
 * drawFrame and handleTouch.
 */
package com.game.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.BrideDex.GameMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class GameSurfaceView extends GLSurfaceView {

	// 纹理
	public Texture[] textures = null;

	private int[][] offsets = null;
	private byte[] imageData = null;

	public boolean ready = false;

	// 绘制用的纹理坐标和顶点缓冲
	private FloatBuffer texCoordBuffer, vertexBuffer;

	public GameSurfaceView(Context context) {
		// 创建View
		super(context);
		setRenderer(new GameRenderer(this));
		// setRenderer has to come before setRenderMode. In WHEN_DIRTY mode a frame is drawn only
		// on requestRender or on surface changes.
		setRenderMode(RENDERMODE_WHEN_DIRTY);

		// 创建顶点数组
		ByteBuffer byteBuff = ByteBuffer.allocateDirect(4 * 2 * 4);
		byteBuff.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuff.asFloatBuffer();
		// The coordinates 0 to 1 show the whole image, because Texture stretches each image to
		// fill its GL texture.
		texCoordBuffer.position(0);
		texCoordBuffer.put(0.0f);
		texCoordBuffer.put(0.0f);
		texCoordBuffer.put(1.0f);
		texCoordBuffer.put(0.0f);
		texCoordBuffer.put(0.0f);
		texCoordBuffer.put(1.0f);
		texCoordBuffer.put(1.0f);
		texCoordBuffer.put(1.0f);
		texCoordBuffer.position(0);

		// One vertex buffer is shared by all draw helpers; each helper refills it before pointing
		// GL at it.
		byteBuff = ByteBuffer.allocateDirect(4 * 2 * 4);
		byteBuff.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuff.asFloatBuffer();
	}

	// 读取24bit整数
	private static int readUInt24(InputStream input) {
		int r = 0;
		try {
			// Reads three bytes little-endian, lowest first; if an exception is thrown, 0 is
			// returned.
			r = input.read() | (input.read() << 8) | (input.read() << 16);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return r;
	}

	// 载入asset中的数据
	public static byte[] readAsset(String name, Activity context) {
		// Stays null if opening or reading throws IOException; otherwise the array is sized from
		// available() and filled by a single read.
		byte[] bts = null;
		try {
			InputStream stream = context.getAssets().open(name);
			bts = new byte[stream.available()];
			stream.read(bts);
			stream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bts;
	}
	
	// 加载纹理
	public final void loadTextures(String name, final GameMidlet midlet) {
		try (InputStream input = midlet.getAssets().open(name)) {

			// 读取纹理信息
			int count = readUInt24(input);
			textures = new Texture[count];
			offsets = new int[count][2];
			int len = 0;
			// The header holds a 24-bit count, then two 24-bit values per image. The first value
			// goes to offsets[i][0]. The second is a byte length summed into offsets[i][1], which
			// is the end offset of image i. Lengths 100 and 50 give end offsets 100 and 150.
			for (int i = 0; i < count; i++) {
				offsets[i][0] = readUInt24(input);
				len += readUInt24(input);
				offsets[i][1] = len;
			}

			// 读取实际像素数据
			imageData = new byte[len];
			for (int i = 0; i < len;) {
				int n = input.read(imageData, i, len - i);
				// On a short stream the method returns with the rest of imageData left zero.
				if (n <= 0)
					return;
				i += n;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Image idx runs from the previous image's end offset (0 for the first) to its own end offset.
	 * With end offsets 100 and 150, image 1 is decoded from 50 bytes starting at 100. loadTextures
	 * must have run first.
	 */
	public final void loadTexture(GL10 gl, int idx) {
		// A texture loaded again gives up its old GL name first.
		if (textures[idx] != null)
			gl.glDeleteTextures(1, new int[] { textures[idx].textureId }, 0);
		textures[idx] = new Texture(gl, BitmapFactory.decodeByteArray(
				imageData, idx > 0 ? offsets[idx - 1][1] : 0,
				idx > 0 ? offsets[idx][1] - offsets[idx - 1][1]
						: offsets[idx][1]));
	}

	// Virtual function
	public abstract void initGl(GL10 gl);

	public final void drawTexture(GL10 gl, Texture texture, float x, float y) {
		gl.glPushMatrix();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);

		gl.glTranslatef(x, y, 0.0f);
		vertexBuffer.position(0);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(texture.width);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(texture.height);
		vertexBuffer.put(texture.width);
		vertexBuffer.put(texture.height);
		vertexBuffer.position(0);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();
	}

	public final void drawTextureScaled(GL10 gl, Texture texture, float x,
			float y, float dx, float dy) {
		gl.glPushMatrix();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);

		// 顶点
		if (dx == 1 && dy == 1) {
			vertexBuffer.position(0);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(texture.width);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(0.0f);
			vertexBuffer.put(texture.height);
			vertexBuffer.put(texture.width);
			vertexBuffer.put(texture.height);
			vertexBuffer.position(0);
			gl.glTranslatef(x, y, 0.0f);
		} else {
			// Scaled draws center the quad on the origin, move it to the image centre and scale
			// there. A 64x32 texture at (10,10) with dx 2 has its centre at (42,26) and spans x
			// from -22 to 106.
			vertexBuffer.position(0);
			vertexBuffer.put(-texture.width / 2);
			vertexBuffer.put(-texture.height / 2);
			vertexBuffer.put(-texture.width / 2 + texture.width);
			vertexBuffer.put(-texture.height / 2);
			vertexBuffer.put(-texture.width / 2);
			vertexBuffer.put(-texture.height / 2 + texture.height);
			vertexBuffer.put(texture.width / 2);
			vertexBuffer.put(-texture.height / 2 + texture.height);
			vertexBuffer.position(0);
			gl.glTranslatef(x + texture.width / 2, y + texture.height / 2, 0.0f);
			gl.glScalef(dx, dy, 1.0f);
		}

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();
	}

	public final void drawTextureClipped(GL10 gl, Texture texture, float x,
			float y, float sx, float sy, float cx, float cy) {
		vertexBuffer.position(0);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(texture.width);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(texture.height);
		vertexBuffer.put(texture.width);
		vertexBuffer.put(texture.height);
		vertexBuffer.position(0);

		gl.glPushMatrix();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

		// y is flipped for glScissor: with height 480, y 100 and cy 50, the box starts at 330. The
		// translation puts source point (sx,sy) at (x,y), so only the cx-by-cy region from there
		// shows.
		gl.glScissor((int) x, (int) (height - y - cy), (int) cx, (int) cy);
		gl.glTranslatef(x - sx, y - sy, 0.0f);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// Restores the whole surface, as set in onSurfaceChanged.
		gl.glScissor(0, 0, getWidth(), height);
		gl.glPopMatrix();
	}
	/**
	 * GameRenderer.onSurfaceChanged writes height.
	 */
	public int width = 320, height = 480;

	// 释放游戏中未使用的纹理，并加载游戏中必须的纹理
	public final void refreshTextures(GL10 gl, int[] relatedTextures) {
		// 释放所有未使用的纹理
		for (int j = 0; j < textures.length; j++) {
			// Deletes the GL texture of each loaded index that relatedTextures does not list.
			// Listed textures already loaded are kept, and a duplicate index loads once because
			// the second check finds it non-null.
			if (textures[j] != null) {
				boolean isUnused = true;
				for (int i = 0; i < relatedTextures.length; i++) {
					if (j == relatedTextures[i]) {
						isUnused = false;
						break;
					}
				}
				if (isUnused) {
					gl.glDeleteTextures(1, new int[] { textures[j].textureId }, 0);
					textures[j] = null;
				}
			}
		}

		// 加载当前游戏的游戏资源
		for (int i = 0; i < relatedTextures.length; i++)
			if (textures[relatedTextures[i]] == null)
				loadTexture(gl, relatedTextures[i]);
	}

	// Virtual function
	public abstract void drawFrame(GL10 gl);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleTouch(event);
		// Returns true for every event, so the view consumes all touch input after handing it to
		// the subclass.
		return true;
	}

	// Virtual function
	public abstract void handleTouch(MotionEvent event);
}

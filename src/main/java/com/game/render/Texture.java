/*
 * Uploads a Bitmap as a GL texture. width and height keep the source size for drawing. A copy
 * stretched to power-of-two sides is uploaded, then both bitmaps are recycled. The draw code binds
 * textureId, and GameSurfaceView deletes it.
 */
package com.game.render;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

// 纹理类
public final class Texture {
	private Bitmap bitmap;

	public float width,height;
	
	// 纹理ID
	int textureId;

	/**
	 * Values up to 128 round up to a power of two. Above 128, up to 350 gives 256, up to 600 gives
	 * 512, and anything larger gives 1024. So 300 shrinks to 256 and 400 grows to 512.
	 */
	private static int toPowerOfTwo(float value) {
		if (value <= 16.0f)
			return 16;
		if (value <= 32.0f)
			return 32;
		else if (value <= 64.0f)
			return 64;
		else if (value <= 128.0f)
			return 128;
		else if (value <= 350.0f)
			return 256;
		else if (value <= 600.0f)
			return 512;
		return 1024;
	}

	public Texture(GL10 gl, Bitmap texture) {
		this.width=texture.getWidth();
		this.height=texture.getHeight();
		bitmap = texture;
		bitmap = Bitmap.createScaledBitmap(bitmap, toPowerOfTwo(this.width),
				toPowerOfTwo(this.height), false);
		// 生成纹理ID
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		textureId = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		// 设置纹理过滤器
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		// 重复方式
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);

		// 设置纹理环境
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		// The texture environment is global GL state, so this REPLACE setting overrides the BLEND
		// mode set in onSurfaceCreated.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_REPLACE);

		// 生成纹理
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		bitmap = null;
		// 释放资源
		texture.recycle();
	}
}

/*
 * Draws one cell of a texture cut into a rows-by-columns grid as a single quad at an integer pixel
 * offset. The constructor builds one fixed quad the size of a cell. updateTexCoords rewrites only
 * the texture coordinates whenever the frame index changes. draw and drawRotated bind the texture
 * and feed both buffers to GL as a four-vertex triangle strip.
 */
package com.game.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class FrameSprite {

	private FloatBuffer vertexBuffer, texCoordBuffer;

	// 单个格子的宽度和高度
	public float cellWidth, cellHeight;

	// 帧数
	private int frameCount;

	private Texture texture;

	private int frame;
	private int offsetX;
	private int offsetY;

	// 行数和列数
	private int rows, columns;

	/**
	 * Cell size in texture coordinates. Since cellWidth is texture.width / columns, uStep comes to
	 * 1 / columns, for example 0.25 for 4 columns.
	 */
	private float uStep, vStep;

	public final int getOffsetX() {
		return offsetX;
	}

	public final int getOffsetY() {
		return offsetY;
	}

	public FrameSprite(Texture texture, int rows, int columns) {
		this.texture = texture;
		this.rows = rows;
		this.columns = columns;
		this.cellWidth = this.texture.width / columns;
		this.cellHeight = this.texture.height / rows;
		this.frameCount = (int) (rows * columns);
		this.uStep = this.cellWidth / this.texture.width;
		this.vStep = this.cellHeight / this.texture.height;

		// 纹理
		ByteBuffer byteBuff = ByteBuffer.allocateDirect(4 * 2 * 4);
		byteBuff.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuff.asFloatBuffer();

		// 顶点
		byteBuff = ByteBuffer.allocateDirect(4 * 2 * 4);
		byteBuff.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuff.asFloatBuffer();
		vertexBuffer.position(0);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(cellWidth);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(0.0f);
		vertexBuffer.put(cellHeight);
		vertexBuffer.put(cellWidth);
		vertexBuffer.put(cellHeight);
		vertexBuffer.position(0);

		updateTexCoords();
	}

	// 更新纹理坐标
	private void updateTexCoords() {
		texCoordBuffer.position(0);
		// Texture corners follow the same order as the vertices, with cells numbered row-major.
		// With 4 columns and 4 rows (steps 0.25), frame 5 is column 1, row 1, so u and v each span
		// 0.25 to 0.5.
		texCoordBuffer.put(frame % columns * uStep);
		texCoordBuffer.put(frame / columns * vStep);
		texCoordBuffer.put(frame % columns * uStep + uStep);
		texCoordBuffer.put(frame / columns * vStep);
		texCoordBuffer.put(frame % columns * uStep);
		texCoordBuffer.put(frame / columns * vStep + vStep);
		texCoordBuffer.put(frame % columns * uStep + uStep);
		texCoordBuffer.put(frame / columns * vStep + vStep);
		texCoordBuffer.position(0);
	}

	// 上一帧
	public final void prevFrame() {
		frame--;
		if (frame < 0)
			frame = frameCount - 1;
		updateTexCoords();
	}

	// 下一帧
	public final void nextFrame() {
		// Wraps to 0 after the last cell, so frame 11 of 12 becomes 0.
		frame++;
		if (frame == frameCount)
			frame = 0;
		updateTexCoords();
	}

	// 相对移动
	public final void moveBy(float x, float y) {
		// offsetX and offsetY are ints, so the compound assignment truncates the sum: 10 moved by
		// 0.7 stays 10.
		offsetX += x;
		offsetY += y;
	}

	public final void setFrame(int newFrame) {
		frame = newFrame;
		updateTexCoords();
	}

	// 设置位置
	public final void setPosition(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	// 当前帧
	public final int getFrame() {
		return frame;
	}

	// 总帧数
	public final int getFrameCount() {
		return frameCount;
	}

	public final void draw(GL10 gl) {
		// Resets the current matrix first, so offsetX and offsetY are absolute; drawRotated skips
		// this reset.
		gl.glLoadIdentity();
		gl.glPushMatrix();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		gl.glTranslatef(offsetX, offsetY, 0.0f);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();
	}

	public final void drawRotated(GL10 gl, int angle) {
		gl.glPushMatrix();

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);

		switch (angle) {
		case 0:
			gl.glTranslatef(offsetX, offsetY, 0.0f);
			break;
		case 90:
			// GL rotates the quad about its top-left corner at the origin. At 90 degrees the quad
			// spans x from -cellHeight to 0, so shifting by cellWidth brings it back to offsetX
			// when cells are square. 180 and 270 shift the other axes in the same way.
			gl.glTranslatef(offsetX + cellWidth, offsetY, 0.0f);
			break;
		case 180:
			gl.glTranslatef(offsetX + cellWidth, offsetY + cellHeight, 0.0f);
			break;
		case 270:
			gl.glTranslatef(offsetX, offsetY + cellHeight, 0.0f);
			break;
		// Any other angle gets no translation, so the quad turns about the current origin instead
		// of sitting at the offset.
		default:
			break;
		}

		gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();
	}
}

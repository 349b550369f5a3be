package com.game.text;

import com.game.render.FrameSprite;
import com.game.render.Texture;

import javax.microedition.khronos.opengles.GL10;

// 数字绘制类: the digits 0 to 9 left to right in one row of the texture
public final class TextSprite {

	public FrameSprite frames;

	public TextSprite(Texture texture) {
		frames = new FrameSprite(texture, 1, 10);
	}

	// Draws the decimal digits of value left to right from (x, y), gap px apart.
	public final void drawText(int value, int x, int y, int gap, GL10 gl) {
		String digits = String.valueOf(value);
		for (int i = 0; i < digits.length(); i++) {
			frames.setPosition(x + i * ((int) frames.cellWidth + gap), y);
			frames.setFrame(digits.charAt(i) - '0');
			frames.drawRotated(gl, 0);
		}
	}

	/**
	 * Right-aligned: the last digit ends at x + cells * cellWidth, so with 0 cells it ends at x.
	 */
	public final void drawText(int value, int x, int y, int gap, GL10 gl, int cells) {
		int length = String.valueOf(value).length();
		drawText(value, x + (cells - length) * (int) frames.cellWidth - (length - 1) * gap, y, gap,
				gl);
	}
}

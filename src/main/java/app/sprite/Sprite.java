package app.sprite;

import com.game.render.FrameSprite;
import com.game.render.Texture;

import javax.microedition.khronos.opengles.GL10;

public final class Sprite extends FrameSprite
{

	private byte bitDepth;

	public int cols;

	public int state;

	public int tileIndex;

	public int step;

	public int tick;

	public int angle;

	// size on screen: the cell, turned at 90 and 270 degrees
	public float width, height;

	public Sprite(Texture texture, int tileWidth, int tileHeight, int orientation, int x, int y,
			int idleTicks, int frames)
	{
		super(texture, 1, frames);

		this.cols = orientation / 4;

		// the remainder of (orientation - 1) picks one of four rotations
		int rotation = (orientation - 1) % 4;
		this.tileIndex = idleTicks;

		switch (rotation)
		{
			case 0:
				angle = 180;
				break;

			case 1:
				angle = 0;
				break;

			case 2:
				angle = 270;
				this.cellWidth = tileHeight;
				this.cellHeight = tileWidth;
				break;

			case 3:
				angle = 90;
				this.cellWidth = tileHeight;
				this.cellHeight = tileWidth;
				break;
		}
		this.width = cellWidth;
		this.height = cellHeight;

		switch (cols)
		{
			case 1:
			case 2:
				bitDepth = 3;
				break;

			default:
				bitDepth = 2;
				break;
		}
		setPosition(x, y);
	}

	/**
	 * @param i
	 */
	public final void setState(int i)
	{
		state = i;
		this.tick = 0;
		step = 0;
	}

	public final int getX()
	{
		return getOffsetX();
	}

	public final int getY()
	{
		return getOffsetY();
	}

	public final void setTile(int tile)
	{
		setFrame(tile);
	}

	/**
	 * Draws the current frame turned by angle, inside its box at getX(), getY().
	 */
	public final void draw(GL10 gl, int angle)
	{
		drawRotated(gl, angle);
	}

	// back to the first frame and state 0
	public final void reset()
	{
		setFrame(0);
		setState(0);
	}
}

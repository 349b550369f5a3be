package app.sprite;

import com.game.render.FrameSprite;
import com.game.render.Texture;

public final class Sprite extends FrameSprite
{

	private byte bitDepth;

	public int cols;

	public int state;

	public int tileIndex;

	public int step;

	public int tick;

	public int angle;

	public Sprite(Texture texture, int tileWidth, int tileHeight, int orientation, int x, int y,
			int width, int height)
	{
		super(texture, 1, height);

		this.cols = orientation / 4;

		// the remainder of (orientation - 1) picks one of four rotations
		int x1 = (orientation - 1) % 4;
		this.tileIndex = width;

		switch (x1)
		{
			case 0:
				angle = 180;
				break;

			case 1:
				angle = 0;
				break;

			case 2:
				angle = 270;
				this.cellWidth = tileWidth;
				this.cellHeight = tileHeight;
				break;

			case 3:
				angle = 90;
				this.cellWidth = tileWidth;
				this.cellHeight = tileHeight;
				break;
		}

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
}

/*
 * Holds a mutable integer point plus an index that starts at zero.
 */
package app.sprite;

public final class Point2
{
	public int index = 0;
	public int x;
	public int y;

	public Point2(final int x, final int y)
	{
		this.x = x;
		this.y = y;
	}
}

/**
 * Mutable position-and-size box; the four-argument constructor narrows every argument through
 * short before storing it.
 */
public final class Rect
{

	public int x;
	public int y;
	public short width;
	public short height;

	public Rect(int x, int y, int width, int height)
	{
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
	}

	public Rect()
	{
	}
}

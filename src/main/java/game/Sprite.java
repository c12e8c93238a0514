package game;

/**
 * Anything drawn on the map: a tile position with a pixel offset inside the tile (0..23), and the
 * animation clock the canvas keeps in it. A status of -1 means dead.
 */
public class Sprite
{
	public int status = 0;
	public int action = 0;
	public byte tickCounter = 0;
	public short frameTick = 0;
	public short actionLength = 0;
	public int playMode = 1;
	public int tileX = 0;
	public int tileY = 0;
	public int pixelX = 0;
	public int pixelY = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	public int width = 24;
	public int height = 24;

	public final int getX()
	{
		return this.tileX * 24 + this.pixelX;
	}

	public final int getY()
	{
		return this.tileY * 24 + this.pixelY;
	}

	public final void setPosition(final int x, final int y)
	{
		this.tileX = x / 24;
		this.pixelX = x % 24;
		this.tileY = y / 24;
		this.pixelY = y % 24;
	}

	/**
	 * The tile lies within the camera's visible tiles camera[0][4..7], widened by the margins in
	 * tiles: marginX on both sides, marginBelow under the bottom row and marginAbove over the top.
	 */
	public final boolean isVisible(final short[][] camera, final int marginX, final int marginBelow, final int marginAbove)
	{
		return this.tileX >= camera[0][4] - marginX && this.tileX < camera[0][6] + marginX && this.tileY >= camera[0][5] - marginAbove && this.tileY < camera[0][7] + marginBelow;
	}
}

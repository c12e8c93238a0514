package game;

public final class GameState
{
	/** 1 while the player is in disguise (the escort). */
	public static int mode = 0;
	public static int currentMap = 0;
	/** The current map's width and height in tiles. */
	public static int[] mapSize = {0, 0};
}

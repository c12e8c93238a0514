package game;

/**
 * The escort route: points in map pixels, and for each the node (-1 once reached) and its icon.
 */
public class Path
{
	public int[] nodes;
	public int[] icons;
	public int[][] points;
}

package game;

/**
 * A chest; the statics are the HUD pop-ups for the last item and experience gained.
 */
public class Reward extends Sprite
{
	public static int itemTimer = 0;
	public static int itemId = 0;
	public static int itemAmount = 0;
	public static int expTimer = 0;
	public static int expAmount = 0;
}

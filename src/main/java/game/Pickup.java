package game;

/**
 * A shot, a beam or a drop. Types: 4 bullet, 5 boss shot, 7 mission item, 18 health pack, 21
 * coins, 28 cannon beam, 50 and 51 enemy shots.
 */
public class Pickup extends Sprite
{
	public int type = 0;
	public int timer = 0;
}

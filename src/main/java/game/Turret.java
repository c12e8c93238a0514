/*
 * A Sprite with range and hp, both starting at 0.
 */
package game;

public class Turret extends Sprite
{
	public int range = 0;
	public int hp = 0;
}

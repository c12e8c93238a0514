/*
 * An enemy sprite: its kind picks its stats, and hp counts down.
 */
package game;

public class Enemy extends Sprite
{
	public int kind = 0;
	public int hp = 0;
}

/*
 * Sprite carrying health, energy, sixteen short stats and two target indices starting at -1.
 */
package game;

public class Player extends Sprite
{
	public int pose = 0;
	public short[] stats = new short[16];
	public int hp = 100;
	public int maxHp = 100;
	public int energy = 100;
	public int tauntTimer = 0;
	public int lockTarget = -1;
	public int moveTarget = -1;

	public final int getMaxHp()
	{
		return this.maxHp;
	}

	/**
	 * Fixed at 100, unlike maxHp, which is a field.
	 */
	public final int getMaxEnergy()
	{
		return 100;
	}
}

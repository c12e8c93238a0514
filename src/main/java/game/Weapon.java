package game;

/**
 * The boss. stats[5] is the weapon it is weak to (0 shotgun, 1 cannon) and stats[15] the damage
 * taken since that last changed; weakness counts down from 50 after a hit with that weapon.
 */
public class Weapon extends Player
{
	public int kind = 0;
	public int weakness = 0;
}

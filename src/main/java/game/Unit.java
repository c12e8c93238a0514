package game;

/**
 * A damage number that rises over whatever was hit. Type 4 is drawn as "-N" text.
 */
public class Unit extends Sprite
{
	public int type = 0;
	public byte[] digits = new byte[0];
	public int style = 0;
}

/*
 * Integer helpers and a table from codes 0..7 to MIDP Sprite transforms; the import makes Sprite
 * here the platform class, not game.Sprite.
 */
package game;

import javax.microedition.lcdui.game.Sprite;

public final class MathUtil
{
	public static final int[] transforms = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270};
	/**
	 * Same array object as transforms.
	 */
	public static final int[] tileTransforms = transforms;

	public static int abs(final int value)
	{
		return value < 0 ? -value : value;
	}

	/**
	 * Dirty-tile entries keep the cell index in their low 16 bits.
	 */
	public static int unpack(final int entry)
	{
		return entry & 65535;
	}
}

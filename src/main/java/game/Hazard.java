package game;

/**
 * A field of harm that hurts the player 1 hp a frame while touched.
 */
public class Hazard extends Sprite
{
}

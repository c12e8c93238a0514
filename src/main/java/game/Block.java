package game;

/**
 * A breakable block; its layer-1 cell is a wall until a bullet breaks it.
 */
public class Block extends Sprite
{
}

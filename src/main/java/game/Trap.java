package game;

/**
 * A mine: it hurts the player once on touch and is gone. It is drawn with the player's art.
 */
public class Trap extends Player
{
}

package game;

/**
 * The one foe of a kill-target mission, or the person walked along the escort path.
 */
public class Target extends Enemy
{
}

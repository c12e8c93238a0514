package game;

/**
 * The title art shown behind the menu and result screens.
 */
public class Menu extends Sprite
{
}

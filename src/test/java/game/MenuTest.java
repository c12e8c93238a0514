package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void startsThroughLogosAndLoadingToTheMenuList()
	{
		final GameEngine engine = Play.start();
		assertEquals(-1 == engine.transition ? 1 : 0, engine.menuState[4]);
		Play.frames(8);
		Play.press(48);
		assertEquals(-1, engine.transition);
		assertEquals(1, engine.menuState[4]);
		assertEquals(1, engine.menuState[6]);
	}
}

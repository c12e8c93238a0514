/*
 * Chooses menu item 7, declines the question with right soft and then accepts it with left soft,
 * and checks that the canvas is stopped and the engine's tick stays the same over half a second.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitAsksThenEndsTheLoop()
	{
		final GameEngine engine = Play.start();
		Play.toMenu();
		Play.choose(7);
		assertEquals(5, engine.screenState[0]);
		Play.press(-7);
		assertEquals(12, engine.screenState[0]);
		Play.choose(7);
		Play.press(-6);
		assertTrue(GameMidlet.getInstance().canvas.stopped);
		Play.frames(0);
		final int tick = engine.tick;
		try
		{
			Thread.sleep(500);
		}
		catch(final InterruptedException e)
		{
		}
		assertEquals(tick, engine.tick);
	}
}

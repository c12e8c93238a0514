/*
 * Launches the MIDlet afresh and follows screens 1, 2 and 12 in turn; at transition 3 step 5, fire
 * leaves menuState[4] at 0, while the 0 key ends the transition and sets menuState[4] and [6] to
 * 1.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startsThroughLogosAndLoadingToTheTitleAndListOnZero()
	{
		Play.launch();
		final GameEngine engine = Play.engine;
		Play.waitFor(() -> engine.screenState[0] == 1 && engine.step >= 20);
		Play.waitFor(() -> engine.screenState[0] == 2);
		Play.waitFor(() -> engine.screenState[0] == 12);
		Play.waitFor(() -> engine.transition == 3 && engine.step == 5);
		Play.press(-5);
		assertEquals(0, engine.menuState[4]);
		Play.press(48);
		assertEquals(-1, engine.transition);
		assertEquals(1, engine.menuState[4]);
		assertEquals(1, engine.menuState[6]);
	}
}

/*
 * Checks the main menu list reached through Play.toMenu, which selects item 1 and deletes any
 * save. The tests cover wrapping, new game, continue, help and about text, the sound toggle and
 * the promo pages. Items are picked with Play.choose, which steps down with -2 and confirms with
 * -5.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void listWrapsBothWays()
	{
		final GameEngine engine = Play.start();
		Play.toMenu();
		// Up from item 1 wraps to 7, with menuState[5] following; -4 goes from 7 back to 1, and
		// two presses of -3 go from 1 to 7 to 6.
		Play.press(-1);
		assertEquals(7, engine.menuState[0]);
		assertEquals(7, engine.menuState[5]);
		Play.press(-4);
		assertEquals(1, engine.menuState[0]);
		Play.press(-3, -3);
		assertEquals(6, engine.menuState[0]);
	}

	@Test
	public void newGameStartsInTownAndAsksBeforeErasingASave()
	{
		final GameEngine engine = Play.start();
		Play.newGame();
		assertEquals(44, GameState.currentMap);
		assertTrue(Play.saved());
		engine.money = 500;
		// Two left soft presses save and return to the list, so choosing new game now asks first,
		// setting menuState[2] to 1.
		Play.press(-6, -6);
		assertEquals(12, engine.screenState[0]);
		Play.choose(1);
		assertEquals(1, engine.menuState[2]);
		Play.press(-7);
		assertEquals(0, engine.menuState[2]);
		// Fire and then left soft accept, and the new game shows screen 20 before play and resets
		// money to 0.
		Play.press(-5, -6);
		assertEquals(20, engine.screenState[0]);
		Play.waitFor(() -> engine.screenState[0] == 0);
		assertEquals(0, engine.money);
	}

	@Test
	public void continueLoadsTheSaveAndDoesNothingWithout()
	{
		final GameEngine engine = Play.start();
		Play.toMenu();
		// With no save, continue leaves the list on screen 12.
		Play.choose(2);
		assertEquals(12, engine.screenState[0]);
		Play.newGame();
		Play.enter(1);
		engine.money = 321;
		engine.equipment[0] = 3;
		// Saves through left soft twice and then zeroes money, so the 321 after continue can only
		// come from the save.
		Play.press(-6, -6);
		engine.money = 0;
		Play.choose(2);
		Play.waitFor(() -> engine.screenState[0] == 0);
		assertEquals(1, GameState.currentMap);
		assertEquals(321, engine.money);
		assertEquals(3, engine.equipment[0]);
	}

	@Test
	public void helpAndInfoShowTheirTextUntilZero()
	{
		final GameEngine engine = Play.start();
		// Items 3 and 5 each show their text on screen 3, and once step is 9 the 0 key returns to
		// the list.
		for(int item = 3; item <= 5; item += 2)
		{
			Play.toMenu();
			Play.choose(item);
			assertEquals(3, engine.screenState[0]);
			assertEquals(item == 3 ? GameData.helpText : GameData.aboutText, engine.message);
			Play.waitFor(() -> engine.step == 9);
			Play.press(48);
			assertEquals(12, engine.screenState[0]);
		}
	}

	@Test
	public void soundItemTogglesTheMidletsFlag()
	{
		Play.start();
		Play.toMenu();
		// The midlet's flag is read before choosing, so the canvas's isSoundOn afterwards can be
		// compared against its opposite.
		final boolean before = GameMidlet.getInstance().getSound();
		Play.choose(4);
		assertEquals(!before, GameMidlet.getInstance().canvas.isSoundOn());
	}

	@Test
	public void ghbPagesAdvanceAndRightSoftGoesBack()
	{
		final GameEngine engine = Play.start();
		Play.toMenu();
		Play.choose(6);
		assertEquals(4, engine.screenState[0]);
		// Item 6 shows pages that change by themselves; left soft stays on them, and right soft
		// returns to the list without setting menuState[2] to 1.
		final int page = engine.promoIndex;
		Play.waitFor(() -> engine.promoIndex != page);
		Play.press(-6);
		assertEquals(4, engine.screenState[0]);
		Play.press(-7);
		assertEquals(12, engine.screenState[0]);
		assertFalse(engine.menuState[2] == 1);
	}
}

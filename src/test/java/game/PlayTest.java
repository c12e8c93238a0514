/*
 * Plays the basic loop through the real canvas: a new game and its save, walking and map links,
 * collision, shooting, the world map, pausing, the save-and-quit question, death and revival, and
 * the caps on level and money. Play.press sends both press and release at once, so tests read
 * results straight after it, and they use Play.waitFor or Play.frames wherever the result needs
 * frames to pass.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest
{
	private final GameEngine engine = Play.start();

	@Test
	public void newGameLoadsTheTownThenMarksItVisitedAndSaves()
	{
		Play.toMenu();
		Play.choose(1);
		// Choosing item 1 shows screen 20 until loaded is positive, and play then begins on map 44
		// with a hint timer running and bit 12 of visited[1] set.
		assertEquals(20, this.engine.screenState[0]);
		Play.waitFor(() -> this.engine.loaded > 0);
		Play.waitFor(() -> this.engine.screenState[0] == 0);
		assertEquals(44, GameState.currentMap);
		assertTrue(this.engine.hintTimer > 0);
		assertTrue((this.engine.visited[1] & 1 << 12) != 0);
		assertTrue(Play.saved());
	}

	@Test
	public void arrowsWalkAndAGapLeadsToTheLinkedMap()
	{
		Play.newGame();
		final Player player = Play.place(10, 8, 3);
		Play.hold(-4, 3);
		// Three frames of -4 from x 240 move the player right in steps of 6 pixels, so the offset
		// is a multiple of 6.
		assertTrue(player.getX() > 240 && (player.getX() - 240) % 6 == 0);
		Play.frames(2);
		// Two frames after the release, action is still 3, the right-facing value.
		assertEquals(3, player.action);
		// The key stays down until map 0 is in play, where the player arrives at tile (1,8).
		GameMidlet.getInstance().canvas.keyPressed(-4);
		Play.waitFor(() -> GameState.currentMap == 0 && this.engine.screenState[0] == 0);
		GameMidlet.getInstance().canvas.keyReleased(-4);
		assertEquals(1, player.tileX);
		assertEquals(8, player.tileY);
	}

	@Test
	public void wallsAndBlocksStopThePlayer()
	{
		Play.newGame();
		Play.enter(0);
		Play.onlyEnemy(1, 1).status = -1;
		final Player player = Play.place(10, 8, 0);
		// From (10,8), walking up for 40 frames stops at y 24, and walking right for 30 frames
		// stops at x 13 * 24 = 312.
		Play.hold(-1, 40);
		assertEquals(24, player.getY());
		Play.place(10, 8, 3);
		Play.hold(-4, 30);
		assertEquals(13 * 24, player.getX());
	}

	@Test
	public void shotEnemyDiesWithDamageNumbersExpAndCoins()
	{
		Play.newGame();
		Play.enter(0);
		// it stands on the player, who faces right
		final Enemy enemy = Play.onlyEnemy(11, 4);
		Play.place(11, 4, 3);
		Play.press(-5);
		// The first hit takes hp under 30 and leaves a live unit with action 10 whose first digit
		// is 1, the damage number.
		Play.waitFor(() -> enemy.hp < 30);
		boolean number = false;
		for(int i = 0; i < this.engine.units.length; ++i)
		{
			number |= this.engine.units[i].status != -1 && this.engine.units[i].action == 10 && this.engine.units[i].digits[0] == 1;
		}
		assertTrue(number);
		// Up to ten more shots, three frames apart, finish the enemy; it gives 10 exp, and the
		// coin brings money to 10 with Reward.itemId 12.
		for(int i = 0; i < 10 && enemy.status != -1; ++i)
		{
			Play.press(-5);
			Play.frames(3);
		}
		assertEquals(-1, enemy.status);
		assertEquals(10, this.engine.experience[0]);
		// the coin drops at the player's feet
		Play.waitFor(() -> this.engine.money == 10);
		assertEquals(12, Reward.itemId);
	}

	@Test
	public void zeroOpensTheWorldMapInTheFieldsOnly()
	{
		Play.newGame();
		// The 0 key does nothing in town; on map 0 it opens screen 6 with selected[0] at 0, where
		// right selects 1, up keeps 1, down selects 36, and 0 closes the map.
		Play.press(48);
		assertEquals(0, this.engine.screenState[0]);
		Play.enter(0);
		Play.press(48);
		assertEquals(6, this.engine.screenState[0]);
		assertEquals(0, this.engine.selected[0]);
		Play.press(-4);
		assertEquals(1, this.engine.selected[0]);
		Play.press(-1);
		assertEquals(1, this.engine.selected[0]);
		Play.press(-2);
		assertEquals(36, this.engine.selected[0]);
		Play.press(48);
		assertEquals(0, this.engine.screenState[0]);
	}

	@Test
	public void rightSoftOrAnInterruptionPauses()
	{
		Play.newGame();
		final Player player = Play.place(10, 8, 3);
		// Right soft pauses on screen 7 with screenState[1] at 1, and walking while paused leaves
		// x at 240.
		Play.press(-7);
		assertEquals(7, this.engine.screenState[0]);
		assertEquals(1, this.engine.screenState[1]);
		Play.hold(-4, 3);
		assertEquals(240, player.getX());
		Play.press(-7);
		assertEquals(0, this.engine.screenState[0]);
		// hideNotify followed by showNotify pauses play the same way, and right soft then clears
		// screenState[1].
		GameMidlet.getInstance().canvas.hideNotify();
		GameMidlet.getInstance().canvas.showNotify();
		assertEquals(7, this.engine.screenState[0]);
		Play.press(-7);
		assertEquals(0, this.engine.screenState[1]);
	}

	@Test
	public void leftSoftAsksThenSavesAndGoesToTheMenu()
	{
		Play.newGame();
		Play.enter(0);
		// Left soft asks on screen 5 and right soft declines; after toMenu the screen is forced
		// back to 0, so two left soft presses save and reach the list.
		Play.press(-6);
		assertEquals(5, this.engine.screenState[0]);
		Play.press(-7);
		assertEquals(0, this.engine.screenState[0]);
		Play.toMenu();
		this.engine.screenState[0] = 0;
		Play.press(-6, -6);
		assertEquals(12, this.engine.screenState[0]);
		assertTrue(Play.saved());
	}

	@Test
	public void deathCountsDownThenDecliningTheReviveRespawnsInTown()
	{
		Play.newGame();
		Play.enter(0);
		final Player player = Play.place(10, 8, 3);
		// With 1 hp and the enemy on the player's tile, the death timer starts, hp reads 0 and
		// action is 16 or more.
		player.hp = 1;
		Play.onlyEnemy(10, 8);
		Play.waitFor(() -> this.engine.deathTimer > 0);
		assertEquals(0, player.hp);
		assertTrue(player.action >= 16);
		// the countdown's path, with no camera, draws a text number as well
		final Unit text = new Unit();
		text.type = 4;
		synchronized(this.engine)
		{
			// The call runs under the engine lock as a frame's drawing would, and the test fails
			// if it throws with the null arguments.
			GameMidlet.getInstance().canvas.drawUnits(null, null, new Unit[] {text});
		}
		// Left soft during the countdown keeps the screen at 0; dialog 4 then opens, and declining
		// it with right soft respawns the player on map 44 at full hp.
		Play.press(-6);
		assertEquals(0, this.engine.screenState[0]);
		Play.waitFor(() -> this.engine.screenState[0] == 8);
		assertEquals(4, this.engine.dialog);
		Play.press(-7);
		Play.waitFor(() -> this.engine.screenState[0] == 0);
		assertEquals(44, GameState.currentMap);
		assertEquals(player.getMaxHp(), player.hp);
	}

	@Test
	public void levelsComeAtHundredTimesLevelAndStopAtTheCap()
	{
		Play.newGame();
		synchronized(this.engine)
		{
			// 150 exp at the start level: 100 buys level 2, which leaves 50 of the 200 the next
			// level needs and raises max hp to 120.
			this.engine.gainExp(150);
		}
		assertEquals(2, this.engine.level);
		assertEquals(50, this.engine.experience[0]);
		assertEquals(200, this.engine.experience[1]);
		assertEquals(120, this.engine.players[0].getMaxHp());
		// At level 10, 30 more exp leaves experience[0] at 50 and Reward.expAmount at -1.
		this.engine.level = 10;
		synchronized(this.engine)
		{
			this.engine.gainExp(30);
		}
		assertEquals(50, this.engine.experience[0]);
		assertEquals(-1, Reward.expAmount);
	}

	@Test
	public void moneyStopsAtTheCap()
	{
		Play.newGame();
		this.engine.money = 999990;
		synchronized(this.engine)
		{
			// 999990 + 100 is held at 999999, and Reward.itemAmount reads -1.
			this.engine.addMoney(100);
		}
		assertEquals(999999, this.engine.money);
		assertEquals(-1, Reward.itemAmount);
	}
}

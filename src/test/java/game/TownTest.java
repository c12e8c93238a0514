/*
 * Tests the town on map 44 and the missions. Covered are the town's people, talking with the fire
 * key from the tile right of an npc, repair, the upgrader, and taking and finishing a mission.
 * Also tested are how kills, pickups and time add to the active mission, the completion rule of
 * each mission type, and the allies. The helpers talk to an npc, kill a foe with 999 damage
 * through hurtFoe, and close a text screen with the 0 key once step reaches 9.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TownTest
{
	private final GameEngine engine = Play.start();

	/** Fire next to a town npc standing at the given tile. */
	private void talkTo(final int tileX, final int tileY)
	{
		// One tile to the right, facing left (2), so the fire key reaches the npc.
		Play.place(tileX + 1, tileY, 2);
		Play.press(-5);
	}

	private void kill(final Enemy enemy)
	{
		synchronized(this.engine)
		{
			// The lock keeps the hit between frames, and the false flag is the plain hit that
			// BossTest counts once.
			this.engine.hurtFoe(enemy, 999, false);
		}
	}

	private void backToGame()
	{
		Play.waitFor(() -> this.engine.step == 9);
		Play.press(48);
		assertEquals(0, this.engine.screenState[0]);
	}

	@Test
	public void townHasItsPeopleAndTheFieldItsSoldier()
	{
		Play.newGame();
		// The town holds nine npcs, with npc 7 at questFlag 1 and npc 8 at role 20, plus three
		// crowd members and two walkers that move within 3 frames; on map 0 the first npc's role
		// is -1.
		assertEquals(9, this.engine.npcs.length);
		assertEquals(1, this.engine.npcs[7].questFlag);
		assertEquals(20, this.engine.npcs[8].role);
		assertEquals(3, this.engine.crowd.length);
		assertEquals(2, this.engine.walkers.length);
		final int x = this.engine.walkers[0].getX();
		Play.frames(3);
		assertTrue(x != this.engine.walkers[0].getX());
		Play.enter(0);
		assertEquals(-1, this.engine.npcs[0].role);
	}

	@Test
	public void fireNextToAStoryNpcTalks()
	{
		Play.newGame();
		// The npc at (3,12) says npcTalk[5] on screen 3.
		this.talkTo(3, 12);
		assertEquals(3, this.engine.screenState[0]);
		assertEquals(GameData.npcTalk[5], this.engine.message);
		this.backToGame();
	}

	@Test
	public void repairRestoresHpForFiftyOrOffersMoney()
	{
		Play.newGame();
		final Player player = this.engine.players[0];
		// With 100 money, the repairer at (13,3) refills hp for 50; with 0 money, firing again
		// from the same tile opens dialog 2 and hp stays at 10.
		this.engine.money = 100;
		player.hp = 10;
		this.talkTo(13, 3);
		assertEquals(player.getMaxHp(), player.hp);
		assertEquals(50, this.engine.money);
		this.backToGame();
		this.engine.money = 0;
		player.hp = 10;
		Play.press(-5);
		assertEquals(8, this.engine.screenState[0]);
		assertEquals(2, this.engine.dialog);
		assertEquals(10, player.hp);
	}

	@Test
	public void upgraderSellsLevelsForMoney()
	{
		Play.newGame();
		this.talkTo(16, 3);
		// The upgrader at (16,3) opens screen 9, and right sets upgradeType to 1.
		assertEquals(9, this.engine.screenState[0]);
		this.engine.money = 1000;
		Play.press(-4);
		assertEquals(1, this.engine.upgradeType);
		// Two fires buy level 1 of equipment[1] for 300 (1000 to 700); right and fire then buy
		// level 1 of equipment[2], which lifts max hp to 120.
		Play.press(-5, -5);
		assertEquals(1, this.engine.equipment[1]);
		assertEquals(700, this.engine.money);
		Play.press(-4, -5);
		assertEquals(1, this.engine.equipment[2]);
		assertEquals(120, this.engine.players[0].getMaxHp());
		// With no money the buy opens dialog 2 and leaves equipment[2] at 1; right soft returns to
		// screen 9, then to play.
		this.engine.money = 0;
		Play.press(-5);
		assertEquals(8, this.engine.screenState[0]);
		assertEquals(2, this.engine.dialog);
		Play.press(-7);
		assertEquals(9, this.engine.screenState[0]);
		assertEquals(1, this.engine.equipment[2]);
		Play.press(-7);
		assertEquals(0, this.engine.screenState[0]);
	}

	@Test
	public void missionIsTakenProgressedAndFinishedAtTheGiver()
	{
		Play.newGame();
		// The giver at (16,12) makes mission 0 active at state 1, and two frames after returning
		// to play markers[0][5] reads 1.
		this.talkTo(16, 12);
		assertEquals(0, this.engine.missionState[3]);
		assertEquals(1, this.engine.missions[0].state);
		this.backToGame();
		Play.frames(2);
		assertEquals(1, this.engine.markers[0][5]);
		// Entering map 1 completes mission 0, and back in town the marker reads 2; talking again
		// sets state 2 and finished, clears the active index to -1, leaves mission 1 at state 0
		// and gives 50 exp.
		Play.enter(1);
		assertTrue(this.engine.missions[0].isComplete());
		Play.enter(44);
		Play.frames(2);
		assertEquals(2, this.engine.markers[0][5]);
		this.talkTo(16, 12);
		assertEquals(2, this.engine.missions[0].state);
		assertTrue(this.engine.missions[0].finished);
		assertEquals(-1, this.engine.missionState[3]);
		assertEquals(0, this.engine.missions[1].state);
		assertEquals(50, this.engine.experience[0]);
	}

	@Test
	public void killsCountOnlyForTheirMission()
	{
		Play.newGame();
		final Mission target = Play.activate(1);
		Play.enter(0);
		// Mission 1 ignores the first enemy of map 0 but completes on that map's target, while
		// mission 5 ignores an enemy on map 0 and counts one on map 1.
		this.kill(this.engine.enemies[0]);
		assertEquals(0, target.progress[1]);
		this.kill(this.engine.targets[0]);
		assertTrue(target.isComplete());
		final Mission field = Play.activate(5);
		this.kill(this.engine.enemies[1]);
		assertEquals(0, field.progress[1]);
		Play.enter(1);
		this.kill(this.engine.enemies[0]);
		assertEquals(1, field.progress[1]);
	}

	@Test
	public void collectAndSurviveProgressOnTheirMap()
	{
		Play.newGame();
		final Mission collect = Play.activate(2);
		Play.enter(1);
		// Mission 2 counts pickup type 7 collected on map 1 with Reward.itemId 1, and mission 3,
		// made active there, raises progress[0] to 2 with no input.
		this.kill(Play.onlyEnemy(15, 4));
		Play.collect(Play.pickup(7));
		Play.waitFor(() -> collect.progress[1] == 1);
		assertEquals(1, Reward.itemId);
		final Mission survive = Play.activate(3);
		Play.waitFor(() -> survive.progress[0] >= 2);
	}

	@Test
	public void eachMissionTypeCompletesByItsOwnRule()
	{
		// The rows come in pairs on either side of each threshold; for instance, type 1 with
		// params[1] 5 is complete at progress[1] 5 but not 4, and type 4 with params[0] 20 at
		// progress[0] 20 but not 19.
		final int[][] cases = {
			// type, params[0], params[1], progress[0], progress[1], complete
			{0, -1, 0, 0, 0, 0}, {0, -1, 0, 1, 0, 1},
			{1, -1, 5, 0, 4, 0}, {1, -1, 5, 0, 5, 1},
			{2, 1, 3, 0, 2, 0}, {2, 1, 3, 0, 3, 1},
			{3, 0, 0, 0, 0, 0}, {3, 0, 0, 1, 0, 1},
			{4, 20, 0, 19, 0, 0}, {4, 20, 0, 20, 0, 1},
			{5, 0, 0, 0, 9, 0}, {5, 0, 0, 1, 0, 1},
			{6, 0, 5, 9, 4, 0}, {6, 0, 5, 0, 5, 1}
		};
		for(int i = 0; i < cases.length; ++i)
		{
			final Mission mission = new Mission();
			mission.type = cases[i][0];
			// The third param is always 0, so none of the cases depends on it.
			mission.params = new int[] {cases[i][1], cases[i][2], 0};
			mission.progress = new int[] {cases[i][3], cases[i][4]};
			assertEquals("case " + i, cases[i][5] == 1, mission.isComplete());
		}
	}

	@Test
	public void alliesFollowAndHideInDisguise()
	{
		Play.newGame();
		final Player player = Play.place(10, 8, 3);
		// After 20 frames every ally is within 30 pixels of the player across and 20 pixels up or
		// down.
		Play.frames(20);
		for(int i = 0; i < this.engine.allies.length; ++i)
		{
			assertTrue(Math.abs(this.engine.allies[i].getX() - player.getX()) <= 30);
			assertTrue(Math.abs(this.engine.allies[i].getY() - player.getY()) <= 20);
		}
		assertEquals(0, player.stats[15]);
		// Mode 1 sets the player's stats[15] to 1 within two frames, and mode is set back to 0
		// because GameState.mode is static and would carry into later tests.
		GameState.mode = 1;
		Play.frames(2);
		assertEquals(1, player.stats[15]);
		GameState.mode = 0;
		assertFalse(this.engine.screenState[0] != 0);
	}
}

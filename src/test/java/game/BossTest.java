/*
 * Drives the running game through the boss map, the dialogs and the purchase flow, and asserts on
 * engine fields after key presses and waits made through Play. Every test starts with
 * Play.newGame, so none depends on what an earlier test left behind. Engine calls made from the
 * test thread sit inside synchronized(engine), so they land between frames. The purchase tests
 * turn on the SMS Connection's static paid flag and always reset it in a finally block, because it
 * would otherwise outlive the test.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest
{
	/**
	 * Play.start launches the MIDlet only on its first call, so every test instance shares one
	 * engine and its state.
	 */
	private final GameEngine engine = Play.start();

	@Test
	public void bossWarnsWalksShootsAndItsDeathOpensTheResult()
	{
		Play.newGame();
		// On map 36 a warning counts down first, and only once it reaches zero is the boss read
		// from weapons[0], with kind 1 and 500 max hp.
		Play.enter(36);
		assertTrue(this.engine.warning > 0);
		Play.waitFor(() -> this.engine.warning == 0);
		final Weapon boss = this.engine.weapons[0];
		assertEquals(1, boss.kind);
		assertEquals(500, boss.maxHp);
		final int x = boss.getX();
		// A change in x shows that the boss walks, and pickup type 5 appearing is taken as its
		// shot.
		Play.waitFor(() -> boss.getX() != x);
		Play.waitFor(() -> Play.pickup(5) != null);
		// With the boss at 20 hp and the player at 10000 hp, the 20 tries below end the fight well
		// before the player can fall.
		boss.hp = 20;
		this.engine.players[0].hp = 10000;
		for(int i = 0; i < 20 && this.engine.screenState[0] == 0; ++i)
		{
			synchronized(this.engine)
			{
				// Each try puts the player one tile below the boss at its exact pixel x, facing
				// up, so the shot from the fire key meets it.
				Play.place(boss.tileX, boss.tileY + 1, 0).pixelX = boss.pixelX;
			}
			Play.press(-5);
			Play.frames(2);
		}
		// The boss's death sets status -1 and switches the screen to 10.
		assertEquals(10, this.engine.screenState[0]);
		assertEquals(-1, boss.status);
		// Input is sent only once step reaches 9, as the text-screen tests do as well.
		Play.waitFor(() -> this.engine.step == 9);
		assertTrue(this.engine.flash > 0);
		// Left soft goes from screen 10 to dialog 5 on screen 8, and right soft backs out to 10
		// and then to play.
		Play.press(-6);
		assertEquals(8, this.engine.screenState[0]);
		assertEquals(5, this.engine.dialog);
		Play.press(-7);
		assertEquals(10, this.engine.screenState[0]);
		Play.press(-7);
		assertEquals(0, this.engine.screenState[0]);
	}

	@Test
	public void bossTakesDoubleWhileWeakAndSwapsItsWeaknessEachFifth()
	{
		Play.newGame();
		final Weapon boss = new Weapon();
		boss.maxHp = 500;
		boss.hp = 500;
		boss.stats[5] = 1;
		synchronized(this.engine)
		{
			// A plain hit of 10 takes exactly 10 and leaves weakness at 0.
			this.engine.hurtFoe(boss, 10, false);
			assertEquals(490, boss.hp);
			assertEquals(0, boss.weakness);
			// A hit with the flag true sets weakness to 50 and is itself doubled: 490 - 20 = 470.
			this.engine.hurtFoe(boss, 10, true);
			assertEquals(50, boss.weakness);
			assertEquals(470, boss.hp);
			// While weakness is up, a plain hit is doubled too (470 - 20 = 450), and stats[15]
			// reads 50.
			this.engine.hurtFoe(boss, 10, false);
			assertEquals(450, boss.hp);
			assertEquals(50, boss.stats[15]);
			// Doubled like the last hit, 25 takes hp from 450 to 400, which is four fifths of 500;
			// after this hit stats[5] and stats[15] are both 0.
			this.engine.hurtFoe(boss, 25, false);
		}
		assertEquals(0, boss.stats[5]);
		assertEquals(0, boss.stats[15]);
	}

	@Test
	public void dialogsOpenFromTheCapTheMerchantAndTheSupplier()
	{
		Play.newGame();
		// Gaining exp at level 10 opens dialog 0 on screen 8; once it is closed, a second gain
		// leaves play alone.
		this.engine.level = 10;
		synchronized(this.engine)
		{
			this.engine.gainExp(10);
		}
		assertEquals(8, this.engine.screenState[0]);
		assertEquals(0, this.engine.dialog);
		Play.press(-7);
		synchronized(this.engine)
		{
			this.engine.gainExp(10);
		}
		assertEquals(0, this.engine.screenState[0]);
		for(int id = 1; id <= 2; ++id)
		{
			// The player stands one tile to the right of spawn id - 1, facing left, so the fire
			// key opens dialog id + 1.
			Play.place(GameData.spawns[id - 1][2] + 1, GameData.spawns[id - 1][3], 2);
			Play.press(-5);
			assertEquals(8, this.engine.screenState[0]);
			assertEquals(id + 1, this.engine.dialog);
			Play.press(-7);
		}
		// A new game resets this, so the level 10 gain opens the dialog again.
		Play.newGame();
		this.engine.level = 10;
		synchronized(this.engine)
		{
			this.engine.gainExp(10);
		}
		assertEquals(8, this.engine.screenState[0]);
	}

	@Test
	public void unpaidPurchaseChangesNothing()
	{
		Play.newGame();
		this.engine.money = 50;
		synchronized(this.engine)
		{
			this.engine.openDialog(2, 0);
		}
		Play.press(-6);
		Play.frames(1);
		// sendState[2] is 1 within a frame and becomes 3 once the Connection refuses the message;
		// sent stays 0 and the money is untouched.
		assertEquals(1, this.engine.sendState[2]);
		Play.waitFor(() -> this.engine.sendState[2] == 3);
		assertEquals(0, this.engine.sent);
		assertEquals(50, this.engine.money);
		Play.press(-7);
		assertEquals(0, this.engine.screenState[0]);
	}

	/**
	 * Confirms the dialog with left soft and waits for sendState[2] to reach 2, which needs paid
	 * set, then checks sent and returns to play with right soft.
	 */
	private void buy(final int dialog)
	{
		synchronized(this.engine)
		{
			this.engine.openDialog(dialog, 0);
		}
		Play.press(-6);
		Play.waitFor(() -> this.engine.sendState[2] == 2);
		assertEquals(2, this.engine.sent);
		Play.press(-7);
		assertEquals(0, this.engine.screenState[0]);
	}

	@Test
	public void paidPurchasesApplyAndSave()
	{
		Play.newGame();
		final Player player = this.engine.players[0];
		org.microemu.cldc.sms.Connection.paid = true;
		try
		{
			this.buy(2);
			// Dialog 2 gives 100000 money, dialog 0 raises levelCap to 50 and adds 10000, dialog 3
			// sets equipment[1] to 4 with max hp 180, and dialog 4 refills hp; a save exists
			// afterwards.
			assertEquals(100000, this.engine.money);
			this.buy(0);
			assertEquals(50, this.engine.levelCap);
			assertEquals(110000, this.engine.money);
			this.buy(3);
			assertEquals(4, this.engine.equipment[1]);
			assertEquals(180, player.getMaxHp());
			player.hp = 1;
			this.buy(4);
			assertEquals(player.getMaxHp(), player.hp);
			assertTrue(Play.saved());
		}
		finally
		{
			org.microemu.cldc.sms.Connection.paid = false;
		}
	}

	@Test
	public void gateHoldsUntilTheFullGameIsBought()
	{
		Play.newGame();
		Play.enter(36);
		Play.waitFor(() -> this.engine.warning == 0);
		this.engine.weapons[0].status = -1;
		// With the boss's status at -1, six frames of -2 from tile (10,14) open dialog 1, and
		// declining it leaves the player on map 36 at y 14 * 24.
		final Player player = Play.place(10, 14, 1);
		Play.hold(-2, 6);
		assertEquals(8, this.engine.screenState[0]);
		assertEquals(1, this.engine.dialog);
		Play.press(-7);
		assertEquals(0, this.engine.screenState[0]);
		assertEquals(36, GameState.currentMap);
		assertEquals(14 * 24, player.getY());
		org.microemu.cldc.sms.Connection.paid = true;
		try
		{
			// Once paid, confirming at the gate sets unlocked, and holding -2 until the map turns
			// 37 shows that the gate now lets the player through.
			Play.hold(-2, 8);
			Play.press(-6);
			Play.waitFor(() -> this.engine.sendState[2] == 2);
			assertTrue(this.engine.unlocked);
			Play.press(-7);
			GameMidlet.getInstance().canvas.keyPressed(-2);
			Play.waitFor(() -> GameState.currentMap == 37);
			GameMidlet.getInstance().canvas.keyReleased(-2);
		}
		finally
		{
			org.microemu.cldc.sms.Connection.paid = false;
		}
	}
}

/*
 * Tests combat and map objects on field maps 0 and 1: the beam on the 9 key, breakable blocks,
 * traps, hazards and turrets, and the escort mission. Each test starts a new game, enters a map,
 * and uses Play.onlyEnemy so that mostly just the object under test can act.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FieldTest
{
	private final GameEngine engine = Play.start();

	@Test
	public void nineFiresTheBeamForThirtyEnergyAndItHurtsOnlyAhead()
	{
		Play.newGame();
		Play.enter(0);
		// One enemy stands at (16,8) ahead of the player and a second is revived at (7,8) behind,
		// both of kind 6, so only the one in front should lose hp.
		final Enemy ahead = Play.onlyEnemy(16, 8);
		final Enemy behind = this.engine.enemies[1];
		synchronized(this.engine)
		{
			behind.status = 0;
			behind.setPosition(7 * 24, 8 * 24);
			ahead.kind = 6;
			behind.kind = 6;
		}
		final Player player = Play.place(10, 8, 3);
		Play.frames(2);
		assertEquals(0, this.engine.selection[0]);
		assertEquals(3, this.engine.selection[1]);
		// Key 57 is 9; the beam shows as pickup type 28, and the damage is checked only after that
		// pickup is gone.
		Play.press(57);
		assertTrue(player.energy <= 72);
		assertTrue(Play.pickup(28) != null);
		Play.waitFor(() -> Play.pickup(28) == null);
		assertTrue(ahead.hp < GameData.enemyHp[0]);
		assertEquals(GameData.enemyHp[1], behind.hp);
		// With 10 energy, under the thirty the beam costs, no pickup 28 appears, and two frames
		// later selection[0] is -1.
		player.energy = 10;
		Play.press(57);
		assertEquals(null, Play.pickup(28));
		Play.frames(2);
		assertEquals(-1, this.engine.selection[0]);
	}

	@Test
	public void aBulletBreaksABlockAndClearsItsCell()
	{
		Play.newGame();
		Play.enter(0);
		Play.onlyEnemy(1, 1).status = -1;
		final Block block = this.engine.blocks[0];
		// cell indexes layer 1 of tileMap row by row with the width in mapSize[0]; it reads 0
		// while the block stands and -1 once it breaks.
		final int cell = block.tileY * GameState.mapSize[0] + block.tileX;
		assertEquals(0, this.engine.tileMap[1][cell]);
		// Three tiles left of the block and facing right, so the shot travels to it; after it
		// breaks, walking right carries the player past the block's x.
		final Player player = Play.place(block.tileX - 3, block.tileY, 3);
		Play.press(-5);
		Play.waitFor(() -> block.status == -1);
		assertEquals(-1, this.engine.tileMap[1][cell]);
		Play.hold(-4, 16);
		assertTrue(player.getX() > block.tileX * 24);
	}

	@Test
	public void trapHurtsOnceHazardEveryFrameTurretByShots()
	{
		Play.newGame();
		Play.enter(0);
		Play.onlyEnemy(1, 1).status = -1;
		final Player player = Play.place(8, 13, 1);
		Play.waitFor(() -> this.engine.traps[0].status == -1);
		// The trap takes 20 once and goes to status -1, while at (3,13) the hazard keeps lowering
		// hp from one frame to the next.
		assertEquals(player.getMaxHp() - 20, player.hp);
		Play.place(3, 13, 1);
		Play.frames(6);
		final int hp = player.hp;
		assertTrue(hp < player.getMaxHp() - 20);
		Play.frames(3);
		assertTrue(player.hp < hp);
		// On map 1 the turret near (14,13) brings hp from 100 to 90, and at (10,3) no hp is lost
		// over 40 frames.
		Play.enter(1);
		Play.onlyEnemy(1, 1).status = -1;
		player.hp = 100;
		Play.place(14, 13, 3);
		Play.waitFor(() -> player.hp == 90);
		Play.place(10, 3, 3);
		final int far = player.hp;
		Play.frames(40);
		assertEquals(far, player.hp);
	}

	@Test
	public void escortWalksThePathWhileThePlayerStaysClose()
	{
		Play.newGame();
		final Mission escort = Play.activate(4);
		Play.enter(0);
		Play.onlyEnemy(1, 1).status = -1;
		// Entering map 0 with mission 4 active sets GameState.mode to 1.
		assertEquals(1, GameState.mode);
		final Target target = this.engine.targets[0];
		final Path path = this.engine.paths[0];
		Play.place(17, 3, 1);
		Play.frames(10);
		// With the player far off at (17,3), the target stays at x 3 * 24 = 72.
		assertEquals(3 * 24, target.getX());
		// Each poll puts the player one tile above the target so it keeps moving; once the escort
		// completes, every path node is -1 and mode is back to 0.
		Play.waitFor(() ->
		{
			synchronized(this.engine)
			{
				this.engine.players[0].setPosition(target.getX(), target.getY() - 24);
			}
			return escort.isComplete();
		});
		for(int i = 0; i < path.nodes.length; ++i)
		{
			assertEquals(-1, path.nodes[i]);
		}
		assertEquals(0, GameState.mode);
	}
}

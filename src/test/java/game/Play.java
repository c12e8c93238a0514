package game;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once, headless, and drives it by the canvas's keys.
 */
final class Play
{
	static GameEngine engine;

	static synchronized GameEngine start()
	{
		if(engine == null)
		{
			launch();
			waitFor(() -> engine.screenState[0] == 12);
		}
		return engine;
	}

	/** Starts the MIDlet as the emulator does, and waits for its engine. */
	static void launch()
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "game.GameMidlet"});
		waitFor(() -> GameEngine.instance != null);
		engine = GameEngine.instance;
	}

	static void press(final int... keys)
	{
		for(final int key : keys)
		{
			GameMidlet.getInstance().canvas.keyPressed(key);
			GameMidlet.getInstance().canvas.keyReleased(key);
		}
	}

	/** Holds a key down for the given number of frames. */
	static void hold(final int key, final int frames)
	{
		GameMidlet.getInstance().canvas.keyPressed(key);
		final int end = engine.tick + frames;
		waitFor(() -> engine.tick >= end);
		GameMidlet.getInstance().canvas.keyReleased(key);
	}

	static void frames(final int count)
	{
		final int end = engine.tick + count;
		waitFor(() -> engine.tick >= end);
	}

	static void waitFor(final java.util.function.BooleanSupplier condition)
	{
		final long end = System.currentTimeMillis() + 20000;
		while(true)
		{
			// read between frames, so what a frame does is seen whole
			synchronized(engine == null ? Play.class : engine)
			{
				if(condition.getAsBoolean())
				{
					return;
				}
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(10);
			}
			catch(final InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Moves down the menu list to the given item and chooses it. */
	static void choose(final int item)
	{
		for(int i = 0; i < 7 && engine.menuState[0] != item; ++i)
		{
			press(-2);
		}
		assertTrue(engine.menuState[0] == item);
		press(-5);
	}

	static boolean saved()
	{
		try
		{
			javax.microedition.rms.RecordStore.openRecordStore("save", false).closeRecordStore();
			return true;
		}
		catch(final Exception e)
		{
			return false;
		}
	}

	/** Starts the given map as travel does, and waits until it is played. */
	static void enter(final int map)
	{
		synchronized(engine)
		{
			engine.startMap(map, 0);
		}
		waitFor(() -> engine.screenState[0] == 0 && GameState.currentMap == map);
	}

	/** Puts the player at a tile, facing the given way (0 up, 1 down, 2 left, 3 right). */
	static Player place(final int tileX, final int tileY, final int facing)
	{
		final Player player = engine.players[0];
		synchronized(engine)
		{
			player.setPosition(tileX * 24, tileY * 24);
			player.action = facing;
		}
		return player;
	}

	/** Leaves only the first enemy of the map alive, at a tile, and returns it. */
	static Enemy onlyEnemy(final int tileX, final int tileY)
	{
		synchronized(engine)
		{
			for(int i = 1; i < engine.enemies.length; ++i)
			{
				engine.enemies[i].status = -1;
			}
			engine.enemies[0].setPosition(tileX * 24, tileY * 24);
			return engine.enemies[0];
		}
	}

	/** Makes the mission at the index the active one, as the quest giver does. */
	static Mission activate(final int index)
	{
		synchronized(engine)
		{
			engine.missionState[3] = (byte)index;
			engine.missions[index].state = 1;
			return engine.missions[index];
		}
	}

	/** A live pickup of the given type, or null. */
	static Pickup pickup(final int type)
	{
		for(int i = 0; i < engine.pickups.length; ++i)
		{
			if(engine.pickups[i].status != -1 && engine.pickups[i].type == type)
			{
				return engine.pickups[i];
			}
		}
		return null;
	}

	/** Puts the player on a pickup. */
	static void collect(final Pickup pickup)
	{
		synchronized(engine)
		{
			engine.players[0].setPosition(pickup.getX(), pickup.getY());
		}
	}

	/** Back to the menu list, with no save. */
	static void toMenu()
	{
		start();
		synchronized(engine)
		{
			engine.screenState[0] = 12;
			engine.screenState[1] = 0;
			engine.transition = -1;
			engine.menuState[4] = 1;
			engine.menuState[2] = 0;
			engine.menuState[0] = 1;
			engine.menuState[5] = 1;
			try
			{
				javax.microedition.rms.RecordStore.deleteRecordStore("save");
			}
			catch(final Exception e)
			{
			}
		}
	}

	/** A new game, played until the town is on screen. */
	static void newGame()
	{
		toMenu();
		press(-5);
		waitFor(() -> engine.screenState[0] == 0);
	}
}

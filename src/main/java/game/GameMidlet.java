package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{
	private static GameMidlet instance = null;
	public String[] names = {"Shen Yunlong"};
	private boolean sound = false;
	GameCanvas canvas = null;

	public GameMidlet()
	{
		GameMidlet.instance = this;
	}

	public static GameMidlet getInstance()
	{
		return GameMidlet.instance;
	}

	public final boolean getSound()
	{
		return this.sound;
	}

	final void toggleSound()
	{
		this.sound = !this.sound;
	}

	/**
	 * The canvas and its loop are made once; a later call only shows the canvas again, since a
	 * second start would run a second loop.
	 */
	protected final void startApp()
	{
		if(this.canvas == null)
		{
			this.canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(this.canvas);
			this.canvas.start();
			return;
		}
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected final void pauseApp()
	{
	}

	public final void destroyApp(final boolean unconditional)
	{
		this.notifyDestroyed();
	}
}

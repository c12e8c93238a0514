package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture laid over the screen: the HUD panel and the dialog frame.
 */
public final class Overlay
{
	private final Image image;

	public Overlay(final Image image)
	{
		this.image = image;
	}

	public final void draw(final Graphics graphics, final int x, final int y)
	{
		graphics.drawImage(this.image, x, y, 20);
	}
}

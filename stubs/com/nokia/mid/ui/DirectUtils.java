// Stand-in for the Nokia UI API's DirectUtils, which is not served by any registry: only
// getDirectGraphics, which wraps a MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils
{
	public static DirectGraphics getDirectGraphics(final Graphics graphics)
	{
		return new DirectGraphics()
		{
		};
	}
}

// Stand-in for the Nokia UI API's FullCanvas, which is not served by any registry: only what the
// game's canvas uses. It is a plain MIDP canvas switched to full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		this.setFullScreenMode(true);
	}
}

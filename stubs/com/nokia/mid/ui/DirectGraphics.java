// Stand-in for the Nokia UI API's DirectGraphics, which is not served by any registry. The game's
// canvas only keeps a reference to it, so it has no members.
package com.nokia.mid.ui;

public interface DirectGraphics
{
}

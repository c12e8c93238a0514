/*
 * Runs the game's frame loop on its own thread and draws the game's screens: the tile map,
 * sprites, HUD, menus, loading screens and purchase dialogs. run asks the GameEngine to update,
 * then repaints and pads each frame to at least 80 ms. paint only caches the first Graphics it
 * receives, along with its DirectGraphics, and the public draw methods paint through that cached
 * object; many of them return early until it exists. A sprite is drawn by summing the tick lengths
 * of its action's frames, stepping a countdown (kept on the Sprite or in a 4-byte state array),
 * mapping the elapsed tick to a frame, and drawing each part of that frame as an image region from
 * a clip table. Key presses and show/hide events are passed on to the engine, and the engine's
 * screenState decides whether animation countdowns move on.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Overlay;

/**
 * Extends the Nokia FullCanvas so the full display can be painted; the drawing code assumes a 240
 * x 320 screen throughout. Implements Runnable so start can run the frame loop on a separate
 * thread.
 */
public final class GameCanvas extends FullCanvas implements Runnable
{
	/**
	 * Set by the constructor to the most recently built canvas.
	 */
	private static GameCanvas instance = null;
	public GameCanvas()
	{
		// Set before the GameEngine is built, so the engine constructor receives this canvas.
		GameCanvas.instance = this;
		this.midlet = GameMidlet.getInstance();
		this.engine = new GameEngine(instance);
		// playerNames holds a single slot, so only the midlet's first name is copied.
		playerNames[0] = this.midlet.names[0];
	}

	public final void start()
	{
		// Each call starts another thread running the same loop over shared state, so start is
		// meant to be called once per canvas.
		new Thread(this).start();
	}

	/**
	 * Draws nothing itself. Draw calls can only reach the screen once a Graphics has been cached
	 * here; the methods that check graphics or directGraphics for null return early until then.
	 */
	protected final void paint(final Graphics graphics)
	{
		if(!this.stopped)
		{
			if(this.graphics == null)
			{
				// Only the first Graphics passed to paint is kept, and the DirectGraphics wrapper
				// is made from it once. All later drawing uses this cached object, not the
				// argument of later paint calls.
				this.graphics = graphics;
				this.directGraphics = DirectUtils.getDirectGraphics(this.graphics);
			}
			// The font is set again on each paint because drawCredits and other callers may switch
			// fonts on the shared Graphics.
			this.graphics.setFont(this.font);
		}
	}

	public final void run()
	{
		// stopped is package-visible; setting it to true ends the loop after the current frame.
		while(!stopped)
		{
			long startTime = System.currentTimeMillis();
			engine.update();
			long endTime = System.currentTimeMillis();
			// repaint followed by serviceRepaints waits until the pending paint has been handled,
			// so the frame is on screen before the thread sleeps.
			repaint();
			serviceRepaints();
			// keep each frame at least 80 ms long
			if(endTime - startTime < 80L)
			{
				try
				{
					// endTime is read before repaint, so only engine.update counts toward the 80
					// ms budget. An update that takes 30 ms leads to a 50 ms sleep, and painting
					// time comes on top. An interrupt simply cuts the sleep short.
					Thread.sleep(80L - (endTime - startTime));
				}
				catch(final Exception e)
				{
				}
			}
		}
		// The midlet is destroyed from this loop thread once stopped ends the loop.
		this.midlet.destroyApp(true);
	}

	/**
	 * Draws a unit's number as one sprite per digit, centred on the unit. layer filters which
	 * units are drawn: 0 draws only actions below 10, and 1 draws only actions of 10 or more. Any
	 * other layer, such as the -1 used by drawUnits, draws every action with spacing 0, so all
	 * digits overlap. A null camera means the coordinates are already screen coordinates.
	 */
	public final void drawCharacter(final Image[] images, final int[][] imageMaps, final Unit[] units, final int index, final short[][] camera, final int layer)
	{
		// Type 4 units are drawn as text, a minus sign followed by each digit value, and not as
		// sprites.
		if(units[index].type == 4)
		{
			String string = "-";
			for(int i = 0; i < units[index].digits.length; ++i)
			{
				string += units[index].digits[i];
			}
			// Anchor 17 is TOP | HCENTER, so the text is centred horizontally on the unit's
			// position. Colours are the outline and fill passed to drawOutlinedText.
			drawOutlinedText(graphics, string, units[index].getX() - (camera == null ? 0 : camera[0][0]), units[index].getY() - (camera == null ? 0 : camera[0][1]), 13808176, 13303813, 17);
			return;
		}
		int spacing = 0;
		if(layer == 0)
		{
			if(units[index].action < 10)
			{
				spacing = 10;
			}
			else
			{
				return;
			}
		}
		else if(layer == 1)
		{
			if(units[index].action < 10)
			{
				return;
			}
			// Spacing by style: 0 or below gives 13, 1 gives 15, 2 gives 13 and 3 gives 10. Any
			// larger style keeps spacing 0.
			if(units[index].style <= 0)
			{
				spacing = 13;
			}
			else if(units[index].style <= 1)
			{
				spacing = 15;
			}
			else if(units[index].style == 2)
			{
				spacing = 13;
			}
			else if(units[index].style == 3)
			{
				spacing = 10;
			}
		}
		// The frame is picked once from the unit's base action, and that advances the unit's
		// countdown once per call. Every digit then uses this same frame index in its own action
		// table, so the digits animate together.
		final int frame = this.pickFrame(GameData.numberActions, units[index].action, true, units[index]);
		// Centring example: three digits at spacing 10 give totalWidth 30, so the digits sit at
		// offsets -15, -5 and 5 from the unit's x.
		final int totalWidth = units[index].digits.length * spacing;
		for(int j = 0; j < units[index].digits.length; ++j)
		{
			// A digit's glyph is the action number offset by the digit value, so the number
			// actions must sit consecutively after the base action.
			final int action = units[index].action + units[index].digits[j];
			short scrollX;
			short scrollY;
			if(camera == null)
			{
				scrollX = 0;
				scrollY = 0;
			}
			else
			{
				scrollX = camera[0][0];
				scrollY = camera[0][1];
			}
			// Each frame lists parts as [clip, dx, dy, transform index]; every part is drawn with
			// the digit's offset, the unit's own offset and the camera scroll.
			for(int k = 0; k < GameData.numberFrames[GameData.numberActions[action][frame][1]].length; ++k)
			{
				drawSprite(images, imageMaps[20], GameData.numberClips, GameData.numberFrames[GameData.numberActions[action][frame][1]][k][0], MathUtil.transforms[GameData.numberFrames[GameData.numberActions[action][frame][1]][k][3]], units[index].getX() + j * spacing - totalWidth / 2 + GameData.numberFrames[GameData.numberActions[action][frame][1]][k][1] - scrollX + units[index].offsetX, units[index].getY() + GameData.numberFrames[GameData.numberActions[action][frame][1]][k][2] - scrollY + units[index].offsetY, 20, this.graphics);
			}
		}
	}

	/**
	 * A null overlay draws nothing.
	 */
	public final void drawPanel(final Overlay overlay)
	{
		if(overlay == null)
		{
			return;
		}
		overlay.draw(this.graphics, 0, 0);
	}

	/**
	 * Passes layer -1 and no camera, so units are drawn in screen coordinates with no layer
	 * filter. Removed units (status -1) are skipped.
	 */
	public final void drawUnits(final Image[] images, final int[][] imageMaps, final Unit[] units)
	{
		for(int i = 0; i < units.length; ++i)
		{
			if(units[i].status != -1)
			{
				this.drawCharacter(images, imageMaps, units, i, null, -1);
			}
		}
	}

	public final void drawEntities(final Image[] images, final int[][] imageMaps, final Player[] players, final Trap[] traps, final Enemy[] enemies, final Npc[] npcs, final Npc[] allies, final Turret[] turrets, final Target[] targets, final int[][] order, final short[][] camera)
	{
		// order is a painter's list of [kind, index] pairs, drawn first to last, so later entries
		// cover earlier ones. Kinds 0 to 4, 6 and 7 are handled; kind 5 and any other value draw
		// nothing. A null list draws nothing.
		if(order != null)
		{
			for(int i = 0; i < order.length; ++i)
			{
				switch(order[i][0])
				{
					case 0:
						this.drawPlayerSprite(images, imageMaps, GameData.playerClips, order[i][1], players, camera, GameData.playerFrames, GameData.playerActions, false);
						break;
					case 1:
						// Kind 1 goes through the same player drawing path as kind 0, using the
						// player tables and the traps array.
						this.drawPlayerSprite(images, imageMaps, GameData.playerClips, order[i][1], traps, camera, GameData.playerFrames, GameData.playerActions, false);
						break;
					case 2:
						this.drawEnemyEntity(images, imageMaps, GameData.enemyClips, order[i][1], enemies, camera, GameData.enemyFrames, GameData.enemyActions);
						break;
					case 3:
						// A negative role uses the plain npc tables, and any other role uses the
						// townsfolk tables. drawNpcEntity then chooses images and labels by the
						// same role.
						if(npcs[order[i][1]].role < 0)
						{
							this.drawNpcEntity(images, imageMaps, GameData.npcClips, order[i][1], npcs, camera, GameData.npcFrames, GameData.npcActions);
						}
						else
						{
							this.drawNpcEntity(images, imageMaps, GameData.townsfolkClips, order[i][1], npcs, camera, GameData.townsfolkFrames, GameData.townsfolkActions);
						}
						break;
					case 4:
						// The graphics check is made here because drawActor has none of its own.
						if(null != this.graphics && null != this.directGraphics)
						{
							this.drawActor(images, imageMaps[14], GameData.turretClips, GameData.turretFrames, GameData.turretActions, turrets[order[i][1]], camera, true, this.graphics);
						}
						break;
					case 6:
						// In mode 1 a target is drawn as townsfolk with its label offset 36
						// pixels. Otherwise it is drawn through the enemy path with a 24-pixel
						// offset. Both labels sit above the sprite by its height and need a
						// non-null camera.
						if(GameState.mode == 1)
						{
							this.drawActor(images, imageMaps[28], GameData.townsfolkClips, GameData.townsfolkFrames, GameData.townsfolkActions, targets[order[i][1]], camera, true, this.graphics);
							this.drawOutlinedText(this.graphics, "Đi theo mục tiêu", targets[order[i][1]].getX() + 36 - camera[0][0], targets[order[i][1]].getY() - targets[order[i][1]].height - camera[0][1], 4009483, 16627469, 33);
						}
						else
						{
							this.drawEnemyEntity(images, imageMaps, GameData.enemyClips, order[i][1], targets, camera, GameData.enemyFrames, GameData.enemyActions);
							this.drawOutlinedText(this.graphics, "Đi theo mục tiêu", targets[order[i][1]].getX() + 24 - camera[0][0], targets[order[i][1]].getY() - targets[order[i][1]].height - camera[0][1], 4009483, 16627469, 33);
						}
						break;
					case 7:
						// Allies are drawn only while the first player's stats[15] is 0.
						if(players[0].stats[15] == 0)
						{
							this.drawActor(images, imageMaps[32], GameData.allyClips, GameData.allyFrames, GameData.allyActions, allies[order[i][1]], camera, true, this.graphics);
						}
						break;
				}
			}
		}
	}

	/**
	 * Flashes the whole screen white on ticks that divide evenly by period and black on the
	 * others. With period 4, ticks 0, 4 and 8 are white. The text is always white, so it can only
	 * be seen on the black ticks. period must not be zero, or the modulo throws.
	 */
	public final void drawWarning(final int tick, final int period, final String text)
	{
		if(tick % period == 0)
		{
			this.graphics.setColor(16777215);
		}
		else
		{
			this.graphics.setColor(0);
		}
		this.graphics.fillRect(0, 0, 240, 320);
		this.graphics.setColor(16777215);
		this.graphics.drawString(text, 120, 20, 17);
	}

	/**
	 * Chooses the image map and animation tables by pickup type: 7, 4, 21, 51, 50, 18, 28 and 5
	 * are handled, and any other type draws nothing. Types 50 and 51 borrow the enemy tables of
	 * kinds 6 and 7 with the image maps drawEnemyEntity would use for those kinds.
	 */
	public final void drawPickup(final Image[] images, final int[][] imageMaps, final int index, final Pickup[] pickups, final short[][] camera)
	{
		if(null == graphics || null == directGraphics)
		{
			return;
		}
		if(pickups[index].type == 7)
		{
			drawActor(images, imageMaps[13], GameData.itemClips, GameData.itemFrames, GameData.itemActions, pickups[index], camera, true, graphics);
		}
		else if(pickups[index].type == 4)
		{
			drawActor(images, imageMaps[0], GameData.playerClips[3], GameData.playerFrames[3], GameData.playerActions[3], pickups[index], camera, true, graphics);
		}
		else if(pickups[index].type == 21)
		{
			drawActor(images, imageMaps[24], GameData.iconClips, GameData.iconFrames, GameData.iconActions, pickups[index], camera, true, graphics);
		}
		else if(pickups[index].type == 51)
		{
			drawActor(images, imageMaps[8], GameData.enemyClips[7], GameData.enemyFrames[7], GameData.enemyActions[7], pickups[index], camera, true, graphics);
		}
		else if(pickups[index].type == 50)
		{
			drawActor(images, imageMaps[7], GameData.enemyClips[6], GameData.enemyFrames[6], GameData.enemyActions[6], pickups[index], camera, true, graphics);
		}
		else if(pickups[index].type == 18)
		{
			drawActor(images, imageMaps[18], GameData.pickupClips, GameData.pickupFrames, GameData.pickupActions, pickups[index], camera, true, graphics);
		}
		else if(pickups[index].type == 28)
		{
			// Type 28 needs the camera for its rectangle, so with no camera it draws nothing at
			// all, not even the sprite.
			if(camera == null)
			{
				return;
			}
			// The white rectangle is drawn only while timer is between 10 and 17 inclusive; the
			// sprite is drawn on every call.
			if(pickups[index].timer > 9 && pickups[index].timer < 18)
			{
				// beam rectangles per direction: x, y, width, height
				final short[] beamRects = {-18, -452, 36, 352, -18, 0, 36, 352, -320, -76, 252, 36, 90, -76, 252, 36};
				// Read in pairs by engine.equipment[3], which must be 0 to 4: entry 2n is the
				// sideways shift and entry 2n+1 the lengthwise shift. With equipment[3] = 2, both
				// entries are 15, so action 0 moves the rectangle 15 down and action 2 moves it 15
				// right and sideOffsets[2] = 4 down.
				final short[] levelOffsets = {6, 6, 20, 15, 15, 12, 12, 12, 0, 0};
				final short[] sideOffsets = {2, 2, 4, 0, 1};
				short shiftX = 0;
				short shiftY = 0;
				// action is the direction index 0 to 3 and selects a group of four values in
				// beamRects. Actions 1 and 3 mirror the shift of actions 0 and 2.
				switch(pickups[index].action)
				{
					case 0:
						shiftY = levelOffsets[(engine.equipment[3] << 1) + 1];
						break;
					case 1:
						shiftY = (short)-levelOffsets[(engine.equipment[3] << 1) + 1];
						break;
					case 2:
						shiftX = levelOffsets[engine.equipment[3] << 1];
						shiftY = sideOffsets[engine.equipment[3]];
						break;
					case 3:
						shiftX = (short)-levelOffsets[engine.equipment[3] << 1];
						shiftY = sideOffsets[engine.equipment[3]];
						break;
				}
				graphics.setColor(16777215);
				// Four shorts per direction: action << 2 is the x offset, +1 the y offset, +2 the
				// width and +3 the height, all relative to the pickup and then moved into screen
				// space by the camera.
				graphics.fillRect(pickups[index].getX() + (beamRects[pickups[index].action << 2] + shiftX) - camera[0][0], pickups[index].getY() + (beamRects[(pickups[index].action << 2) + 1] + shiftY) - camera[0][1], beamRects[(pickups[index].action << 2) + 2], beamRects[(pickups[index].action << 2) + 3]);
			}
			// Drawn after the rectangle so the beam sprite sits on top of it.
			drawActor(images, imageMaps[31], GameData.beamClips, GameData.beamFrames, GameData.beamActions, pickups[index], camera, true, graphics);
		}
		else if(pickups[index].type == 5)
		{
			drawActor(images, imageMaps[15], GameData.weaponClips, GameData.weaponFrames, GameData.weaponActions, pickups[index], camera, true, graphics);
		}
	}

	/**
	 * Hazards always use image map 27 with the tables passed in by the caller.
	 */
	public final void drawHazard(final Image[] images, final int[][] imageMaps, final short[][] clips, final int index, final Hazard[] hazards, final short[][] camera, final short[][][] frames, final short[][][] actions)
	{
		if(hazards[index].status == -1)
		{
			return;
		}
		this.drawActor(images, imageMaps[27], clips, frames, actions, hazards[index], camera, true, this.graphics);
	}

	/**
	 * Shares hitState across calls, so every icon drawn through this method advances the same
	 * countdown and shows the same frame. Action 36 is fixed, and the position is shifted by (12,
	 * 24).
	 */
	public final void drawRewardIconAt(final Image[] images, final int[][] imageMaps, final int x, final int y, final short[][] camera)
	{
		this.drawAnimated(images, imageMaps[24], GameData.iconClips, GameData.iconFrames, GameData.iconActions, x + 12, y + 24, 36, camera, this.graphics, this.hitState);
	}

	/**
	 * Fills the screen with white once a Graphics has been cached; before that it does nothing.
	 */
	public final void clearCanvas()
	{
		if(this.graphics == null)
		{
			return;
		}
		fillScreen(16777215, this.graphics);
	}

	/**
	 * Black screen with a centred question. Anchor 36 (BOTTOM | LEFT) and anchor 40 (BOTTOM |
	 * RIGHT) pin the two soft-key labels to the bottom corners.
	 */
	public final void drawExitConfirm()
	{
		fillScreen(0, graphics);
		graphics.setColor(16777215);
		graphics.drawString("Chắc chắn thoát ra？", 120, 160, 17);
		graphics.drawString("Xác định", 0, 320, 36);
		graphics.drawString("Back", 240, 320, 40);
	}

	/**
	 * Draws each block still present (status other than -1) with the icon tables; the animation
	 * advances on each block's own countdown.
	 */
	public final void drawBlocks(final Image[] images, final int[][] imageMaps, final Block[] blocks, final short[][] camera)
	{
		this.graphics.setColor(255);
		for(int i = 0; i < blocks.length; ++i)
		{
			if(blocks[i].status != -1)
			{
				this.drawActor(images, imageMaps[24], GameData.iconClips, GameData.iconFrames, GameData.iconActions, blocks[i], camera, true, this.graphics);
			}
		}
	}

	/**
	 * Draws one icon per node of path index, at that node's point, skipping nodes whose node or
	 * icon entry is -1. No state array is passed, so each icon shows frame 0 of its action.
	 */
	public final void drawPaths(final Image[] images, final int[][] imageMaps, final int index, final Path[] paths, final short[][] camera)
	{
		this.graphics.setColor(16711680);
		for(int i = 0; i < paths[index].nodes.length; ++i)
		{
			if(paths[index].nodes[i] != -1 && paths[index].icons[i] != -1)
			{
				this.drawAnimated(images, imageMaps[24], GameData.iconClips, GameData.iconFrames, GameData.iconActions, paths[index].points[i][0], paths[index].points[i][1], paths[index].icons[i], camera, this.graphics, null);
			}
		}
	}

	/**
	 * Draws one icon over each marker on the current map. markers rows are read as [map, x, y, id,
	 * ?, kind]. Kinds 1 and 2 record their id, so a later marker with the same id is skipped.
	 */
	public final void drawStatusIcons(final Image[] images, final int[][] imageMaps, final short[][] markers, final short[][] camera)
	{
		// ids already marked, so each one gets a single icon
		final int[] shown = {
			-1,
			-1,
			-1,
			-1
		};
		// Kinds are visited from 2 down to 0, so an id that has a kind-2 marker hides its kind-1
		// and kind-0 markers. For example, an id with markers of kind 2 and kind 0 shows only the
		// kind-2 icon.
		for(int i = 2; i >= 0; --i)
		{
			for(int j = 0; j < markers.length; ++j)
			{
				if(markers[j][0] == GameState.currentMap && markers[j][5] == i)
				{
					boolean found = false;
					for(int k = 0; k < shown.length; ++k)
					{
						if(shown[k] == markers[j][3])
						{
							found = true;
							break;
						}
					}
					if(found)
					{
						continue;
					}
					// Kind 0 shows action 10, kind 1 action 12 and kind 2 action 11. Kind 0 never
					// records its id, so several kind-0 markers with the same id are all drawn.
					switch(markers[j][5])
					{
						case 0:
							this.drawAnimated(images, imageMaps[24], GameData.iconClips, GameData.iconFrames, GameData.iconActions, markers[j][1] + 6, markers[j][2] - 36, 10, camera, this.graphics, null);
							break;
						case 1:
							this.drawAnimated(images, imageMaps[24], GameData.iconClips, GameData.iconFrames, GameData.iconActions, markers[j][1] + 6, markers[j][2] - 36, 12, camera, this.graphics, null);
							// Only four ids can be recorded. Once shown is full, further ids are
							// not stored and their duplicates are no longer suppressed.
							for(int k = 0; k < shown.length; ++k)
							{
								if(shown[k] == -1)
								{
									shown[k] = markers[j][3];
									break;
								}
							}
							break;
						case 2:
							this.drawAnimated(images, imageMaps[24], GameData.iconClips, GameData.iconFrames, GameData.iconActions, markers[j][1] + 6, markers[j][2] - 36, 11, camera, this.graphics, null);
							for(int k = 0; k < shown.length; ++k)
							{
								if(shown[k] == -1)
								{
									shown[k] = markers[j][3];
									break;
								}
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Shown while timer is positive. The map name goes at the top right with a one-pixel black
	 * shadow, and a second line goes at the bottom centre.
	 */
	public final void drawHint(final int timer, final byte[] missionState)
	{
		if(timer > 0)
		{
			this.graphics.setColor(0);
			// Anchor 40 is BOTTOM | RIGHT, so y 30 is the baseline area of the text. The black
			// copy one pixel right and down acts as a shadow under the green copy.
			this.graphics.drawString(GameData.mapNames[GameState.currentMap], 241, 31, 40);
			this.graphics.setColor(65280);
			this.graphics.drawString(GameData.mapNames[GameState.currentMap], 240, 30, 40);
			// An active mission (missionState[3] not -1) takes the bottom line. Otherwise, after
			// 20 ticks, the map key hint is shown, but only on maps below 44 and outside mode 1.
			if(missionState[3] != -1)
			{
				this.graphics.setColor(0);
				this.graphics.drawString("Won công tác khen thưởng, xem", 121, 319, 33);
				this.graphics.setColor(16711680);
				this.graphics.drawString("Won công tác khen thưởng, xem", 120, 319, 33);
			}
			else if(timer > 20 && GameState.currentMap < 44 && GameState.mode != 1)
			{
				this.drawOutlinedText(this.graphics, "Phím 0 để mở bản đồ", 120, 319, 4009483, 16627469, 33);
			}
			// Maps 44 to 47 get a save notice in the screen centre once timer passes 40.
			if(timer > 40 && GameState.currentMap >= 44 && GameState.currentMap <= 47)
			{
				this.drawOutlinedText(this.graphics, "Save Game", 120, 160, 4009483, 16627469, 33);
			}
		}
	}

	/**
	 * Draws an icon next to the player in the direction selection[1] (0 up, 1 down, 2 left, 3
	 * right) and uses that direction as the icon's action. Nothing is drawn when either selection
	 * entry is -1.
	 */
	public final void drawSelector(final Image[] images, final int[][] imageMaps, final int index, final Player[] players, final byte[] selection, final short[][] camera)
	{
		if(selection[0] == -1 || selection[1] == -1)
		{
			return;
		}
		// One step is 24 pixels; up moves two steps and the others move one.
		final byte[][] directions = {
			{0, -2},
			{0, 1},
			{-1, 0},
			{1, 0}
		};
		// The y base is the player's top (y minus height) plus 48. Direction 0 adds -48, so the
		// icon sits exactly at the top; direction 1 puts it 72 pixels below the top. animState
		// keeps the icon animating across calls.
		this.drawAnimated(images, imageMaps[24], GameData.iconClips, GameData.iconFrames, GameData.iconActions, players[index].getX() + directions[selection[1]][0] * 24, players[index].getY() - players[index].height + directions[selection[1]][1] * 24 + 48, selection[1], camera, this.graphics, this.animState);
	}

	/**
	 * Draws a striped bar filled in proportion to value / max and centred in a weapon-specific
	 * box, draws the weapon effect clipped to the bar, then draws corner brackets around a 20 x 20
	 * frame whose position depends on the weapon. Weapon type 3 above level 4 uses a smaller box.
	 */
	public final void drawProgressBar(final Image[] images, final int[][] imageMaps, final int weaponType, final int level, final int posX, final int posY, final int value, final int max)
	{
		int barX = 140;
		int barY = 100;
		int barWidth = 60;
		int barHeight = 60;
		int frameX = 0;
		int frameY = 0;
		switch(weaponType)
		{
			case 0:
				frameX = 88;
				frameY = 128;
				barX = 170;
				barWidth = 45;
				break;
			case 1:
				frameX = 72;
				frameY = 96;
				barWidth = 80;
				break;
			case 2:
				frameX = 56;
				frameY = 128;
				barX = 165;
				barY = 110;
				barWidth = 45;
				barHeight = 30;
				break;
			case 3:
				frameX = 250;
				frameY = 64;
				barX = 150;
				barY = 90;
				barHeight = 30;
				if(level > 4)
				{
					barX = 152;
					barY = 110;
					barWidth = 40;
					barHeight = 30;
				}
				break;
		}
		// barWidth / max is an integer division done first. With barWidth 45, max 10 and value 7,
		// the step is 4, so width is 28 and left is barX + 22 - 14. A max larger than barWidth
		// gives width 0, and max 0 throws.
		final int left = barX + barWidth / 2 - barWidth / max * value / 2;
		final int width = barWidth / max * value;
		// The clip limits both the bar fill and the effect sprite to the filled part.
		this.graphics.setClip(left, barY, width, barHeight);
		this.graphics.setColor(1178621);
		this.graphics.fillRect(left, barY, width, barHeight);
		this.graphics.setColor(1468830);
		// Inset by one pixel on each side to leave a border in the darker colour.
		this.graphics.fillRect(left + 1, barY + 1, width - 2, barHeight - 2);
		this.graphics.setColor(2717609);
		// Vertical lines every 5 pixels across the filled width make the stripes.
		for(int j = left + 5; j < left + width; j += 5)
		{
			this.graphics.drawLine(j, barY + 1, j, barY + barHeight - 2);
		}
		// The effect is drawn only once its clip table is loaded, at (180, 150) with all offsets
		// zero.
		if(GameData.effectClips != null)
		{
			this.drawEffect(images, imageMaps, weaponType, level, 180, 150, new int[10]);
		}
		// The clip is reset before the brackets so they are drawn outside the bar area.
		this.graphics.setClip(0, 0, 240, 320);
		this.graphics.setColor(1178621);
		final int frameWidth = 20;
		final int frameHeight = 20;
		// corner brackets of the 20x20 frame
		this.graphics.drawLine(frameX, frameY, frameX + 6, frameY);
		this.graphics.drawLine(frameX, frameY, frameX, frameY + 6);
		this.graphics.drawLine(frameX + 12, frameY, frameX + frameWidth, frameY);
		this.graphics.drawLine(frameX + frameWidth, frameY, frameX + frameWidth, frameY + 6);
		this.graphics.drawLine(frameX, frameY + 12, frameX, frameY + frameHeight);
		this.graphics.drawLine(frameX, frameY + frameHeight, frameX + 6, frameY + frameHeight);
		this.graphics.drawLine(frameX + 12, frameY + frameHeight, frameX + frameWidth, frameY + frameHeight);
		this.graphics.drawLine(frameX + frameWidth, frameY + 12, frameX + frameWidth, frameY + frameHeight);
	}

	/**
	 * Draws the weapon effect (action 2, no camera) at (x, y) plus a base offset per weapon type
	 * and an extra pair from offsets. The weapon type picks both the image map and which pair of
	 * offsets is read. Type 3 has two variants split at level 5; an unknown type uses zero offsets
	 * and image map 0.
	 */
	public final void drawEffect(final Image[] images, final int[][] imageMaps, final int weaponType, final int level, final int x, final int y, final int[] offsets)
	{
		int offsetX = 0;
		int offsetY = 0;
		int offsetIndex = 0;
		int imageIndex = 0;
		if(weaponType == 0)
		{
			offsetX = 15;
			offsetY = 10;
			offsetIndex = 0;
			imageIndex = 0;
		}
		else if(weaponType == 1)
		{
			offsetX = -10;
			offsetY = 28;
			offsetIndex = 1;
			imageIndex = 0;
		}
		else if(weaponType == 2)
		{
			offsetX = 40;
			offsetY = 5;
			offsetIndex = 2;
			imageIndex = 30;
		}
		else if(weaponType == 3)
		{
			if(level >= 5)
			{
				offsetX = 0;
				offsetY = -20;
				offsetIndex = 3;
				imageIndex = 27;
			}
			else
			{
				offsetX = 25;
				offsetY = 10;
				offsetIndex = 4;
				imageIndex = 31;
			}
		}
		// offsets holds an (x, y) pair per variant, so the variant index n reads entries 2n and
		// 2n+1. Variant 4 reads entries 8 and 9, so the array needs at least 10 entries.
		final int dx = offsetX + offsets[offsetIndex << 1];
		final int dy = offsetY + offsets[(offsetIndex << 1) + 1];
		this.drawAnimated(images, imageMaps[imageIndex], GameData.effectClips, GameData.effectFrames, GameData.effectActions, x + dx, y + dy, 2, null, this.graphics, null);
	}

	/**
	 * Draws the player from up to three layered part tables: 0 with image map 30, and 1 and 2 with
	 * image map 0. Only the first drawActor call per player passes advance = true, so the sprite's
	 * countdown moves once per frame and all layers show the same moment. normal = true skips the
	 * mode-1 substitute look.
	 */
	public final void drawPlayerSprite(final Image[] images, final int[][] imageMaps, final short[][][] clips, final int index, final Player[] players, final short[][] camera, final short[][][][] frames, final short[][][][] actions, final boolean normal)
	{
		if(null == graphics || null == directGraphics)
		{
			return;
		}
		// In mode 1, unless normal is set, the player is drawn as a single special sprite in place
		// of the layered parts.
		if(GameState.mode == 1 && !normal)
		{
			this.drawActor(images, imageMaps[29], GameData.specialClips, GameData.specialFrames, GameData.specialActions, players[index], camera, true, this.graphics);
		}
		else if(players[index].pose == 1 || players[index].pose == 2 || players[index].pose == 3)
		{
			// With poses 1 to 3, part 0 goes last, on top, and only for actions up to 15.
			// engine.equipment[1] == -1 leaves out part 2.
			if(engine.equipment[1] == -1)
			{
				this.drawActor(images, imageMaps[0], clips[1], frames[1], actions[1], players[index], camera, true, this.graphics);
				if(players[index].action <= 15)
				{
					this.drawActor(images, imageMaps[30], clips[0], frames[0], actions[0], players[index], camera, false, this.graphics);
				}
			}
			else
			{
				this.drawActor(images, imageMaps[0], clips[2], frames[2], actions[2], players[index], camera, true, this.graphics);
				this.drawActor(images, imageMaps[0], clips[1], frames[1], actions[1], players[index], camera, false, this.graphics);
				if(players[index].action <= 15)
				{
					this.drawActor(images, imageMaps[30], clips[0], frames[0], actions[0], players[index], camera, false, this.graphics);
				}
			}
		}
		else if(players[index].action <= 15)
		{
			// For other poses with actions up to 15, part 0 goes first, behind the other layers.
			this.drawActor(images, imageMaps[30], clips[0], frames[0], actions[0], players[index], camera, true, this.graphics);
			this.drawActor(images, imageMaps[0], clips[1], frames[1], actions[1], players[index], camera, false, this.graphics);
			if(engine.equipment[1] != -1)
			{
				this.drawActor(images, imageMaps[0], clips[2], frames[2], actions[2], players[index], camera, false, this.graphics);
			}
		}
		else
		{
			// Actions above 15 never draw part 0.
			this.drawActor(images, imageMaps[0], clips[1], frames[1], actions[1], players[index], camera, true, this.graphics);
			if(engine.equipment[1] != -1)
			{
				this.drawActor(images, imageMaps[0], clips[2], frames[2], actions[2], players[index], camera, false, this.graphics);
			}
		}
		// While tauntTimer runs, red text is drawn 24 pixels above the player's top; this needs a
		// non-null camera.
		if(players[index].tauntTimer > 0)
		{
			this.graphics.setColor(16711680);
			this.graphics.drawString("Ham chơi", players[index].getX() - camera[0][0], players[index].getY() - players[index].height - camera[0][1] - 24, 20);
		}
	}

	/**
	 * Shows the active mission's objective at the top right (anchor 24 is TOP | RIGHT). Nothing is
	 * drawn when no mission is selected (missionState[3] == -1) or the mission's state is -1.
	 */
	public final void drawMissionText(final byte[] missionState, final Mission[] missions)
	{
		if(missionState[3] == -1)
		{
			return;
		}
		if(missions[missionState[3]].state == -1)
		{
			return;
		}
		this.graphics.setColor(16627469);
		// A completed or finished mission shows the done text in place of its objective.
		if(missions[missionState[3]].isComplete() || missions[missionState[3]].finished)
		{
			this.drawOutlinedText(this.graphics, "Hoàn thành Nhiệm vụ", 240, 50, 4009483, 16627469, 24);
			return;
		}
		// Objective text by type. params[2] names the destination map for types 0 and 5. params[1]
		// is the target count that progress[1] is compared against for types 1, 2 and 6, and
		// params[0] is an item index for type 2.
		switch(missions[missionState[3]].type)
		{
			case 0:
				this.drawOutlinedText(this.graphics, "Đi" + GameData.mapNames[missions[missionState[3]].params[2]], 240, 50, 4009483, 16627469, 24);
				break;
			case 1:
				// params[0] == -1 means any enemy counts; otherwise a specific target is named.
				if(missions[missionState[3]].params[0] == -1)
				{
					this.drawOutlinedText(this.graphics, "Tiêu diệt kẻ thù" + missions[missionState[3]].progress[1] + "/" + missions[missionState[3]].params[1], 240, 50, 4009483, 16627469, 24);
					return;
				}
				this.drawOutlinedText(this.graphics, "Xoá bỏ mục tiêu cụ thể" + missions[missionState[3]].progress[1] + "/" + missions[missionState[3]].params[1], 240, 50, 4009483, 16627469, 24);
				return;
			case 2:
				this.drawOutlinedText(this.graphics, "Thu thập" + GameData.itemNames[missions[missionState[3]].params[0]] + "：" + missions[missionState[3]].progress[1] + "/" + missions[missionState[3]].params[1], 240, 50, 4009483, 16627469, 24);
				break;
			case 3:
				this.drawOutlinedText(this.graphics, "" + GameData.mapNames[missions[missionState[3]].mapIndex] + "Đang Thử Thách", 240, 50, 4009483, 16627469, 24);
				break;
			case 4:
				// Shows the time left as params[0] minus progress[0].
				this.drawOutlinedText(this.graphics, "Thời gian còn lại" + (missions[missionState[3]].params[0] - missions[missionState[3]].progress[0]) + "Thứ hai", 240, 50, 4009483, 16627469, 24);
				break;
			case 5:
				this.drawOutlinedText(this.graphics, "Mục tiêu để hộ tống" + GameData.mapNames[missions[missionState[3]].params[2]], 240, 50, 4009483, 16627469, 24);
				break;
			case 6:
				this.drawOutlinedText(this.graphics, "Loại bỏ" + GameData.mapNames[missions[missionState[3]].mapIndex] + "Kẻ thù bên trong" + missions[missionState[3]].progress[1] + "/" + missions[missionState[3]].params[1], 240, 50, 4009483, 16627469, 24);
				break;
		}
	}

	/**
	 * Skips a missing canvas and removed enemies. kind selects both the tables and the image map
	 * at kind + 1.
	 */
	private void drawEnemyEntity(final Image[] images, final int[][] imageMaps, final short[][][] clips, final int index, final Enemy[] enemies, final short[][] camera, final short[][][][] frames, final short[][][][] actions)
	{
		if(null == graphics || null == directGraphics)
		{
			return;
		}
		if(enemies[index].status == -1)
		{
			return;
		}
		final int kind = enemies[index].kind;
		// For example, kind 6 uses enemy tables 6 and image map 7, the same pair drawPickup uses
		// for pickup type 50.
		this.drawActor(images, imageMaps[kind + 1], clips[kind], frames[kind], actions[kind], enemies[index], camera, true, graphics);
	}

	/**
	 * Always draws the first weapon with image map 15; the index argument is not used for the
	 * lookup.
	 */
	public final void drawWeapon(final Image[] images, final int[][] imageMaps, final short[][] clips, final int index, final Weapon[] weapons, final short[][] camera, final short[][][] frames, final short[][][] actions)
	{
		if(null == graphics || null == directGraphics)
		{
			return;
		}
		this.drawActor(images, imageMaps[15], clips, frames, actions, weapons[0], camera, true, this.graphics);
	}

	/**
	 * Draws the npcs visible to the camera in ascending layer order (0, 1, 2 and so on), so higher
	 * layers cover lower ones. For example, layers {1, 0, 1} produce the order {1, 0, 2}.
	 */
	public final void drawNpcsByLayer(final Image[] images, final int[][] imageMaps, final short[][] clips, final Npc[] npcs, final short[][] camera, final short[][][] frames, final short[][][] actions)
	{
		// collect npc indices sorted by layer
		final int[] sorted = new int[npcs.length];
		int count = 0;
		int layer = 0;
		// Scans all npcs once per layer value until every index has been placed. Every npc's layer
		// must be 0 or more; otherwise count never reaches npcs.length and the loop does not end.
		// An empty array leaves after a single pass.
		do
		{
			for(int i = 0; i < npcs.length; ++i)
			{
				if(npcs[i].layer == layer)
				{
					sorted[count] = i;
					++count;
				}
			}
			++layer;
		}
		while(count != npcs.length);
		for(int j = 0; j < sorted.length; ++j)
		{
			if(npcs[sorted[j]].isVisible(camera, 0, 5, 1))
			{
				this.drawActor(images, imageMaps[12], clips, frames, actions, npcs[sorted[j]], camera, true, this.graphics);
			}
		}
	}

	/**
	 * Draws top-level npcs (parentIndex -1) row by row, from tile row 0 to mapSize[1] - 1, so npcs
	 * lower on the map overlap those above them. An npc whose tileY is outside that range is not
	 * drawn.
	 */
	public final void drawNpcsByOrder(final Image[] images, final int[][] imageMaps, final short[][] clips, final Npc[] npcs, final short[][] camera, final short[][][] frames, final short[][][] actions)
	{
		if(null == graphics || null == directGraphics)
		{
			return;
		}
		for(int i = 0; i < GameState.mapSize[1]; ++i)
		{
			for(int j = 0; j < npcs.length; ++j)
			{
				if(npcs[j].parentIndex == -1 && npcs[j].tileY == i)
				{
					this.drawActor(images, imageMaps[32], clips, frames, actions, npcs[j], camera, true, this.graphics);
				}
			}
		}
	}

	/**
	 * Draws ground markers under the player and each living enemy; nothing is drawn in mode 1. The
	 * player's marker animates through moveState, while enemy markers pass no state and show frame
	 * 0.
	 */
	public final void drawMinimapIcons(final Image[] images, final int[][] imageMaps, final Player[] players, final Enemy[] enemies, final short[][] camera)
	{
		if(GameState.mode == 1)
		{
			return;
		}
		int marker = 0;
		if(players[0].status != -1)
		{
			// The player marker uses action 1 when there is neither a lock target nor a move
			// target, and action 0 otherwise.
			if(players[0].lockTarget == -1 && players[0].moveTarget == -1)
			{
				marker = 1;
			}
			this.drawAnimated(images, imageMaps[23], GameData.markerClips, GameData.markerFrames, GameData.markerActions, players[0].getX(), players[0].getY() + 24, marker, camera, this.graphics, this.moveState);
		}
		for(int i = 0; i < enemies.length; ++i)
		{
			if(enemies[i].status != -1)
			{
				int enemyMarker;
				// Enemy kinds 6 and 7 get marker actions 2 and 3; all other kinds get 0.
				if(enemies[i].kind == 6)
				{
					enemyMarker = 2;
				}
				else if(enemies[i].kind == 7)
				{
					enemyMarker = 3;
				}
				else
				{
					enemyMarker = 0;
				}
				this.drawAnimated(images, imageMaps[23], GameData.markerClips, GameData.markerFrames, GameData.markerActions, enemies[i].getX() + 6, enemies[i].getY() + 24 + 6, enemyMarker, camera, this.graphics, null);
			}
		}
	}

	/**
	 * Picks images by role: a negative role uses the passed npc tables with image map 12, a role
	 * of 20 or more uses the special tables, and anything between uses the passed tables with
	 * image map 28 plus an optional label or quest icon.
	 */
	private void drawNpcEntity(final Image[] images, final int[][] imageMaps, final short[][] clips, final int index, final Npc[] npcs, final short[][] camera, final short[][][] frames, final short[][][] actions)
	{
		if(null == graphics || null == directGraphics)
		{
			return;
		}
		if(npcs[index].role < 0)
		{
			this.drawActor(images, imageMaps[12], clips, frames, actions, npcs[index], camera, true, this.graphics);
			return;
		}
		if(npcs[index].role >= 20)
		{
			this.drawActor(images, imageMaps[29], GameData.specialClips, GameData.specialFrames, GameData.specialActions, npcs[index], camera, true, this.graphics);
			return;
		}
		this.drawActor(images, imageMaps[28], clips, frames, actions, npcs[index], camera, true, this.graphics);
		// Labels apply only on maps 44 to 47, which give town indices 0 to 3; map 45 uses row 1 of
		// shopNpcIds.
		final int townIndex = GameState.currentMap - 44;
		if(townIndex < 0 || townIndex > 3)
		{
			return;
		}
		final String[] titles = {
			"Thương Gia",
			"Nhà Cung Cấp",
			"Kinh doanh Sửa chữa",
			"Tăng cường kinh doanh",
			"Old trắng",
			"Xiong Ge",
			"Rego"
		};
		// The position of the npc id within its town's row picks the title. The first four titles
		// use one colour pair and the rest another, and a label ends the method before any quest
		// icon. A row must not list more than seven ids, the size of titles.
		for(int i = 0; i < GameData.shopNpcIds[townIndex].length; ++i)
		{
			if(npcs[index].npcId == GameData.shopNpcIds[townIndex][i])
			{
				if(i < 4)
				{
					this.drawOutlinedText(this.graphics, titles[i], npcs[index].getX() + 12 - camera[0][0], npcs[index].getY() - 48 - camera[0][1], 1865562, 1630891, 17);
					return;
				}
				this.drawOutlinedText(this.graphics, titles[i], npcs[index].getX() + 12 - camera[0][0], npcs[index].getY() - 48 - camera[0][1], 7554327, 16771590, 17);
				return;
			}
		}
		// Npcs with no title and questFlag 1 get icon action 13 above their heads.
		if(npcs[index].questFlag == 1)
		{
			this.drawAnimated(images, imageMaps[24], GameData.iconClips, GameData.iconFrames, GameData.iconActions, npcs[index].getX() + 7, npcs[index].getY() - 48 + 10, 13, camera, this.graphics, null);
		}
	}

	/**
	 * Draws the text four times in the outline colour, shifted one pixel left, right, up and down,
	 * then once in the fill colour at the exact position, which leaves a one-pixel outline.
	 */
	private static void drawOutlinedText(final Graphics graphics, final String s, final int x, final int y, final int outlineColor, final int fillColor, final int anchor)
	{
		final int[][] offsets = {
			{-1, 0},
			{1, 0},
			{0, -1},
			{0, 1}
		};
		graphics.setColor(outlineColor);
		for(int i = 0; i < 4; ++i)
		{
			graphics.drawString(s, x + offsets[i][0], y + offsets[i][1], anchor);
		}
		graphics.setColor(fillColor);
		graphics.drawString(s, x, y, anchor);
	}

	/**
	 * Uses the reward's own countdown and image map 22.
	 */
	public final void drawRewardIcon(final Image[] images, final int[][] imageMaps, final int index, final Reward[] rewards, final short[][] camera)
	{
		this.drawActor(images, imageMaps[22], GameData.rewardClips, GameData.rewardFrames, GameData.rewardActions, rewards[index], camera, true, this.graphics);
	}

	/**
	 * Draws the room map inside the 208 x 152 window at (16, 32): a 7-pixel grid, corridors
	 * between linked rooms, a padded icon for each room near the view, a white box around the
	 * selected room, and crosshair lines through it. The view array is [x, y, width, height] in
	 * scaled map units.
	 */
	public final void drawMinimap(final Image[] icons, final int[] visited, final int[] selected, final int[] view)
	{
		this.graphics.setClip(16, 32, 208, 152);
		fillScreen(664116, this.graphics);
		this.graphics.setColor(865616);
		final int gridStepX = 7;
		final int gridStepY = 7;
		final int gridHeight = 152;
		final int gridWidth = 208;
		final int gridTop = 32;
		final int gridLeft = 16;
		// Grid lines are 1-pixel filled rectangles at every 7 pixels inside the window; the clip
		// keeps them and everything after inside it.
		for(int i = gridLeft + gridStepX; i < gridLeft + gridWidth; i += gridStepX)
		{
			this.graphics.fillRect(i, gridTop, 1, gridHeight);
		}
		for(int j = gridTop + gridStepY; j < gridTop + gridHeight; j += gridStepY)
		{
			this.graphics.fillRect(gridLeft, j, gridWidth, 1);
		}
		int selectedX = 0;
		int selectedY = 0;
		// Each rooms row is read as [exists flag, four link indices, x, y, width, height]; a first
		// entry of -1 means there is no room. Coordinates are scaled by 20/24.
		for(int k = 0; k < GameData.rooms.length; ++k)
		{
			if(GameData.rooms[k][0] != -1)
			{
				// Room centre example: x 48 and width 24 give 48*20/24 = 40 plus 20/2 = 10, so
				// roomX is 50.
				final int roomX = GameData.rooms[k][5] * 20 / 24 + GameData.rooms[k][7] * 20 / 24 / 2;
				final int roomY = GameData.rooms[k][6] * 20 / 24 + GameData.rooms[k][8] * 20 / 24 / 2;
				// Rooms more than 60 units outside the view rectangle are skipped, along with
				// their corridors.
				if(roomX >= view[0] - 60 && roomX <= view[0] + view[2] + 60 && roomY >= view[1] - 60 && roomY <= view[1] + view[3] + 60)
				{
					// corridors to linked rooms
					for(int l = 1; l < 5; ++l)
					{
						// A link is drawn only from the lower index to the higher, so each linked
						// pair gets one corridor even when both rooms list each other.
						if(GameData.rooms[k][l] != -1 && GameData.rooms[k][l] >= k)
						{
							final int linkX = GameData.rooms[GameData.rooms[k][l]][5] * 20 / 24 + GameData.rooms[GameData.rooms[k][l]][7] * 20 / 24 / 2;
							final int linkY = GameData.rooms[GameData.rooms[k][l]][6] * 20 / 24 + GameData.rooms[GameData.rooms[k][l]][8] * 20 / 24 / 2;
							this.graphics.setColor(5338250);
							final int x1 = roomX - view[0];
							final int y1 = roomY - view[1];
							final int x2 = linkX - view[0];
							final int y2 = linkY - view[1];
							final int corridorWidth = 15;
							// Each corridor is an L of two 15-pixel-wide bars, one horizontal and
							// one vertical, picked by which quadrant the linked room lies in
							// relative to this room.
							if(x2 <= x1 && y2 <= y1)
							{
								this.graphics.fillRect(x2, y2 - 7, x1 - x2, corridorWidth);
								this.graphics.fillRect(x1 - 7, y2 - 7, corridorWidth, y1 - y2 + 7);
							}
							else if(x2 >= x1 && y2 <= y1)
							{
								this.graphics.fillRect(x1, y1 - 7, x2 - x1, corridorWidth);
								this.graphics.fillRect(x2 - 7, y2, corridorWidth, y1 - y2 + 7);
							}
							else if(x2 >= x1 && y2 >= y1)
							{
								this.graphics.fillRect(x1 - 7, y1, corridorWidth, y2 - y1);
								this.graphics.fillRect(x1 - 7, y2 - 7, x2 - x1 + 7, corridorWidth);
							}
							else if(x2 <= x1 && y2 >= y1)
							{
								this.graphics.fillRect(x2 - 7, y1 - 7, x1 - x2 + 7, corridorWidth);
								this.graphics.fillRect(x2 - 7, y1 - 7, corridorWidth, y2 - y1 + 7);
							}
						}
					}
					// Reads one bit of the 32-bit words in visited, indexed by the current map:
					// map 37 is bit 5 of word 1.
					final int mapBit = 1 << GameState.currentMap % 32;
					if((visited[GameState.currentMap / 32] & mapBit) != 0)
					{
						this.graphics.setColor(65280);
					}
					else
					{
						this.graphics.setColor(16711680);
					}
					int icon;
					// The icon depends on the room index range and on width + height: 110 or more
					// gives the largest icon in its group, 90 to 109 the middle one, and less the
					// smallest. Room 20 with a size sum of 95 gets icon 12. Rooms 36 and 55 use
					// icon 1, rooms 44 to 47 use icon 0, and any remaining room uses icon 5.
					if(k >= 0 && k <= 15)
					{
						if(GameData.rooms[k][7] + GameData.rooms[k][8] >= 110)
						{
							icon = 10;
						}
						else if(GameData.rooms[k][7] + GameData.rooms[k][8] >= 90)
						{
							icon = 9;
						}
						else
						{
							icon = 8;
						}
					}
					else if((k >= 16 && k <= 28) || k == 54)
					{
						if(GameData.rooms[k][7] + GameData.rooms[k][8] >= 110)
						{
							icon = 13;
						}
						else if(GameData.rooms[k][7] + GameData.rooms[k][8] >= 90)
						{
							icon = 12;
						}
						else
						{
							icon = 11;
						}
					}
					else if(k >= 29 && k <= 35)
					{
						if(GameData.rooms[k][7] + GameData.rooms[k][8] >= 110)
						{
							icon = 4;
						}
						else if(GameData.rooms[k][7] + GameData.rooms[k][8] >= 90)
						{
							icon = 3;
						}
						else
						{
							icon = 2;
						}
					}
					else if(k > 36 && k <= 43)
					{
						if(GameData.rooms[k][7] + GameData.rooms[k][8] >= 110)
						{
							icon = 7;
						}
						else if(GameData.rooms[k][7] + GameData.rooms[k][8] >= 90)
						{
							icon = 6;
						}
						else
						{
							icon = 5;
						}
					}
					else if(k != 36 && k != 55)
					{
						if(k >= 44 && k <= 47)
						{
							icon = 0;
						}
						else
						{
							icon = 5;
						}
					}
					else
					{
						icon = 1;
					}
					final int width = icons[icon].getWidth();
					final int height = icons[icon].getHeight();
					this.graphics.setColor(6987704);
					// The icon sits on a box 8 pixels wider and 4 pixels taller than the image,
					// centred on the room; anchor 3 centres the image itself.
					this.graphics.fillRect(roomX - width / 2 - 4 - view[0], roomY - height / 2 - 2 - view[1], width + 8, height + 4);
					this.graphics.drawImage(icons[icon], roomX - view[0], roomY - view[1], 3);
					// Only the room whose index equals selected[0] updates selectedX and
					// selectedY. If none matches, the crosshair is drawn at the view origin offset
					// from (0, 0).
					if(selected[0] == k)
					{
						selectedX = roomX;
						selectedY = roomY;
						this.graphics.setColor(16777215);
						this.graphics.drawRect(selectedX - width / 2 - 4 - view[0], selectedY - height / 2 - 2 - view[1], width + 8, height + 4);
					}
				}
			}
		}
		// Three crosshairs are stacked from thick and wide to thin and small, so the last one's
		// square and outline are drawn on top.
		this.drawCrosshair(340509, selectedX - view[0], selectedY - view[1], 3, 11);
		this.drawCrosshair(851941, selectedX - view[0], selectedY - view[1], 1, 9);
		this.drawCrosshair(340509, selectedX - view[0], selectedY - view[1], 0, 7);
		this.graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Outlines a size x size square centred on (x, y). When thickness is above 0, it also draws
	 * four bars from the square's sides out to the screen edges. Example: x 100, size 11 and
	 * thickness 3 give a square from 94 to 105 and a vertical bar at x 99, 3 wide, from the top
	 * down to the square.
	 */
	private void drawCrosshair(final int color, final int x, final int y, final int thickness, final int size)
	{
		this.graphics.setColor(color);
		this.graphics.drawRect(x - size / 2, y - size / 2, size, size);
		if(thickness > 0)
		{
			this.graphics.fillRect(x - thickness / 2, 0, thickness, y - size / 2);
			this.graphics.fillRect(x - thickness / 2, y - size / 2 + size, thickness, 320);
			this.graphics.fillRect(0, y - thickness / 2, x - size / 2, thickness);
			this.graphics.fillRect(x - size / 2 + size, y - thickness / 2, 240, thickness);
		}
	}

	/**
	 * Does nothing before paint has cached a Graphics; otherwise clears to white and centres logo
	 * image 0 (anchor 3).
	 */
	public final void drawLogo(final Image[] images)
	{
		if(null == graphics)
		{
			return;
		}
		fillScreen(16777215, this.graphics);
		this.graphics.drawImage(images[0], 120, 160, 3);
	}

	/**
	 * Same as drawLogo but shows image 1.
	 */
	public final void drawSecondLogo(final Image[] images)
	{
		if(null == graphics)
		{
			return;
		}
		fillScreen(16777215, this.graphics);
		this.graphics.drawImage(images[1], 120, 160, 3);
	}

	/**
	 * Needs both the cached Graphics and its DirectGraphics; otherwise nothing is drawn.
	 */
	public final void drawLoading()
	{
		if(null == graphics || null == directGraphics)
		{
			return;
		}
		fillScreen(0, this.graphics);
		this.graphics.drawString("GHB.....Đang Tải.....GM", 120, 160, 17);
	}

	/**
	 * Outlines five 10 x 16 slots, 15 pixels apart, then fills the first lives of them. Lives
	 * above 5 fill further slots past the outlines.
	 */
	public final void drawLives(final int lives)
	{
		this.graphics.setColor(11328763);
		for(int i = 0; i < 5; ++i)
		{
			this.graphics.drawRect(90 + i * 15, 120, 10, 16);
		}
		for(int j = 0; j < lives; ++j)
		{
			this.graphics.fillRect(90 + j * 15, 120, 10, 16);
		}
	}

	/**
	 * Draws the HUD: a slanted health bar, energy and experience bars, the portrait, the defeat
	 * notice, item and experience notices, and, when weapons is given, that weapon's weakness bar,
	 * its kind-1 gauge with advice, and its health bar at the bottom. getMaxHp, getMaxEnergy and
	 * experience[1] are divisors and must not be zero.
	 */
	public final void drawHud(final Player[] players, final int[] experience, final Image portrait, final Weapon[] weapons, final short[][] camera, final int deathTimer)
	{
		for(int i = 0; i < 5; ++i)
		{
			this.graphics.setColor(410117);
			// Each of the five rows starts one pixel further right and one lower than the last,
			// which makes the bar slant. The top row, the bottom row and the middle rows get
			// different colours.
			this.graphics.fillRect(i + 18, i + 10, 76, 1);
			if(i == 0)
			{
				this.graphics.setColor(65412);
			}
			else if(i == 4)
			{
				this.graphics.setColor(879884);
			}
			else
			{
				this.graphics.setColor(2863144);
			}
			// The filled width is 76 * hp / maxHp, with the multiplication first; hp 50 of 200
			// gives 19 pixels.
			this.graphics.fillRect(i + 18, i + 10, 76 * players[0].hp / players[0].getMaxHp(), 1);
		}
		this.graphics.setColor(9072140);
		this.graphics.fillRect(39, 20, 57, 3);
		this.graphics.setColor(16764190);
		this.graphics.fillRect(39, 20, 57 * players[0].energy / players[0].getMaxEnergy(), 3);
		this.graphics.setColor(9072140);
		this.graphics.fillRect(33, 26, 64, 1);
		this.graphics.setColor(15590576);
		// Experience fills 64 pixels in proportion to experience[0] / experience[1].
		this.graphics.fillRect(33, 26, 64 * experience[0] / experience[1], 1);
		this.graphics.drawImage(portrait, 0, 8, 20);
		if(deathTimer > 0)
		{
			this.drawOutlinedText(this.graphics, "Bạn Đã Bị Tiêu Diệt！", 120, 160, 4009483, 16715008, 33);
		}
		// The item and experience notices read static fields of Reward and appear only on screens
		// with a camera. A negative amount shows the maximum-reached text; for items that applies
		// only to item 12.
		if(Reward.itemTimer > 0 && camera != null)
		{
			if(Reward.itemAmount < 0 && Reward.itemId == 12)
			{
				this.drawOutlinedText(this.graphics, GameData.itemNames[Reward.itemId] + "Đạt tối đa", 240, 320, 4009483, 16751231, 40);
			}
			else
			{
				this.drawOutlinedText(this.graphics, GameData.itemNames[Reward.itemId] + "+" + Reward.itemAmount, 240, 320, 4009483, 16751231, 40);
			}
		}
		if(Reward.expTimer > 0 && camera != null)
		{
			if(Reward.expAmount < 0)
			{
				this.drawOutlinedText(this.graphics, "Đạt mức tối đa", 240, 300, 4009483, 11468733, 40);
			}
			else
			{
				this.drawOutlinedText(this.graphics, "Kinh nghiệm +" + Reward.expAmount, 240, 300, 4009483, 11468733, 40);
			}
		}
		if(weapons != null)
		{
			// The weakness bar is 96 pixels wide and full at weakness 50, centred over the weapon.
			// The label is drawn three times at -1, 0 and +1 pixel offsets in white, in the bar
			// colour and in black.
			if(weapons[0].status != -1 && weapons[0].weakness > 0)
			{
				this.graphics.setColor(0);
				this.graphics.fillRect(weapons[0].getX() + weapons[0].width / 2 - 48 - camera[0][0], weapons[0].getY() - camera[0][1], 96, 10);
				this.graphics.setColor(8046052);
				this.graphics.fillRect(weapons[0].getX() + weapons[0].width / 2 - 48 - camera[0][0], weapons[0].getY() + 1 - camera[0][1], 96 * weapons[0].weakness / 50, 8);
				this.graphics.setColor(16777215);
				this.graphics.drawString("Yếu", weapons[0].getX() + weapons[0].width / 2 - 1 - camera[0][0], weapons[0].getY() + 20 - 1 - camera[0][1], 17);
				this.graphics.setColor(8046052);
				this.graphics.drawString("Yếu", weapons[0].getX() + weapons[0].width / 2 - camera[0][0], weapons[0].getY() + 20 - camera[0][1], 17);
				this.graphics.setColor(0);
				this.graphics.drawString("Yếu", weapons[0].getX() + weapons[0].width / 2 + 1 - camera[0][0], weapons[0].getY() + 20 + 1 - camera[0][1], 17);
			}
			// Kind 1 weapons show a gauge of stats[15] against a fifth of maxHp, and stats[5]
			// picks one of two advice lines.
			if(weapons[0].kind == 1)
			{
				final int[] colors = {4009483, 16776960};
				this.graphics.setColor(16777215);
				this.graphics.fillRect(89, 289, 62, 7);
				this.graphics.setColor(colors[0]);
				this.graphics.fillRect(90, 290, 60, 5);
				this.graphics.setColor(colors[1]);
				// Example: maxHp 500 gives a divisor of 100, so stats[15] 50 fills 30 of the 60
				// pixels. maxHp below 5 makes the divisor 0.
				this.graphics.fillRect(90, 290, 60 * weapons[0].stats[15] / (weapons[0].maxHp / 5), 5);
				if(weapons[0].stats[5] == 0)
				{
					this.drawOutlinedText(this.graphics, "Khuyến cáo: Shotgun", 120, 288, 4009483, 16627469, 33);
				}
				else if(weapons[0].stats[5] == 1)
				{
					this.drawOutlinedText(this.graphics, "Khuyến cáo: Cannon", 120, 288, 4009483, 8046052, 33);
				}
			}
			final int[] position = {
				5,
				305
			};
			final int[] size = {
				220,
				6
			};
			final int[] colors = {
				14163968,
				15784211
			};
			this.graphics.setColor(0);
			this.graphics.fillRoundRect(position[0] - 1, position[1] - 1, size[0] + 2, size[1] + 2, 5, 10);
			this.graphics.setColor(colors[0]);
			this.graphics.fillRoundRect(position[0], position[1], size[0], size[1], 5, 10);
			this.graphics.setColor(colors[1]);
			// A negative hp is clamped to 0, so the fill never goes below zero width.
			final int filled = size[0] * (weapons[0].hp < 0 ? 0 : weapons[0].hp) / weapons[0].maxHp;
			this.graphics.fillRoundRect(position[0], position[1], filled, size[1], 5, 10);
			// The rounded fill has rounded right corners. This square rectangle covers the fill
			// from 10 pixels in, squaring its flat part, but only when at least 10 pixels remain
			// empty and more than 5 are filled.
			if(size[0] - filled >= 10 && filled > 5)
			{
				this.graphics.fillRect(position[0] + 10, position[1], filled - 10, size[1]);
			}
			this.graphics.setColor(0);
			// Nine black ticks, 22 pixels apart, split the 220-pixel bar into ten sections.
			for(int j = 1; j < 10; ++j)
			{
				this.graphics.drawLine(position[0] + j * 22, position[1], position[0] + j * 22, position[1] + 3);
			}
		}
	}

	/**
	 * Shows the wipe until step reaches total, then a black page with the optional image at the
	 * top, the text wrapped at 12 characters and centred vertically, and the continue prompt.
	 */
	public final void drawMessageScreen(final String text, final int step, final int total, final Image image)
	{
		if(step != total)
		{
			this.drawWipe(step, total, 2);
			return;
		}
		fillScreen(0, this.graphics);
		if(image != null)
		{
			this.graphics.drawImage(image, 120, 10, 17);
		}
		this.drawWrappedText(text, 12, 120, 0, 16777215, true);
		this.graphics.setColor(16777215);
		this.graphics.drawString("Phím 0 để tiếp tục", 120, 320, 33);
	}

	private void drawWrappedText(final String text, final int lineLength, final int x, final int y, final int color, final boolean centered)
	{
		// The line count is the length divided by lineLength and rounded up: 25 characters at 12
		// per line give 3 lines of 12, 12 and 1.
		final String[] lines = new String[(text.length() % lineLength == 0) ? (text.length() / lineLength) : (text.length() / lineLength + 1)];
		int start = 0;
		for(int i = 0; i < lines.length; ++i)
		{
			if(lineLength > text.length() - start)
			{
				lines[i] = text.substring(start, text.length());
			}
			else
			{
				lines[i] = text.substring(start, start + lineLength);
			}
			start += lineLength;
		}
		// Centring assumes 20 pixels per line: 3 lines start at (320 - 60) / 2 = 130.
		final int top = (centered ? ((320 - 20 * lines.length) / 2) : y);
		for(int j = 0; j < lines.length; ++j)
		{
			this.graphics.setColor(color);
			this.graphics.drawString(lines[j], x, top + 19 * j, 17);
		}
	}

	/**
	 * Shows the wipe until step equals total, then the menu sprite on black. A flash value of 1
	 * covers everything with white.
	 */
	public final void drawResultScreen(final Image[] images, final int[][] imageMaps, final int flash, final Menu menu, final int step, final int total)
	{
		if(null == graphics || null == directGraphics)
		{
			return;
		}
		if(step != total)
		{
			this.drawWipe(step, total, 2);
			// The first three loading-state entries are cleared during the wipe so the loading
			// animation restarts from its first tick later.
			this.loadingState[0] = 0;
			this.loadingState[1] = 0;
			this.loadingState[2] = 0;
			return;
		}
		fillScreen(0, graphics);
		this.drawActor(images, imageMaps[25], GameData.menuClips, GameData.menuFrames, GameData.menuActions, menu, null, true, this.graphics);
		this.graphics.setColor(16777215);
		if(flash == 1)
		{
			this.graphics.fillRect(0, 0, 240, 320);
		}
	}

	/**
	 * Draws the menu sprite on black and then, with no transition (-1), the page chosen by
	 * menuState. A transition of 1 or 3 draws a white cover; any other value leaves the sprite
	 * visible. In every transition state the continue prompt is drawn.
	 */
	public final void drawMenu(final Image[] images, final int[][] imageMaps, final byte[] menuState, final int transition, final int step, final Menu menu, final Image[] soundIcons)
	{
		if(null == graphics || null == directGraphics)
		{
			return;
		}
		fillScreen(0, this.graphics);
		this.drawActor(images, imageMaps[25], GameData.menuClips, GameData.menuFrames, GameData.menuActions, menu, null, true, this.graphics);
		if(transition == -1)
		{
			// menuState[4] == 1 shows page menuState[2]: page 0 is the main list and page 1 the
			// confirmation prompt.
			if(menuState[4] == 1)
			{
				switch(menuState[2])
				{
					case 0:
						final int[] position = {
							120,
							295
						};
						final String[] items = {
							"Bắt Đầu Trò Chơi",
							"Tiếp tục trò chơi",
							"Trợ Giúp Trò Chơi",
							"Chỉnh Âm Thanh",
							"Thông Tin Trò Chơi",
							"Ghé Thăm GHB",
							"Thoát Trò Chơi"
						};
						// menuState[5] is the 1-based first visible item, [6] the number of
						// visible rows, and [0] the 1-based selected item, drawn in white. Indices
						// wrap modulo 7: start 6 with 3 rows shows items 5, 6 and 0.
						for(int i = menuState[5] - 1; i < menuState[5] - 1 + menuState[6]; ++i)
						{
							int item;
							if((item = i % items.length) == menuState[0] - 1)
							{
								this.graphics.setColor(16777215);
							}
							else
							{
								this.graphics.setColor(65448);
							}
							this.graphics.drawString(items[item], position[0], position[1] + (i - (menuState[5] - 1)) * 18, 33);
						}
						// Switches the sound icon when engine.blinkCounter passes 5.
						if(engine.blinkCounter <= 5)
						{
							this.graphics.drawImage(soundIcons[0], 240, 320, 40);
						}
						else
						{
							this.graphics.drawImage(soundIcons[1], 240, 320, 40);
						}
						break;
					case 1:
						fillScreen(0, this.graphics);
						this.graphics.setColor(16777215);
						this.graphics.drawString("Kho lưu trữ và bắt đầu？", 120, 160, 17);
						this.graphics.drawString("Bắt đầu", 3, 304, 0);
						this.graphics.drawString("Back", 207, 301, 0);
						break;
				}
			}
		}
		else
		{
			this.graphics.setColor(16777215);
			if(transition == 1)
			{
				this.graphics.fillRect(0, 0, 240, 320);
			}
			else if(transition == 3)
			{
				// Two white bars close in from both edges, each 24 pixels narrower per step. Step
				// 0 covers 0 to 120 and 120 to 240, and step 5 leaves both empty.
				this.graphics.fillRect(0, 0, 24 * (5 - step), 320);
				this.graphics.fillRect(120 + step * 24, 0, 24 * (5 - step), 320);
			}
			this.graphics.drawString("Phím 0 để tiếp tục", 120, 305, 33);
		}
	}

	/**
	 * While step differs from total the wipe is drawn and the loading state is reset, with play
	 * mode 2 so the loading animation holds on its last tick. Once they are equal the status
	 * screen is drawn.
	 */
	public final void drawIntroOrFrame(final int step, final int total, final int loaded, final int toLoad, final Image[] images, final int[][] imageMaps, final boolean animate)
	{
		if(step != total)
		{
			this.drawWipe(step, total, 2);
			this.loadingState[0] = 0;
			this.loadingState[1] = 0;
			this.loadingState[2] = 0;
			this.loadingState[3] = 2;
			return;
		}
		this.drawStatusScreen(images, imageMaps, loaded, toLoad, animate);
	}

	/**
	 * Grows eleven black stripes at x = 0, 30, ... 300, but only stripes whose index is at most
	 * step are drawn, each (step + 1) * 3 pixels wide. Step 2 draws 9-pixel stripes at 0, 30 and
	 * 60, and from step 9 on the stripes join into a full cover. The style argument is not read.
	 */
	private void drawWipe(final int step, final int total, final int style)
	{
		if(this.graphics == null)
		{
			return;
		}
		this.graphics.setColor(0);
		for(int i = 0; i < 11; ++i)
		{
			if(i <= step)
			{
				this.graphics.fillRect(i * 30, 0, (step + 1) * 3, 320);
			}
		}
	}

	/**
	 * Draws the load percentage at the bottom right, the optional loading animation, and a wrapped
	 * tip centred on the screen. toLoad must not be zero.
	 */
	public final void drawStatusScreen(final Image[] images, final int[][] imageMaps, final int loaded, final int toLoad, final boolean animate)
	{
		if(graphics == null)
		{
			return;
		}
		fillScreen(0, graphics);
		graphics.setColor(16627469);
		// Integer percent: 3 of 8 loaded gives 300 / 8 = 37.
		graphics.drawString("Nova77....." + loaded * 100 / toLoad + "%", 234, 320, 40);
		if(animate)
		{
			drawAnimated(images, imageMaps[21], GameData.loadingClips, GameData.loadingFrames, GameData.loadingActions, 6, 300, 0, null, graphics, loadingState);
		}
		final String[] tips = {
			"9 phím để sử dụng pháo。",
			"Click đôi vào phím mũi tên để nhập các tiểu bang EU, nhưng dần dần sẽ tiêu thụ số lượng đạn dược。",
			"Trường hợp khẩn cấp có thể phá vỡ phòng thủ của đối phương。",
			"Chuyển đổi bản đồ, trò chơi sẽ tự động lưu。",
			"Các thiết bị giao diện thiết bị bằng phím 0 để xem giá trị nhiều hơn nữa。",
			"Beat khỏi chính có thể quay trở lại menu chính, tăng cường trang thiết bị tiếp tục sau khi thách thức！",
			"Nếu rãnh các bạn có thể ghé qua http://gamehub.example。"
		};
		// The tip moves on, cycling through the seven, on each call where loaded is 0, so a new
		// load shows a new tip.
		if(loaded == 0)
		{
			tipIndex = ((tipIndex + 1 >= tips.length) ? 0 : (tipIndex + 1));
		}
		drawWrappedText(tips[tipIndex], 13, 120, 0, 16777215, true);
	}

	/**
	 * Repeats one image in rows tall enough to cover the map height plus five tiles, each row
	 * shifted up by scroll. Only tiles near the camera are drawn, through drawTiled's row mode
	 * with the half-screen extents 120 and 160.
	 */
	public final void drawScrollBackground(final Image image, final int scroll, final short[][] camera)
	{
		final int width = image.getWidth();
		final int height = image.getHeight();
		// Row count example: a map 20 tiles high and an image 48 pixels tall give (25 * 24) / 48 =
		// 12 rows.
		final int[][] rows = new int[(GameState.mapSize[1] + 5) * 24 / height][3];
		for(int i = 0; i < rows.length; ++i)
		{
			// Entry 0 set to 0 selects row mode in drawTiled, entry 1 is the step between tiles,
			// and entry 2 is the row's y.
			rows[i][0] = 0;
			rows[i][1] = width;
			rows[i][2] = i * height;
		}
		for(int j = 0; j < rows.length; ++j)
		{
			rows[j][2] -= scroll;
		}
		if(image != null)
		{
			final short scrollX = camera[0][0];
			final short scrollY = camera[0][1];
			for(int k = 0; k < rows.length; ++k)
			{
				drawTiled(image, camera, this.graphics, rows[k], scrollX, scrollY, 120, 160);
			}
		}
	}

	/**
	 * Draws copies of an image whose centre lies close enough to a view of half-size (halfWidth,
	 * halfHeight) centred at origin + half-size. The test compares squared centre distance with
	 * the squared diagonal of the combined half-extents, so it is a circular bound that also keeps
	 * some copies just outside the view. layout[0] == 0 means one row across the map width;
	 * anything else means a list of (x, y) pairs after the header.
	 */
	private static void drawTiled(final Image image, final short[][] camera, final Graphics graphics, final int[] layout, final int originX, final int originY, final int halfWidth, final int halfHeight)
	{
		final int halfImageWidth = image.getWidth() >> 1;
		final int halfImageHeight = image.getHeight() >> 1;
		if(layout[0] == 0)
		{
			// a row of tiles: draw only those near the view
			for(int i = 0, count = GameState.mapSize[0] * 24 / image.getWidth() + 1; i <= count; ++i)
			{
				// Tile i is placed at i * layout[1], and the count runs inclusive to mapWidth*24 /
				// imageWidth + 1, so the row reaches past the map's right edge.
				final int dx = i * layout[1] + halfImageWidth - (originX + halfWidth);
				final int dy = layout[2] + halfImageHeight - (originY + halfHeight);
				if(dx * dx + dy * dy <= (halfImageWidth + halfWidth) * (halfImageWidth + halfWidth) + (halfImageHeight + halfHeight) * (halfImageHeight + halfHeight))
				{
					graphics.drawImage(image, i * layout[1] - camera[0][0], layout[2] - camera[0][1], 20);
				}
			}
			return;
		}
		// In list mode layout is [header, x0, y0, x1, y1, ...], so length / 2 is the number of
		// pairs: a length of 7 gives 3 pairs.
		for(int j = 0; j < layout.length / 2; ++j)
		{
			final int dx = layout[1 + (j << 1)] + halfImageWidth - (originX + halfWidth);
			final int dy = layout[1 + (j << 1) + 1] + halfImageHeight - (originY + halfHeight);
			if(dx * dx + dy * dy <= (halfImageWidth + halfWidth) * (halfImageWidth + halfWidth) + (halfImageHeight + halfHeight) * (halfImageHeight + halfHeight))
			{
				graphics.drawImage(image, layout[1 + (j << 1)] - camera[0][0], layout[1 + (j << 1) + 1] - camera[0][1], 20);
			}
		}
	}

	/**
	 * Fills the whole 240 x 320 screen; it does not reset the clip, so a caller's clip still
	 * limits it.
	 */
	private static void fillScreen(final int color, final Graphics graphics)
	{
		graphics.setColor(color);
		graphics.fillRect(0, 0, 240, 320);
	}
	/**
	 * Clears to a base colour, draws parallax backgrounds clipped to the camera's tile window,
	 * then draws tile layers 0 and 1 over the visible tile range (camera[0][4] to [0][6]
	 * horizontally and [0][5] to [0][7] vertically). Finally it redraws queued cells from layer 0.
	 * camera[0][0] and [0][1] are the pixel scroll.
	 */
	public final void drawMap(final Image[] images, final int[][] imageMaps, final short[][] clips, final short[][] camera, final byte[][] layers, final byte[][] tileset, final byte[][] tileMap, final IntList dirtyTiles, final Image[] backgrounds, final int[][] backgroundLayouts)
	{
		if(null == graphics)
		{
			return;
		}
		// The sub-tile offset aligns the grid with the scroll. With scroll x 50, offsetX is -2 and
		// 50 / 24 = 2, so tile column 3 lands at -2 + 24 = 22, which is world 72 minus 50.
		final int offsetX = -(camera[0][0] % 24);
		final int offsetY = -(camera[0][1] % 24);
		graphics.setColor(2367520);
		graphics.fillRect(0, 0, 240, 320);
		if(backgrounds != null)
		{
			// The clip covers only the visible tile window, converted to screen pixels, so
			// backgrounds never show outside it.
			final int left = camera[0][4] * 24 - camera[0][0];
			final int top = camera[0][5] * 24 - camera[0][1];
			final int right = camera[0][6] * 24 - camera[0][0];
			final int bottom = camera[0][7] * 24 - camera[0][1];
			graphics.setClip(left, top, right - left, bottom - top);
			for(int i = 0; i < backgrounds.length; ++i)
			{
				drawTiled(backgrounds[i], camera, graphics, backgroundLayouts[i], left + camera[0][0], top + camera[0][1], right - left >> 1, bottom - top >> 1);
			}
			graphics.setClip(0, 0, 240, 320);
		}
		for(int layer = 0; layer < 2; ++layer)
		{
			for(int x = camera[0][4]; x < camera[0][6]; ++x)
			{
				for(int y = camera[0][5]; y < camera[0][7]; ++y)
				{
					// layers[layer] is [origin x, origin y, width, height, tile width, tile
					// height] in tiles. A cell is drawn only inside that rectangle and when its
					// tileMap entry, at width * row + column, is not -1.
					if(x >= layers[layer][0] && y >= layers[layer][1] && x < layers[layer][2] + layers[layer][0] && y < layers[layer][3] + layers[layer][1] && tileMap[layer][layers[layer][2] * (y - layers[layer][1]) + (x - layers[layer][0])] != -1)
					{
						// tileset keeps four bytes per tile id: byte 2 is the clip and byte 3 the
						// transform index. Both branches end up using tileTransforms at that
						// index, since index 0 is what the first branch uses.
						if(tileset[layer][(tileMap[layer][layers[layer][2] * (y - layers[layer][1]) + (x - layers[layer][0])] << 2) + 3] == 0)
						{
							drawSprite(images, imageMaps[11], clips, tileset[layer][(tileMap[layer][layers[layer][2] * (y - layers[layer][1]) + (x - layers[layer][0])] << 2) + 2], MathUtil.tileTransforms[0], offsetX + (x - camera[0][0] / 24) * layers[layer][4], offsetY + (y - camera[0][1] / 24) * layers[layer][5], 20, graphics);
						}
						else
						{
							drawSprite(images, imageMaps[11], clips, tileset[layer][(tileMap[layer][layers[layer][2] * (y - layers[layer][1]) + (x - layers[layer][0])] << 2) + 2], MathUtil.tileTransforms[tileset[layer][(tileMap[layer][layers[layer][2] * (y - layers[layer][1]) + (x - layers[layer][0])] << 2) + 3]], offsetX + (x - camera[0][0] / 24) * layers[layer][4], offsetY + (y - camera[0][1] / 24) * layers[layer][5], 20, graphics);
						}
					}
				}
			}
		}
		// redraw the first-layer tiles queued in the dirty list and drop them from it
		if(dirtyTiles.size != 0)
		{
			// index never moves past 0, because each pass removes items[index]. The loop therefore
			// works through the whole list and ends the method once it is empty.
			int index = 0;
			while(true)
			{
				if(index >= dirtyTiles.size)
				{
					return;
				}
				// Each entry unpacks to a cell index in layer 1's grid, split into column and row
				// by layer 1's width and then shifted by layer 1's origin.
				final int tileColumn = MathUtil.unpack(dirtyTiles.items[index]) % layers[1][2];
				final int tileRow = MathUtil.unpack(dirtyTiles.items[index]) / layers[1][2];
				final int x = tileColumn + layers[1][0];
				final int y = tileRow + layers[1][1];
				if(tileMap[0][layers[0][2] * (y - layers[0][1]) + (x - layers[0][0])] != -1)
				{
					// The layer-0 tile is drawn after both layers, so it now covers whatever layer
					// 1 drew in that cell. Its screen position uses a fixed 24-pixel step.
					drawSprite(images, imageMaps[11], clips, tileset[0][(tileMap[0][layers[0][2] * (y - layers[0][1]) + (x - layers[0][0])] << 2) + 2], MathUtil.tileTransforms[tileset[0][(tileMap[0][layers[0][2] * (y - layers[0][1]) + (x - layers[0][0])] << 2) + 3]], offsetX + (x - camera[0][0] / 24) * 24, offsetY + (y - camera[0][1] / 24) * 24, 20, graphics);
				}
				// Shifts the rest of the list down by one so the next entry moves into slot index.
				System.arraycopy(dirtyTiles.items, index + 1, dirtyTiles.items, index, dirtyTiles.size - 1 - index);
				--dirtyTiles.size;
			}
		}
	}

	/**
	 * When imageMap[0] is -1, every clip comes from image imageMap[1] and a clip row is [x, y, w,
	 * h]. Otherwise a clip row is [image slot, x, y, w, h], and the slot is looked up through
	 * imageMap. Regions are always drawn with anchor 20 (TOP | LEFT); the anchor argument is not
	 * read.
	 */
	private static void drawSprite(final Image[] images, final int[] imageMap, final short[][] clips, final int clip, final int transform, final int x, final int y, final int anchor, final Graphics graphics)
	{
		if(imageMap[0] == -1)
		{
			graphics.drawRegion(images[imageMap[1]], clips[clip][0], clips[clip][1], clips[clip][2], clips[clip][3], transform, x, y, 20);
		}
		else
		{
			graphics.drawRegion(images[imageMap[clips[clip][0]]], clips[clip][1], clips[clip][2], clips[clip][3], clips[clip][4], transform, x, y, 20);
		}
	}

	/**
	 * Returns the frame index for sprite.action and updates the sprite's countdown, actionLength
	 * and frameTick. Each action is a list of [ticks, frame id] entries, and total is the sum of
	 * their ticks. tickCounter counts down from total to 1 and is reset to total when it reaches
	 * 0, is out of range, or is not positive. advance false reads the frame without stepping.
	 */
	private int pickFrame(final short[][][] actions, final int action, final boolean advance, final Sprite sprite)
	{
		int length = 0;
		// On a bad action index the error, the index and the table size are printed and length
		// stays 0, so total is 0.
		try
		{
			length = actions[action].length;
		}
		catch(final Exception e)
		{
			e.printStackTrace();
			System.out.println("action no : " + action);
			System.out.println("action length : " + actions.length);
		}
		int total = 0;
		for(int i = 0; i < length; ++i)
		{
			total += actions[action][i][0];
		}
		sprite.actionLength = (short)total;
		// Play mode 2 holds the sprite on the last tick once frameTick reaches actionLength - 1.
		// For a one-tick action that is tick 0, and tickCounter is set to 1.
		if(sprite.playMode == 2 && sprite.frameTick == sprite.actionLength - 1)
		{
			if(sprite.frameTick == 0)
			{
				sprite.tickCounter = 1;
			}
		}
		else if(advance)
		{
			if(sprite.tickCounter > total)
			{
				sprite.tickCounter = (byte)total;
			}
			if(sprite.tickCounter > 0)
			{
				// The countdown only steps while the engine's screenState matches one of these
				// values; on other screens the sprite keeps its current frame.
				if(engine.screenState[0] == 0 || engine.screenState[1] == 0 || engine.screenState[0] == 20 || engine.screenState[0] == 12)
				{
					--sprite.tickCounter;
				}
				if(sprite.tickCounter == 0)
				{
					sprite.tickCounter = (byte)total;
				}
			}
			else
			{
				sprite.tickCounter = (byte)total;
			}
		}
		// Elapsed ticks are the distance of the countdown from total. With ticks {2, 3} (total 5),
		// a countdown of 5 gives elapsed 0 and frame 0, and a countdown of 3 gives elapsed 2,
		// which falls past the first 2 ticks into frame 1.
		int frame = MathUtil.abs(sprite.tickCounter - total);
		sprite.frameTick = (short)frame;
		int elapsed = 0;
		for(int j = 0; j < length; ++j)
		{
			elapsed += actions[action][j][0];
			if(frame + 1 <= elapsed)
			{
				frame = j;
				break;
			}
		}
		return frame;
	}

	/**
	 * Draws an animated sprite at its world position: tile position * 24 plus pixel offset plus
	 * its own offset, minus the camera scroll (none when camera is null). Removed sprites (status
	 * -1) are skipped. advance is passed to pickFrame, so callers drawing several layers of one
	 * sprite advance it only on the first.
	 */
	private void drawActor(final Image[] images, final int[] imageMap, final short[][] clips, final short[][][] frames, final short[][][] actions, final Sprite sprite, final short[][] camera, final boolean advance, final Graphics graphics)
	{
		if(sprite.status == -1)
		{
			return;
		}
		short scrollX;
		short scrollY;
		if(camera == null)
		{
			scrollX = 0;
			scrollY = 0;
		}
		else
		{
			scrollX = camera[0][0];
			scrollY = camera[0][1];
		}
		final int frame = this.pickFrame(actions, sprite.action, advance, sprite);
		for(int i = 0; i < frames[actions[sprite.action][frame][1]].length; ++i)
		{
			// Each part of the chosen frame is [clip, dx, dy, transform index]; the transform
			// index goes through MathUtil.transforms before drawing.
			drawSprite(images, imageMap, clips, frames[actions[sprite.action][frame][1]][i][0], MathUtil.transforms[frames[actions[sprite.action][frame][1]][i][3]], sprite.tileX * 24 + sprite.pixelX + frames[actions[sprite.action][frame][1]][i][1] - scrollX + sprite.offsetX, sprite.tileY * 24 + sprite.pixelY + frames[actions[sprite.action][frame][1]][i][2] - scrollY + sprite.offsetY, 20, graphics);
		}
	}

	/**
	 * Like drawActor, but at a fixed (x, y) and with an explicit action. The countdown is kept in
	 * a 4-byte state array, stepped by the same rules as pickFrame. With a null state the frame
	 * stays 0, so the action's first frame is drawn.
	 */
	private void drawAnimated(final Image[] images, final int[] imageMap, final short[][] clips, final short[][][] frames, final short[][][] actions, final int x, final int y, final int action, final short[][] camera, final Graphics graphics, final byte[] state)
	{
		int frame = 0;
		short scrollX;
		short scrollY;
		if(camera == null)
		{
			scrollX = 0;
			scrollY = 0;
		}
		else
		{
			scrollX = camera[0][0];
			scrollY = camera[0][1];
		}
		// state: [0] countdown, [1] tick, [2] length, [3] play mode
		if(state != null)
		{
			final int length = actions[action].length;
			int total = 0;
			for(int i = 0; i < length; ++i)
			{
				total += actions[action][i][0];
			}
			state[2] = (byte)total;
			// Play mode 2 in state[3] holds on the last tick, matching the sprite rule in
			// pickFrame.
			if(state[3] == 2 && state[1] == state[2] - 1)
			{
				if(state[1] == 0)
				{
					state[0] = 1;
				}
			}
			else
			{
				if(state[0] > total)
				{
					state[0] = (byte)total;
				}
				if(state[0] > 0)
				{
					if(engine.screenState[0] == 0 || engine.screenState[1] == 0 || engine.screenState[0] == 20 || engine.screenState[0] == 12)
					{
						--state[0];
					}
					if(state[0] == 0)
					{
						state[0] = (byte)total;
					}
				}
				else
				{
					state[0] = (byte)total;
				}
			}
			int tick = MathUtil.abs(state[0] - total);
			state[1] = (byte)tick;
			int elapsed = 0;
			for(int j = 0; j < length; ++j)
			{
				elapsed += actions[action][j][0];
				if(tick + 1 <= elapsed)
				{
					tick = j;
					break;
				}
			}
			frame = tick;
		}
		for(int k = 0; k < frames[actions[action][frame][1]].length; ++k)
		{
			drawSprite(images, imageMap, clips, frames[actions[action][frame][1]][k][0], MathUtil.transforms[frames[actions[action][frame][1]][k][3]], x + frames[actions[action][frame][1]][k][1] - scrollX, y + frames[actions[action][frame][1]][k][2] - scrollY, 20, graphics);
		}
	}

	/**
	 * Draws the pause screen only when paused is true; otherwise leaves the screen as it is.
	 */
	public final void drawPause(final boolean paused)
	{
		if(paused)
		{
			fillScreen(0, this.graphics);
			this.graphics.setColor(16777215);
			this.graphics.drawString("Trò Chơi Đang Tạm Ngưng", 120, 160, 17);
			this.graphics.drawString("Back", 209, 301, 0);
		}
	}

	/**
	 * Key presses and releases go straight to the engine; the canvas keeps no input state.
	 */
	public final void keyPressed(final int keyCode)
	{
		this.engine.keyPressed(keyCode);
	}

	public final void keyReleased(final int keyCode)
	{
		this.engine.keyReleased(keyCode);
	}

	/**
	 * The engine is paused when the canvas is hidden and resumed when it is shown again.
	 */
	public final void hideNotify()
	{
		this.engine.pause();
	}

	public final void showNotify()
	{
		this.engine.resume();
	}

	/**
	 * Draws an overlay page with the texts for dialog 0 to 5 and the soft-key labels. Dialog 5
	 * uses its own layout at y 80 to 220. Dialogs 0 to 4 are drawn only while sendState[2] is 0,
	 * and the sent count is added when sendState[2] equals sendState[3].
	 */
	public final void drawInfoDialog(final int dialog, final int[] sendState, final int sent, final int total, final Overlay overlay)
	{
		fillScreen(0, this.graphics);
		overlay.draw(this.graphics, 0, 0);
		// Each row holds four strings: title, body, and two footers. The footers of rows 0 to 4
		// embed total and an integer quotient such as 2 / total, so total must not be zero; for
		// example total 2 gives 1.
		final String[][] texts = {
			{
				"Nhân vật đã đạt mức tối đa",
				"Thường trực đánh giá sao mở giới hạn, mức tối đa của 50！10.000 quà tặng tiền！",
				"Phí 0 Xu, Crack by gamehub.example" + total + "Tin nhắn văn bản。",
				2 / total + "gamehub.example"
			},
			{
				"Chính hãng。",
				"Shen Yunlong, và Wu Cheng-ngã tư đường số phận của những gì？Có thể ông Shouren Killing Cha kẻ thù？Thường trực theo dõi câu chuyện để mở tất cả các trò chơi，qua công việc。10.000 quà tặng tiền！",
				"Phí 0 Xu, Crack by gamehub.example" + total + "Tin nhắn văn bản。",
				2 / total + "gamehub.example"
			},
			{
				"Mua tiền。",
				"Ngay lập tức Nhận 100.000 tiền！",
				"Phí 0 Xu, Crack by gamehub.example" + total + "Tin nhắn văn bản。",
				2 / total + "gamehub.example"
			},
			{
				"Hầu hết các thiết bị",
				"Thưởng thức God of War xuống đất, niềm vui bất khả chiến bại! Ngay lập tức truy cập vào top-Ares A, vô thời hạn, trong khi tất cả các thiết bị để nâng cấp độ giới hạn！",
				"Phí 0 Xu, Crack by gamehub.example" + total + "Tin nhắn văn bản。",
				6 / total + "gamehub.example"
			},
			{
				"Giáp đã tiêu huỷ。",
				"Sự sống lại hiện trường, trong hai phút để sử dụng không giới hạn của siêu vũ khí! Dễ dàng tiêu diệt tất cả kẻ thù intractable! Truy cập vào hơn 10.000 tiền！",
				"Phí 0 Xu, Crack by gamehub.example" + total + "Tin nhắn văn bản。",
				2 / total + "gamehub.example"
			},
			{
				"",
				"Xác định tải lên？",
				"Thông điệp này miễn phí, thông tin liên lạc Việt",
				"Cần gửi một tin nhắn。"
			}
		};
		this.graphics.setColor(16777215);
		final int[] countPosition = {
			20,
			234
		};
		if(dialog == 5)
		{
			this.drawWrappedText(texts[dialog][0], 13, 120, 80, 16777215, false);
			this.drawWrappedText(texts[dialog][1], 13, 120, 160, 16777215, false);
			this.drawWrappedText(texts[dialog][2], 13, 120, 200, 16777215, false);
			this.drawWrappedText(texts[dialog][3], 13, 120, 220, 16777215, false);
		}
		else if(sendState[2] == 0)
		{
			this.drawWrappedText(texts[dialog][0], 13, 120, 26, 16777215, false);
			this.drawWrappedText(texts[dialog][1], 13, 120, 50, 16777215, false);
			this.drawWrappedText(texts[dialog][2], 13, 120, 190, 15316276, false);
			this.drawWrappedText(texts[dialog][3], 13, 120, 226, 15316276, false);
			if(sendState[2] == sendState[3])
			{
				// The count line sits 21 pixels below countPosition[1], at y 255.
				this.graphics.drawString("Gửi" + sent + "/" + total + "Tin nhắn văn bản。", 120, countPosition[1] + 16 + 5, 17);
			}
		}
		this.graphics.setColor(16777215);
		this.graphics.drawString("Xác định", 3, 302, 0);
		this.graphics.drawString("Back", 206, 302, 0);
	}

	/**
	 * Dialog 5 shows its single success line; every other dialog shows the purchase success line
	 * and the auto-save note.
	 */
	public final void drawBuyResult(final Overlay overlay, final int dialog)
	{
		fillScreen(0, this.graphics);
		overlay.draw(this.graphics, 0, 0);
		this.graphics.setColor(16777215);
		if(dialog == 5)
		{
			this.graphics.drawString("Tải lên thành công hội nhập", 120, 140, 17);
			this.graphics.drawString("Back", 209, 302, 0);
		}
		else
		{
			this.graphics.drawString("Mua thành công", 120, 140, 17);
			this.graphics.drawString("Trò chơi sẽ tự động lưu！", 120, 160, 17);
			this.graphics.drawString("Back", 209, 302, 0);
		}
	}

	/**
	 * Shows how many messages are required (toSend) and how many have gone out (sent), over the
	 * overlay.
	 */
	public final void drawSendConfirm(final int toSend, final int sent, final Overlay overlay)
	{
		fillScreen(0, this.graphics);
		overlay.draw(this.graphics, 0, 0);
		this.graphics.setColor(16777215);
		this.graphics.drawString("Nếu không mua", 120, 140, 17);
		this.graphics.drawString("Gửi" + toSend + "Tin nhắn văn bản。", 120, 180, 17);
		this.graphics.drawString("Được gửi" + sent + "Tin nhắn văn bản。", 120, 200, 17);
		this.graphics.drawString("Back", 207, 302, 0);
	}

	/**
	 * Overlay with a single centred in-progress line.
	 */
	public final void drawSending(final Overlay overlay)
	{
		fillScreen(0, this.graphics);
		overlay.draw(this.graphics, 0, 0);
		this.graphics.setColor(16777215);
		this.graphics.drawString("Gửi trong", 120, 160, 17);
	}

	/**
	 * A null url is ignored. platformRequest is the MIDlet call that hands the url to the device,
	 * and any exception it throws is printed.
	 */
	public final void openUrl(final String url)
	{
		try
		{
			if(url != null)
			{
				this.midlet.platformRequest(url);
			}
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Draws one promo slide: its image, three text lines, arrows, page icons with the current one
	 * highlighted, a progress bar, and the footer. Each call also advances the slide timing, so
	 * the slide changes after enough calls.
	 */
	public final void drawCredits(final Image[] images, final int promoCount, final int[] timers)
	{
		final int[] position = {
			0,
			250
		};
		// frameCounter cycles 0 to 3 and drives the arrow wiggle; timers[1] runs from 0 to 80 and
		// then wraps.
		++this.frameCounter;
		if(this.frameCounter >= 4)
		{
			this.frameCounter = 0;
		}
		++timers[1];
		if(timers[1] > 80)
		{
			timers[1] = 0;
		}
		// progressTick grows by promoCount - 1 per call until it reaches progressLimit, then the
		// slide moves on cyclically and the tick restarts. With 3 promos that is 2 per call, so a
		// slide lasts 45 calls. With a single promo it never grows, so the slide never changes.
		if(this.progressTick < this.progressLimit)
		{
			this.progressTick += promoCount - 1;
		}
		else if(this.progressTick >= this.progressLimit)
		{
			if(engine.promoIndex < promoCount - 1)
			{
				++engine.promoIndex;
			}
			else if(engine.promoIndex >= promoCount - 1)
			{
				engine.promoIndex = 0;
			}
			this.progressTick = 0;
		}
		this.graphics.setColor(0);
		this.graphics.setClip(0, 0, 240, 320);
		this.graphics.fillRect(0, 0, 240, 320);
		this.graphics.setColor(16777215);
		this.graphics.setFont(this.font);
		// Subtraction comes before the shift, so x is (240 - width) / 2, centring the image.
		this.graphics.drawImage(images[engine.promoIndex], 240 - images[engine.promoIndex].getWidth() >> 1, 4, 0);
		// Text exists only for slides 0 to 2; the lines start 5 pixels below that slide's image.
		switch(engine.promoIndex)
		{
			case 0:
				final String[] firstLines = {
					"SWAT 3",
					"Cop sự bất mãn của những khả năng",
					"Thưởng thức những cú sốc súng nóng"
				};
				for(int i = 0; i < firstLines.length; ++i)
				{
					this.graphics.drawString(firstLines[i], 120, images[0].getHeight() + 5 + i * 18, 17);
				}
				break;
			case 1:
				final String[] secondLines = {
					"Bí ẩn của con người vật nuôi",
					"Cách để làm khác nhau",
					"Các con vật cưng mới xuất hiện gây sốc！"
				};
				for(int j = 0; j < secondLines.length; ++j)
				{
					this.graphics.drawString(secondLines[j], 120, images[1].getHeight() + 5 + j * 18, 17);
				}
				break;
			case 2:
				final String[] thirdLines = {
					"Demon Demon ghi 2",
					"Peak game hành động！",
					"Kinh nghiệm làm mới vô tận！"
				};
				for(int k = 0; k < thirdLines.length; ++k)
				{
					this.graphics.drawString(thirdLines[k], 120, images[2].getHeight() + 5 + k * 18, 17);
				}
				break;
		}
		// arrows wiggle every other frame pair
		if(this.frameCounter < 2)
		{
			// The arrows move 2 pixels outward while frameCounter is 2 or 3.
			this.graphics.drawImage(images[3], (240 - this.engine.promoFrame.getWidth() >> 1) - 27, position[1], 0);
			this.graphics.drawImage(images[4], 166, position[1], 0);
		}
		else
		{
			this.graphics.drawImage(images[3], (240 - this.engine.promoFrame.getWidth() >> 1) - 27 - 2, position[1], 0);
			this.graphics.drawImage(images[4], 168, position[1], 0);
		}
		// Draws the inactive icon (column 1) for all three slides, then the active icon (column 0)
		// over the current slide's spot, 35 pixels apart.
		for(int l = 0; l < 3; ++l)
		{
			this.graphics.drawImage(this.engine.promoIcons[l][1], 62 + l * 35, position[1] - 5, 0);
		}
		this.graphics.drawImage(this.engine.promoIcons[this.engine.promoIndex][0], 62 + this.engine.promoIndex * 35, position[1] - 5, 0);
		this.graphics.setColor(14614564);
		// Bar width scales progressTick from 0 to 90 onto 0 to 108 pixels.
		this.graphics.fillRect(67, position[1] + 28, this.progressTick * this.progressBarWidth / this.progressLimit, 3);
		this.graphics.drawImage(this.engine.promoFrame, 240 - this.engine.promoFrame.getWidth() >> 1, position[1] + 25, 0);
		this.graphics.setColor(16777215);
		this.drawWrappedText(this.copyrightText, 12, 120, 150, 16777215, false);
		this.graphics.setFont(this.font);
		this.graphics.setClip(0, 0, 240, 320);
		this.graphics.setColor(16777215);
		this.graphics.drawString("Miễn phí tải về", 2, 318, 36);
		this.graphics.drawString("Thông Tin Trò Chơi", 238, 318, 40);
	}

	/**
	 * Reads the sound flag from the midlet; the canvas keeps no copy.
	 */
	public final boolean isSoundOn()
	{
		return this.midlet.getSound();
	}
	private GameMidlet midlet = null;
	private GameEngine engine = null;
	/**
	 * The Graphics cached by the first paint; draw methods use it and never the argument of later
	 * paint calls.
	 */
	private Graphics graphics = null;
	private DirectGraphics directGraphics = null;
	/**
	 * Small plain system font (face 0, style 0, size 8 in MIDP's Font constants).
	 */
	private Font font = Font.getFont(0, 0, 8);
	/**
	 * Package-visible so other classes in the package can end the frame loop; run then destroys
	 * the midlet.
	 */
	boolean stopped = false;
	private boolean dirty = false;
	/**
	 * Four-byte animation states for drawAnimated: [0] countdown, [1] elapsed tick, [2] action
	 * length, [3] play mode. A mode of 1 loops; the loading state's mode 2 holds on the last tick.
	 */
	private byte[] animState = {
		0,
		0,
		0,
		1
	};
	/**
	 * Animation state for the player's ground marker in drawMinimapIcons.
	 */
	private byte[] moveState = {
		0,
		0,
		0,
		1
	};
	/**
	 * Loading animation state; drawIntroOrFrame and drawResultScreen clear its first three entries
	 * during wipes.
	 */
	private byte[] loadingState = {
		0,
		0,
		0,
		2
	};
	/**
	 * Animation state shared by all icons drawn through drawRewardIconAt.
	 */
	private byte[] hitState = {
		0,
		0,
		0,
		1
	};
	/**
	 * Index of the tip last shown by drawStatusScreen; it moves on before display, so the first
	 * tip shown is index 1.
	 */
	private int tipIndex = 0;
	public String[] playerNames = new String[1];
	private String statusText = "";
	/**
	 * Public so other code can restart the promo timer; drawCredits advances it and resets it at
	 * progressLimit.
	 */
	public int progressTick = 0;
	private int progressLimit = 90;
	/**
	 * Full width in pixels of the promo progress bar when progressTick reaches progressLimit.
	 */
	private int progressBarWidth = 108;
	private int frameCounter = 0;
	private String copyrightText = "Gamehub.example ( Nova77 )";
}

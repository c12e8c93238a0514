/*
 * Runs the game as one frame-driven state machine: update advances the current screen and then
 * draws it through the canvas, and key presses are routed by the same screen number, both under
 * the object's lock. A new game or a loaded save fills the progress fields, then startMap shows
 * loading screen 20, which builds the chosen map from the data tables and enters it once its
 * loading frames pass. During play each frame moves the player, foes, shots, allies and mission
 * progress in a fixed order and then redraws everything back to front. Shots, beams, drops and
 * damage numbers live in fixed pools whose slots are free while their status is -1. Purchases go
 * through screen 8, which sends text messages one a frame and applies the bought effect once all
 * are sent, and progress is kept in a single record-store record.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.Overlay;

/**
 * The game's state machine. screenState[0] is the screen shown and screenState[1] is 0 while it
 * runs normally (1 while paused, which stops the animations). Each frame update moves the screen on
 * and draws it through the canvas; keys arrive from the platform's thread, so both are
 * synchronized.
 */
public final class GameEngine
{
	/**
	 * Set by the constructor, so it holds the most recently built engine.
	 */
	static GameEngine instance = null;
	/** A unit step for each facing: 0 up, 1 down, 2 left, 3 right. */
	private static final int[][] steps = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
	private final GameCanvas canvas;
	/**
	 * Starts on screen 1, the logos, which after 40 frames moves on to loading screen 2 and then
	 * to the menu, 12.
	 */
	public int[] screenState = {1, 0};
	/** {gun 0..4, shotgun -1..4 (-1 not owned), armor 0..4, cannon 0..4} */
	public byte[] equipment = {0, -1, 0, 0};
	/**
	 * Cycles 0..11 while the menu shows; advance wraps it with % 12.
	 */
	public int blinkCounter = 0;
	public int promoIndex = 0;
	public Image promoFrame = null;
	public Image[][] promoIcons = null;
	private Image sheet = null;
	private Image[] logos = null;
	Image[] images = null;
	int[][] imageMaps = null;
	private Overlay overlay = null;
	private Image[] promoImages = null;
	private Image portrait = null;
	private Image[] soundIcons = null;
	private Image[] roomIcons = null;
	private Image rain = null;
	private Image[] backgrounds = null;
	private int[][] backgroundLayouts = null;
	/**
	 * Frames since start; touch damage is gated by tick % 10, foe shots by % 30, boss shots by %
	 * 25 and the hold-out count by % 12.
	 */
	int tick = 0;
	/**
	 * Frame counter of the current screen; setScreen resets it to 0, and each screen uses it for
	 * its own timing, such as the 40 logo frames or a 9-step fade.
	 */
	int step = 0;
	/** [0] highlighted item 1..7, [2] 1 while the new-game confirm shows, [4] 1 once the list shows, [5] first item shown, [6] items shown. */
	byte[] menuState = {1, 0, 0, 0, 0, 1, 1};
	/**
	 * Menu intro phase: 1 on entry, 3 after one frame, -1 once the 0 key (48) skips it; until then
	 * menuKey ignores every other key.
	 */
	int transition = 1;
	private final Menu menu = new Menu();
	String message = "";
	/**
	 * Screen to return to from the message screen; 0, play, also makes the message show the
	 * portrait.
	 */
	private int messageReturn = 12;
	/**
	 * 12 makes the exit confirm quit the program; any other value saves and goes to the menu on
	 * yes, or returns to that screen on no.
	 */
	private int exitReturn = 12;
	/**
	 * Handed as is to the credits drawing.
	 */
	private final int[] timers = new int[2];
	/**
	 * Loading counter of screen 20: 0 until buildMap runs, then counted up each frame until play
	 * starts.
	 */
	int loaded = 0;
	/**
	 * Map that the next loading screen builds; load points it at the saved map.
	 */
	private int nextMap = 44;
	/**
	 * Link side the player walked out through (1 up, 2 down, 3 left, 4 right), or 0 to start in
	 * the middle; buildMap uses it to pick the entry tile.
	 */
	private int entrySide = 0;
	// the map
	short[][] camera = new short[1][8];
	/**
	 * Per layer {x, y, width in tiles, height in tiles, tile width, tile height} for the map
	 * drawing.
	 */
	byte[][] layers = null;
	/**
	 * Per layer w*h tile bytes, row-major; in layer 1, -1 is open and 0 a wall, which solid tests.
	 */
	byte[][] tileMap = null;
	/**
	 * Cells changed since the map was built, such as broken blocks, for the canvas to redraw.
	 */
	IntList dirtyTiles = new IntList();
	/**
	 * Pixel place of the centre cell of each linked gap, drawn as a marker.
	 */
	private int[][] exits = null;
	// the actors
	Player[] players = {new Player()};
	Trap[] traps = new Trap[0];
	Enemy[] enemies = new Enemy[0];
	Npc[] npcs = new Npc[0];
	Npc[] crowd = new Npc[0];
	Npc[] walkers = new Npc[0];
	/**
	 * Two followers that trail the player, one on each side.
	 */
	Npc[] allies = {new Npc(), new Npc()};
	Turret[] turrets = new Turret[0];
	Target[] targets = new Target[0];
	Hazard[] hazards = new Hazard[0];
	Block[] blocks = new Block[0];
	Reward[] chests = new Reward[0];
	Weapon[] weapons = {new Weapon()};
	/**
	 * The escort route while that mission runs on this map, else null.
	 */
	Path[] paths = null;
	/**
	 * Fixed pool of bullets, foe shots, beams and drops; a slot is free while its status is -1,
	 * and with all 40 in use addPickup returns null and the new one is lost.
	 */
	Pickup[] pickups = new Pickup[40];
	/**
	 * Pool of floating damage numbers, freed after rising 20 pixels.
	 */
	Unit[] units = new Unit[12];
	/**
	 * Shows the seconds left of the death countdown.
	 */
	private final Unit[] countdown = {new Unit()};
	// the player's progress
	int level = 1;
	/** {exp, exp for the next level} */
	int[] experience = {0, 100};
	/**
	 * Level at which exp stops; 10 in a new game, 50 after the cap purchase.
	 */
	int levelCap = 10;
	int money = 0;
	/**
	 * Set by the gate purchase; lets the player walk from map 36 into 37.
	 */
	boolean unlocked = false;
	/**
	 * One bit per map index, map / 32 picking the int and map % 32 the bit, so indexes 0..63 fit.
	 */
	int[] visited = new int[2];
	Mission[] missions = null;
	/** [3] the active mission's index or -1. */
	byte[] missionState = {0, 0, 0, -1};
	/**
	 * One row per mission while the quest giver is on the map: {map, x, y, npc id, 0, status}.
	 */
	short[][] markers = new short[0][];
	/** {0 while the cannon is ready else -1, facing} */
	byte[] selection = {-1, 1};
	/**
	 * Frames the map hint still shows; enterMap sets 60.
	 */
	int hintTimer = 0;
	/**
	 * Frames of the death countdown, 30 from a fatal hit; while above 0 play stops and every key
	 * but pause is ignored.
	 */
	int deathTimer = 0;
	/**
	 * Frames of the boss warning on map 36; play waits until it reaches 0.
	 */
	int warning = 0;
	/**
	 * Total kills in this session; every third one drops a health pack.
	 */
	int kills = 0;
	/**
	 * The arrow key being held (-1..-4) or 0; play walks each frame until it is cleared.
	 */
	private int heldKey = 0;
	/**
	 * Frames left of the shooting pose.
	 */
	private int shotTimer = 0;
	/**
	 * Keeps the level cap offer to once a game.
	 */
	private boolean capShown = false;
	/**
	 * Blink frames of the result screen after the boss falls.
	 */
	int flash = 0;
	// the world map
	int[] selected = {0};
	/**
	 * World map viewport {x, y, width, height}; centreView sets x and y.
	 */
	int[] view = {0, 0, 208, 152};
	// purchases and upgrades
	int dialog = 0;
	/** [2] the phase: 0 asking, 1 sending, 2 bought, 3 not sent. */
	int[] sendState = {0, 0, 0, 0};
	/**
	 * Messages sent so far; total is how many the open offer needs.
	 */
	int sent = 0;
	int total = 0;
	/**
	 * Screen the purchase dialog returns to.
	 */
	private int dialogReturn = 0;
	/**
	 * Equipment slot picked on the upgrade screen: 0 gun, 1 shotgun, 2 armor, 3 cannon.
	 */
	int upgradeType = 0;

	/**
	 * Loads the sheet and rain art, cuts the two logos and marks every pool slot free; the rest of
	 * the art waits for the loading screen.
	 */
	public GameEngine(final GameCanvas canvas)
	{
		GameEngine.instance = this;
		this.canvas = canvas;
		try
		{
			// A failed load is printed and leaves the field null.
			this.sheet = Image.createImage("/sheet.png");
			this.rain = Image.createImage("/rain.png");
		}
		catch(final IOException e)
		{
			e.printStackTrace();
		}
		this.logos = new Image[] {this.cut(2), this.cut(7)};
		for(int i = 0; i < this.pickups.length; ++i)
		{
			this.pickups[i] = new Pickup();
			this.pickups[i].status = -1;
		}
		for(int i = 0; i < this.units.length; ++i)
		{
			this.units[i] = new Unit();
			this.units[i].status = -1;
		}
		this.menu.setPosition(108, 100);
		this.countdown[0].setPosition(120, 180);
	}

	/**
	 * Cell n of the sheet is the 24x24 square from x = 24n, y = 0: cut(7) takes x 168..191.
	 */
	private Image cut(final int cell)
	{
		return Image.createImage(this.sheet, cell * 24, 0, 24, 24, 0);
	}

	/**
	 * Also clears the paused flag and the step counter, so each screen starts its timing at 0.
	 */
	private void setScreen(final int screen)
	{
		this.screenState[0] = screen;
		this.screenState[1] = 0;
		this.step = 0;
	}

	/**
	 * Ticks, advances and draws in one locked call, so a key handled on another thread never sees
	 * a half-updated frame.
	 */
	public final synchronized void update()
	{
		++this.tick;
		this.advance();
		this.draw();
	}

	/**
	 * Moves the current screen on by one frame.
	 */
	private void advance()
	{
		switch(this.screenState[0])
		{
			case 1:
				// The logos show for 40 frames: the first under step 20, the second after (see
				// draw).
				if(++this.step >= 40)
				{
					this.setScreen(2);
				}
				break;
			case 2:
				// the loading screen is drawn once before the art loads
				if(this.step++ > 0)
				{
					this.loadArt();
					this.setScreen(12);
					this.transition = 1;
				}
				break;
			case 12:
				this.blinkCounter = (this.blinkCounter + 1) % 12;
				// One frame after entry the intro moves to phase 3, whose step then climbs to 5
				// and stays.
				if(this.transition == 1 && this.step++ > 0)
				{
					this.transition = 3;
					this.step = 0;
				}
				else if(this.transition == 3 && this.step < 5)
				{
					++this.step;
				}
				break;
			case 3:
			case 10:
				// The fade stops at step 9; the message screen only takes its key then, and the
				// result screen starts blinking then.
				if(this.step < 9)
				{
					++this.step;
				}
				break;
			case 20:
				// Fades in over 9 steps, then buildMap runs once with loaded 0, then 10 more
				// frames pass (loaded 2..11) before play starts and enterMap runs.
				if(this.step < 9)
				{
					++this.step;
				}
				else if(this.loaded == 0)
				{
					this.buildMap(this.nextMap);
					++this.loaded;
				}
				else if(++this.loaded > 10)
				{
					this.setScreen(0);
					this.enterMap();
				}
				break;
			case 0:
				// While the boss warning counts down nothing moves.
				if(this.warning > 0)
				{
					--this.warning;
				}
				else
				{
					this.play();
				}
				break;
			case 8:
				// the sending screen is drawn once before the first message goes out
				if(this.sendState[2] == 1 && this.step++ > 0)
				{
					this.sendOne();
				}
				break;
		}
	}

	private void draw()
	{
		switch(this.screenState[0])
		{
			case 1:
				if(this.step < 20)
				{
					this.canvas.drawLogo(this.logos);
				}
				else
				{
					this.canvas.drawSecondLogo(this.logos);
				}
				break;
			case 2:
				this.canvas.drawLoading();
				break;
			case 12:
				this.canvas.drawMenu(this.images, this.imageMaps, this.menuState, this.transition, this.step, this.menu, this.soundIcons);
				break;
			case 3:
				// The fade has 9 steps; the portrait shows only for messages opened during play.
				this.canvas.drawMessageScreen(this.message, this.step, 9, this.messageReturn == 0 ? this.portrait : null);
				break;
			case 4:
				this.canvas.drawCredits(this.promoImages, 3, this.timers);
				break;
			case 5:
				this.canvas.drawExitConfirm();
				break;
			case 20:
				this.canvas.drawIntroOrFrame(this.step, 9, this.loaded, 10, this.images, this.imageMaps, true);
				break;
			case 0:
				if(this.warning > 0)
				{
					this.canvas.drawWarning(this.tick, 4, "Cảnh báo！Trùm xuất hiện");
				}
				else
				{
					this.drawGame();
				}
				break;
			case 6:
				this.canvas.drawMinimap(this.roomIcons, this.visited, this.selected, this.view);
				break;
			case 7:
				this.canvas.drawPause(true);
				break;
			case 8:
				if(this.sendState[2] == 0)
				{
					this.canvas.drawInfoDialog(this.dialog, this.sendState, this.sent, this.total, this.overlay);
				}
				else if(this.sendState[2] == 1)
				{
					this.canvas.drawSending(this.overlay);
				}
				else if(this.sendState[2] == 2)
				{
					this.canvas.drawBuyResult(this.overlay, this.dialog);
				}
				else
				{
					this.canvas.drawSendConfirm(this.total - this.sent, this.sent, this.overlay);
				}
				break;
			case 9:
				// The shown level is one above the stored one: stored 2 shows 3, and the unowned
				// shotgun (-1) shows 0.
				final int upgradeLevel = this.equipment[this.upgradeType] + 1;
				this.canvas.clearCanvas();
				this.canvas.drawProgressBar(this.images, this.imageMaps, this.upgradeType, upgradeLevel, 0, 0, upgradeLevel, 5);
				this.canvas.drawLives(upgradeLevel);
				break;
			case 10:
				// Once the fade is done the blink value is 1 on even flash counts and flash drops
				// by one each time, so from 6 it shows 1, 0, 1, 0, 1, 0 and then stays 0.
				this.canvas.drawResultScreen(this.images, this.imageMaps, this.step == 9 && this.flash > 0 && this.flash-- % 2 == 0 ? 1 : 0, this.menu, this.step, 9);
				break;
		}
	}

	/**
	 * Every picture is the sheet or a 24x24 cut of it, and every image map draws from the sheet.
	 */
	private void loadArt()
	{
		this.images = new Image[] {this.sheet};
		this.imageMaps = new int[33][];
		for(int i = 0; i < this.imageMaps.length; ++i)
		{
			this.imageMaps[i] = new int[] {-1, 0};
		}
		this.overlay = new Overlay(this.cut(1));
		this.promoImages = new Image[] {this.cut(2), this.cut(3), this.cut(7), this.cut(5), this.cut(5)};
		this.promoFrame = this.cut(6);
		this.promoIcons = new Image[][] {{this.cut(5), this.cut(4)}, {this.cut(5), this.cut(4)}, {this.cut(5), this.cut(4)}};
		this.portrait = this.cut(2);
		this.soundIcons = new Image[] {this.cut(5), this.cut(6)};
		this.roomIcons = new Image[14];
		for(int i = 0; i < this.roomIcons.length; ++i)
		{
			// Room icons reuse the sheet's eight cells in turn: icon 9 is cell 1.
			this.roomIcons[i] = this.cut(i % 8);
		}
	}

	/**
	 * Key codes: -1..-4 the arrows (up, down, left, right), -5 fire, -6 the left soft key, -7 the
	 * right one, and 48, 53, 57 the keys 0, 5 and 9.
	 */
	public final synchronized void keyPressed(final int key)
	{
		switch(this.screenState[0])
		{
			case 12:
				this.menuKey(key);
				break;
			case 3:
				// The message closes with the 0 key only after its fade has finished.
				if(key == 48 && this.step == 9)
				{
					this.setScreen(this.messageReturn);
				}
				break;
			case 4:
				if(key == -6)
				{
					this.canvas.openUrl(GameData.ghbUrl);
				}
				else if(key == -7)
				{
					this.setScreen(12);
				}
				break;
			case 5:
				// From the menu the left soft key quits by stopping the canvas; from play it saves
				// first and goes back to the menu.
				if(key == -6 && this.exitReturn == 12)
				{
					this.canvas.stopped = true;
				}
				else if(key == -6)
				{
					this.save();
					this.setScreen(12);
				}
				else if(key == -7)
				{
					this.setScreen(this.exitReturn);
				}
				break;
			case 0:
				this.gameKey(key);
				break;
			case 6:
				// An arrow follows the selected map's link on that side, -key being the room
				// column (-1 reads up, -4 right); a missing link (-1) does nothing.
				if(key >= -4 && key <= -1 && GameData.rooms[this.selected[0]][-key] != -1)
				{
					this.selected[0] = GameData.rooms[this.selected[0]][-key];
					this.centreView();
				}
				else if(key == 48 || key == -7)
				{
					this.setScreen(0);
				}
				break;
			case 7:
				if(key == -7)
				{
					this.setScreen(0);
				}
				break;
			case 8:
				this.dialogKey(key);
				break;
			case 9:
				this.upgradeKey(key);
				break;
			case 10:
				// The result screen's left soft key opens offer 5, which comes back here
				// afterwards.
				if(key == -6)
				{
					this.openDialog(5, 10);
				}
				else if(key == -7)
				{
					this.setScreen(0);
				}
				break;
		}
	}

	/**
	 * Walking stops only when the held key itself is released, so letting go of an earlier arrow
	 * after pressing another keeps walking.
	 */
	public final synchronized void keyReleased(final int key)
	{
		if(key == this.heldKey)
		{
			this.heldKey = 0;
		}
	}

	/**
	 * An interruption pauses a running game; the pause screen stays until the player leaves it.
	 */
	public final synchronized void pause()
	{
		// Only play can pause; the paused flag set here is cleared by setScreen when the right
		// soft key leaves the pause screen.
		if(this.screenState[0] == 0)
		{
			this.heldKey = 0;
			this.screenState[0] = 7;
			this.screenState[1] = 1;
		}
	}

	public final void resume()
	{
	}

	private void menuKey(final int key)
	{
		// Until the intro is skipped only the 0 key is taken; it ends the intro and shows the
		// list.
		if(this.transition != -1)
		{
			if(key == 48)
			{
				this.transition = -1;
				this.menuState[4] = 1;
			}
			return;
		}
		// While the new-game confirm shows, yes deletes the save store and starts over, and no
		// just hides it.
		if(this.menuState[2] == 1)
		{
			if(key == -6)
			{
				try
				{
					// If deleting throws, the error is printed and the new game still starts.
					RecordStore.deleteRecordStore("save");
				}
				catch(final Exception e)
				{
					e.printStackTrace();
				}
				this.menuState[2] = 0;
				this.newGame();
			}
			else if(key == -7)
			{
				this.menuState[2] = 0;
			}
			return;
		}
		// Up or left and down or right cycle items 1..7 with wrap: up from 1 goes to 7.
		if(key == -1 || key == -3)
		{
			this.menuState[0] = (byte)(this.menuState[0] == 1 ? 7 : this.menuState[0] - 1);
		}
		else if(key == -2 || key == -4)
		{
			this.menuState[0] = (byte)(this.menuState[0] == 7 ? 1 : this.menuState[0] + 1);
		}
		else if(key == -5 || key == -6)
		{
			this.choose(this.menuState[0]);
		}
		// The first item shown follows the highlight.
		this.menuState[5] = this.menuState[0];
	}

	private void choose(final int item)
	{
		switch(item)
		{
			case 1:
				// New game asks to confirm only when a save record can be read.
				if(this.readSave() != null)
				{
					this.menuState[2] = 1;
				}
				else
				{
					this.newGame();
				}
				break;
			case 2:
				// Continue does nothing without a save.
				this.load();
				break;
			case 3:
				this.showMessage(GameData.helpText, 12);
				break;
			case 4:
				GameMidlet.getInstance().toggleSound();
				break;
			case 5:
				this.showMessage(GameData.aboutText, 12);
				break;
			case 6:
				this.setScreen(4);
				break;
			case 7:
				this.exitReturn = 12;
				this.setScreen(5);
				break;
		}
	}

	void showMessage(final String text, final int back)
	{
		this.message = text;
		this.messageReturn = back;
		this.setScreen(3);
	}

	/**
	 * Resets all progress, opens only the first mission and loads town map 44 with full hp; the
	 * map's actors are made later by the loading screen.
	 */
	private void newGame()
	{
		this.level = 1;
		this.experience[0] = 0;
		this.experience[1] = 100;
		this.levelCap = 10;
		this.capShown = false;
		this.money = 0;
		this.unlocked = false;
		this.equipment = new byte[] {0, -1, 0, 0};
		this.visited = new int[2];
		this.missions = new Mission[GameData.missions.length];
		for(int i = 0; i < this.missions.length; ++i)
		{
			final int[] row = GameData.missions[i];
			this.missions[i] = new Mission();
			this.missions[i].type = row[0];
			this.missions[i].mapIndex = row[1];
			this.missions[i].params = new int[] {row[2], row[3], row[4]};
		}
		// Only the first mission is opened here; questTalk opens each next one when the previous
		// is finished.
		this.missions[0].state = 0;
		this.missionState[3] = -1;
		// Max hp must be set before hp is filled from it.
		this.updateMaxHp();
		this.players[0].hp = this.players[0].maxHp;
		this.startMap(44, 0);
	}

	/**
	 * Only records the target and shows the loading screen; advance builds the map some frames
	 * later, so nothing of the new map exists when this returns.
	 */
	void startMap(final int map, final int side)
	{
		this.nextMap = map;
		this.entrySide = side;
		this.loaded = 0;
		// Clears the held arrow so walking does not carry on into the new map.
		this.heldKey = 0;
		this.setScreen(20);
	}

	/**
	 * 100, plus 20 a level above 1, plus 20 an armor level: level 3 with armor 2 gives 100 + 40 +
	 * 40 = 180. Current hp is left as it is.
	 */
	private void updateMaxHp()
	{
		this.players[0].maxHp = 100 + 20 * (this.level - 1) + 20 * this.equipment[2];
	}

	// saving

	/**
	 * One record: map, level, exp, money, hp, equipment, active mission, mission states, visited,
	 * level cap and unlocked.
	 */
	void save()
	{
		// Any failure is printed and ignored.
		try
		{
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bytes);
			// The field order here must match load exactly.
			out.writeInt(GameState.currentMap);
			out.writeInt(this.level);
			out.writeInt(this.experience[0]);
			out.writeInt(this.money);
			out.writeInt(this.players[0].hp);
			// The four equipment bytes as they are, read back with readFully.
			out.write(this.equipment);
			out.writeByte(this.missionState[3]);
			for(int i = 0; i < this.missions.length; ++i)
			{
				out.writeByte(this.missions[i].state);
			}
			out.writeInt(this.visited[0]);
			out.writeInt(this.visited[1]);
			out.writeInt(this.levelCap);
			out.writeBoolean(this.unlocked);
			final byte[] data = bytes.toByteArray();
			final RecordStore store = RecordStore.openRecordStore("save", true);
			// The first save adds the record, which is record 1 in a new store; later saves
			// overwrite record 1.
			if(store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Null when there is no store or no record 1, so callers use it as the test for a save.
	 */
	private byte[] readSave()
	{
		try
		{
			final RecordStore store = RecordStore.openRecordStore("save", false);
			final byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		}
		catch(final Exception e)
		{
			return null;
		}
	}

	/**
	 * Continues the saved game on its map; without a save nothing happens.
	 */
	private void load()
	{
		final byte[] data = this.readSave();
		if(data == null)
		{
			return;
		}
		// newGame first rebuilds the missions and defaults and queues town 44; the saved values
		// then overwrite them, and nextMap is pointed at the saved map before the loading screen
		// builds it, with the player placed in the middle.
		this.newGame();
		try
		{
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			final int map = in.readInt();
			this.level = in.readInt();
			this.experience[0] = in.readInt();
			// Exp for the next level is not saved; it is recomputed as 100 x level, as gainExp
			// sets it.
			this.experience[1] = 100 * this.level;
			this.money = in.readInt();
			this.players[0].hp = in.readInt();
			in.readFully(this.equipment);
			this.missionState[3] = in.readByte();
			for(int i = 0; i < this.missions.length; ++i)
			{
				this.missions[i].state = in.readByte();
				// finished mirrors state 2.
				this.missions[i].finished = this.missions[i].state == 2;
			}
			this.visited[0] = in.readInt();
			this.visited[1] = in.readInt();
			this.levelCap = in.readInt();
			this.unlocked = in.readBoolean();
			// Max hp follows the loaded level and armor; hp keeps its saved value.
			this.updateMaxHp();
			this.nextMap = map;
		}
		catch(final IOException e)
		{
			// A short record stops at the failing field: fields read so far stay and the rest keep
			// newGame's defaults.
			e.printStackTrace();
		}
	}

	// the map

	/**
	 * Layer 0 is floor everywhere, layer 1 a border wall with a 3-tile gap in the middle of each
	 * side that has a link. Then the map's spawn rows, the boss, and the active mission's target
	 * or escort are placed.
	 */
	private void buildMap(final int map)
	{
		// A room's columns 7 and 8 are four times its size in tiles: 80 x 64 gives a 20 x 16 map.
		GameState.currentMap = map;
		final int[] room = GameData.rooms[map];
		final int w = room[7] / 4;
		final int h = room[8] / 4;
		GameState.mapSize = new int[] {w, h};
		this.layers = new byte[][] {{0, 0, (byte)w, (byte)h, 24, 24}, {0, 0, (byte)w, (byte)h, 24, 24}};
		// Both layers start all 0: the floor is tile 0 everywhere, and every layer-1 cell is
		// rewritten below.
		this.tileMap = new byte[2][w * h];
		this.dirtyTiles = new IntList();
		final Vector exitList = new Vector();
		for(int y = 0; y < h; ++y)
		{
			for(int x = 0; x < w; ++x)
			{
				// The border side of a cell, the top and bottom rows winning at corners: 1 top, 2
				// bottom, 3 left, 4 right, 0 inside, matching the room's link columns.
				final int side = y == 0 ? 1 : y == h - 1 ? 2 : x == 0 ? 3 : x == w - 1 ? 4 : 0;
				// A gap is the 3 cells within 1 of the side's middle: on a 20-wide map, x 9, 10
				// and 11 of the top row.
				final boolean middle = side <= 2 ? MathUtil.abs(x - w / 2) <= 1 : MathUtil.abs(y - h / 2) <= 1;
				final boolean gap = side != 0 && middle && room[side] != -1;
				// Border cells are walls (0) except in gaps; every other cell is open (-1).
				this.tileMap[1][y * w + x] = (byte)(side != 0 && !gap ? 0 : -1);
				// Only the centre cell of a gap becomes an exit marker.
				if(gap && (side <= 2 ? x == w / 2 : y == h / 2))
				{
					exitList.addElement(new int[] {x * 24, y * 24});
				}
			}
		}
		this.exits = new int[exitList.size()][];
		exitList.copyInto(this.exits);
		this.backgrounds = null;
		if(map == 36)
		{
			// a 2x2 floor pit at tiles 4..5, 12..13 shows the background under it
			for(int i = 0; i < 4; ++i)
			{
				this.tileMap[0][(12 + i / 2) * w + 4 + i % 2] = -1;
			}
			this.backgrounds = new Image[] {this.cut(6)};
			this.backgroundLayouts = new int[][] {{1, 96, 288, 120, 288, 96, 312, 120, 312}};
		}
		// One list per spawn kind 0..8, later copied into the typed arrays in table order.
		final Vector[] lists = new Vector[9];
		for(int i = 0; i < lists.length; ++i)
		{
			lists[i] = new Vector();
		}
		for(int i = 0; i < GameData.spawns.length; ++i)
		{
			final int[] row = GameData.spawns[i];
			if(row[0] != map)
			{
				continue;
			}
			// The row's value configures the sprite; its tile place becomes pixels at 24 a tile.
			final Sprite sprite = this.spawn(row[1], row[4]);
			sprite.setPosition(row[2] * 24, row[3] * 24);
			// A block makes its cell a wall, so movement and solid treat it as one until
			// breakBlock reopens it.
			if(row[1] == 4)
			{
				this.tileMap[1][row[3] * w + row[2]] = 0;
			}
			// The list index is the spawn kind, which matches the class spawn made, so copyInto
			// into each typed array fits.
			lists[row[1]].addElement(sprite);
		}
		this.enemies = new Enemy[lists[0].size()];
		lists[0].copyInto(this.enemies);
		this.traps = new Trap[lists[1].size()];
		lists[1].copyInto(this.traps);
		this.turrets = new Turret[lists[2].size()];
		lists[2].copyInto(this.turrets);
		this.hazards = new Hazard[lists[3].size()];
		lists[3].copyInto(this.hazards);
		this.blocks = new Block[lists[4].size()];
		lists[4].copyInto(this.blocks);
		this.chests = new Reward[lists[5].size()];
		lists[5].copyInto(this.chests);
		this.npcs = new Npc[lists[6].size()];
		lists[6].copyInto(this.npcs);
		this.crowd = new Npc[lists[7].size()];
		lists[7].copyInto(this.crowd);
		this.walkers = new Npc[lists[8].size()];
		lists[8].copyInto(this.walkers);
		// one marker a mission at the quest giver; their status follows the missions as they are played
		this.markers = new short[0][];
		for(int i = 0; i < this.npcs.length; ++i)
		{
			final Npc giver = this.npcs[i];
			// Only the quest giver makes markers, all at its spot.
			if(giver.questFlag == 1)
			{
				this.markers = new short[this.missions.length][];
				for(int j = 0; j < this.missions.length; ++j)
				{
					// The last value, the status, is recomputed each frame by updateMissions.
					this.markers[j] = new short[] {(short)map, (short)giver.getX(), (short)giver.getY(), (short)giver.npcId, 0, 3};
				}
			}
		}
		// The boss slot is reset on every map; only map 36 brings it to life, at tile 9, 6,
		// heading right (action 3).
		this.weapons[0] = new Weapon();
		this.weapons[0].status = -1;
		if(map == 36)
		{
			final Weapon boss = this.weapons[0];
			boss.status = 0;
			boss.kind = 1;
			boss.maxHp = 500;
			boss.hp = 500;
			boss.action = 3;
			boss.setPosition(9 * 24, 6 * 24);
		}
		// Shots and drops left from the previous map are cleared.
		for(int i = 0; i < this.pickups.length; ++i)
		{
			this.pickups[i].status = -1;
		}
		this.targets = new Target[0];
		this.paths = null;
		// Mode 1 is the escort disguise: foes neither move nor fight, the target can't be hit and
		// the world map stays closed.
		GameState.mode = 0;
		final Mission mission = this.activeMission();
		// A target is placed for the escort (type 5) or for a kill mission with a set target (type
		// 1, params[0] not -1), only on the mission's map and while it is not complete.
		if(mission != null && mission.mapIndex == map && !mission.isComplete() && (mission.type == 5 || mission.type == 1 && mission.params[0] != -1))
		{
			final Target target = new Target();
			target.hp = 80;
			this.targets = new Target[] {target};
			if(mission.type == 5)
			{
				// Route nodes are numbered 0..3 and set to -1 as reached; the target starts on
				// node 0, which escort clears on its first step with the player near.
				final Path path = new Path();
				final int count = GameData.escortTiles.length;
				path.nodes = new int[count];
				path.icons = new int[count];
				path.points = new int[count][];
				for(int i = 0; i < count; ++i)
				{
					path.nodes[i] = i;
					path.icons[i] = 14;
					path.points[i] = new int[] {GameData.escortTiles[i][0] * 24, GameData.escortTiles[i][1] * 24};
				}
				this.paths = new Path[] {path};
				target.setPosition(path.points[0][0], path.points[0][1]);
				GameState.mode = 1;
			}
			else
			{
				target.setPosition(GameData.targetTile[0] * 24, GameData.targetTile[1] * 24);
			}
		}
		final Player player = this.players[0];
		player.status = 0;
		player.energy = 100;
		// Entering by a gap puts the player just inside the opposite gap; otherwise in the middle.
		final int[][] entries = {{w / 2, h / 2}, {w / 2, h - 2}, {w / 2, 1}, {w - 2, h / 2}, {1, h / 2}};
		// Leaving through the top (1) enters near the bottom row, h - 2: on a 20 x 16 map, tile
		// 10, 14.
		player.setPosition(entries[this.entrySide][0] * 24, entries[this.entrySide][1] * 24);
		for(int i = 0; i < this.allies.length; ++i)
		{
			// Allies start on the player and then drift to their places.
			this.allies[i].setPosition(player.getX(), player.getY());
		}
		// The camera must follow the new map size before the first frame is drawn.
		this.updateCamera();
	}

	/**
	 * Kinds 0..5 make their own classes; 6, 7, 8 and any higher kind make an Npc.
	 */
	private Sprite spawn(final int what, final int value)
	{
		switch(what)
		{
			case 0:
				final Enemy enemy = new Enemy();
				enemy.kind = value;
				// value is the enemy kind and indexes the hp table, so it must be 0..7.
				enemy.hp = GameData.enemyHp[value];
				return enemy;
			case 1:
				return new Trap();
			case 2:
				final Turret turret = new Turret();
				turret.range = value;
				turret.hp = 60;
				return turret;
			case 3:
				return new Hazard();
			case 4:
				return new Block();
			case 5:
				return new Reward();
			default:
				final Npc npc = new Npc();
				if(what == 6)
				{
					npc.npcId = value;
					npc.role = GameData.npcRoles[value];
					// Only the id equal to questGiverId gets the flag that buildMap turns into
					// markers.
					npc.questFlag = value == GameData.questGiverId ? 1 : 0;
				}
				else if(what == 7)
				{
					npc.layer = value;
				}
				else
				{
					// Walkers start heading right (action 3).
					npc.action = 3;
				}
				return npc;
		}
	}

	/**
	 * The hint runs, the map is marked visited, missions are checked and a town saves the game.
	 */
	private void enterMap()
	{
		final int map = GameState.currentMap;
		this.hintTimer = 60;
		// Sets this map's bit: map 37 sets bit 5 of visited[1].
		this.visited[map / 32] |= 1 << map % 32;
		final Mission mission = this.activeMission();
		// A visit mission (type 0) completes on entering the map in params[2]; the first mission
		// names map 1.
		if(mission != null && mission.type == 0 && mission.params[2] == map)
		{
			mission.progress[0] = 1;
		}
		if(map == 36)
		{
			// 20 frames of boss warning before play goes on.
			this.warning = 20;
		}
		// Maps 44..47 are towns, where entering saves.
		if(map >= 44 && map <= 47)
		{
			this.save();
		}
	}

	/**
	 * missionState[3] holds the active index, or -1 for none.
	 */
	private Mission activeMission()
	{
		return this.missionState[3] == -1 ? null : this.missions[this.missionState[3]];
	}

	/**
	 * camera[0] holds the view's top-left pixel in [0] and [1], its first tile in [4] and [5] and
	 * its end tile in [6] and [7]. The 240 x 320 view centres on the player and is clamped into
	 * the map: player x 100 gives 100 + 12 - 120 = -8, clamped to 0.
	 */
	private void updateCamera()
	{
		final short[] view = this.camera[0];
		final int w = GameState.mapSize[0];
		final int h = GameState.mapSize[1];
		view[0] = (short)Math.max(0, Math.min(w * 24 - 240, this.players[0].getX() + 12 - 120));
		view[1] = (short)Math.max(0, Math.min(h * 24 - 320, this.players[0].getY() + 12 - 160));
		view[4] = (short)(view[0] / 24);
		view[5] = (short)(view[1] / 24);
		// The visible tiles run 11 across and 15 down from the first, cut at the map's edge.
		view[6] = (short)Math.min(w, view[4] + 11);
		view[7] = (short)Math.min(h, view[5] + 15);
	}

	/**
	 * A pixel is solid outside the map or on any layer-1 cell that is not -1.
	 */
	private boolean solid(final int x, final int y)
	{
		return x < 0 || y < 0 || x >= GameState.mapSize[0] * 24 || y >= GameState.mapSize[1] * 24 || this.tileMap[1][y / 24 * GameState.mapSize[0] + x / 24] != -1;
	}

	/**
	 * Tests the four corners of a 24x24 box at x, y; the +23 keeps the box from reaching into the
	 * next tile.
	 */
	private boolean blocked(final int x, final int y)
	{
		return this.solid(x, y) || this.solid(x + 23, y) || this.solid(x, y + 23) || this.solid(x + 23, y + 23);
	}

	/**
	 * Moves a 24x24 sprite unless walls, blocks or the map's edge are in the way.
	 */
	private boolean move(final Sprite sprite, final int dx, final int dy)
	{
		// A blocked step moves nothing, so a 6-pixel step toward a wall 3 pixels away stops short
		// of it.
		if(this.blocked(sprite.getX() + dx, sprite.getY() + dy))
		{
			return false;
		}
		sprite.setPosition(sprite.getX() + dx, sprite.getY() + dy);
		return true;
	}

	/**
	 * Both live and their corners within reach on each axis; reach 24 means two 24x24 boxes
	 * overlap.
	 */
	private static boolean touches(final Sprite a, final Sprite b, final int reach)
	{
		return a.status != -1 && b.status != -1 && MathUtil.abs(a.getX() - b.getX()) < reach && MathUtil.abs(a.getY() - b.getY()) < reach;
	}

	// play

	private void gameKey(final int key)
	{
		final Player player = this.players[0];
		// Pause works even while dead or during the warning.
		if(key == -7)
		{
			this.pause();
		}
		else if(this.deathTimer > 0 || this.warning > 0)
		{
			return;
		}
		else if(key == -6)
		{
			this.heldKey = 0;
			this.exitReturn = 0;
			this.setScreen(5);
		}
		else if(key >= -4 && key <= -1)
		{
			// Arrows are held, not stepped: play walks each frame until keyReleased clears the
			// key.
			this.heldKey = key;
		}
		else if(key == -5 || key == 53)
		{
			// Fire talks to an npc within 36 pixels instead of shooting.
			final Npc npc = this.npcNear();
			if(npc != null)
			{
				this.talk(npc);
			}
			else
			{
				this.shoot();
			}
		}
		else if(key == 57 && player.energy >= 30)
		{
			// The cannon costs 30 energy; the beam is placed from the player's centre by a
			// per-facing offset, with its facing as action and its timer from 0.
			player.energy -= 30;
			final int facing = player.action & 3;
			final int x = player.getX() + 12;
			final int y = player.getY() + 12;
			final int[][] places = {{x, y + 100}, {x, y}, {x + 68, y + 58}, {x - 90, y + 58}};
			this.addPickup(28, places[facing][0], places[facing][1], facing, 0);
		}
		else if(key == 48 && GameState.currentMap < 44 && GameState.mode != 1)
		{
			// The world map opens only outside the towns (maps below 44) and not while escorting.
			this.heldKey = 0;
			this.selected[0] = GameState.currentMap;
			this.centreView();
			this.setScreen(6);
		}
	}

	/**
	 * The world map is scaled 20/24 and centres the selected room: x 200, width 80 gives 166 + 33
	 * - 120 = 79.
	 */
	private void centreView()
	{
		final int[] room = GameData.rooms[this.selected[0]];
		this.view[0] = room[5] * 20 / 24 + room[7] * 20 / 24 / 2 - 120;
		this.view[1] = room[6] * 20 / 24 + room[8] * 20 / 24 / 2 - 108;
	}

	private void shoot()
	{
		final Player player = this.players[0];
		final int facing = player.action & 3;
		// a step back, so the first hit test is at the player's own centre
		this.addPickup(4, player.getX() - steps[facing][0] * 12, player.getY() - steps[facing][1] * 12, facing, 20);
		// Pose 1 shows the shooting body for 4 frames.
		player.pose = 1;
		this.shotTimer = 4;
		if(this.canvas.isSoundOn())
		{
			try
			{
				// A short beep (note 72, 60 ms, volume 50); failures are ignored.
				Manager.playTone(72, 60, 50);
			}
			catch(final Exception e)
			{
			}
		}
	}

	/**
	 * Takes the first free slot; null when the pool is full, so callers lose the new one.
	 */
	private Pickup addPickup(final int type, final int x, final int y, final int action, final int timer)
	{
		for(int i = 0; i < this.pickups.length; ++i)
		{
			final Pickup pickup = this.pickups[i];
			if(pickup.status == -1)
			{
				pickup.status = 0;
				pickup.type = type;
				pickup.action = action;
				pickup.timer = timer;
				pickup.setPosition(x, y);
				return pickup;
			}
		}
		return null;
	}

	/**
	 * A damage number over what was hit: on the player as text (type 4), on foes as digits with
	 * action 10 (style = the weapon), or action 0 for the beam.
	 */
	private void showNumber(final Sprite sprite, final int amount, final int type, final int action, final int style)
	{
		// With all 12 slots busy the number is not shown.
		for(int i = 0; i < this.units.length; ++i)
		{
			final Unit unit = this.units[i];
			if(unit.status == -1)
			{
				unit.status = 0;
				unit.type = type;
				unit.action = action;
				unit.style = style;
				unit.digits = digits(amount);
				unit.offsetY = 0;
				// Starts above the middle of the sprite's top edge.
				unit.setPosition(sprite.getX() + 12, sprite.getY());
				return;
			}
		}
	}

	/**
	 * Decimal digits, most significant first: 125 gives {1, 2, 5}.
	 */
	private static byte[] digits(final int value)
	{
		final String text = String.valueOf(value);
		final byte[] digits = new byte[text.length()];
		for(int i = 0; i < digits.length; ++i)
		{
			digits[i] = (byte)(text.charAt(i) - '0');
		}
		return digits;
	}

	private void play()
	{
		final Player player = this.players[0];
		if(Reward.itemTimer > 0)
		{
			--Reward.itemTimer;
		}
		if(Reward.expTimer > 0)
		{
			--Reward.expTimer;
		}
		if(this.hintTimer > 0)
		{
			--this.hintTimer;
		}
		for(int i = 0; i < this.units.length; ++i)
		{
			// Numbers rise 2 pixels a frame and are freed after 10 frames, at -20.
			if(this.units[i].status != -1 && (this.units[i].offsetY -= 2) <= -20)
			{
				this.units[i].status = -1;
			}
		}
		if(this.deathTimer > 0)
		{
			// Shows the frames left in tens, rounded up: 30 and 21 show 3, 20 shows 2.
			this.countdown[0].digits = digits((this.deathTimer + 9) / 10);
			if(--this.deathTimer == 0)
			{
				// At 0 the revive offer opens, coming back to play afterwards.
				this.openDialog(4, 0);
			}
			return;
		}
		final int facing = player.action & 3;
		// Held key -1..-4 becomes facing 0..3; walk gets facing + 1, the room's link column on
		// that side.
		final int direction = this.heldKey == 0 ? -1 : -this.heldKey - 1;
		if(direction != -1)
		{
			// 6 pixels a frame.
			this.walk(steps[direction][0] * 6, steps[direction][1] * 6, direction + 1);
			// Walking out through a gap started another map or opened the gate offer, so the rest
			// of this frame is skipped.
			if(this.screenState[0] != 0)
			{
				return;
			}
		}
		if(this.shotTimer > 0 && --this.shotTimer == 0)
		{
			player.pose = 0;
		}
		player.moveTarget = direction;
		// Facing 0..3 standing or 4..7 walking, plus 8 in the shooting pose: walking left while
		// shooting gives 2 + 4 + 8 = 14. Death (16 + facing) is set in hurtPlayer.
		player.action = (direction == -1 ? facing : direction + 4) + (player.pose == 1 ? 8 : 0);
		// One energy a frame up to the max, so the cannon's 30 returns in 30 frames.
		if(player.energy < player.getMaxEnergy())
		{
			++player.energy;
		}
		player.stats[15] = (short)GameState.mode;
		// Foes move first, then shots and drops, people and missions, and the camera last on the
		// moved player.
		this.updateFoes();
		this.updatePickups();
		this.updatePeople();
		this.updateMissions();
		this.updateCamera();
		// 0 marks the cannon ready for the selector drawing.
		this.selection[0] = (byte)(player.energy >= 30 ? 0 : -1);
		this.selection[1] = (byte)(player.action & 3);
	}

	/**
	 * A step out through a linked gap leads to the linked map; the gate from 36 to 37 asks for the
	 * full game first.
	 */
	private void walk(final int dx, final int dy, final int side)
	{
		final Player player = this.players[0];
		final int x = player.getX() + dx;
		final int y = player.getY() + dy;
		// Largest x and y a 24x24 sprite can take inside the map.
		final int w = GameState.mapSize[0] * 24 - 24;
		final int h = GameState.mapSize[1] * 24 - 24;
		final int link = GameData.rooms[GameState.currentMap][side];
		// Leaving needs the step to pass an edge on a side with a link while the clamped spot is
		// open, which holds only inside that side's gap.
		if((x < 0 || y < 0 || x > w || y > h) && link != -1 && !this.blocked(Math.max(0, Math.min(w, x)), Math.max(0, Math.min(h, y))))
		{
			if(GameState.currentMap == 36 && link == 37 && !this.unlocked)
			{
				this.openDialog(1, 0);
				return;
			}
			this.startMap(link, side);
			return;
		}
		// Otherwise a plain move, stopped by walls.
		this.move(player, dx, dy);
	}

	void hurtPlayer(final int damage)
	{
		final Player player = this.players[0];
		// No more damage during the countdown.
		if(this.deathTimer > 0)
		{
			return;
		}
		player.hp -= damage;
		this.showNumber(player, damage, 4, 0, 0);
		if(player.hp <= 0)
		{
			player.hp = 0;
			// The death action is 16 plus the facing.
			player.action = (player.action & 3) + 16;
			player.pose = 0;
			this.heldKey = 0;
			this.deathTimer = 30;
			final Mission mission = this.activeMission();
			// Dying resets a hold-out mission's counter.
			if(mission != null && mission.type == 4)
			{
				mission.progress[0] = 0;
			}
		}
	}

	/**
	 * The facing (0 up, 1 down, 2 left, 3 right) from one point towards another, on the longer axis.
	 */
	private static int aim(final int dx, final int dy)
	{
		// Ties go to the vertical: dx 5, dy -5 gives up (0).
		if(MathUtil.abs(dx) > MathUtil.abs(dy))
		{
			return dx < 0 ? 2 : 3;
		}
		return dy < 0 ? 0 : 1;
	}

	private void updateFoes()
	{
		final Player player = this.players[0];
		// Locks on to the nearest live enemy under 121 pixels on the larger axis, or -1.
		int nearest = 121;
		player.lockTarget = -1;
		for(int i = 0; i < this.enemies.length; ++i)
		{
			final Enemy enemy = this.enemies[i];
			if(enemy.status == -1)
			{
				continue;
			}
			final int dx = player.getX() - enemy.getX();
			final int dy = player.getY() - enemy.getY();
			final int distance = Math.max(MathUtil.abs(dx), MathUtil.abs(dy));
			final int facing = aim(dx, dy);
			if(distance < nearest)
			{
				nearest = distance;
				player.lockTarget = i;
			}
			enemy.action = facing;
			// Enemies always turn to the player but act only within 144 pixels and not during the
			// escort.
			if(GameState.mode == 1 || distance > 144)
			{
				continue;
			}
			// Kinds 6 and 7 stand still and every 30 frames fire shot 50 or 51, which flies for 30
			// frames.
			if(enemy.kind >= 6)
			{
				if(this.tick % 30 == 0)
				{
					this.addPickup(enemy.kind == 6 ? 50 : 51, enemy.getX(), enemy.getY(), facing, 30);
				}
			}
			else
			{
				// Others chase at 2 + kind % 3 pixels: kind 4 moves 3, kind 5 moves 4.
				final int speed = 2 + enemy.kind % 3;
				this.move(enemy, steps[facing][0] * speed, steps[facing][1] * speed);
				enemy.action = facing + 4;
			}
			// Touch damage comes at most every 10 frames.
			if(touches(enemy, player, 24) && this.tick % 10 == 0)
			{
				this.hurtPlayer(GameData.enemyDamage[enemy.kind]);
			}
		}
		for(int i = 0; i < this.turrets.length; ++i)
		{
			final Turret turret = this.turrets[i];
			final int dx = player.getX() - turret.getX();
			final int dy = player.getY() - turret.getY();
			// Turrets fire when the player is within range on both axes, every 30 frames.
			if(turret.status != -1 && MathUtil.abs(dx) <= turret.range && MathUtil.abs(dy) <= turret.range && this.tick % 30 == 0)
			{
				this.addPickup(50, turret.getX(), turret.getY(), aim(dx, dy), 30);
			}
		}
		for(int i = 0; i < this.traps.length; ++i)
		{
			// A trap hurts once for 20 and is gone.
			if(touches(this.traps[i], player, 20))
			{
				this.traps[i].status = -1;
				this.hurtPlayer(20);
			}
		}
		for(int i = 0; i < this.hazards.length; ++i)
		{
			// Hazards hurt 1 for each frame of contact.
			if(touches(this.hazards[i], player, 24))
			{
				this.hurtPlayer(1);
			}
		}
		final Weapon boss = this.weapons[0];
		if(boss.status != -1)
		{
			if(boss.weakness > 0)
			{
				--boss.weakness;
			}
			// The boss paces 3 pixels a frame and turns back at a wall or outside x 48..(w - 3) x
			// 24.
			if(!this.move(boss, boss.action == 2 ? -3 : 3, 0) || boss.getX() < 48 || boss.getX() > (GameState.mapSize[0] - 3) * 24)
			{
				boss.action = boss.action == 2 ? 3 : 2;
			}
			if(this.tick % 25 == 0)
			{
				// Every 25 frames a boss shot (type 5) aimed at the player, lasting 40 frames.
				this.addPickup(5, boss.getX(), boss.getY(), aim(player.getX() - boss.getX(), player.getY() - boss.getY()), 40);
			}
			if(touches(boss, player, 24) && this.tick % 10 == 0)
			{
				this.hurtPlayer(20);
			}
		}
	}

	private void updatePickups()
	{
		final Player player = this.players[0];
		for(int i = 0; i < this.pickups.length; ++i)
		{
			final Pickup pickup = this.pickups[i];
			if(pickup.status == -1)
			{
				continue;
			}
			switch(pickup.type)
			{
				case 28:
					// The beam hits on timer 10..17, each frame, and is gone at 18.
					if(++pickup.timer > 9 && pickup.timer < 18)
					{
						this.beamHits(pickup);
					}
					else if(pickup.timer >= 18)
					{
						pickup.status = -1;
					}
					break;
				case 4:
				case 5:
				case 50:
				case 51:
					// Bullets fly 12 pixels a frame and foe shots 8, along their facing.
					final int speed = pickup.type == 4 ? 12 : 8;
					pickup.setPosition(pickup.getX() + steps[pickup.action][0] * speed, pickup.getY() + steps[pickup.action][1] * speed);
					// Hit tests use the shot's centre.
					final int x = pickup.getX() + 12;
					final int y = pickup.getY() + 12;
					final boolean wall = this.solid(x, y);
					// A shot ends when its timer runs out or its centre enters a wall; a bullet
					// ending in a wall tries to break a block there.
					if(--pickup.timer <= 0 || wall)
					{
						pickup.status = -1;
						if(pickup.type == 4 && wall)
						{
							this.breakBlock(x, y);
						}
					}
					else if(pickup.type == 4)
					{
						this.bulletHits(pickup, x, y);
					}
					else if(MathUtil.abs(x - player.getX() - 12) < 12 && MathUtil.abs(y - player.getY() - 12) < 12)
					{
						// Foe shots hit within 12 pixels of the player's centre, for 15 from the
						// boss and 10 from others.
						pickup.status = -1;
						this.hurtPlayer(pickup.type == 5 ? 15 : 10);
					}
					break;
				// Other types are drops, collected by touch within 20 pixels.
				default:
					if(touches(pickup, player, 20))
					{
						pickup.status = -1;
						this.collect(pickup.type);
					}
					break;
			}
		}
		for(int i = 0; i < this.chests.length; ++i)
		{
			// Each chest gives 100 money once.
			if(touches(this.chests[i], player, 24))
			{
				this.chests[i].status = -1;
				this.addMoney(100);
			}
		}
	}

	private void breakBlock(final int x, final int y)
	{
		for(int i = 0; i < this.blocks.length; ++i)
		{
			final Block block = this.blocks[i];
			// Each live block on the hit cell reopens it and marks it dirty for the redraw.
			if(block.status != -1 && block.tileX == x / 24 && block.tileY == y / 24)
			{
				block.status = -1;
				final int cell = block.tileY * GameState.mapSize[0] + block.tileX;
				this.tileMap[1][cell] = -1;
				this.dirtyTiles.add(cell);
			}
		}
	}

	/**
	 * Every foe a shot or the beam may hit, dead ones included: enemies, the mission's target (not
	 * in disguise), turrets and the boss.
	 */
	private Sprite[] foes()
	{
		// Room for the enemies, the targets unless escorting, the turrets and one slot for the
		// boss, which is always last even when dead; callers skip status -1.
		final Sprite[] foes = new Sprite[this.enemies.length + (GameState.mode == 1 ? 0 : this.targets.length) + this.turrets.length + 1];
		int count = 0;
		for(int i = 0; i < this.enemies.length; ++i)
		{
			foes[count++] = this.enemies[i];
		}
		for(int i = 0; GameState.mode != 1 && i < this.targets.length; ++i)
		{
			foes[count++] = this.targets[i];
		}
		for(int i = 0; i < this.turrets.length; ++i)
		{
			foes[count++] = this.turrets[i];
		}
		foes[count] = this.weapons[0];
		return foes;
	}

	private void bulletHits(final Pickup bullet, final int x, final int y)
	{
		final Sprite[] foes = this.foes();
		for(int i = 0; i < foes.length; ++i)
		{
			final Sprite foe = foes[i];
			if(foe.status != -1 && x >= foe.getX() && x < foe.getX() + 24 && y >= foe.getY() && y < foe.getY() + 24)
			{
				bullet.status = -1;
				// 10 + 5 x gun level, plus 5 x shotgun level when owned: gun 2 and shotgun 1 give
				// 25.
				final int damage = 10 + 5 * this.equipment[0] + (this.equipment[1] != -1 ? 5 * this.equipment[1] : 0);
				this.hurtFoe(foe, damage, false);
				// A bullet hits only the first foe found.
				return;
			}
		}
	}

	/**
	 * The beam's rectangle, as the canvas draws it from the beam's place and facing.
	 */
	private void beamHits(final Pickup beam)
	{
		// Four rows of {left, top, width, height} offsets, picked by facing x 4: facing down (1)
		// covers 36 x 352 starting 18 left of the beam.
		final int[] rects = {-18, -452, 36, 352, -18, 0, 36, 352, -320, -76, 252, 36, 90, -76, 252, 36};
		final int left = beam.getX() + rects[beam.action << 2];
		final int top = beam.getY() + rects[(beam.action << 2) + 1];
		final Sprite[] foes = this.foes();
		for(int i = 0; i < foes.length; ++i)
		{
			final Sprite foe = foes[i];
			if(foe.status != -1 && foe.getX() + 24 > left && foe.getX() < left + rects[(beam.action << 2) + 2] && foe.getY() + 24 > top && foe.getY() < top + rects[(beam.action << 2) + 3])
			{
				// Every foe inside is hit each live frame, for 3 + 2 x cannon level.
				this.hurtFoe(foe, 3 + 2 * this.equipment[3], true);
			}
		}
	}

	/**
	 * The boss takes double while weak; a hit with the weapon it is weak to makes it weak for 50
	 * frames, and each fifth of its hp in damage swaps that weapon.
	 */
	void hurtFoe(final Sprite foe, int damage, final boolean beam)
	{
		if(foe instanceof Weapon)
		{
			final Weapon boss = (Weapon)foe;
			// stats[5] is the weapon the boss is weak to: 1 the beam, 0 bullets with a shotgun
			// owned; a bullet without the shotgun compares as -1.
			if(boss.stats[5] == (beam ? 1 : this.equipment[1] != -1 ? 0 : -1))
			{
				boss.weakness = 50;
			}
			if(boss.weakness > 0)
			{
				damage *= 2;
			}
			boss.hp -= damage;
			// stats[15] sums damage since the last swap: with 500 max hp, every 100 flips stats[5]
			// between 0 and 1.
			boss.stats[15] += damage;
			if(boss.stats[15] >= boss.maxHp / 5)
			{
				boss.stats[15] = 0;
				boss.stats[5] = (short)(1 - boss.stats[5]);
			}
		}
		// The number shows the damage after doubling.
		this.showNumber(foe, damage, 0, beam ? 0 : 10, this.equipment[1] != -1 ? 1 : 0);
		if(foe instanceof Turret)
		{
			if((((Turret)foe).hp -= damage) <= 0)
			{
				foe.status = -1;
			}
		}
		else if(foe instanceof Enemy)
		{
			if((((Enemy)foe).hp -= damage) <= 0)
			{
				this.killEnemy((Enemy)foe);
			}
		}
		else if(((Weapon)foe).hp <= 0)
		{
			// The boss's death completes a boss mission on this map and opens the result screen
			// with 6 blink frames.
			foe.status = -1;
			final Mission mission = this.activeMission();
			if(mission != null && mission.type == 3 && mission.mapIndex == GameState.currentMap)
			{
				mission.progress[0] = 1;
			}
			this.flash = 6;
			this.setScreen(10);
		}
	}

	/**
	 * A dead foe gives exp and drops coins, every third kill a health pack, and the collect
	 * mission's item on its map.
	 */
	private void killEnemy(final Enemy enemy)
	{
		enemy.status = -1;
		++this.kills;
		this.addPickup(21, enemy.getX(), enemy.getY(), 0, 0);
		// Every third kill overall also drops a health pack (type 18).
		if(this.kills % 3 == 0)
		{
			this.addPickup(18, enemy.getX() + 12, enemy.getY(), 0, 0);
		}
		final Mission mission = this.activeMission();
		if(mission != null && mission.state == 1)
		{
			// With a mission active, a collect mission on its map drops its item (type 7); a kill
			// mission counts any kill or only its target, and type 6 counts kills on its map.
			if(mission.type == 2 && mission.mapIndex == GameState.currentMap)
			{
				this.addPickup(7, enemy.getX() - 12, enemy.getY(), 0, 0);
			}
			else if(mission.type == 1 && (mission.params[0] == -1 || enemy instanceof Target) || mission.type == 6 && mission.mapIndex == GameState.currentMap)
			{
				++mission.progress[1];
			}
		}
		// Exp by enemy kind.
		this.gainExp(GameData.enemyExp[enemy.kind]);
	}

	private void collect(final int type)
	{
		// Coins give 10 money.
		if(type == 21)
		{
			this.addMoney(10);
			return;
		}
		final Player player = this.players[0];
		Reward.itemTimer = 20;
		Reward.itemAmount = 1;
		if(type == 18)
		{
			Reward.itemId = 0;
			Reward.itemAmount = 30;
			// A health pack heals 30, capped at max hp.
			player.hp = Math.min(player.getMaxHp(), player.hp + 30);
		}
		else
		{
			final Mission mission = this.activeMission();
			// Anything else is the mission item: params[0] is its id and progress[1] counts it.
			Reward.itemId = mission.params[0];
			++mission.progress[1];
		}
	}

	/**
	 * Money stops at 999999; the pop-up then shows the cap (amount -1).
	 */
	void addMoney(final int amount)
	{
		// 999995 + 10 gives 999999, and the pop-up then shows -1.
		this.money = Math.min(999999, this.money + amount);
		Reward.itemId = 12;
		Reward.itemAmount = this.money == 999999 ? -1 : amount;
		Reward.itemTimer = 20;
	}

	/**
	 * Levels come at 100 x level exp and raise max hp. At the level cap exp stops and the cap
	 * dialog opens once.
	 */
	void gainExp(final int amount)
	{
		Reward.expTimer = 20;
		// At the cap no exp is added and the pop-up shows -1.
		if(this.level >= this.levelCap)
		{
			Reward.expAmount = -1;
			if(!this.capShown)
			{
				this.capShown = true;
				// The cap offer returns to the screen that was showing.
				this.openDialog(0, this.screenState[0]);
			}
			return;
		}
		Reward.expAmount = amount;
		this.experience[0] += amount;
		// Each level needs 100 x level: at level 1 with 90 of 100, +30 makes 120, so level 2 with
		// 20 of 200, and hp refills.
		while(this.experience[0] >= this.experience[1] && this.level < this.levelCap)
		{
			this.experience[0] -= this.experience[1];
			++this.level;
			this.experience[1] = 100 * this.level;
			this.updateMaxHp();
			this.players[0].hp = this.players[0].maxHp;
		}
		// Reaching the cap drops any leftover exp.
		if(this.level >= this.levelCap)
		{
			this.experience[0] = 0;
		}
	}

	// town, allies and missions

	private Npc npcNear()
	{
		for(int i = 0; i < this.npcs.length; ++i)
		{
			// The first npc within 36 pixels on both axes, in spawn order.
			if(touches(this.npcs[i], this.players[0], 36))
			{
				return this.npcs[i];
			}
		}
		return null;
	}

	private void talk(final Npc npc)
	{
		this.heldKey = 0;
		switch(npc.npcId)
		{
			// Merchant offers money, supplier the equipment offer, repairer refills hp for 50 (or
			// offers money when short), upgrader opens the upgrade screen and the quest giver
			// handles missions; others say their npcTalk line by id.
			case 1:
				this.openDialog(2, 0);
				break;
			case 2:
				this.openDialog(3, 0);
				break;
			case 3:
				if(this.money < 50)
				{
					this.openDialog(2, 0);
					return;
				}
				this.money -= 50;
				this.players[0].hp = this.players[0].maxHp;
				this.showMessage(GameData.npcTalk[3], 0);
				break;
			case 4:
				this.setScreen(9);
				break;
			case 8:
				this.questTalk();
				break;
			default:
				this.showMessage(GameData.npcTalk[npc.npcId], 0);
				break;
		}
	}

	/**
	 * A complete mission is finished for its exp and opens the next; with none active the next
	 * open one is given.
	 */
	private void questTalk()
	{
		final Mission mission = this.activeMission();
		final int index = this.missionState[3];
		// A complete mission is turned in: state 2, none active, the next one opened and its exp
		// given. gainExp runs after the message is set, so a cap offer it opens returns to this
		// message.
		if(mission != null && mission.isComplete())
		{
			mission.state = 2;
			mission.finished = true;
			this.missionState[3] = -1;
			if(index + 1 < this.missions.length)
			{
				this.missions[index + 1].state = 0;
			}
			this.showMessage("Hoàn thành Nhiệm vụ！Kinh nghiệm +" + GameData.missions[index][5], 0);
			this.gainExp(GameData.missions[index][5]);
			return;
		}
		// An active, unfinished mission repeats its talk.
		if(mission != null)
		{
			this.showMessage(GameData.missionTalk[index], 0);
			return;
		}
		// Otherwise the first open mission starts with fresh progress counters.
		for(int i = 0; i < this.missions.length; ++i)
		{
			if(this.missions[i].state == 0)
			{
				this.missions[i].state = 1;
				this.missions[i].progress = new int[2];
				this.missionState[3] = (byte)i;
				this.showMessage(GameData.missionTalk[i], 0);
				return;
			}
		}
		this.showMessage("Không còn nhiệm vụ nào.", 0);
	}

	private void updatePeople()
	{
		final Player player = this.players[0];
		for(int i = 0; i < this.allies.length; ++i)
		{
			final Npc ally = this.allies[i];
			// Allies head for spots 30 pixels left and right of the player and 20 below, at most 6
			// pixels per axis a frame, ignoring walls.
			final int dx = player.getX() + (i == 0 ? -30 : 30) - ally.getX();
			final int dy = player.getY() + 20 - ally.getY();
			ally.setPosition(ally.getX() + Math.max(-6, Math.min(6, dx)), ally.getY() + Math.max(-6, Math.min(6, dy)));
		}
		for(int i = 0; i < this.walkers.length; ++i)
		{
			final Npc walker = this.walkers[i];
			// Walkers pace 2 pixels a frame and turn at anything blocking.
			if(!this.move(walker, walker.action == 2 ? -2 : 2, 0))
			{
				walker.action = walker.action == 2 ? 3 : 2;
			}
		}
	}

	private void updateMissions()
	{
		final Mission mission = this.activeMission();
		if(mission != null && mission.mapIndex == GameState.currentMap)
		{
			// A hold-out mission counts once every 12 frames while on its map.
			if(mission.type == 4 && this.tick % 12 == 0 && !mission.isComplete())
			{
				++mission.progress[0];
			}
			else if(mission.type == 5 && this.paths != null)
			{
				this.escort(mission);
			}
		}
		for(int i = 0; i < this.markers.length; ++i)
		{
			final Mission each = this.missions[i];
			// Marker status: 0 open, 1 active, 2 ready to turn in, 3 any other state.
			this.markers[i][5] = (short)(each.state == 0 ? 0 : each.state == 1 ? each.isComplete() ? 2 : 1 : 3);
		}
	}

	/**
	 * The target walks to the next node while the player stays within 3 tiles; a reached node
	 * becomes -1, and the last one ends the escort and the disguise.
	 */
	private void escort(final Mission mission)
	{
		final Path path = this.paths[0];
		final Target target = this.targets[0];
		final Player player = this.players[0];
		// The escort waits while the player is more than 72 pixels (3 tiles) away on either axis.
		if(MathUtil.abs(player.getX() - target.getX()) > 72 || MathUtil.abs(player.getY() - target.getY()) > 72)
		{
			return;
		}
		// Only the first node not yet reached is handled each frame.
		for(int i = 0; i < path.nodes.length; ++i)
		{
			if(path.nodes[i] == -1)
			{
				continue;
			}
			final int dx = path.points[i][0] - target.getX();
			final int dy = path.points[i][1] - target.getY();
			if(dx == 0 && dy == 0)
			{
				path.nodes[i] = -1;
				if(i == path.nodes.length - 1)
				{
					// The last node completes the mission and ends the disguise.
					mission.progress[0] = 1;
					GameState.mode = 0;
				}
			}
			else
			{
				// Up to 3 pixels per axis, clamped to what is left, so the target lands exactly on
				// each point.
				target.setPosition(target.getX() + Math.max(-3, Math.min(3, dx)), target.getY() + Math.max(-3, Math.min(3, dy)));
				target.action = aim(dx, dy) + 4;
			}
			return;
		}
	}

	// drawing the game

	private void drawGame()
	{
		final GameCanvas canvas = this.canvas;
		final Image[] images = this.images;
		final int[][] maps = this.imageMaps;
		final short[][] camera = this.camera;
		final boolean boss = this.weapons[0].status != -1;
		// Back to front: map, crowd, markers, route, blocks, hazards, chests, exits, the actors
		// sorted by y, walkers, shots, boss, numbers, rain on map 1, then the HUD.
		canvas.drawMap(images, maps, GameData.tileClips, camera, this.layers, GameData.tileset, this.tileMap, this.dirtyTiles, this.backgrounds, this.backgroundLayouts);
		canvas.drawNpcsByLayer(images, maps, GameData.npcClips, this.crowd, camera, GameData.npcFrames, GameData.npcActions);
		canvas.drawStatusIcons(images, maps, this.markers, camera);
		if(this.paths != null)
		{
			canvas.drawPaths(images, maps, 0, this.paths, camera);
		}
		canvas.drawBlocks(images, maps, this.blocks, camera);
		for(int i = 0; i < this.hazards.length; ++i)
		{
			canvas.drawHazard(images, maps, GameData.pickupClips, i, this.hazards, camera, GameData.pickupFrames, GameData.pickupActions);
		}
		for(int i = 0; i < this.chests.length; ++i)
		{
			canvas.drawRewardIcon(images, maps, i, this.chests, camera);
		}
		for(int i = 0; i < this.exits.length; ++i)
		{
			canvas.drawRewardIconAt(images, maps, this.exits[i][0], this.exits[i][1], camera);
		}
		canvas.drawMinimapIcons(images, maps, this.players, this.enemies, camera);
		canvas.drawEntities(images, maps, this.players, this.traps, this.enemies, this.npcs, this.allies, this.turrets, this.targets, this.sortOrder(), camera);
		canvas.drawNpcsByOrder(images, maps, GameData.allyClips, this.walkers, camera, GameData.allyFrames, GameData.allyActions);
		for(int i = 0; i < this.pickups.length; ++i)
		{
			if(this.pickups[i].status != -1)
			{
				canvas.drawPickup(images, maps, i, this.pickups, camera);
			}
		}
		if(boss)
		{
			canvas.drawWeapon(images, maps, GameData.weaponClips, 0, this.weapons, camera, GameData.weaponFrames, GameData.weaponActions);
		}
		for(int i = 0; i < this.units.length; ++i)
		{
			if(this.units[i].status != -1)
			{
				canvas.drawCharacter(images, maps, this.units, i, camera, 0);
				canvas.drawCharacter(images, maps, this.units, i, camera, 1);
			}
		}
		if(GameState.currentMap == 1)
		{
			// Rain scrolls 8 pixels a frame, wrapping every 24.
			canvas.drawScrollBackground(this.rain, this.tick * 8 % 24, camera);
		}
		canvas.drawSelector(images, maps, 0, this.players, this.selection, camera);
		canvas.drawPanel(this.overlay);
		canvas.drawHud(this.players, this.experience, this.portrait, boss ? this.weapons : null, camera, this.deathTimer);
		if(this.deathTimer > 0)
		{
			canvas.drawUnits(images, maps, this.countdown);
		}
		canvas.drawMissionText(this.missionState, this.missions);
		canvas.drawHint(this.hintTimer, this.missionState);
	}

	/**
	 * Rows {kind, index} of every live actor, sorted by y so lower ones are drawn on top.
	 */
	private int[][] sortOrder()
	{
		// The row index is the kind number; slot 5 is empty and skipped.
		final Sprite[][] kinds = {this.players, this.traps, this.enemies, this.npcs, this.turrets, null, this.targets, this.allies};
		final Vector rows = new Vector();
		for(int kind = 0; kind < kinds.length; ++kind)
		{
			for(int i = 0; kinds[kind] != null && i < kinds[kind].length; ++i)
			{
				final Sprite sprite = kinds[kind][i];
				if(sprite.status == -1)
				{
					continue;
				}
				// Insertion from the end: a sprite goes after every row whose y is not greater, so
				// equal y keeps table order.
				int at = rows.size();
				while(at > 0 && kinds[((int[])rows.elementAt(at - 1))[0]][((int[])rows.elementAt(at - 1))[1]].getY() > sprite.getY())
				{
					--at;
				}
				rows.insertElementAt(new int[] {kind, i}, at);
			}
		}
		final int[][] order = new int[rows.size()][];
		rows.copyInto(order);
		return order;
	}

	// purchases and upgrades

	void openDialog(final int dialog, final int back)
	{
		// Offers: 0 level cap, 1 gate, 2 money, 3 equipment, 4 revive, 5 from the result screen.
		// Offer 5 needs one message, all others two.
		this.heldKey = 0;
		this.dialog = dialog;
		this.dialogReturn = back;
		this.sendState = new int[] {0, 0, 0, 0};
		this.sent = 0;
		this.total = dialog == 5 ? 1 : 2;
		this.setScreen(8);
	}

	private void dialogKey(final int key)
	{
		// The left soft key at the question starts sending; advance then sends one message a
		// frame.
		if(key == -6 && this.sendState[2] == 0)
		{
			this.sendState[2] = 1;
		}
		else if(key == -7 && this.sendState[2] != 1)
		{
			// The right soft key leaves unless sending; declining applies only when nothing was
			// bought.
			if(this.sendState[2] != 2)
			{
				this.decline();
			}
			// decline may already have started loading a map, which must not be replaced.
			if(this.screenState[0] == 8)
			{
				this.setScreen(this.dialogReturn);
			}
		}
	}

	/**
	 * Declining the gate keeps the player out, and declining the revive goes back to town.
	 */
	private void decline()
	{
		final Player player = this.players[0];
		if(this.dialog == 1)
		{
			// Moves the player 24 pixels up, back from the gate at the bottom gap.
			player.setPosition(player.getX(), player.getY() - 24);
		}
		else if(this.dialog == 4)
		{
			this.revive();
			this.startMap(44, 0);
		}
	}

	private void revive()
	{
		final Player player = this.players[0];
		player.hp = player.getMaxHp();
		// Keeps only the facing, dropping the death action.
		player.action &= 3;
		this.deathTimer = 0;
	}

	/**
	 * One message a frame; all sent applies the purchase and saves, a refused one ends unpaid.
	 */
	private void sendOne()
	{
		try
		{
			// Each message goes to the game's number with the offer id in its text.
			final MessageConnection connection = (MessageConnection)Connector.open("sms://" + GameData.smsNumber);
			final TextMessage text = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
			text.setPayloadText("GHB" + this.dialog);
			connection.send(text);
			connection.close();
		}
		catch(final IOException e)
		{
			// A failure switches to the not-sent phase; messages already sent stay counted.
			this.sendState[2] = 3;
			return;
		}
		// Until all are sent, one more goes each frame.
		if(++this.sent < this.total)
		{
			return;
		}
		this.sendState[2] = 2;
		switch(this.dialog)
		{
			// Offer 0 raises the cap to 50 with 10000 money, 1 opens the gate, 2 gives 100000, 3
			// sets all equipment to 4 and 4 revives; 5 changes nothing here.
			case 0:
				this.levelCap = 50;
				this.addMoney(10000);
				break;
			case 1:
				this.unlocked = true;
				break;
			case 2:
				this.addMoney(100000);
				break;
			case 3:
				this.equipment = new byte[] {4, 4, 4, 4};
				this.updateMaxHp();
				break;
			case 4:
				this.revive();
				break;
		}
		// The result is saved at once.
		this.save();
	}

	/**
	 * Left and right pick the type; fire buys its next level for 100 x that level, and short of
	 * money offers the money dialog.
	 */
	private void upgradeKey(final int key)
	{
		if(key == -3 || key == -4)
		{
			// Left adds 3, stepping back one modulo 4: from 0 to 3.
			this.upgradeType = (this.upgradeType + (key == -3 ? 3 : 1)) % 4;
		}
		else if(key == -5 && this.equipment[this.upgradeType] < 4)
		{
			// 100 x the level bought: gun 1 to 2 costs 300, and the unowned shotgun (-1) costs 100
			// for level 0.
			final int cost = 100 * (this.equipment[this.upgradeType] + 2);
			if(this.money < cost)
			{
				// Short of money, the money offer opens and returns to this screen.
				this.openDialog(2, 9);
				return;
			}
			this.money -= cost;
			++this.equipment[this.upgradeType];
			// Armor raises max hp at once; hp itself is unchanged.
			this.updateMaxHp();
		}
		else if(key == -7)
		{
			this.setScreen(0);
		}
	}
}

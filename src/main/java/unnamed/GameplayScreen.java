/*
 * Runs one scene of a vertically scrolling lane-racing game. Each paint call does one of two
 * things. It either advances a loading bar and then loads images, reads the tile map and lays out
 * lanes, pickups and hazards, or it runs one simulation step through updateGame and draws the
 * sub-screen that GameCore.screen selects: pause menu, help, car selection, the race, results or
 * score prompts. During a race the key handlers only latch throttle and steering bits, which the
 * next tick applies. paintGame also handles pickups, hazards, ranking and the win or loss
 * decision. Much of the state is static or lives in GameCore and LayoutConstants.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class GameplayScreen extends GameScene
{
	/**
	 * Canvas singleton captured in the constructor. It supplies the loading-bar images, the
	 * scrolling help text, strings by id, and the pressKey and releaseKeys hooks used by the menu
	 * and result screens.
	 */
	GameCanvas assets;

	/**
	 * Static pause menu, created by onVisibility(false) and set to null by onFocus(false).
	 * setState, handleMenuKey and paintState all dereference it, so they must only run between
	 * those two calls.
	 */
	public static ListScreen menu;

	/**
	 * Group id that was current before the latest setState call.
	 */
	int prevState;

	GameCore game;

	/**
	 * Active pause-menu group while GameCore.screen is 2. Group 0 is the main list, 2 shows
	 * scrolling help text and 3 shows a laid-out message; paintState also draws the race behind
	 * groups 1 and 3.
	 */
	public static int state;

	public static int levelIndex;

	/**
	 * Latched on the tenth loading tick so the high-score timer is reset only once; nothing shown
	 * clears it again for this instance.
	 */
	public boolean endingShown;

	public boolean started;

	/**
	 * Player car, created on the first initLevelLayout and reused afterwards. Its health field is
	 * the number of pixels it advances per tick. flipped is true while it is on the road and
	 * accepts input.
	 */
	EntityState player;

	/**
	 * Drives the connect screen (12); rebuilt whenever the scene becomes visible again and dropped
	 * by onFocus(false).
	 */
	ConnectingScreen connectingScreen;

	/**
	 * Race clock in frames, shown at 20 frames per second. For example, 1250 ticks are 62 seconds,
	 * displayed as 01:02. It stops once the finish distance is reached.
	 */
	public int timeTicks;

	/**
	 * Drivable road strip. left and width are set in initLevelLayout, and every steering and tile
	 * check clamps car x into it.
	 */
	RoadBounds viewport;

	/**
	 * Computer cars indexed by slot. resetRace replaces every element with a new EnemyCar, so
	 * references held across a race reset point at the old objects.
	 */
	EnemyCar[] enemies = new EnemyCar[LayoutConstants.enemyCount];

	/**
	 * The finish and start markers use only their x, y and visible fields; both move down the
	 * screen by the player's speed while drawn.
	 */
	EntityState finishLine;

	EntityState startLine;

	/**
	 * Fuel pickups. Only the first coinCount are live, and a pickup can still be collected while
	 * its flipped flag is true.
	 */
	EntityState[] coins = new EntityState[7];

	/**
	 * Nitro pickups, handled like the fuel array and limited by powerupCount.
	 */
	EntityState[] powerups = new EntityState[5];

	/**
	 * Flame animation frames for the nitro effect. initLevelLayout fills slots 0 to 3, and
	 * paintPlayer steps nitroIndex through them.
	 */
	SpriteFrame[] spriteFrames = new SpriteFrame[LayoutConstants.gridStep];

	/**
	 * Hazards by level: traps are used by levels 3 and 8, hazardsA by levels 1, 5, 6 and 10, and
	 * hazardsB by levels 2, 4, 7 and 9.
	 */
	Obstacle[] traps = new Obstacle[LayoutConstants.trapCount];

	Obstacle[] hazardsA = new Obstacle[LayoutConstants.hazardACount];

	Obstacle[] hazardsB = new Obstacle[LayoutConstants.hazardBCount];

	/**
	 * Obstacles are placed on every level and shake cars, costing speed each frame instead of
	 * stopping them; loops over them run up to LayoutConstants.obstacleCount.
	 */
	Obstacle[] obstacles = new Obstacle[LayoutConstants.obstacleCapacity];

	/**
	 * Each image field below is fetched by loadImages or loadStateImages only while it is null,
	 * and is set back to null by releaseImages or clearImages, so a load after a release fetches
	 * it again.
	 */
	public Image hudPanel;

	public Image spriteSheet;

	public Image shadowImage;

	public Image lineImage;

	public Image gameOverImage;

	public Image barFrame;

	public Image lightImage;

	public Image tileImage;

	public Image popupImage;

	public Image obstacleImage;

	public Image extraImage;

	public Image barFill;

	public Image hazardImageA;

	public Image carsImage;

	public Image hazardImageB;

	public Image trapImage;

	public Image groundImage;

	public Image panelImage;

	public Image winBgA;

	public Image winBgB;

	public Image winBgC;

	public Image levelBg1;

	public Image levelBg2;

	public Image levelBg3;

	public Image levelBg4;

	public Image levelBg5;

	/**
	 * Tile set for the current level, replaced by loadLevelData and read by paintTiles.
	 */
	public static ImageHolder tileRenderer;

	/**
	 * Nitro charges held. Static; resetRace sets it to zero, pickups raise it, and it is capped at
	 * maxNitro.
	 */
	public static int nitroCount;

	/**
	 * Pixels the player has travelled this race; static. The race counts as finished once it
	 * reaches LayoutConstants.baseOffsetY, which many branches test.
	 */
	public static int distance;

	/**
	 * Distance travelled by each computer car, indexed by enemy slot. It is compared with distance
	 * for rubber-banding, ranking and the progress bar.
	 */
	public int[] enemyDistances = new int[3];

	/**
	 * Racer slots ordered from leader to last, where LayoutConstants.playerSlot marks the player.
	 * sortRanks reorders it every frame and computeRank looks the player up in it.
	 */
	public int[] rankOrder = new int[LayoutConstants.gridStep];

	/**
	 * Player's 1-based position. paintHud refreshes it only before the finish, so it freezes at
	 * the finishing position, which the win test reads.
	 */
	public int rank;

	public int index;

	/**
	 * Map dimensions read from the level resource header by loadMap.
	 */
	public int columns;

	public int rows;

	/**
	 * Value read from the map header after the row count.
	 */
	public int levelTime;

	/**
	 * Column bound for paintTiles. loadMap sets it to the column count, and initLevelLayout then
	 * replaces it with columns times tileWidth.
	 */
	public int scrollLimit;

	public int mapHeightPx;

	/**
	 * Tile ids per [row][column], with one spare column allocated. paintTiles draws id v from
	 * source x (v - 1) * tileWidth, and the collision code compares ids against the gap, edge and
	 * wall constants.
	 */
	public short[][] tiles;

	/**
	 * Second per-cell grid read from the map, with the same row-by-row layout as tiles.
	 */
	public short[][] tileFlags;

	/**
	 * Drivable road width in pixels, 2 * tileWidth - 4.
	 */
	public int groundLength;

	/**
	 * Left x of each lane, computed as viewport.left + i * groundLength / 4 + 1. With left 18 and
	 * width 60 this gives 19, 34, 49 and 64.
	 */
	public int[] laneX = new int[LayoutConstants.laneCount];

	/**
	 * Held throttle keys as a bitmask. Keys 1/18 set flagOnB, which raises speed, and keys 6/24
	 * set flagTwoB, which lowers it. applyThrottle reads the mask every tick, and keyReleased
	 * clears each bit.
	 */
	public int accelBits;

	/**
	 * True from the end of the countdown until the player finishes or runs out of fuel. Hazards,
	 * obstacles and throttle input only act while it is set.
	 */
	public boolean running;

	/**
	 * Frames of the start sequence; the race starts when this reaches 40.
	 */
	public int countdownTicks;

	public boolean leftHeld;

	public boolean rightHeld;

	/**
	 * Counts frames only while running on screen 18, and feeds lastCheckpoint every frameMillis
	 * frames.
	 */
	public int roundTicks;

	/**
	 * lastCheckpoint and checkpointTicks copy each other on a win and on a retry, so a retried
	 * race restores the value saved at the last win.
	 */
	public int lastCheckpoint;

	public int checkpointTicks;

	/**
	 * Tile scroll offsets. scrollY starts at -(mapHeightPx - screenHeight), which shows the bottom
	 * of the map, and grows by the player's speed each frame. Objects are drawn at scrollY +
	 * worldY.
	 */
	public int scrollX;

	public int scrollY;

	/**
	 * Must be true, along with running and an on-road car, for steering keys to latch.
	 */
	public boolean canInput;

	/**
	 * Must be zero for a throttle step to apply. Every assignment shown sets it to zero, so each
	 * tick with a throttle key held changes speed by one.
	 */
	public byte accelTick;

	/**
	 * Held steering keys as a bitmask: flagOn for keys 2/20, which move left, and flagTwo for keys
	 * 5/22, which move right. applySteering applies them.
	 */
	public byte steerBits;

	/**
	 * Fuel drain interval. With the value 30, stepCounter runs from 0 to 31 and fuel drops by
	 * fuelDrain once every 32 frames.
	 */
	public int countdownMax;

	public int stepCounter;

	/**
	 * Remaining fuel, kept between 0 and LayoutConstants.maxFuel. Pickups refill it; it is drained
	 * on a timer and by falling into gaps.
	 */
	public int fuel;

	public int coinCount;

	/**
	 * Frames the current nitro boost has run; the boost ends at frameMillis * 3.
	 */
	public int boostTicks;

	public int powerupCount;

	/**
	 * Current flame frame: it goes 0, 1, 2 and then alternates between 2 and 3 while the boost
	 * lasts.
	 */
	public int nitroIndex;

	public boolean nitroActive;

	/**
	 * Set when a trap or a hazardsA item stops a moving player; updateGame clears it after 10
	 * frames.
	 */
	public boolean hitFlash;

	public int hitFlashTicks;

	/**
	 * Set when entering a result screen, so that screen's painter calls pressKey exactly once and
	 * then clears it.
	 */
	public boolean musicPending = false;

	/**
	 * Loading-bar fill, used as a pixel offset for the right bar piece.
	 */
	int progressPercent;

	/**
	 * Takes the shared GameCore from the scene cache, turns on repeated painting, starts on screen
	 * 21 (drawn by paintCarSelect) and zeroes both scores.
	 */
	public GameplayScreen()
	{
		game = (GameCore) getCache();
		flags.repeatPaint = true;
		GameCore.screen = 21;
		assets = GameCanvas.instance;
		connectingScreen = new ConnectingScreen(game);
		resetScores();
	}

	/**
	 * Zeroes the running total and the current race's bonus.
	 */
	public static void resetScores()
	{
		GameCore.totalScore = 0L;
		GameCore.bonusScore = 0L;
	}

	/**
	 * Clears only the race bonus and keeps the running total.
	 */
	public void resetRaceScore()
	{
		GameCore.bonusScore = 0L;
	}

	/**
	 * Loads images for a screen id. For screen 4 it acts only on loading tick 3, so paint's
	 * per-frame call during a transition fetches the HUD panel, sprite sheet and line image once,
	 * early in the load. Screen 2 reloads the menu fonts; other ids do nothing.
	 */
	public void loadStateImages(int loadingTick, int screen)
	{
		switch (screen)
		{
		case 2:
		{
			menu.loadFonts();
			break;
		}
		case 4:
		{
			switch (loadingTick)
			{
			case 3:
			{
				if ((this.hudPanel == null))
				{
					this.hudPanel = ResourceManager.getImage(20480);
				}
				if ((this.spriteSheet == null))
				{
					this.spriteSheet = ResourceManager.getImage(33792);
				}
				if ((this.lineImage == null))
				{
					this.lineImage = ResourceManager.getImage(26624);
				}
				return;
			}
			default:
				return;
			}
		}
		default:
			break;
		}
	}

	/**
	 * Nulls images for a screen id: the menu's images for 2, and the car-select panel, ground and
	 * car images for 21. Any other id, such as the 4 or 20 passed elsewhere, has no effect.
	 */
	public void releaseImages(int screen)
	{
		switch (screen)
		{
		case 2:
		{
			menu.releaseImages();
			break;
		}
		case 21:
		{
			if ((this.panelImage != null))
			{
				this.panelImage = null;
			}
			if ((this.groundImage != null))
			{
				this.groundImage = null;
			}
			if ((this.carsImage != null))
			{
				this.carsImage = null;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Game loop entry. When not loading, it ticks the timer, advances the simulation and then
	 * draws, so the picture shows this frame's positions. While loading, it draws the bar, offers
	 * the early image load and advances the load.
	 */
	public void paint(Graphics paramCanvasContext)
	{
		if (!GameCore.transitioning)
		{
			GameCore.timer.tick();
			updateGame();
			paintState(paramCanvasContext);
		}
		else
		{
			paintLoading(paramCanvasContext);
			loadStateImages(GameCore.transitionTicks, 4);
			// On tick 10 of a load the high-score timer is reset, guarded by endingShown.
			if ((GameCore.transitionTicks == 10) && (!this.endingShown))
			{
				GameCore.highScore.resetTimer();
				this.endingShown = true;
			}
		}
	}

	/**
	 * Draws the loading bar and advances the transition one tick per frame. progressPercent rises
	 * by 5 per tick up to 100 and serves as the right piece's x offset. The load ends when it
	 * reaches the left piece's width minus the right piece's width; with widths 60 and 10 that is
	 * 50, reached on tick 10.
	 */
	public void paintLoading(Graphics paramCanvasContext)
	{
		paramCanvasContext.setColor(1515804);
		paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		progressPercent = GameCore.transitionTicks * 100 / 20;
		if ((progressPercent >= 100))
		{
			progressPercent = 100;
		}
		paramCanvasContext.setColor(16777215);
		int widthLeft = assets.loadingBarLeft.getWidth();
		int heightLeft = assets.loadingBarLeft.getHeight();
		// Places the bar two bar heights above the bottom edge and centres the left piece
		// horizontally; anchor 20 is TOP|LEFT.
		int y = GameCore.screenHeight - (2 * heightLeft);
		int x = (GameCore.screenWidth - widthLeft) >> 1;
		paramCanvasContext.drawImage(assets.loadingBarLeft, x, y, 20);
		paramCanvasContext.drawImage(assets.loadingBarRight, x + progressPercent, y, 20);
		if (progressPercent < (assets.loadingBarLeft.getWidth() - assets.loadingBarRight.getWidth()))
		{
			GameCore.transitionTicks++;
		}
		else
		{
			// When the bar is full, switches to the race screen and loads. Images must load before
			// loadLevel because resetRace reads the line, obstacle and hazard image sizes.
			GameCore.screen = 4;
			GameCore.transitioning = false;
			GameCore.transitionTicks = 0;
			loadImages();
			loadLevel();
		}
	}

	/**
	 * Called when the scene is shown or resumed. With retain false it rebuilds the connect screen
	 * and pause menu, selects group 0, and opens screen 15 if a saved record exists past level 1,
	 * otherwise screen 21. With retain true during a race it drops every latched throttle and
	 * steering bit and opens the pause menu.
	 */
	public void onVisibility(boolean retain)
	{
		if (!retain)
		{
			connectingScreen = new ConnectingScreen(game);
			menu = new ListScreen(game);
			menu.init(10, 4);
			setState(0, true);
			if ((GameScreen.record != null) && (GameCore.levelNumber != 1))
			{
				GameCore.screen = 15;
			}
			else
			{
				GameCore.screen = 21;
			}
			levelIndex = 0;
			GameCore.transitionTicks = 0;
			assets.releaseKeys();
		}
		else if ((GameCore.screen == 4))
		{
			// Clears the same bits keyReleased would, so no key stays latched after the pause menu
			// closes.
			if ((this.accelBits != 0))
			{
				this.accelBits &= ~LayoutConstants.flagOnB;
			}
			if (((this.accelBits != 1) && (this.accelBits != 0)))
			{
				this.accelBits &= ~LayoutConstants.flagTwoB;
			}
			if ((this.steerBits != 0))
			{
				this.steerBits &= ~LayoutConstants.flagOn;
			}
			if (((this.steerBits != 1) && (this.steerBits != 0)))
			{
				this.steerBits &= ~LayoutConstants.flagTwo;
			}
			menu.loadFonts();
			GameCore.screen = 2;
		}
	}

	/**
	 * Order matters: the old grids are dropped and the map is read, and only then are lanes,
	 * finish distance and objects laid out from the new row and column counts.
	 */
	public void loadLevel()
	{
		clearTileData();
		loadLevelData();
		initLevelLayout();
	}

	/**
	 * Loads the level background chosen by levelNumber (levels 6 to 10 reuse the art of 1 to 5),
	 * plus the images the current screen needs. Every fetch is null-guarded, so the result and
	 * car-select painters can call this each frame and only the first call loads anything.
	 */
	public void loadImages()
	{
		switch (GameCore.levelNumber)
		{
		case 1:
		case 6:
		{
			if ((this.levelBg1 == null))
			{
				this.levelBg1 = ResourceManager.getImage(14337);
			}
			this.index = 0;
			break;
		}
		case 2:
		case 7:
		{
			if ((this.levelBg2 == null))
			{
				this.levelBg2 = ResourceManager.getImage(15361);
			}
			this.index = 0;
			break;
		}
		case 3:
		case 8:
		{
			if ((this.levelBg3 == null))
			{
				this.levelBg3 = ResourceManager.getImage(16385);
			}
			this.index = 0;
			break;
		}
		case 4:
		case 9:
		{
			if ((this.levelBg4 == null))
			{
				this.levelBg4 = ResourceManager.getImage(17409);
			}
			this.index = 0;
			break;
		}
		case 5:
		case 10:
		{
			if ((this.levelBg5 == null))
			{
				this.levelBg5 = ResourceManager.getImage(18433);
			}
			this.index = 0;
			break;
		}
		default:
			break;
		}
		// Screens 21, 18 and 19 all need the ground and car images. Screen 21 also needs the stat
		// panel, screen 18 the three win pictures and screen 19 the game-over image.
		if ((GameCore.screen == 21))
		{
			if ((this.levelBg1 == null))
			{
				this.levelBg1 = ResourceManager.getImage(14337);
			}
			if ((this.panelImage == null))
			{
				this.panelImage = ResourceManager.getImage(8192);
			}
			if ((this.groundImage == null))
			{
				this.groundImage = ResourceManager.getImage(8193);
			}
			if ((this.carsImage == null))
			{
				this.carsImage = ResourceManager.getImage(8194);
			}
		}
		if ((GameCore.screen == 18))
		{
			if ((this.winBgB == null))
			{
				this.winBgB = ResourceManager.getImage(31744);
			}
			if ((this.winBgA == null))
			{
				this.winBgA = ResourceManager.getImage(32768);
			}
			if ((this.winBgC == null))
			{
				this.winBgC = ResourceManager.getImage(30720);
			}
			if ((this.groundImage == null))
			{
				this.groundImage = ResourceManager.getImage(8193);
			}
			if ((this.carsImage == null))
			{
				this.carsImage = ResourceManager.getImage(8194);
			}
		}
		if ((GameCore.screen == 19))
		{
			if ((this.gameOverImage == null))
			{
				this.gameOverImage = ResourceManager.getImage(29696);
			}
			if ((this.groundImage == null))
			{
				this.groundImage = ResourceManager.getImage(8193);
			}
			if ((this.carsImage == null))
			{
				this.carsImage = ResourceManager.getImage(8194);
			}
		}
		// Race screen images: HUD, sprites, progress bar, hazards, nitro flame, countdown popup,
		// obstacle and line.
		if ((GameCore.screen == 4))
		{
			System.out.println("Alexppppp in loading ingame images");

			if ((this.hudPanel == null))
			{
				this.hudPanel = ResourceManager.getImage(20480);
			}
			if ((this.spriteSheet == null))
			{
				this.spriteSheet = ResourceManager.getImage(33792);
			}
			if ((this.barFrame == null))
			{
				this.barFrame = ResourceManager.getImage(19456);
			}
			if ((this.barFill == null))
			{
				this.barFill = ResourceManager.getImage(19457);
			}
			if ((this.hazardImageA == null))
			{
				this.hazardImageA = ResourceManager.getImage(24576);
			}
			if ((this.hazardImageB == null))
			{
				this.hazardImageB = ResourceManager.getImage(22528);
			}
			if ((this.trapImage == null))
			{
				this.trapImage = ResourceManager.getImage(46082);
			}
			if ((this.lightImage == null))
			{
				this.lightImage = ResourceManager.getImage(25600);
			}
			if ((this.popupImage == null))
			{
				this.popupImage = ResourceManager.getImage(27648);
			}
			if ((this.obstacleImage == null))
			{
				this.obstacleImage = ResourceManager.getImage(23552);
			}
			if ((this.lineImage == null))
			{
				this.lineImage = ResourceManager.getImage(26624);
			}
		}

		// Static sprite sheet shared through GameCanvas, fetched once for all instances.
		if (GameCanvas.spriteSheetA == null)
		{
			GameCanvas.spriteSheetA = ResourceManager.loadSprites(6144);
		}
	}

	/**
	 * Drops both tile grids before a new map is read.
	 */
	public void clearTileData()
	{
		if ((this.tiles != null))
		{
			this.tiles = null;
		}
		if ((this.tileFlags != null))
		{
			this.tileFlags = null;
		}
	}

	/**
	 * With retain false, drops the pause menu and the connect screen; onVisibility(false) rebuilds
	 * them.
	 */
	public void onFocus(boolean retain)
	{
		if (!retain)
		{
			if ((menu != null))
			{
				menu = null;
			}
			if ((this.connectingScreen != null))
			{
				this.connectingScreen = null;
			}
		}
	}

	/**
	 * Switches the pause menu to a group and rebuilds its entries; -1 forces a reset back to group
	 * 0. The group's own state is reset only when reset is true, which activateMenuItem requests
	 * only when the group changes.
	 */
	public void setState(int group, boolean reset)
	{
		// The font sheet is set first because the group 3 layout below measures text with it.
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		if (group == -1)
		{
			this.prevState = 0;
			group = 0;
			state = 0;
			reset = true;
		}
		this.prevState = state;
		state = group;
		menu.setVisibleCount(4);
		menu.setMode(0);
		if (reset)
		{
			menu.groups[group].reset();
		}
		menu.layoutGroup(5);
		switch (group)
		{
		case 0:
		{
			// Group 0 lists four entries: 30, the current sound id GameCore.soundItemId (19 or 20,
			// swapped by activateMenuItem), 25 and 31. targets gives 2 for entry 25 and 3 for
			// entry 31, -1 for the first entry, and the second keeps the default 0.
			int items[] = {30, GameCore.soundItemId, 25, 31};
			int targets[] = new int[4];
			targets[0] = -1;
			targets[2] = 2;
			targets[3] = 3;

			int i = items.length;
			menu.setGroup(group, items, targets, -1, -1, i, -1, -1, 9, -1);
			menu.setGroupEntries(group, items, i);
		}
		break;
		case 2:
		{
			// Number of help-text lines that fit: (screenHeight - 20) divided by 1.25 font
			// heights, minus 3. A 320-pixel screen with 16-pixel fonts gives 300 / 20 - 3 = 12.
			int lines = (GameCore.screenHeight - 20) / (GameCore.fontHeight + (GameCore.fontHeight >> 2)) - 3;
			assets.scrollingText.setText(GameCanvas.strings.getString(35), lines, false);

			menu.setGroup(group, null, null, 25, -1, 0, -1, 0, -1, 10);
		}
		break;
		case 3:
		{
			GameCanvas.messageText.layoutText(GameCanvas.fontSheet, GameCanvas.strings.getString(55), GameCore.screenWidth - (ListScreen.marginX << 2));
			GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
			// Message box height is twice the text height plus two margins, and offsetX centres
			// the box vertically because >> binds more loosely than -. With 8-pixel characters, 3
			// rows and margin 4, the height is 56; on a 320-pixel screen the top is at 132.
			ListScreen.offsetY = (GameCanvas.fontSheet.charWidth("A") * GameCanvas.messageText.getRows() << 1) + (ListScreen.marginX << 1);
			ListScreen.offsetX = GameCore.screenHeight - ListScreen.offsetY >> 1;
			menu.setGroup(group, null, null, -1, -1, 0, -1, 0, 11, 12);
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Ignores keys during loading. Screen 2 keys drive the pause menu; all others go to
	 * handleGameKey.
	 */
	public void keyPressed(int paramIntVar)
	{
		if (GameCore.transitioning)
		{
			return;
		}
		switch (GameCore.screen)
		{
		case 2:
			handleMenuKey(paramIntVar);
			break;
		default:
			handleGameKey(paramIntVar);
			break;
		}
	}

	/**
	 * Handles keys on every non-menu screen. Score entry (screen 7) has its own mapping. Elsewhere
	 * a screen-specific switch runs first and then a shared switch, so one key can act in both.
	 */
	public void handleGameKey(int paramIntVar)
	{
		if (GameCore.screen == 7)
		{
			switch (paramIntVar)
			{
			// Key 29 leaves score entry for the main menu scene.
			case 29:
			{
				MainMenuScene.currentState = 0;
				GameCore.nextMode = 1;
				GameCore.pendingAction = 0;
				notifyScene(1, true);
			}
			break;
			default:
			{
				// Keys 16 to 25 become ASCII codes 48 to 57, the digits '0' to '9'. Key 3 becomes
				// 35 ('#') and sets pendingDelete before the code is passed to the high-score
				// entry.
				if ((paramIntVar == 16))
				{
					paramIntVar = 48;
				}
				if ((paramIntVar == 17))
				{
					paramIntVar = 49;
				}
				if ((paramIntVar == 18))
				{
					paramIntVar = 50;
				}
				if ((paramIntVar == 19))
				{
					paramIntVar = 51;
				}
				if ((paramIntVar == 20))
				{
					paramIntVar = 52;
				}
				if ((paramIntVar == 21))
				{
					paramIntVar = 53;
				}
				if ((paramIntVar == 22))
				{
					paramIntVar = 54;
				}
				if ((paramIntVar == 23))
				{
					paramIntVar = 55;
				}
				if ((paramIntVar == 24))
				{
					paramIntVar = 56;
				}
				if ((paramIntVar == 25))
				{
					paramIntVar = 57;
				}

				if ((paramIntVar == 3))
				{
					paramIntVar = 35;
					GameCore.highScore.pendingDelete = true;
				}
				GameCore.highScore.handleKey(paramIntVar);
				break;
			}
			}
		}
		else
		{
			switch (GameCore.screen)
			{
			case 4:
			{
				switch (paramIntVar)
				{
				case 1:
				case 18:
				{
					// Throttle and steering latch only while the race runs and the car is on the
					// road; steering also needs canInput.
					if (this.running && this.player.flipped)
					{
						this.accelBits |= LayoutConstants.flagOnB;
					}
					break;
				}
				case 2:
				case 20:
				{
					if (this.running && this.canInput && this.player.flipped)
					{
						this.steerBits |= LayoutConstants.flagOn;
						this.leftHeld = true;
					}
					break;
				}
				case 5:
				case 22:
				{
					if (this.running && this.canInput && this.player.flipped)
					{
						this.steerBits |= LayoutConstants.flagTwo;
						this.rightHeld = true;
					}
					break;
				}
				case 6:
				case 24:
				{
					if (this.running && this.player.flipped)
					{
						this.accelBits |= LayoutConstants.flagTwoB;
					}
					break;
				}
				// Nitro spends one charge, and only when the car is moving, not already boosting
				// and has a charge left. It adds 4 to the speed at once. updateNitro ends the
				// boost after frameMillis * 3 frames and then bleeds speed back down to
				// cruiseSpeed.
				case 21:
				{
					// nitro boost
					if (this.player.flipped && this.running && (this.player.health != 0) && !this.nitroActive && (nitroCount > 0))
					{
						nitroCount--;
						this.nitroActive = true;
						this.nitroIndex = 0;
						LayoutConstants.nitroBoost = 4;
						this.player.health += 4;
					}
					break;
				}
				default:
					break;
				}
			}
			break;
			// Car select cycles menuSelection through 0 to 3 with wrap-around. The choice picks
			// the player's sprite column and progress-bar icon.
			case 21:
			{
				switch (paramIntVar)
				{
				case 2:
				case 20:
				{
					GameCore.menuSelection--;
					if ((GameCore.menuSelection < 0))
					{
						GameCore.menuSelection = 3;
					}
				}
				break;
				case 5:
				case 22:
				{
					GameCore.menuSelection++;
					if ((GameCore.menuSelection > 3))
					{
						GameCore.menuSelection = 0;
					}
				}
				break;
				default:
					break;
				}
			}
			break;
			default:
				break;
			}

			// Keys shared across screens: 1/18 and 6/24 scroll help text on screen 3, while 8, 21
			// and 27 act as confirm keys with per-screen rules.
			switch (paramIntVar)
			{
			case 1:
			case 18:
			{
				if (GameCore.screen == 3)
				{
					assets.scrollingText.setActive(true);
				}
				break;
			}
			case 6:
			case 24:
			{
				if (GameCore.screen == 3)
				{
					assets.scrollingText.setActive(false);
				}
				break;
			}
			case 8:
			case 21:
			case 27:
			{
				switch (GameCore.screen)
				{
				// From help, a confirm key starts the race screen.
				case 3:
					GameCore.screen = 4;
					this.started = false;
					break;
				case 4:
					// During a race only key 27 opens the pause menu; key 21 is taken as nitro by
					// the switch above.
					if (paramIntVar == 27)
					{
						setState(0, true);
						GameCore.screen = 2;
						loadStateImages(0, GameCore.screen);
					}
					break;
				case 9:
					// Unless the leaderboard status is "YES", loads midn, submits the name and
					// score when midn is non-empty, and then fetches the list.
					if (!LeaderboardClient.statusMessage.equals("YES"))
					{
						game.leaderboard.loadMidn();
						if (LeaderboardClient.midn != null && LeaderboardClient.midn.length() > 0)
						{
							game.leaderboard.submitScore(GameCore.highScore.nameInput, new StringBuffer().append(GameCore.highScore.entryScore).toString());
						}
						game.leaderboard.fetchScores();
					}
					break;
				case 11:
					// Only key 27 starts connect task 12; keys 8 and 21 do nothing here.
					if (paramIntVar != 8 && paramIntVar != 21)
					{
						GameCore.screen = 12;
						ConnectingScreen.pendingTask = 12;
						this.connectingScreen.start();
						break;
					}
					return;
				case 15:
					// Key 27 on screen 15 drops the saved progress: it goes back to level 1 and
					// the first car, saves scores, and returns to car select with zero scores.
					if (paramIntVar != 21 && paramIntVar != 8)
					{
						GameCore.continuing = false;
						GameCore.levelNumber = 1;
						GameCore.menuSelection = 0;
						GameCore.highScore.saveScores();
						GameCore.screen = 21;
						resetScores();
						break;
					}
					return;
				case 16:
					GameCore.wordFound = false;
					GameCore.screen = 7;
					break;
				case 17:
					if (paramIntVar != 21 && paramIntVar != 8)
					{
						break;
					}
					return;
				case 18:
					GameCore.screen = 22;
					break;
				case 19:
					GameCore.highScore.submitScore(GameCore.totalScore);
					GameCore.screen = 22;
					break;
				// Screen 20 submits a positive total and opens score entry.
				case 20:
					if (GameCore.totalScore > 0L)
					{
						GameCore.highScore.submitScore(GameCore.totalScore);
						GameCore.screen = 7;
					}
					releaseImages(20);
					break;
				// Car select confirmed: clears scores and starts the loading transition into the
				// race.
				case 21:
					resetScores();
					GameCore.screen = 4;
					GameCore.transitioning = true;
					releaseImages(21);
					break;
				case 22:
					// Same win test as paintGame: the race is no longer running, the finish
					// distance is reached and the rank is 1 or 2. A win advances the level, or
					// after level 10 submits the total and opens score entry.
					if (!this.running && distance >= LayoutConstants.baseOffsetY && this.rank <= 2)
					{
						// lastLevel becomes the next level number, stored as a byte.
						GameCore.lastLevel = (byte) GameCore.levelNumber;
						GameCore.lastLevel++;
						if (GameCore.levelNumber == 10)
						{
							GameCore.highScore.submitScore(GameCore.totalScore);
							GameCore.screen = 7;
							GameCore.levelNumber = 1;
							break;
						}
						// Reloads in this order because resetRace reads image sizes. Lanes,
						// viewport and baseOffsetY stay as initLevelLayout last set them; only the
						// map and race state are rebuilt.
						GameCore.levelNumber++;
						GameCore.highScore.saveScores();
						GameCore.continuing = true;
						GameCore.screen = 4;
						clearImages();
						loadImages();
						clearTileData();
						loadLevelData();
						resetRace();
						break;
					}
					// Otherwise the race is retried: this race's bonus is taken back out of the
					// total, the checkpoint value is restored, and the race restarts on the same
					// level.
					GameCore.totalScore -= GameCore.bonusScore;
					this.lastCheckpoint = this.checkpointTicks;
					GameCore.screen = 4;
					resetRace();
					break;
				default:
					break;
				}
				break;
			}
			case 29:
			{
				// Key 29 backs out per screen; most paths return to the main menu scene.
				switch (GameCore.screen)
				{
				case 9:
					GameCore.continueCount = 0;
					this.connectingScreen.done = false;
					this.connectingScreen.thread = null;
					GameCore.restartFlag = true;
					MainMenuScene.currentState = 0;
					GameCore.pendingAction = 0;
					releaseImages(4);
					notifyScene(1, true);
					break;
				case 11:
					MainMenuScene.currentState = 0;
					GameCore.pendingAction = 0;
					releaseImages(4);
					notifyScene(1, true);
					break;
				case 12:
					GameCore.continueCount = 0;
					this.connectingScreen.done = false;
					this.connectingScreen.thread = null;
					GameCore.restartFlag = true;
					MainMenuScene.currentState = 0;
					GameCore.pendingAction = 0;
					releaseImages(4);
					notifyScene(1, true);
					break;
				// On screen 15, key 29 reloads the saved scores and starts loading the race at the
				// saved level.
				case 15:
					GameCore.highScore.loadScores();
					GameCore.screen = 4;
					GameCore.transitioning = true;
					break;
				case 17:
					MainMenuScene.currentState = 0;
					GameCore.pendingAction = 0;
					resetRaceScore();
					releaseImages(4);
					notifyScene(1, true);
					break;
				case 21:
					notifyScene(1, true);
					GameCore.nextMode = 1;
					releaseImages(21);
					break;
				case 22:
					// Back on the stats screen: after a win nothing happens, after a loss with
					// points the total goes to score entry, and with no points the game returns to
					// the main menu.
					if (GameCore.totalScore > 0L)
					{
						if (!this.running && distance >= LayoutConstants.baseOffsetY && this.rank <= 2)
						{
							break;
						}
						GameCore.highScore.submitScore(GameCore.totalScore);
						GameCore.screen = 7;
						break;
					}
					MainMenuScene.currentState = 0;
					GameCore.nextMode = 1;
					GameCore.pendingAction = 0;
					resetRaceScore();
					releaseImages(4);
					notifyScene(1, true);
					break;
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Pause menu keys: up and down move the selection, or toggle scrolling in help group 2; keys
	 * 21 and 27 activate; key 29 goes back.
	 */
	public void handleMenuKey(int paramIntVar)
	{
		switch (paramIntVar)
		{
		case 1:
		case 18:
		{
			if (state == 2)
			{
				assets.scrollingText.setActive(true);
				break;
			}
			menu.moveUp(state);
			break;
		}
		case 6:
		case 24:
		{
			if (state == 2)
			{
				assets.scrollingText.setActive(false);
				break;
			}
			menu.moveDown(state);
			break;
		}
		case 21:
		case 27:
		{
			activateMenuItem(paramIntVar);
			break;
		}
		case 29:
		{
			handleBack();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Returns to the group's aux group if it has one, without resetting that group.
	 */
	void handleBack()
	{
		if (menu.hasAux(state))
		{
			setState(menu.getAuxId(state), false);
		}
	}

	/**
	 * Runs the selected group 0 entry. Ids 19 and 20 swap the sound entry and enable or disable
	 * keys, and id 30 resumes the race. Entries with ids -1 and -2 do nothing.
	 */
	public void activateMenuItem(int paramIntVar)
	{
		int resumed = 0;
		switch (state)
		{
		case 0:
		{
			if ((menu.entries[menu.groups[state].selected].id != -1) && (menu.entries[menu.groups[state].selected].id != -2))
			{
				switch (menu.entries[menu.groups[state].selected].id)
				{
				case 19:
				{
					// Entry 19 becomes 20 and the other way round, so the menu shows the other
					// state the next time setState rebuilds group 0.
					GameCore.soundItemId = 20;
					GameCanvas.keysEnabled = false;
					assets.releaseKeys();
					break;
				}
				case 20:
				{
					GameCore.soundItemId = 19;
					GameCanvas.keysEnabled = true;
					assets.releaseKeys();
					assets.pressKey((byte) 3);
					break;
				}
				case 30:
				{
					// Resuming resets the timer, releases the menu images and suppresses the
					// follow-up group jump below.
					resumed = 1;
					GameCore.timer.reset();
					menu.releaseImages();
					GameCore.screen = 4;
					break;
				}
				default:
					break;
				}
			}
			break;
		}
		case 3:
		{
			// In group 3, key 27 returns to the main menu scene; keys 8 and 21 do nothing.
			if ((paramIntVar != 8) && (paramIntVar != 21))
			{
				MainMenuScene.currentState = 0;
				GameCore.pendingAction = 0;
				notifyScene(1, true);
				GameCore.nextMode = 1;
				break;
			}
			return;
		}
		default:
			break;
		}

		// Otherwise moves to the group's secondary group, resetting it only when it differs from
		// the current one.
		if (resumed == 0 && menu.hasSecondary(state))
		{
			int gid = menu.getSecondaryId(state);
			setState(gid, gid != state);
		}
	}

	/**
	 * Clears the latched bit for each released throttle or steering key on the race screen.
	 */
	public void keyReleased(int paramIntVar)
	{
		switch (GameCore.screen)
		{
		case 4:
		{
			switch (paramIntVar)
			{
			case 1:
			case 18:
			{
				if (this.accelBits != 0)
				{
					this.accelBits &= ~LayoutConstants.flagOnB;
				}
				break;
			}
			case 2:
			case 20:
			{
				if (this.steerBits != 0)
				{
					this.steerBits &= ~LayoutConstants.flagOn;
				}
				break;
			}
			case 5:
			case 22:
			{
				if ((this.steerBits != 1) && (this.steerBits != 0))
				{
					this.steerBits &= ~LayoutConstants.flagTwo;
				}
				break;
			}
			case 6:
			case 24:
			{
				if ((this.accelBits != 1) && (this.accelBits != 0))
				{
					this.accelBits &= ~LayoutConstants.flagTwoB;
				}
				break;
			}
			default:
				break;
			}
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Draws string 15 just above the screen centre, with the overlay for ids 11 and 12.
	 */
	void paintSubmitPrompt(Graphics paramCanvasContext)
	{
		int gap = 10;
		paramCanvasContext.setColor(1515804);
		paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		GameCanvas.fontSheet.drawText(paramCanvasContext, assets.getString(15), GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) - gap * 1, 17);
		paramCanvasContext.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		game.drawOverlay(11, 12, paramCanvasContext, true);
	}

	/**
	 * Nulls the race images and levelBg1 so the next loadImages fetches them again. The ground,
	 * car, panel, hazard, trap, sprite sheet and other level images are kept.
	 */
	public void clearImages()
	{
		gameOverImage = null;

		hudPanel = null;

		shadowImage = null;

		barFrame = null;

		barFill = null;

		lineImage = null;

		lightImage = null;

		tileImage = null;

		popupImage = null;

		levelBg1 = null;

		extraImage = null;

		obstacleImage = null;
	}

	/**
	 * Draws the help title with sprite sheet A and the scrolling text below it, 10 pixels plus
	 * topMargin under the title.
	 */
	public void paintHelp(Graphics paramCanvasContext)
	{
		int y = 8;
		paramCanvasContext.setColor(1515804);
		paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		String str = GameCanvas.strings.getString(25);
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetA);
		GameCanvas.fontSheet.drawText(paramCanvasContext, str, GameCore.screenWidth >> 1, y, 17);
		assets.scrollingText.drawText(paramCanvasContext, 10 + GameCore.topMargin + y, true);
		paramCanvasContext.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		game.drawOverlay(68, -1, paramCanvasContext, true);
	}

	/**
	 * Draws the sub-screen chosen by GameCore.screen. Some branches also change state; for
	 * example, paintGame decides the race outcome.
	 */
	void paintState(Graphics paramCanvasContext)
	{
		switch (GameCore.screen)
		{
		case 1:
		{
			paintGame(paramCanvasContext);
			break;
		}
		case 2:
		{
			// Menu groups 1 and 3 draw the race behind the menu. The map does not scroll and the
			// cars do not move there, because updateGame and paintWorld's scrolling act only on
			// screen 4.
			if ((state == 1) || (state == 3))
			{
				paintGame(paramCanvasContext);
			}
			menu.paintGroup(paramCanvasContext, state);
			break;
		}
		case 3:
		{
			paintHelp(paramCanvasContext);
			break;
		}
		case 4:
		{
			// Clips to a half-width window two pixels in from the bottom corner, left or right
			// depending on swapSoftKeys, so only half of bottomImage shows. Anchors 36 and 40 are
			// BOTTOM|LEFT and BOTTOM|RIGHT.
			int i = 2;
			paintGame(paramCanvasContext);
			if (!GameMIDlet.swapSoftKeys)
			{
				paramCanvasContext.setClip(i, GameCore.screenHeight - GameCore.bottomImage.getHeight() - i, GameCore.bottomImage.getWidth() >> 1, GameCore.bottomImage.getHeight());
				paramCanvasContext.drawImage(GameCore.bottomImage, -(GameCore.bottomImage.getWidth() >> 1) + i, GameCore.screenHeight - i, 36);
			}
			else
			{
				paramCanvasContext.setClip(GameCore.screenWidth - (GameCore.bottomImage.getWidth() >> 1) - i, GameCore.screenHeight - GameCore.bottomImage.getHeight() - i, GameCore.bottomImage.getWidth() >> 1, GameCore.bottomImage.getHeight());
				paramCanvasContext.drawImage(GameCore.bottomImage, GameCore.screenWidth - i, GameCore.screenHeight - i, 40);
			}
			break;
		}
		case 7:
		{
			paramCanvasContext.setColor(1515804);
			paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			// Updates the high-score entry before painting it.
			GameCore.highScore.update2();
			GameCore.highScore.paint(paramCanvasContext);
			break;
		}
		case 9:
		{
			paramCanvasContext.setColor(1515804);
			paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			GameCore.highScore.drawList(paramCanvasContext, GameCore.screen);
			break;
		}
		case 11:
		{
			paramCanvasContext.setColor(1515804);
			paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			paintSubmitPrompt(paramCanvasContext);
			break;
		}
		case 12:
		{
			paramCanvasContext.setColor(1515804);
			paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			this.connectingScreen.paintConnecting(paramCanvasContext);
			break;
		}
		case 15:
		{
			paramCanvasContext.setColor(2434341);
			paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			GameCore.drawBackground(paramCanvasContext);
			paintCentredMessage(paramCanvasContext, GameCanvas.strings.getString(21));
			break;
		}
		case 16:
		{
			paramCanvasContext.setColor(1515804);
			paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
			GameCanvas.messageText.layoutText(GameCanvas.fontSheet, GameCanvas.strings.getString(73), GameCore.screenWidth);
			int y = GameCanvas.fontSheet.charWidth("A") << 1;
			int diff = (GameCore.screenHeight >> 1) - (y >> 1);
			GameCanvas.messageText.paint(paramCanvasContext, (GameCore.screenWidth - GameCanvas.messageText.getMaxWidth()) >> 1, diff + (GameCanvas.fontSheet.charWidth('R') >> 1), 17);
			game.drawOverlay(75, -1, paramCanvasContext, true);
			break;
		}
		case 17:
		{
			paintGame(paramCanvasContext);
			paintCentredMessage(paramCanvasContext, GameCanvas.strings.getString(69));
			break;
		}
		case 18:
		{
			// A win on level 10 uses paintGameOver, which draws the winBgA and winBgC pictures
			// when the screen is 18.
			releaseImages(4);
			if (GameCore.levelNumber == 10)
			{
				paintGameOver(paramCanvasContext);
			}
			else
			{
				paintRaceWon(paramCanvasContext);
			}
			game.drawOverlay(48, -1, paramCanvasContext, true);
			break;
		}
		case 19:
		{
			paintGameOver(paramCanvasContext);
			game.drawOverlay(48, -1, paramCanvasContext, true);
			break;
		}
		case 20:
		{
			String text = "GAME WIN";
			paramCanvasContext.setColor(1515804);
			paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			GameCanvas.fontSheet.drawText(paramCanvasContext, text, (GameCore.screenWidth - GameCanvas.fontSheet.stringWidth(text)) >> 1, GameCore.screenHeight >> 1, 20);
			game.drawOverlay(48, -1, paramCanvasContext, true);
			break;
		}
		case 21:
		{
			paintCarSelect(paramCanvasContext);
			game.drawOverlay(9, 10, paramCanvasContext, true);
			break;
		}
		// The overlay depends on the outcome (a win, a loss with points, or a loss without
		// points), matching the key 29 branches.
		case 22:
		{
			paintStats(paramCanvasContext);
			if (!running && distance >= LayoutConstants.baseOffsetY && rank <= 2)
			{
				game.drawOverlay(48, -1, paramCanvasContext, true);
			}
			else
			{
				if (GameCore.totalScore > 0L) game.drawOverlay(58, 44, paramCanvasContext, true);
				else game.drawOverlay(58, 16, paramCanvasContext, true);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Draws the result panel: title, race bonus, rank, time and total, one row every 1.25
	 * character heights. Labels sit at the left inset and values are right-aligned at the right
	 * inset.
	 */
	public void paintStats(Graphics paramCanvasContext)
	{
		paramCanvasContext.setColor(1515804);
		paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		GameCore.drawBackground(paramCanvasContext);
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);

		int la = 5;
		int arc = 30;
		int boxHeight = GameCanvas.fontSheet.charWidth("A") * la;
		// startY vertically centres two box heights plus one character.
		int startY = ((boxHeight << 1) + GameCanvas.fontSheet.charWidth("A"));
		startY = (GameCore.screenHeight - startY) >> 1;
		int textHeight = (GameCanvas.fontSheet.charWidth("A") + (GameCanvas.fontSheet.charWidth("A") >> 2));
		// The box is 30 pixels narrower than the screen, so x is 15.
		int boxWidth = GameCore.screenWidth - arc;
		int x = (GameCore.screenWidth - boxWidth) >> 1;
		int boxOffset = 5;
		int lineInset = 4;
		int titleY = startY + GameCanvas.fontSheet.charWidth("A");
		titleY = titleY + boxOffset;
		GameCanvas.fontSheet.drawText(paramCanvasContext, GameCanvas.strings.getString(60), (GameCore.screenWidth - GameCanvas.fontSheet.stringWidth(GameCanvas.strings.getString(60))) >> 1, titleY, 20);
		int lineY2 = titleY + (textHeight << 1);
		GameCanvas.fontSheet.drawText(paramCanvasContext, GameCanvas.strings.getString(53), x + boxOffset, lineY2, 20);
		String text = Long.toString(GameCore.bonusScore);
		GameCanvas.fontSheet.drawText(paramCanvasContext, text, x + boxWidth - boxOffset, lineY2, 24);
		int lineY3 = lineY2 + textHeight;
		GameCanvas.fontSheet.drawText(paramCanvasContext, GameCanvas.strings.getString(78), x + boxOffset, lineY3, 20);
		text = Integer.toString(rank);
		GameCanvas.fontSheet.drawText(paramCanvasContext, text, x + boxWidth - boxOffset, lineY3, 24);
		int lineY4 = lineY3 + textHeight;
		GameCanvas.fontSheet.drawText(paramCanvasContext, GameCanvas.strings.getString(43), x + boxOffset, lineY4, 20);
		// Formats the clock as minutes and zero-padded seconds; 1250 frames are 62 seconds, giving
		// "01:02".
		int a = (this.timeTicks / 20) % 60;
		int minutes = (this.timeTicks / 20) / 60;
		int a1 = a / 10;
		int a2 = a % 10;
		text = "0" + Integer.toString(minutes) + ":" + Integer.toString(a1) + Integer.toString(a2);
		GameCanvas.fontSheet.drawText(paramCanvasContext, text, x + boxWidth - boxOffset, lineY4, 24);
		lineY4 += GameCanvas.fontSheet.charWidth("A") + GameCanvas.fontSheet.charWidth("A");
		// The separator above the total is drawn half a character above the total row. With arc 30
		// and inset 4 it runs from x 19 to screenWidth - 19.
		paramCanvasContext.drawLine((x + boxOffset) - boxOffset + lineInset, lineY4 - (GameCanvas.fontSheet.charWidth("A") >> 1), (GameCore.screenWidth - (arc >> 1)) - lineInset, lineY4 - (GameCanvas.fontSheet.charWidth("A") >> 1));
		GameCanvas.fontSheet.drawText(paramCanvasContext, GameCanvas.strings.getString(74), x + boxOffset, lineY4, 20);
		text = Long.toString(GameCore.totalScore);
		GameCanvas.fontSheet.drawText(paramCanvasContext, text, x + boxWidth - boxOffset, lineY4, 24);
	}

	/**
	 * Race-won screen for levels 1 to 9. It starts the sound once through musicPending, then draws
	 * the ground, the top bar, winBgB at the bottom-left and two strings.
	 */
	public void paintRaceWon(Graphics paramCanvasContext)
	{
		if (musicPending)
		{
			assets.pressKey((byte) 4);
			musicPending = false;
		}
		this.loadImages();
		paramCanvasContext.setColor(1973790);
		paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		paramCanvasContext.drawImage(this.groundImage, 0, GameCore.screenHeight - this.groundImage.getHeight(), 20);
		paramCanvasContext.drawImage(GameCore.topImage, 0, 0, 20);
		paramCanvasContext.drawImage(this.winBgB, 0, GameCore.screenHeight, 36);
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetA);
		GameCanvas.fontSheet.drawText(paramCanvasContext, assets.getString(1), 3, (GameCore.topImage.getHeight() - GameCanvas.fontSheet.charWidth("A")) / 2, 20);
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		GameCanvas.fontSheet.drawText(paramCanvasContext, assets.getString(2), GameCore.screenWidth / 2, GameCore.screenHeight / 4, 33);
	}

	/**
	 * Shared by the game-over screen (19) and the win after level 10 (18). On screen 18 it also
	 * shows the chosen car. Screen 19 adds the centred game-over image; screen 18 adds the two
	 * final win pictures.
	 */
	public void paintGameOver(Graphics paramCanvasContext)
	{
		this.loadImages();
		int b, c, e;
		paramCanvasContext.setColor(1515804);
		paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		b = GameCore.screenHeight - -(this.groundImage.getHeight() >> 1);
		c = GameCore.topImage.getWidth();
		e = (GameCore.screenWidth) - (this.carsImage.getWidth()) >> 1;

		paramCanvasContext.setColor(1515804);
		paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		paramCanvasContext.drawImage(GameCore.topImage, 0, 0, 20);
		// carY centres the car preview between the top bar and the ground; the preview row in
		// carsImage is menuSelection * carPreviewStride.
		int carY = (GameCore.screenHeight - this.groundImage.getHeight() - GameCore.topImage.getHeight()) >> 1;
		if (GameCore.screen != 19)
		{
			switch (GameCore.menuSelection)
			{
			case 0: GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, (GameCore.screenWidth - this.carsImage.getWidth()) >> 1, carY, 0, 0, this.carsImage.getWidth(), LayoutConstants.carPreviewHeight, 0, 1);
			break;
			case 1: GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, (GameCore.screenWidth - this.carsImage.getWidth()) >> 1, carY, 0, LayoutConstants.carPreviewStride, this.carsImage.getWidth(), LayoutConstants.carPreviewHeight, 0, 1);
			break;
			case 2: GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, (GameCore.screenWidth - this.carsImage.getWidth()) >> 1, carY, 0, LayoutConstants.carPreviewStride << 1, this.carsImage.getWidth(), LayoutConstants.carPreviewHeight, 0, 1);
			break;
			case 3: GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, (GameCore.screenWidth - this.carsImage.getWidth()) >> 1, carY, 0, LayoutConstants.carPreviewStride * 3, this.carsImage.getWidth(), LayoutConstants.carPreviewHeight, 0, 1);
			break;
			default:
			break;
			}
		}
		// On screens 128 pixels tall or less, the ground goes just under the top bar, a fifth of
		// the car image lower, instead of at the bottom.
		if (GameCore.screenHeight <= 128)
		{
			paramCanvasContext.drawImage(this.groundImage, 0, GameCore.topImage.getHeight() + this.carsImage.getHeight() / 5, 20);
		}
		else
		{
			paramCanvasContext.drawImage(this.groundImage, 0, GameCore.screenHeight - this.groundImage.getHeight(), 20);
		}
		if (GameCore.screen == 19)
		{
			if (musicPending)
			{
				assets.pressKey((byte) 1);
				musicPending = false;
			}
			int y = (GameCore.screenHeight >> 1) + 10;
			// Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
			paramCanvasContext.drawImage(this.gameOverImage, (GameCore.screenWidth) >> 1, (GameCore.screenHeight) >> 1, 3);
		}
		else if (GameCore.screen == 18 && GameCore.levelNumber == 10)
		{
			if (musicPending)
			{
				assets.pressKey((byte) 2);
				musicPending = false;
			}
			b = GameCore.screenHeight - this.groundImage.getHeight() + 3;
			paramCanvasContext.drawImage(this.winBgA, 0, GameCore.screenHeight, 36);
			paramCanvasContext.drawImage(this.winBgC, GameCore.screenWidth - winBgC.getWidth(), GameCore.screenHeight - 20, 36);
		}
	}

	/**
	 * Lays out and centres a message in a box, using the same sizing as setState's group 3. The
	 * text starts a quarter of the box's spare height below the box top. With 8-pixel characters,
	 * 2 rows and margin 4 on a 320-pixel screen, the box is 40 high, its top is at 140 and the
	 * text is at 146.
	 */
	public void paintCentredMessage(Graphics paramCanvasContext, String message)
	{
		GameCanvas.messageText.layoutText(GameCanvas.fontSheet, message, GameCore.screenWidth - (ListScreen.marginX << 1));
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		ListScreen.offsetY = (GameCanvas.fontSheet.charWidth("A") * GameCanvas.messageText.getRows() << 1) + (ListScreen.marginX << 1);
		ListScreen.offsetX = GameCore.screenHeight - ListScreen.offsetY >> 1;
		GameCanvas.messageText.paint(paramCanvasContext, ListScreen.marginX, ListScreen.offsetX + (ListScreen.offsetY - GameCanvas.fontSheet.charWidth("A") * GameCanvas.messageText.getRows() >> 2), 17);
		game.drawOverlay(11, 12, paramCanvasContext, true);
	}

	/**
	 * Car select screen: top bar and title, a large preview of the selected car, four thumbnails
	 * with a highlight, and on taller screens three stat rows of up to six pips.
	 */
	public void paintCarSelect(Graphics paramCanvasContext)
	{
		this.loadImages();
		int g = 0;
		int h2 = 0;
		int h3 = 0;
		int statsY = GameCore.screenHeight - (this.groundImage.getHeight() >> 1);
		int iconY = GameCore.screenHeight - this.groundImage.getHeight() + LayoutConstants.statCellSize;
		// Screens 145 pixels tall or less move the thumbnails up under the top bar.
		if (GameCore.screenHeight <= 145)
		{
			iconY = GameCore.topImage.getHeight() + this.carsImage.getHeight() / 4;
		}
		int leftX = (GameCore.screenWidth) - (this.carsImage.getWidth()) >> 1;
		paramCanvasContext.setColor(1515804);
		paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		paramCanvasContext.drawImage(GameCore.topImage, 0, 0, 20);
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetA);
		GameCanvas.fontSheet.drawText(paramCanvasContext, GameCanvas.strings.getString(0), 5, 2, 20);
		int carY = (GameCore.screenHeight - this.groundImage.getHeight() - GameCore.topImage.getHeight()) >> 1;
		paramCanvasContext.setColor(16777215);
		switch (GameCore.menuSelection)
		{
		case 0: paramCanvasContext.drawRect(leftX - 1, iconY - 1, LayoutConstants.carThumbSize + 1, LayoutConstants.carThumbSize + 1);
		GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, (GameCore.screenWidth - this.carsImage.getWidth()) >> 1, carY, 0, 0, this.carsImage.getWidth(), LayoutConstants.carPreviewHeight, 0, 1);
		break;
		case 1: paramCanvasContext.drawRect(leftX + LayoutConstants.carThumbSpacing - 1, iconY - 1, LayoutConstants.carThumbSize + 1, LayoutConstants.carThumbSize + 1);
		GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, (GameCore.screenWidth - this.carsImage.getWidth()) >> 1, carY, 0, LayoutConstants.carPreviewStride, this.carsImage.getWidth(), LayoutConstants.carPreviewHeight, 0, 1);
		break;
		case 2: paramCanvasContext.drawRect(leftX + (LayoutConstants.carThumbSpacing << 1) - 1, iconY - 1, LayoutConstants.carThumbSize + 1, LayoutConstants.carThumbSize + 1);
		GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, (GameCore.screenWidth - this.carsImage.getWidth()) >> 1, carY, 0, LayoutConstants.carPreviewStride << 1, this.carsImage.getWidth(), LayoutConstants.carPreviewHeight, 0, 1);
		break;
		case 3: paramCanvasContext.drawRect(leftX + LayoutConstants.carThumbSpacing * 3 - 1, iconY - 1, LayoutConstants.carThumbSize + 1, LayoutConstants.carThumbSize + 1);
		GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, (GameCore.screenWidth - this.carsImage.getWidth()) >> 1, carY, 0, LayoutConstants.carPreviewStride * 3, this.carsImage.getWidth(), LayoutConstants.carPreviewHeight, 0, 1);
		break;
		default:
		break;
		}
		// The ground is drawn over the first highlight, so the highlight is drawn again after it.
		// The thumbnails are drawn last, on top of both.
		paramCanvasContext.drawImage(this.groundImage, 0, GameCore.screenHeight - this.groundImage.getHeight(), 20);
		paramCanvasContext.setColor(16777215);
		switch (GameCore.menuSelection)
		{
		case 0: paramCanvasContext.drawRect(leftX - 1, iconY - 1, LayoutConstants.carThumbSize + 1, LayoutConstants.carThumbSize + 1);
		break;
		case 1: paramCanvasContext.drawRect(leftX + LayoutConstants.carThumbSpacing - 1, iconY - 1, LayoutConstants.carThumbSize + 1, LayoutConstants.carThumbSize + 1);
		break;
		case 2: paramCanvasContext.drawRect(leftX + (LayoutConstants.carThumbSpacing << 1) - 1, iconY - 1, LayoutConstants.carThumbSize + 1, LayoutConstants.carThumbSize + 1);
		break;
		case 3: paramCanvasContext.drawRect(leftX + LayoutConstants.carThumbSpacing * 3 - 1, iconY - 1, LayoutConstants.carThumbSize + 1, LayoutConstants.carThumbSize + 1);
		break;
		default:
		break;
		}

		if (GameCore.screenHeight > 128)
		{
			// Three stat labels, each a third of panelImage in height, stacked statCellSize apart.
			GameCore.drawer.drawRegion(paramCanvasContext, this.panelImage, leftX, statsY + 3, 0, 0, this.panelImage.getWidth() - (LayoutConstants.statCellSize << 1) + 5, this.panelImage.getHeight() / 3, 0, 1);
			GameCore.drawer.drawRegion(paramCanvasContext, this.panelImage, leftX, statsY + LayoutConstants.statCellSize, 0, this.panelImage.getHeight() / 3, this.panelImage.getWidth() - LayoutConstants.statCellSize, this.panelImage.getHeight() / 3, 0, 1);
			GameCore.drawer.drawRegion(paramCanvasContext, this.panelImage, leftX, statsY + (LayoutConstants.statCellSize << 1) - 3, 0, this.panelImage.getHeight() / 3 << 1, this.panelImage.getWidth() - LayoutConstants.statCellSize, this.panelImage.getHeight() / 3, 0, 1);
			int maxPips = 6;
			// stat values of the selected car
			switch (GameCore.menuSelection)
			{
			case 0: g = LayoutConstants.car1Speed; h2 = LayoutConstants.car1Accel; h3 = LayoutConstants.car1Grip; break;
			case 1: g = LayoutConstants.car2Speed; h2 = LayoutConstants.car2Accel; h3 = LayoutConstants.car2Grip; break;
			case 2: g = LayoutConstants.car3Speed; h2 = LayoutConstants.car3Accel; h3 = LayoutConstants.car3Grip; break;
			case 3: g = LayoutConstants.car4Speed; h2 = LayoutConstants.car4Accel; h3 = LayoutConstants.car4Grip; break;
			default: break;
			}
			int offsetOneA = 20;
			// Six empty pips per row, statCellSize apart, starting at half the screen width minus
			// statCellSize minus 20.
			for (int s = LayoutConstants.statCellSize; s <= maxPips * LayoutConstants.statCellSize; s += LayoutConstants.statCellSize)
			{
				GameCore.drawer.drawRegion(paramCanvasContext, this.panelImage, ((GameCore.screenWidth >> 1) - LayoutConstants.statCellSize) + s - offsetOneA, statsY + 2, LayoutConstants.statSlotSrcX, LayoutConstants.statSlotSrcY, LayoutConstants.statCellSize, LayoutConstants.statCellSize, 0, 1);
				GameCore.drawer.drawRegion(paramCanvasContext, this.panelImage, ((GameCore.screenWidth >> 1) - LayoutConstants.statCellSize) + s - offsetOneA, statsY + LayoutConstants.statCellSize, LayoutConstants.statSlotSrcX, LayoutConstants.statSlotSrcY, LayoutConstants.statCellSize, LayoutConstants.statCellSize, 0, 1);
				GameCore.drawer.drawRegion(paramCanvasContext, this.panelImage, ((GameCore.screenWidth >> 1) - LayoutConstants.statCellSize) + s - offsetOneA, statsY + (LayoutConstants.statCellSize << 1), LayoutConstants.statSlotSrcX, LayoutConstants.statSlotSrcY, LayoutConstants.statCellSize, LayoutConstants.statCellSize, 0, 1);
			}
			// Filled pips over the first g, h2 and h3 slots of the speed, accel and grip rows; a
			// value of 4 fills slots 1 to 4.
			for (int s = LayoutConstants.statCellSize; s <= g * LayoutConstants.statCellSize; s += LayoutConstants.statCellSize)
				GameCore.drawer.drawRegion(paramCanvasContext, this.panelImage, ((GameCore.screenWidth >> 1) - LayoutConstants.statCellSize) + s - offsetOneA, statsY + 2, LayoutConstants.statFillSrcX, LayoutConstants.statFillSrcY, LayoutConstants.statCellSize, LayoutConstants.statFillHeight, 0, 1);
			for (int s = LayoutConstants.statCellSize; s <= h2 * LayoutConstants.statCellSize; s += LayoutConstants.statCellSize)
				GameCore.drawer.drawRegion(paramCanvasContext, this.panelImage, ((GameCore.screenWidth >> 1) - LayoutConstants.statCellSize) + s - offsetOneA, statsY + LayoutConstants.statCellSize, LayoutConstants.statFillSrcX, LayoutConstants.statFillSrcY, LayoutConstants.statCellSize, LayoutConstants.statFillHeight, 0, 1);
			for (int s = LayoutConstants.statCellSize; s <= h3 * LayoutConstants.statCellSize; s += LayoutConstants.statCellSize)
				GameCore.drawer.drawRegion(paramCanvasContext, this.panelImage, ((GameCore.screenWidth >> 1) - LayoutConstants.statCellSize) + s - offsetOneA, statsY + (LayoutConstants.statCellSize << 1), LayoutConstants.statFillSrcX, LayoutConstants.statFillSrcY, LayoutConstants.statCellSize, LayoutConstants.statFillHeight, 0, 1);
		}

		// Four thumbnails from row carThumbSrcY, carThumbSize apart in the image and
		// carThumbSpacing apart on screen.
		GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, leftX, iconY, 0, LayoutConstants.carThumbSrcY, LayoutConstants.carThumbSize, LayoutConstants.carThumbHeight, 0, 1);
		GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, leftX + LayoutConstants.carThumbSpacing, iconY, LayoutConstants.carThumbSize, LayoutConstants.carThumbSrcY, LayoutConstants.carThumbSize, LayoutConstants.carThumbHeight, 0, 1);
		GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, leftX + (LayoutConstants.carThumbSpacing << 1), iconY, LayoutConstants.carThumbSize << 1, LayoutConstants.carThumbSrcY, LayoutConstants.carThumbSize, LayoutConstants.carThumbHeight, 0, 1);
		GameCore.drawer.drawRegion(paramCanvasContext, this.carsImage, leftX + LayoutConstants.carThumbSpacing * 3, iconY, LayoutConstants.carThumbSize * 3, LayoutConstants.carThumbSrcY, LayoutConstants.carThumbSize, LayoutConstants.carThumbHeight, 0, 1);
	}

	/**
	 * One race tick, on screen 4 only. Enemies move before the player, so the player's collision
	 * checks see this tick's enemy positions. Distances advance after both, followed by fuel, hit
	 * flash and the clock.
	 */
	void updateGame()
	{
		switch (GameCore.screen)
		{
		case 4:
		{
			updateEnemies();
			for (int i = 0; i < LayoutConstants.enemyCount; i++)
			{
				// While shaking, shakeTicks counts down. Once it reaches zero, or whenever the car
				// is not shaking, the offsets are cleared and the counter is refilled to
				// shakeDuration.
				if (enemies[i].shaking && enemies[i].shakeTicks != 0)
				{
					updateEnemyShake(enemies[i], enemies[i].x, enemies[i].y);
					enemies[i].shakeTicks--;
				}
				else if (enemies[i].shakeTicks <= 0)
				{
					enemies[i].shakeX = 0;
					enemies[i].shakeY = 0;
					enemies[i].shakeTicks = LayoutConstants.shakeDuration;
					enemies[i].shaking = false;
				}
			}
			updatePlayer();
			if (player.shaking && player.shakeTicks != 0)
			{
				updateShake(player, player.x, player.y);
				player.shakeTicks--;
			}
			else if (player.shakeTicks <= 0)
			{
				player.shakeX = 0;
				player.shakeY = 0;
				player.shakeTicks = LayoutConstants.shakeDuration;
				player.shaking = false;
			}
			advanceTrack();
			// fuel drains once every countdownMax ticks
			if (this.stepCounter > this.countdownMax)
			{
				this.stepCounter = 0;
				this.fuel -= LayoutConstants.fuelDrain;
			}
			else
			{
				this.stepCounter++;
			}
			if (this.fuel <= 0)
			{
				this.fuel = 0;
			}
			if (this.hitFlash)
			{
				this.hitFlashTicks++;
				if (this.hitFlashTicks >= 10)
				{
					this.hitFlash = false;
					this.hitFlashTicks = 0;
				}
			}
			// The clock runs only while racing and before the finish distance.
			if (this.running && distance < LayoutConstants.baseOffsetY)
			{
				this.timeTicks++;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Moves every racer forward by its health per tick. Each enemy's screen y shifts by the
	 * player's step minus its own, so a player at 12 passing an enemy at 10 moves it 2 pixels down
	 * the screen. After the finish the player's step is 0, and enemies move up the screen at their
	 * own speed.
	 */
	public void advanceTrack()
	{
		for (int i = 0; i < LayoutConstants.enemyCount; i++)
		{
			enemyDistances[i] += enemies[i].health;
			enemies[i].worldY -= enemies[i].health;
			int playerStep;
			if (distance >= LayoutConstants.baseOffsetY)
			{
				playerStep = 0;
			}
			else
			{
				playerStep = player.health;
			}
			enemies[i].y = enemies[i].y + (playerStep - enemies[i].health);
		}
		if (player.health > 0)
		{
			distance += player.health;
			player.worldY -= player.health;
			// Past a tenth of the course plus one tick's travel, the race bonus is set (not added)
			// to 100.
			if (distance >= LayoutConstants.baseOffsetY / 10 + player.health)
			{
				GameCore.bonusScore = 100L;
			}
		}
	}

	/**
	 * Player tick: throttle, steering, car collisions, nitro decay, then road tiles, so the tile
	 * check sees the final x. A car off the road blinks for 10 ticks, then returns stopped to lane
	 * 1 or 2, whichever side of the screen it was on.
	 */
	public void updatePlayer()
	{
		applyThrottle();
		applySteering();
		resolvePlayerCollisions();
		updateNitro();
		checkPlayerTiles(player, LayoutConstants.playerSlot);
		if (!player.flipped)
		{
			player.blinkTicks++;
		}
		if (player.blinkTicks == 10)
		{
			player.blinkTicks = 0;
			player.flipped = true;
			player.health = 0;
			if (player.x < GameCore.screenWidth >> 1)
			{
				player.x = laneX[1];
			}
			else
			{
				player.x = laneX[2];
			}
		}
	}

	/**
	 * While boosting, counts up to frameMillis * 3 and then clears the global boost. Otherwise
	 * speed above cruiseSpeed drops by one per tick, so the nitro speed bleeds away after the
	 * boost.
	 */
	public void updateNitro()
	{
		if (this.nitroActive)
		{
			this.boostTicks++;
			if (this.boostTicks >= LayoutConstants.frameMillis * 3)
			{
				this.boostTicks = 0;
				LayoutConstants.nitroBoost = 0;
				this.nitroActive = false;
			}
		}
		else if (player.health > LayoutConstants.cruiseSpeed)
		{
			player.health--;
		}
	}

	/**
	 * Side contact pushes the player steerStep + 1 pixels away and costs 2 speed. A hit on both
	 * sides costs 5 more and the two pushes cancel, for a net speed loss of 9, floored at 0.
	 */
	public void resolvePlayerCollisions()
	{
		int hits = checkCollisions(player, LayoutConstants.playerSlot);
		if ((hits & LayoutConstants.hitLeft) != 0 && (hits & LayoutConstants.hitRight) != 0)
		{
			player.health = player.health - 5;
			if (player.health <= 0)
			{
				player.health = 0;
			}
		}
		if ((hits & LayoutConstants.hitLeft) != 0)
		{
			player.x += LayoutConstants.steerStep + 1;
			player.health = player.health - 2;
			if (player.health <= 0)
			{
				player.health = 0;
			}
		}
		if ((hits & LayoutConstants.hitRight) != 0)
		{
			player.x -= LayoutConstants.steerStep + 1;
			player.health = player.health - 2;
			if (player.health <= 0)
			{
				player.health = 0;
			}
		}
	}

	/**
	 * Tests the player against every enemy. A rear contact is checked first: the cars overlap
	 * horizontally and the entity's top, shifted up by their speed difference, lies within 2 *
	 * speedSpread pixels above the enemy's bottom. It sets the entity's speed to the enemy's minus
	 * 5, bumps the enemy by 1 and returns noHit at once. Otherwise vertical overlap at the left or
	 * right edge adds hitLeft or hitRight.
	 */
	public int checkCollisions(EntityState entity, int slot)
	{
		int result = LayoutConstants.noHit;
		for (int j = 0; j < LayoutConstants.enemyCount; j++)
		{
			if (j != slot)
			{
				// Example: enemy y 100, height 20, speedSpread 3, speeds 12 and 10. The gap is 2,
				// so a rear contact needs the entity's y to be between 116 and 122.
				int gap = Math.abs(entity.health - enemies[j].health);
				if (entity.x <= enemies[j].x + enemies[j].width && entity.x + entity.width >= enemies[j].x
						&& entity.y - gap <= enemies[j].y + enemies[j].height && entity.y - gap >= enemies[j].y + enemies[j].height - (LayoutConstants.speedSpread << 1))
				{
					entity.health = enemies[j].health - 5;
					enemies[j].health++;
					// For the player, a stopped result is floored at 0 and the enemy gains 2 more
					// speed.
					if (entity.health <= 0)
					{
						if (slot == LayoutConstants.playerSlot)
						{
							entity.health = 0;
						}
						if (slot == LayoutConstants.playerSlot)
						{
							enemies[j].health += 2;
						}
						if (enemies[j].health == 0 && slot != LayoutConstants.playerSlot)
						{
							if (enemyDistances[slot] >= LayoutConstants.baseOffsetY)
							{
								enemies[j].health = 10;
								entity.y = enemies[j].y + enemies[j].height;
							}
							else
							{
								entity.health = 2;
								int lane = laneOf(enemies[j].x);
								if (lane != 2 && lane != 3)
								{
									entity.x = laneX[2];
								}
								else
								{
									entity.x = laneX[1];
								}
							}
						}
					}
					return LayoutConstants.noHit;
				}
				// hitLeft means an enemy overlaps the entity's left edge and hitRight means one
				// overlaps its right edge; different enemies can set both.
				if (entity.y < enemies[j].y + enemies[j].height - (LayoutConstants.speedSpread << 1) && entity.y + entity.height - (LayoutConstants.speedSpread << 1) > enemies[j].y)
				{
					if (entity.x <= enemies[j].x + enemies[j].width && entity.x > enemies[j].x)
					{
						result |= LayoutConstants.hitLeft;
					}
					if (entity.x + entity.width >= enemies[j].x && entity.x <= enemies[j].x)
					{
						result |= LayoutConstants.hitRight;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Tile checks at the car's next position. row is (worldY - speed) / tileHeight, and that row
	 * and the next are read at the car's column. Walls and edges push the car back inside; a gap
	 * drops the car only when it is crossing the next row boundary this tick.
	 */
	public void checkPlayerTiles(EntityState entity, int slot)
	{
		int row = (entity.worldY - entity.health) / LayoutConstants.tileHeight;
		for (int j = 0; j <= 1 && row + j < LayoutConstants.mapRows; j++)
		{
			short tile = tiles[row + j][entity.x / LayoutConstants.tileWidth];
			if (tile == LayoutConstants.leftGapTile && entity.x < LayoutConstants.tileWidth + LayoutConstants.wallWidth - 1)
			{
				// The car falls only when j is 0 and worldY lies below the next row boundary;
				// otherwise it is pushed back to the wall. Example: tileHeight 16, worldY 100,
				// speed 6 gives row 5 and boundary 96, so the car drops 4 pixels to 96.
				if (entity.worldY - entity.health >= (row + 1) * LayoutConstants.tileHeight || entity.worldY <= (row + 1) * LayoutConstants.tileHeight || j != 0)
				{
					entity.x = LayoutConstants.tileWidth + LayoutConstants.wallWidth;
					break;
				}
				if (slot == LayoutConstants.playerSlot)
				{
					// Falling stops the car and snaps it to the boundary, and it moves scroll and
					// distance by the same drop so the screen and progress stay in step. Throttle
					// is cleared and fuel is charged once.
					int drop = entity.worldY - (row + 1) * LayoutConstants.tileHeight;
					entity.health = 0;
					entity.worldY -= drop;
					scrollY += drop;
					distance += drop;
					player.flipped = false;
					accelBits = 0;
					fuel -= LayoutConstants.fuelDrain;
					break;
				}
				int drop = entity.worldY - (row + 1) * LayoutConstants.tileHeight;
				entity.health = 0;
				entity.worldY -= drop;
				enemyDistances[slot] += drop;
				entity.flipped = false;
			}
			if ((tile == LayoutConstants.leftEdgeTile || tile == LayoutConstants.leftWallTile) && entity.x < LayoutConstants.tileWidth + LayoutConstants.wallWidth)
			{
				entity.x = LayoutConstants.tileWidth + LayoutConstants.wallWidth;
				break;
			}
			if (tile == LayoutConstants.rightGapTile && entity.x + entity.width - 1 > viewport.left + viewport.width - LayoutConstants.wallWidth + 1)
			{
				if (entity.worldY - entity.health >= (row + 1) * LayoutConstants.tileHeight || entity.worldY <= (row + 1) * LayoutConstants.tileHeight || j != 0)
				{
					entity.x = viewport.left + viewport.width - LayoutConstants.wallWidth - entity.width + 2;
					break;
				}
				if (slot == LayoutConstants.playerSlot)
				{
					int drop = entity.worldY - (row + 1) * LayoutConstants.tileHeight;
					entity.health = 0;
					entity.worldY -= drop;
					scrollY += drop;
					distance += drop;
					player.flipped = false;
					accelBits = 0;
					fuel -= LayoutConstants.fuelDrain;
					break;
				}
				int drop = entity.worldY - (row + 1) * LayoutConstants.tileHeight;
				entity.health = 0;
				entity.worldY -= drop;
				enemyDistances[slot] += drop;
				entity.flipped = false;
			}
			if ((tile == LayoutConstants.rightEdgeTile || tile == LayoutConstants.rightWallTile) && entity.x + entity.width > viewport.left + viewport.width - LayoutConstants.wallWidth + 1)
			{
				entity.x = viewport.left + viewport.width - LayoutConstants.wallWidth - entity.width + 2;
				break;
			}
		}
		// Final clamp into the road strip, whatever the tile checks did.
		if (entity.x + entity.width >= viewport.left + viewport.width)
		{
			entity.x = viewport.left + viewport.width - entity.width;
		}
		else if (entity.x <= viewport.left)
		{
			entity.x = viewport.left;
		}
	}

	/**
	 * Applies held throttle. flagTwoB lowers speed by one down to minSpeed and flagOnB raises it
	 * by one up to maxSpeed, so holding both leaves it unchanged. The loop subtracts each handled
	 * flag, so accelBits is expected to hold only these two flags.
	 */
	public void applyThrottle()
	{
		int bits = this.accelBits;
		while (bits != 0)
		{
			if (bits >= LayoutConstants.flagTwoB)
			{
				if (accelTick == 0 && player.health > LayoutConstants.minSpeed)
				{
					player.health--;
					accelTick = 0;
				}
				bits -= LayoutConstants.flagTwoB;
				continue;
			}
			if (bits >= LayoutConstants.flagOnB)
			{
				if (accelTick == 0 && player.health < LayoutConstants.maxSpeed)
				{
					player.health++;
					accelTick = 0;
				}
				bits -= LayoutConstants.flagOnB;
			}
		}
	}

	/**
	 * Applies held steering: flagTwo moves right and flagOn moves left by steerStep unless another
	 * car blocks, snapping to the road edge when the car is closer than one step.
	 */
	public void applySteering()
	{
		int bits = this.steerBits;
		while (bits != 0)
		{
			int width = viewport.width;
			int left = viewport.left;
			if (bits >= LayoutConstants.flagTwo)
			{
				if (player.x < left + width - player.width - LayoutConstants.steerStep)
				{
					if (!isBlocked(player, LayoutConstants.playerSlot, false))
					{
						player.x = player.x + LayoutConstants.steerStep;
					}
				}
				else
				{
					player.x = left + width - player.width;
				}
				bits -= LayoutConstants.flagTwo;
			}
			else if (bits >= LayoutConstants.flagOn)
			{
				if (player.x > left + LayoutConstants.steerStep)
				{
					if (!isBlocked(player, LayoutConstants.playerSlot, true))
					{
						player.x = player.x - LayoutConstants.steerStep;
					}
				}
				else
				{
					player.x = left;
				}
				bits -= LayoutConstants.flagOn;
			}
			if (bits == 0)
			{
				break;
			}
		}
	}

	/**
	 * Returns true if moving one step sideways would touch another car that overlaps vertically.
	 * The step is steerStep for the player and 3 for enemies. For the player, a block also snaps
	 * it flush against the blocker; non-player slots are also tested against the player.
	 */
	public boolean isBlocked(EntityState entity, int slot, boolean movingLeft)
	{
		int step;
		if (slot == LayoutConstants.playerSlot)
		{
			step = LayoutConstants.steerStep;
		}
		else
		{
			step = 3;
		}
		for (int j = 0; j < LayoutConstants.enemyCount; j++)
		{
			if (j != slot && entity.y <= enemies[j].y + enemies[j].height && entity.y + entity.height >= enemies[j].y)
			{
				if (movingLeft)
				{
					if (entity.x - step <= enemies[j].x + enemies[j].width && entity.x - step >= enemies[j].x)
					{
						if (slot == LayoutConstants.playerSlot)
						{
							entity.x = enemies[j].x + enemies[j].width;
						}
						return true;
					}
				}
				else if (entity.x + entity.width + step >= enemies[j].x && entity.x + step <= enemies[j].x)
				{
					if (slot == LayoutConstants.playerSlot)
					{
						entity.x = enemies[j].x - entity.width;
					}
					return true;
				}
			}
		}
		if (slot != LayoutConstants.playerSlot && entity.y <= player.y + player.height && entity.y + entity.height >= player.y)
		{
			if (movingLeft)
			{
				if (entity.x - step <= player.x + player.width && entity.x - step > player.x)
				{
					return true;
				}
			}
			else if (entity.x + entity.width + step >= player.x && entity.x + step <= player.x)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Enemy tick: speed and lane first, then obstacle avoidance, car collisions, tile checks and
	 * off-road recovery.
	 */
	public void updateEnemies()
	{
		for (int i = 0; i < LayoutConstants.enemyCount; i++)
		{
			updateEnemySpeed(enemies[i], i);
			updateEnemyLane(enemies[i], i);
		}
		for (int i = 0; i < LayoutConstants.enemyCount; i++)
		{
			for (int j = 0; j < LayoutConstants.obstacleCount; j++)
			{
				if (obstacles[j].visible)
				{
					// Within catchUpGap / 3 of a visible obstacle, the enemy sidesteps 4 pixels
					// away from the obstacle's centre and is checked again at once.
					if (Math.abs(enemies[i].y - obstacles[j].y) < LayoutConstants.catchUpGap / 3)
					{
						if (enemies[i].x > obstacles[j].x + (obstacles[j].width >> 1))
						{
							enemies[i].x += 4;
							resolveEnemyCollisions(enemies[i], i);
							checkEnemyTiles(enemies[i], i);
						}
						else
						{
							enemies[i].x -= 4;
							resolveEnemyCollisions(enemies[i], i);
							checkEnemyTiles(enemies[i], i);
						}
					}
					// An enemy slowed below 6 gets a fresh speed from randomInRange(10, 15), and
					// the obstacle is hidden. A speed equal to the previous slot's is bumped by
					// one so the two separate.
					if (enemies[i].health < 6 || enemies[i].health == 0)
					{
						enemies[i].health = GameCore.randomInRange(10, 15);
						enemies[i].healthGap = player.health - enemies[i].health;
						if (i > 0 && enemies[i].health == enemies[i - 1].health)
						{
							enemies[i].health++;
						}
						obstacles[j].visible = false;
					}
				}
			}
			resolveEnemyCollisions(enemies[i], i);
			checkEnemyTiles(enemies[i], i);
			// Off-road recovery runs only before this enemy finishes. After 10 blinking ticks it
			// returns in lane 1 or 2 with a speed from enemyBaseSpeed to enemyBaseSpeed +
			// speedSpread. After the finish, blinkTicks is held at 1.
			if (enemyDistances[i] < LayoutConstants.baseOffsetY)
			{
				if (!enemies[i].flipped)
				{
					enemies[i].blinkTicks++;
				}
				if (enemies[i].blinkTicks == 10)
				{
					enemies[i].blinkTicks = 0;
					enemies[i].flipped = true;
					enemies[i].health = GameCore.randomInRange(LayoutConstants.enemyBaseSpeed, LayoutConstants.enemyBaseSpeed + LayoutConstants.speedSpread);
					if (enemies[i].x < GameCore.screenWidth >> 1)
					{
						enemies[i].x = laneX[1];
					}
					else
					{
						enemies[i].x = laneX[2];
					}
				}
			}
			else
			{
				enemies[i].blinkTicks = 1;
			}
		}
	}

	/**
	 * Enemy road-tile checks, skipped once the enemy passes the finish distance. It first looks
	 * two rows ahead, which needs row to be at least 2, and nudges the car 3 pixels away from a
	 * gap or edge in an outer lane. The nudge is undone if it would hit another car.
	 */
	public void checkEnemyTiles(EnemyCar enemy, int slot)
	{
		int row = (enemy.worldY - enemy.health) / LayoutConstants.tileHeight;
		if (enemyDistances[slot] <= LayoutConstants.baseOffsetY)
		{
			// steer away from gaps two rows ahead
			if (tiles[row - 2][enemy.x / LayoutConstants.tileWidth] != LayoutConstants.leftGapTile && tiles[row - 2][enemy.x / LayoutConstants.tileWidth] != LayoutConstants.leftEdgeTile)
			{
				if ((tiles[row - 2][enemy.x / LayoutConstants.tileWidth] == LayoutConstants.rightGapTile || tiles[row - 2][enemy.x / LayoutConstants.tileWidth] == LayoutConstants.rightEdgeTile)
						&& laneOf(enemy.x + enemy.width - 1) == 3)
				{
					enemy.x -= 3;
					if (checkEnemyCollisions(enemy, slot) == LayoutConstants.hitLeft)
					{
						enemy.x += 3;
					}
				}
			}
			else if (laneOf(enemy.x) == 0)
			{
				enemy.x += 3;
				if (checkEnemyCollisions(enemy, slot) == LayoutConstants.hitRight)
				{
					enemy.x -= 3;
				}
			}
			// Same wall and gap rules as checkPlayerTiles, except that a falling enemy also shifts
			// up the screen by the drop and no fuel is charged.
			for (int j = 0; j <= 1 && row + j < LayoutConstants.mapRows; j++)
			{
				short tile = tiles[row + j][enemy.x / LayoutConstants.tileWidth];
				if (tile == LayoutConstants.leftGapTile && enemy.x < LayoutConstants.tileWidth + LayoutConstants.wallWidth - 1)
				{
					if (enemy.worldY - enemy.health >= (row + 1) * LayoutConstants.tileHeight || enemy.worldY < (row + 1) * LayoutConstants.tileHeight || j != 0)
					{
						enemy.x = LayoutConstants.tileWidth + LayoutConstants.wallWidth;
						break;
					}
					if (slot == LayoutConstants.playerSlot)
					{
						int drop = enemy.worldY - (row + 1) * LayoutConstants.tileHeight;
						enemy.health = 0;
						enemy.worldY -= drop;
						scrollY += drop;
						distance += drop;
						player.flipped = false;
						accelBits = 0;
						break;
					}
					int drop = enemy.worldY - (row + 1) * LayoutConstants.tileHeight;
					enemy.health = 0;
					enemy.worldY -= drop;
					enemy.y -= drop;
					enemyDistances[slot] += drop;
					enemy.flipped = false;
				}
				if ((tile == LayoutConstants.leftEdgeTile || tile == LayoutConstants.leftWallTile) && enemy.x < LayoutConstants.tileWidth + LayoutConstants.wallWidth)
				{
					enemy.x = LayoutConstants.tileWidth + LayoutConstants.wallWidth;
					break;
				}
				if (tile == LayoutConstants.rightGapTile && enemy.x + enemy.width - 1 > viewport.left + viewport.width - LayoutConstants.wallWidth + 1)
				{
					if (enemy.worldY - enemy.health >= (row + 1) * LayoutConstants.tileHeight || enemy.worldY < (row + 1) * LayoutConstants.tileHeight || j != 0)
					{
						enemy.x = viewport.left + viewport.width - LayoutConstants.wallWidth - enemy.width + 2;
						break;
					}
					if (slot == LayoutConstants.playerSlot)
					{
						int drop = enemy.worldY - (row + 1) * LayoutConstants.tileHeight;
						enemy.health = 0;
						enemy.worldY -= drop;
						scrollY += drop;
						distance += drop;
						player.flipped = false;
						accelBits = 0;
						break;
					}
					int drop = enemy.worldY - (row + 1) * LayoutConstants.tileHeight;
					enemy.health = 0;
					enemy.y -= drop;
					enemy.worldY -= drop;
					enemyDistances[slot] += drop;
					enemy.flipped = false;
				}
				if ((tile == LayoutConstants.rightEdgeTile || tile == LayoutConstants.rightWallTile) && enemy.x + enemy.width > viewport.left + viewport.width - LayoutConstants.wallWidth + 1)
				{
					enemy.x = viewport.left + viewport.width - LayoutConstants.wallWidth - enemy.width + 2;
					break;
				}
			}
			if (enemy.x + enemy.width >= viewport.left + viewport.width)
			{
				enemy.x = viewport.left + viewport.width - enemy.width;
				return;
			}
			if (enemy.x <= viewport.left)
			{
				enemy.x = viewport.left;
			}
			return;
		}
	}

	/**
	 * Reacts to enemy contacts. Being squeezed from both sides costs 4 speed, floored at 1 for
	 * enemies. A single side contact shifts the car 2 pixels away and retargets one lane over, or
	 * snaps it to the outer lane at the road edge.
	 */
	public void resolveEnemyCollisions(EnemyCar enemy, int slot)
	{
		int hits = checkEnemyCollisions(enemy, slot);
		if ((hits & LayoutConstants.hitLeft) != 0 && (hits & LayoutConstants.hitRight) != 0)
		{
			enemy.health -= 4;
			if (enemy.health <= 0)
			{
				if (slot == LayoutConstants.playerSlot)
				{
					enemy.health = 0;
				}
				else
				{
					enemy.health = 1;
				}
			}
		}
		else if ((hits & LayoutConstants.hitLeft) != 0)
		{
			if (enemy.x < laneX[3])
			{
				if (enemy.targetLane < 3)
				{
					enemy.targetLane++;
				}
				enemy.x += 2;
			}
			else
			{
				enemy.targetLane = 3;
				enemy.x = laneX[3];
			}
		}
		else if ((hits & LayoutConstants.hitRight) != 0)
		{
			if (enemy.x > laneX[0] + 1)
			{
				if (enemy.targetLane > 0)
				{
					enemy.targetLane--;
				}
				enemy.x -= 2;
			}
			else
			{
				enemy.targetLane = 0;
				enemy.x = laneX[0];
			}
		}
	}

	/**
	 * Enemy version of checkCollisions, with a softer rear contact: speed is set to the other
	 * car's minus 2 and floored at 1. For non-player slots the player also counts as an obstacle.
	 */
	public int checkEnemyCollisions(EnemyCar enemy, int slot)
	{
		int result = LayoutConstants.noHit;
		for (int j = 0; j < LayoutConstants.enemyCount; j++)
		{
			if (j != slot)
			{
				if (enemy.x <= enemies[j].x + enemies[j].width && enemy.x + enemy.width >= enemies[j].x)
				{
					int gap = Math.abs(enemy.health - enemies[j].health);
					if (enemy.y - gap <= enemies[j].y + enemies[j].height && enemy.y - gap >= enemies[j].y + enemies[j].height - (LayoutConstants.speedSpread << 1))
					{
						enemy.health = enemies[j].health - 2;
						enemies[j].health++;
						if (enemy.health <= 0)
						{
							enemy.health = 1;
							enemies[j].health += 2;
							if (enemies[j].health == 0 && slot != LayoutConstants.playerSlot)
							{
								if (enemyDistances[slot] >= LayoutConstants.baseOffsetY)
								{
									enemies[j].health = 10;
									enemy.y = enemies[j].y + enemies[j].height;
								}
								else
								{
									enemy.health = 2;
									int lane = laneOf(enemies[j].x);
									if (lane != 2 && lane != 3)
									{
										enemy.x = laneX[2];
									}
									else
									{
										enemy.x = laneX[1];
									}
								}
							}
						}
						return LayoutConstants.noHit;
					}
				}
				if (enemy.y < enemies[j].y + enemies[j].height - (LayoutConstants.speedSpread << 1) && enemy.y + enemy.height - (LayoutConstants.speedSpread << 1) > enemies[j].y)
				{
					if (enemy.x <= enemies[j].x + enemies[j].width && enemy.x > enemies[j].x)
					{
						result |= LayoutConstants.hitLeft;
					}
					if (enemy.x + enemy.width >= enemies[j].x && enemy.x <= enemies[j].x)
					{
						result |= LayoutConstants.hitRight;
					}
				}
			}
		}
		// Against the player, a rear contact sets the enemy to the player's speed minus 2 when the
		// player is at 14 or below; otherwise it takes 2 off the enemy's own speed. After the
		// player finishes, the player gains 6. An enemy brought to 0 restarts at 2. If the player
		// is stopped, it instead restarts at 4 + randomInRange(1, 3) in a lane away from the
		// player's.
		if (slot != LayoutConstants.playerSlot)
		{
			if (enemy.x <= player.x + player.width && enemy.x + enemy.width >= player.x)
			{
				int gap = Math.abs(enemy.health - player.health);
				if (enemy.y - gap <= player.y + player.height && enemy.y - gap >= player.y + player.height - (LayoutConstants.speedSpread << 1))
				{
					if (player.health <= 14)
					{
						enemy.health = player.health - 2;
					}
					else
					{
						enemy.health -= 2;
					}
					if (distance >= LayoutConstants.baseOffsetY)
					{
						player.health = player.health + 6;
					}
					if (enemy.health <= 0)
					{
						enemy.health = 2;
						if (player.health == 0)
						{
							enemy.health = 4 + GameCore.randomInRange(1, 3);
							int lane = laneOf(player.x);
							if (lane != 2 && lane != 3)
							{
								enemy.x = laneX[2];
							}
							else
							{
								enemy.x = laneX[1];
							}
						}
					}
					return LayoutConstants.noHit;
				}
			}
			// Side contact with the player moves the player left, by 1 pixel for hitLeft and by 5
			// for hitRight.
			if (enemy.y < player.y + player.height - (LayoutConstants.speedSpread << 1) && enemy.y + enemy.height - (LayoutConstants.speedSpread << 1) > player.y)
			{
				if (enemy.x <= player.x + player.width && enemy.x >= player.x)
				{
					result |= LayoutConstants.hitLeft;
					player.x--;
				}
				if (enemy.x + enemy.width >= player.x && enemy.x <= player.x)
				{
					result |= LayoutConstants.hitRight;
					player.x -= 5;
				}
			}
		}
		return result;
	}

	/**
	 * Maps x to a lane using the laneX boundaries; anything outside [laneX[0], laneX[3]) returns
	 * 3. With lanes at 19, 34, 49 and 64, x 40 is lane 1 and x 10 is lane 3.
	 */
	public int laneOf(int x)
	{
		if (x >= laneX[0] && x < laneX[1])
		{
			return 0;
		}
		if (x >= laneX[1] && x < laneX[2])
		{
			return 1;
		}
		if (x >= laneX[2] && x < laneX[3])
		{
			return 2;
		}
		return 3;
	}

	/**
	 * Rubber-banding while the enemy is on the road. More than catchUpGap / 3 behind the player,
	 * it draws a speed from min(player speed, enemyMaxSpeed) to enemyMaxSpeed. More than
	 * catchUpGap ahead, it slows to just below the player: randomInRange(7, 9) when the player is
	 * at 10, or 3 to 3 + speedSpread when the player is under 6.
	 */
	public void updateEnemySpeed(EnemyCar enemy, int slot)
	{
		if (enemy.flipped)
		{
			if (distance > enemyDistances[slot])
			{
				if (distance - enemyDistances[slot] > LayoutConstants.catchUpGap / 3)
				{
					int low;
					if (player.health >= LayoutConstants.enemyMaxSpeed)
					{
						low = LayoutConstants.enemyMaxSpeed;
					}
					else
					{
						low = player.health;
					}
					enemy.health = GameCore.randomInRange(low, LayoutConstants.enemyMaxSpeed);
				}
			}
			else if (enemyDistances[slot] > distance && enemyDistances[slot] - distance > LayoutConstants.catchUpGap)
			{
				if (player.health < 6)
				{
					int low = 3;
					enemy.health = GameCore.randomInRange(low, low + LayoutConstants.speedSpread);
				}
				else
				{
					int low = player.health - 3;
					int high = player.health - 1;
					if (low >= high)
					{
						high = low + 1;
					}
					enemy.health = GameCore.randomInRange(low, high);
				}
			}
		}
		// After its finish an enemy brakes by 2 per tick down to 0 and counts as off the road. An
		// enemy stopped short of the finish while the player has finished restarts at 3, so it
		// still reaches the line.
		if (enemyDistances[slot] >= LayoutConstants.baseOffsetY && enemy.health > 0)
		{
			enemy.health -= 2;
			enemy.flipped = false;
			if (enemy.health < 0)
			{
				enemy.health = 0;
			}
		}
		else if (distance >= LayoutConstants.baseOffsetY && enemyDistances[slot] < LayoutConstants.baseOffsetY && enemy.health <= 0)
		{
			enemy.health = 3;
		}
		// An enemy is visible within 50 pixels above or below the screen.
		if (enemy.y <= GameCore.screenHeight + 50 && enemy.y >= -50)
		{
			enemy.visible = true;
		}
		else
		{
			enemy.visible = false;
		}
	}

	/**
	 * Picks a new random target lane each time the enemy's distance passes another multiple of
	 * laneInterval (800 + 100 * slot). For slot 1, laneSteps goes from 0 to 1 at 900 and changes
	 * again at 1800; targets stay within 0 to 3.
	 */
	public void updateEnemyLane(EnemyCar enemy, int slot)
	{
		if (enemy.flipped && enemy.laneSteps + 1 == enemyDistances[slot] / enemy.laneInterval)
		{
			enemy.laneChanging = true;
			enemy.laneSteps = enemyDistances[slot] / enemy.laneInterval;
			if (GameCore.randomInRange(0, 100) < 50)
			{
				enemy.targetLane--;
				if (enemy.targetLane == -1)
				{
					enemy.targetLane = 0;
				}
			}
			else
			{
				enemy.targetLane++;
				if (enemy.targetLane == 4)
				{
					enemy.targetLane = 3;
				}
			}
		}
		moveEnemyToLane(enemy, slot);
	}

	/**
	 * Slides 3 pixels per tick toward the target lane unless blocked, snapping onto it when within
	 * steerStep, and stops once aligned.
	 */
	public void moveEnemyToLane(EnemyCar enemy, int slot)
	{
		if (enemy.laneChanging && enemy.flipped)
		{
			if (enemy.x == laneX[enemy.targetLane])
			{
				enemy.laneChanging = false;
			}
			else if (enemy.x > laneX[enemy.targetLane])
			{
				if (enemy.x - LayoutConstants.steerStep < laneX[enemy.targetLane])
				{
					enemy.x = laneX[enemy.targetLane];
				}
				else if (!isEnemyBlocked(enemy, slot, true))
				{
					enemy.x -= 3;
				}
			}
			else if (enemy.x < laneX[enemy.targetLane])
			{
				if (enemy.x + LayoutConstants.steerStep > laneX[enemy.targetLane])
				{
					enemy.x = laneX[enemy.targetLane];
				}
				else if (!isEnemyBlocked(enemy, slot, false))
				{
					enemy.x += 3;
				}
			}
		}
	}

	/**
	 * Same test as isBlocked, for an EnemyCar.
	 */
	public boolean isEnemyBlocked(EnemyCar enemy, int slot, boolean movingLeft)
	{
		int step;
		if (slot == LayoutConstants.playerSlot)
		{
			step = LayoutConstants.steerStep;
		}
		else
		{
			step = 3;
		}
		for (int j = 0; j < LayoutConstants.enemyCount; j++)
		{
			if (j != slot && enemy.y <= enemies[j].y + enemies[j].height && enemy.y + enemy.height >= enemies[j].y)
			{
				if (movingLeft)
				{
					if (enemy.x - step <= enemies[j].x + enemies[j].width && enemy.x - step >= enemies[j].x)
					{
						if (slot == LayoutConstants.playerSlot)
						{
							enemy.x = enemies[j].x + enemies[j].width;
						}
						return true;
					}
				}
				else if (enemy.x + enemy.width + step >= enemies[j].x && enemy.x + step <= enemies[j].x)
				{
					if (slot == LayoutConstants.playerSlot)
					{
						enemy.x = enemies[j].x - enemy.width;
					}
					return true;
				}
			}
		}
		if (slot != LayoutConstants.playerSlot && enemy.y <= player.y + player.height && enemy.y + enemy.height >= player.y)
		{
			if (movingLeft)
			{
				if (enemy.x - step <= player.x + player.width && enemy.x - step > player.x)
				{
					return true;
				}
			}
			else if (enemy.x + enemy.width + step >= player.x && enemy.x + step <= player.x)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws the HUD: fuel and nitro gauges of up to five cells overlapping by one pixel, the
	 * clock, the rank out of gridStep and the speed, then the progress bar.
	 */
	void paintHud(Graphics paramCanvasContext)
	{
		int blocks;
		int stats = 0;
		int gap = 1;

		paramCanvasContext.drawImage(this.hudPanel, LayoutConstants.boardOffsetX, 0, 20);
		// Number of fuel cells is fuel * 5 / maxFuel, but at least one while any fuel remains.
		// With maxFuel 100 and fuel 15 the division gives 0, so 1 cell is shown.
		blocks = this.fuel * 5 / LayoutConstants.maxFuel;
		if ((blocks == 0) && (this.fuel != 0))
		{
			blocks = 1;
		}
		for (int s = 0; s < blocks; s++)
		{
			GameCore.drawer.drawRegion(paramCanvasContext, this.spriteSheet, LayoutConstants.fuelGaugeX + (LayoutConstants.fuelCellWidth - gap) * s, LayoutConstants.fuelGaugeY, LayoutConstants.fuelCellSrcX, LayoutConstants.fuelCellSrcY, LayoutConstants.fuelCellWidth, LayoutConstants.cursorStepAlt, 0, 1);
		}
		if ((this.player.health * LayoutConstants.speedBarCells / LayoutConstants.speedScale == 0) && (this.player.health != 0))
		{
			stats = 1;
		}
		blocks = nitroCount * 5 / LayoutConstants.maxNitro;
		for (int s = 0; s < blocks; s++)
		{
			GameCore.drawer.drawRegion(paramCanvasContext, this.spriteSheet, LayoutConstants.nitroGaugeX + (LayoutConstants.nitroCellWidth - gap) * s, LayoutConstants.nitroGaugeY, LayoutConstants.nitroCellSrcX, LayoutConstants.nitroCellSrcY, LayoutConstants.nitroCellWidth, LayoutConstants.nitroCellHeight, 0, 1);
		}
		int a = (this.timeTicks / 20) % 60;
		int minutes = (this.timeTicks / 20) / 60;
		int c = a / 10;
		int g = a % 10;
		String time = "0" + Integer.toString(minutes) + ":" + Integer.toString(c) + Integer.toString(g);
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetC);
		a = 2;
		GameCanvas.fontSheet.drawText(paramCanvasContext, GameCanvas.strings.getString(43) + " ", (this.hudPanel.getHeight() << 1) + a - 1, LayoutConstants.timeY - 3, 24);
		GameCanvas.fontSheet.drawText(paramCanvasContext, time, (this.hudPanel.getHeight() << 1) + a + 6, LayoutConstants.timeY - 3, 4);

		// Rank is recomputed only before the finish, so it freezes at the finishing position.
		if (distance < LayoutConstants.baseOffsetY)
		{
			this.rank = computeRank();
		}
		GameCanvas.fontSheet.drawText(paramCanvasContext, Integer.toString(rank), LayoutConstants.rankTextX, LayoutConstants.rankTextY, 4);
		GameCanvas.fontSheet.drawText(paramCanvasContext, "/", LayoutConstants.rankTextX + GameCanvas.fontSheet.stringWidth("4") + 1, LayoutConstants.rankTextY + 1, 4);
		GameCanvas.fontSheet.drawText(paramCanvasContext, Integer.toString(LayoutConstants.gridStep), LayoutConstants.rankTextX + (GameCanvas.fontSheet.stringWidth("4") << 1), LayoutConstants.rankTextY, 4);

		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetC);
		GameCanvas.fontSheet.drawText(paramCanvasContext, GameCanvas.strings.getString(8), LayoutConstants.speedTextX, LayoutConstants.speedTextY - GameCanvas.fontSheet.getHeight() + 2, 20);
		// Displayed speed is health times 20, so a health of 12 shows as 240.
		GameCanvas.fontSheet.drawText(paramCanvasContext, Integer.toString(player.health * 20), LayoutConstants.speedTextX, LayoutConstants.speedTextY, 4);
		paintProgressBar(paramCanvasContext);
	}

	/**
	 * Vertical progress bar at x 8. Markers rise by barHeight * distance / baseOffsetY; with
	 * barHeight 90, a racer halfway round sits 45 pixels above the bar's base.
	 */
	public void paintProgressBar(Graphics paramCanvasContext)
	{
		int x = 8;
		// Centres the bar frame between the bottom of the HUD panel and the bottom of the screen;
		// >> applies to the whole sum.
		int y = this.hudPanel.getHeight() + GameCore.screenHeight - this.barFrame.getHeight() >> 1;
		int barHeight = this.barFrame.getHeight() - 10;
		int iconX = x + 1;
		int baseY = y + barHeight + 4;
		// barFill holds four car icons side by side; the player uses column menuSelection.
		int iconWidth = this.barFill.getWidth() / 4;
		int iconHeight = this.barFill.getHeight();
		paramCanvasContext.drawImage(this.barFrame, x, y, 20);
		int playerProgress = barHeight * distance / LayoutConstants.baseOffsetY;
		GameCore.drawer.drawRegion(paramCanvasContext, this.barFill, iconX, baseY - playerProgress, iconWidth * GameCore.menuSelection, 0, iconWidth, iconHeight, 0, 1);
		for (int s = 0; s < LayoutConstants.enemyCount; s++)
		{
			int offset = 0;
			int a = barHeight * enemyDistances[s] / LayoutConstants.baseOffsetY;
			// Enemy markers are capped two icon heights beyond the bar's full height, so finished
			// enemies stay near the bar.
			if (a > barHeight + (iconHeight << 1))
			{
				a = barHeight + (iconHeight << 1);
			}
			if (s > 0)
			{
				offset = (s + 1) * iconWidth;
			}
			// keep overlapping markers apart
			if (a == playerProgress)
			{
				if (enemyDistances[s] > distance)
				{
					a++;
				}
				else if (enemyDistances[s] < distance)
				{
					a--;
				}
			}
			// Enemies take the icon columns the player did not choose: slot s uses column s below
			// menuSelection and column s + 1 at or above it, matching paintEnemies.
			if (GameCore.menuSelection != s)
			{
				if (s > GameCore.menuSelection)
				{
					GameCore.drawer.drawRegion(paramCanvasContext, this.barFill, iconX + iconWidth + offset, baseY - a, (s + 1) * iconWidth, 0, iconWidth, iconHeight, 0, 1);
				}
				else
				{
					GameCore.drawer.drawRegion(paramCanvasContext, this.barFill, iconX + iconWidth + offset, baseY - a, s * iconWidth, 0, iconWidth, iconHeight, 0, 1);
				}
			}
			else
			{
				GameCore.drawer.drawRegion(paramCanvasContext, this.barFill, iconX + iconWidth + offset, baseY - a, (s + 1) * iconWidth, 0, iconWidth, iconHeight, 0, 1);
			}
		}
	}

	/**
	 * Returns the player's 1-based index in rankOrder, or gridStep + 1 if the player is not found.
	 */
	public int computeRank()
	{
		int r;
		for (r = 0; r < LayoutConstants.gridStep && this.rankOrder[r] != LayoutConstants.playerSlot; r++)
		{
		}
		return r + 1;
	}

	/**
	 * Draws the race and applies the per-frame race rules: world, trails, cars, ranking and HUD,
	 * then the countdown, the finish and fuel-out slowdowns, and the outcome.
	 */
	void paintGame(Graphics paramCanvasContext)
	{
		paramCanvasContext.setColor(0);
		paramCanvasContext.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

		paintWorld(paramCanvasContext);
		for (int i = 0; i < LayoutConstants.enemyCount; i++)
		{
			paintEnemyTrail(enemies[i], paramCanvasContext);
		}
		paintPlayerTrail(player, paramCanvasContext);
		paintPlayer(paramCanvasContext);
		paintEnemies(paramCanvasContext);
		sortRanks();
		paintHud(paramCanvasContext);
		// Countdown lasts 40 frames. At the end every enemy gets randomInRange(10, 15), bumped by
		// one if it equals the previous slot's speed. stepCounter is held at 0, so no fuel drains
		// before the start.
		if (distance == 0 && !this.running)
		{
			this.countdownTicks++;
			paintCountdown(paramCanvasContext);
			if (this.countdownTicks == 40)
			{
				this.running = true;
				this.countdownTicks = 0;
				for (int i = 0; i < LayoutConstants.enemyCount; i++)
				{
					enemies[i].health = GameCore.randomInRange(10, 15);
					enemies[i].healthGap = player.health - enemies[i].health;
					if (i > 0 && enemies[i].health == enemies[i - 1].health)
					{
						enemies[i].health++;
					}
				}
			}
			this.stepCounter = 0;
		}
		// Past the finish the player brakes by 3 per frame down to 0, with throttle cut and
		// running cleared.
		if (distance >= LayoutConstants.baseOffsetY && player.health > 0)
		{
			player.health -= 3;
			if (player.health < 0)
			{
				player.health = 0;
			}
			this.accelBits = 0;
			this.running = false;
		}
		// With no fuel the car loses 1 speed per frame until it stops.
		if (this.fuel <= 0)
		{
			player.health--;
			if (player.health < 0)
			{
				player.health = 0;
			}
			this.accelBits = 0;
			this.running = false;
		}

		// Stopping before the finish with no fuel, or finishing third or worse, is a loss (screen
		// 19). Finishing first or second is a win (screen 18), which adds 1000 times fuel *
		// cursorStepAlt / maxFuel to the bonus, with the division done first. Either way the bonus
		// joins the total and musicPending cues the result painter.
		if (!this.running && distance < LayoutConstants.baseOffsetY && this.fuel == 0 && player.health == 0)
		{
			GameCore.screen = 19;
			this.musicPending = true;
			GameCore.totalScore += GameCore.bonusScore;
		}
		else if (!this.running && distance >= LayoutConstants.baseOffsetY && rank > 2)
		{
			GameCore.screen = 19;
			this.musicPending = true;
			GameCore.totalScore += GameCore.bonusScore;
		}
		else if (!this.running && distance >= LayoutConstants.baseOffsetY && rank <= 2)
		{
			GameCore.bonusScore += (1000 * (this.fuel * LayoutConstants.cursorStepAlt / LayoutConstants.maxFuel));
			GameCore.totalScore += GameCore.bonusScore;
			GameCore.screen = 18;
			this.musicPending = true;
			this.checkpointTicks = this.lastCheckpoint;
		}
		if (this.running && GameCore.screen == 18)
		{
			this.roundTicks++;
			if (this.roundTicks % LayoutConstants.frameMillis == 0)
			{
				this.lastCheckpoint++;
			}
		}
	}

	/**
	 * Draws five one-pixel columns around the car position in the current colour, shortened by the
	 * vertical shake. Off the road it is skipped on every third blink tick, which makes it
	 * flicker.
	 */
	public void paintPlayerTrail(EntityState paramObject, Graphics paramCanvasContext)
	{
		EntityState a = paramObject;
		if ((a.flipped || (a.blinkTicks % 3) != 0))
		{
			int b5;
			if ((a.health != 0) && (a.shaking))
			{
				b5 = a.shakeY;
			}
			else
			{
				b5 = 0;
			}
			paramCanvasContext.fillRect((a.x + a.shakeX) - 2, (a.y + a.shakeY) + 3, 1, LayoutConstants.carHeight - 4 - b5);
			paramCanvasContext.fillRect((a.x + a.shakeX) - 1, (a.y + a.shakeY) + 2, 1, LayoutConstants.carHeight - 2 - b5);
			paramCanvasContext.fillRect((a.x + a.shakeX), (a.y + a.shakeY) + 1, 1, LayoutConstants.carHeight - 2 - b5);
			paramCanvasContext.fillRect((a.x + a.shakeX) + 1, (a.y + a.shakeY) + 2, 1, LayoutConstants.carHeight - 2 - b5);
			paramCanvasContext.fillRect((a.x + a.shakeX) + 2, (a.y + a.shakeY) + 3, 1, LayoutConstants.carHeight - 4 - b5);
		}
	}

	/**
	 * Same trail, for an enemy car.
	 */
	public void paintEnemyTrail(EnemyCar paramObject, Graphics paramCanvasContext)
	{
		EnemyCar a = paramObject;
		if ((a.flipped || (a.blinkTicks % 3) != 0))
		{
			int b5;
			if ((a.health != 0) && (a.shaking))
			{
				b5 = a.shakeY;
			}
			else
			{
				b5 = 0;
			}
			paramCanvasContext.fillRect((a.x + a.shakeX) - 2, (a.y + a.shakeY) + 3, 1, LayoutConstants.carHeight - 4 - b5);
			paramCanvasContext.fillRect((a.x + a.shakeX) - 1, (a.y + a.shakeY) + 2, 1, LayoutConstants.carHeight - 2 - b5);
			paramCanvasContext.fillRect((a.x + a.shakeX), (a.y + a.shakeY) + 1, 1, LayoutConstants.carHeight - 2 - b5);
			paramCanvasContext.fillRect((a.x + a.shakeX) + 1, (a.y + a.shakeY) + 2, 1, LayoutConstants.carHeight - 2 - b5);
			paramCanvasContext.fillRect((a.x + a.shakeX) + 2, (a.y + a.shakeY) + 3, 1, LayoutConstants.carHeight - 4 - b5);
		}
	}

	/**
	 * Countdown popup: a centred box with one light from frame 10, two from 15, three from 25, and
	 * three green lights from 35 to 40 (both sets are drawn at 35). The level title and a
	 * per-level subtitle appear above the box.
	 */
	public void paintCountdown(Graphics paramCanvasContext)
	{
		LayoutConstants.countdownX = GameCore.screenWidth - LayoutConstants.countdownWidth >> 1;
		LayoutConstants.countdownY = GameCore.screenHeight - LayoutConstants.countdownHeight >> 1;
		LayoutConstants.lightX = LayoutConstants.countdownX + 6;
		LayoutConstants.lightY = LayoutConstants.countdownY + 7;
		GameCore.drawer.drawRegion(paramCanvasContext, this.popupImage, LayoutConstants.countdownX, LayoutConstants.countdownY, LayoutConstants.countdownSrcX, LayoutConstants.countdownSrcY, this.popupImage.getWidth(), LayoutConstants.countdownHeight, 0, 1);
		if (this.countdownTicks >= 10 && this.countdownTicks < 15)
		{
			GameCore.drawer.drawRegion(paramCanvasContext, this.popupImage, LayoutConstants.lightX, LayoutConstants.lightY, LayoutConstants.lightSrcX, LayoutConstants.lightSrcY, LayoutConstants.lightWidth, LayoutConstants.lightHeight, 0, 1);
		}
		else if (this.countdownTicks >= 15 && this.countdownTicks < 25)
		{
			GameCore.drawer.drawRegion(paramCanvasContext, this.popupImage, LayoutConstants.lightX, LayoutConstants.lightY, LayoutConstants.lightSrcX, LayoutConstants.lightSrcY, LayoutConstants.lightWidth, LayoutConstants.lightHeight, 0, 1);
			GameCore.drawer.drawRegion(paramCanvasContext, this.popupImage, LayoutConstants.lightX + LayoutConstants.lightGap + LayoutConstants.lightHeight, LayoutConstants.lightY, LayoutConstants.lightSrcX, LayoutConstants.lightSrcY, LayoutConstants.lightWidth, LayoutConstants.lightHeight, 0, 1);
		}
		if (this.countdownTicks >= 25 && this.countdownTicks <= 35)
		{
			GameCore.drawer.drawRegion(paramCanvasContext, this.popupImage, LayoutConstants.lightX, LayoutConstants.lightY, LayoutConstants.lightSrcX, LayoutConstants.lightSrcY, LayoutConstants.lightWidth, LayoutConstants.lightHeight, 0, 1);
			GameCore.drawer.drawRegion(paramCanvasContext, this.popupImage, LayoutConstants.lightX + LayoutConstants.lightGap + LayoutConstants.lightHeight, LayoutConstants.lightY, LayoutConstants.lightSrcX, LayoutConstants.lightSrcY, LayoutConstants.lightWidth, LayoutConstants.lightHeight, 0, 1);
			GameCore.drawer.drawRegion(paramCanvasContext, this.popupImage, LayoutConstants.lightX + (LayoutConstants.lightGap + LayoutConstants.lightHeight << 1), LayoutConstants.lightY, LayoutConstants.lightSrcX, LayoutConstants.lightSrcY, LayoutConstants.lightWidth, LayoutConstants.lightHeight, 0, 1);
		}
		if (this.countdownTicks >= 35 && this.countdownTicks <= 40)
		{
			GameCore.drawer.drawRegion(paramCanvasContext, this.popupImage, LayoutConstants.lightX, LayoutConstants.lightY, LayoutConstants.greenSrcX, LayoutConstants.greenSrcY, LayoutConstants.greenWidth, LayoutConstants.lightHeight, 0, 1);
			GameCore.drawer.drawRegion(paramCanvasContext, this.popupImage, LayoutConstants.lightX + LayoutConstants.lightGap + LayoutConstants.lightHeight, LayoutConstants.lightY, LayoutConstants.greenSrcX, LayoutConstants.greenSrcY, LayoutConstants.greenWidth, LayoutConstants.lightHeight, 0, 1);
			GameCore.drawer.drawRegion(paramCanvasContext, this.popupImage, LayoutConstants.lightX + (LayoutConstants.lightGap + LayoutConstants.lightHeight << 1), LayoutConstants.lightY, LayoutConstants.greenSrcX, LayoutConstants.greenSrcY, LayoutConstants.greenWidth, LayoutConstants.lightHeight, 0, 1);
		}
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		int lineGap = GameCanvas.fontSheet.charWidth("A") + (GameCanvas.fontSheet.charWidth("A") >> 2);
		// The title sits above the box by half of popupImage's width minus 20; levels 6 to 10
		// reuse the subtitles of 1 to 5.
		GameCanvas.fontSheet.drawText(paramCanvasContext, assets.getString(64) + " " + GameCore.levelNumber, GameCore.screenWidth >> 1, LayoutConstants.countdownY - (this.popupImage.getWidth() - 20 >> 1), 17);
		switch (GameCore.levelNumber)
		{
		case 1:
		case 6:
			GameCanvas.fontSheet.drawText(paramCanvasContext, assets.getString(3), GameCore.screenWidth >> 1, LayoutConstants.countdownY - (this.popupImage.getWidth() - 20 >> 1) + lineGap, 17);
			break;
		case 2:
		case 7:
			GameCanvas.fontSheet.drawText(paramCanvasContext, assets.getString(4), GameCore.screenWidth >> 1, LayoutConstants.countdownY - (this.popupImage.getWidth() - 20 >> 1) + lineGap, 17);
			break;
		case 3:
		case 8:
			GameCanvas.fontSheet.drawText(paramCanvasContext, assets.getString(5), GameCore.screenWidth >> 1, LayoutConstants.countdownY - (this.popupImage.getWidth() - 20 >> 1) + lineGap, 17);
			break;
		case 4:
		case 9:
			GameCanvas.fontSheet.drawText(paramCanvasContext, assets.getString(6), GameCore.screenWidth >> 1, LayoutConstants.countdownY - (this.popupImage.getWidth() - 20 >> 1) + lineGap, 17);
			break;
		case 5:
		case 10:
			GameCanvas.fontSheet.drawText(paramCanvasContext, assets.getString(7), GameCore.screenWidth >> 1, LayoutConstants.countdownY - (this.popupImage.getWidth() - 20 >> 1) + lineGap, 17);
			break;
		default:
			break;
		}
	}

	/**
	 * Orders rankOrder by progress, highest first, using the player's distance or the enemy's
	 * entry in enemyDistances. It starts from last frame's order and swaps only on strict
	 * inequality.
	 */
	public void sortRanks()
	{
		int[] progress = new int[LayoutConstants.gridStep];
		for (int i = 0; i < LayoutConstants.gridStep; i++)
		{
			if (rankOrder[i] == LayoutConstants.playerSlot)
			{
				progress[i] = distance;
			}
			else
			{
				progress[i] = enemyDistances[rankOrder[i]];
			}
		}
		for (int i = 0; i < LayoutConstants.gridStep; i++)
		{
			for (int j = LayoutConstants.gridStep - 1; j > i; j--)
			{
				if (progress[i] < progress[j])
				{
					int temp = progress[i];
					progress[i] = progress[j];
					progress[j] = temp;
					int slot = rankOrder[i];
					rankOrder[i] = rankOrder[j];
					rankOrder[j] = slot;
				}
			}
		}
	}

	/**
	 * Draws the player's car from sprite column menuSelection, skipped on every third blink tick
	 * while off the road, plus the nitro flame under it while boosting.
	 */
	public void paintPlayer(Graphics paramCanvasContext)
	{
		if (player.flipped || player.blinkTicks % 3 != 0)
		{
			GameCore.drawer.drawRegion(paramCanvasContext, this.spriteSheet, player.x + LayoutConstants.boardOffsetX, player.y, LayoutConstants.carSrcX + GameCore.menuSelection * LayoutConstants.carWidth, LayoutConstants.carSrcY, LayoutConstants.carWidth, LayoutConstants.carHeight, 0, 1);
			if (this.nitroActive && player.health != 0)
			{
				GameCore.drawer.drawRegion(paramCanvasContext, this.lightImage, player.x + LayoutConstants.boardOffsetX + spriteFrames[nitroIndex].offsetX, player.y + player.height + spriteFrames[nitroIndex].offsetY, spriteFrames[nitroIndex].srcX, spriteFrames[nitroIndex].srcY, spriteFrames[nitroIndex].srcWidth,
						spriteFrames[nitroIndex].srcHeight, 0, 1);
				GameCore.drawer.drawRegion(paramCanvasContext, this.lightImage, player.x + LayoutConstants.boardOffsetX + spriteFrames[nitroIndex].offsetX, player.y + player.height + spriteFrames[nitroIndex].offsetY, spriteFrames[nitroIndex].srcX, spriteFrames[nitroIndex].srcY, spriteFrames[nitroIndex].srcWidth,
						spriteFrames[nitroIndex].srcHeight, 0, 1);
				// flame animation loops between the last two frames
				if (nitroIndex == 2)
				{
					nitroIndex = 3;
				}
				else if (nitroIndex == 3)
				{
					nitroIndex = 2;
				}
				else if (nitroIndex < 2)
				{
					nitroIndex++;
				}
			}
		}
	}

	/**
	 * Draws visible enemies with the same blink rule. Each uses sprite column i, or i + 1 from
	 * menuSelection upward, so no enemy shares the player's car sprite.
	 */
	public void paintEnemies(Graphics paramCanvasContext)
	{
		for (int i = 0; i < LayoutConstants.enemyCount; i++)
		{
			if (enemies[i].visible && (enemies[i].flipped || enemies[i].blinkTicks % 3 != 0))
			{
				if (GameCore.menuSelection != i)
				{
					if (i > GameCore.menuSelection)
					{
						GameCore.drawer.drawRegion(paramCanvasContext, this.spriteSheet, enemies[i].x + LayoutConstants.boardOffsetX, enemies[i].y, LayoutConstants.enemySrcX + (i + 1) * LayoutConstants.enemyWidth, LayoutConstants.enemySrcY, LayoutConstants.enemyWidth, LayoutConstants.enemyHeight,
								0, 1);
					}
					else
					{
						GameCore.drawer.drawRegion(paramCanvasContext, this.spriteSheet, enemies[i].x + LayoutConstants.boardOffsetX, enemies[i].y, LayoutConstants.enemySrcX + i * LayoutConstants.enemyWidth, LayoutConstants.enemySrcY, LayoutConstants.enemyWidth, LayoutConstants.enemyHeight, 0, 1);
					}
				}
				else
				{
					GameCore.drawer.drawRegion(paramCanvasContext, this.spriteSheet, enemies[i].x + LayoutConstants.boardOffsetX, enemies[i].y, LayoutConstants.enemySrcX + (i + 1) * LayoutConstants.enemyWidth, LayoutConstants.enemySrcY, LayoutConstants.enemyWidth, LayoutConstants.enemyHeight, 0, 1);
				}
			}
		}
	}

	/**
	 * Scrolls and draws the world. Before the finish the map scrolls by the player's speed and the
	 * car stays put; after it the map stops and the car drives up the screen. Then come the finish
	 * and start lines, the pickups, the level's hazard set, and the obstacles, which are tested
	 * against each car.
	 */
	public void paintWorld(Graphics paramCanvasContext)
	{
		if (GameCore.screen == 4)
		{
			if (distance < LayoutConstants.baseOffsetY)
			{
				scrollY += player.health;
			}
			else
			{
				player.y -= player.health;
			}
			scrollX = 0;
		}
		paintTiles(paramCanvasContext, scrollX, scrollY);
		// finishZone is one screen height short of the finish; from there on the finish line is
		// drawn.
		LayoutConstants.finishZone = LayoutConstants.baseOffsetY - GameCore.screenHeight;
		if (distance >= LayoutConstants.finishZone)
		{
			paintFinishLine(paramCanvasContext);
		}
		if (distance < GameCore.screenHeight >> 1)
		{
			paintStartLine(paramCanvasContext);
		}
		paintFuel(paramCanvasContext);
		paintNitro(paramCanvasContext);
		switch (GameCore.levelNumber)
		{
		case 1:
		case 6:
			paintHazardsA(paramCanvasContext);
			break;
		case 2:
		case 7:
			paintHazardsB(paramCanvasContext);
			break;
		case 3:
		case 8:
			paintTraps(paramCanvasContext);
			break;
		case 4:
		case 9:
			paintHazardsB(paramCanvasContext);
			break;
		case 5:
		case 10:
			paintHazardsA(paramCanvasContext);
			break;
		default:
			break;
		}
		for (int i = 0; i < LayoutConstants.enemyCount; i++)
		{
			paintEnemyObstacles(enemies[i], paramCanvasContext);
		}
		paintObstacles(player, paramCanvasContext);
	}

	/**
	 * While shaking, shifts both offsets by -shakeStep on even ticks in the first half of the
	 * countdown and by +shakeStep on even ticks in the second half. With duration 10 and step 1,
	 * ticks 10, 8 and 6 reach -3 and ticks 4 and 2 bring it to -1, before updateGame zeroes it.
	 */
	public void updateShake(EntityState entity, int x, int y)
	{
		if (entity.shakeTicks >= LayoutConstants.shakeDuration / 2 && entity.shakeTicks % 2 == 0)
		{
			entity.shakeX -= LayoutConstants.shakeStep;
			if (entity.shakeTicks % 2 == 0)
			{
				entity.shakeY -= LayoutConstants.shakeStep;
			}
		}
		else if (entity.shakeTicks < LayoutConstants.shakeDuration / 2 && entity.shakeTicks % 2 == 0)
		{
			entity.shakeX += LayoutConstants.shakeStep;
			if (entity.shakeTicks % 2 == 0)
			{
				entity.shakeY += LayoutConstants.shakeStep;
			}
		}
	}

	/**
	 * Same shake, for an enemy car.
	 */
	public void updateEnemyShake(EnemyCar enemy, int x, int y)
	{
		if (enemy.shakeTicks >= LayoutConstants.shakeDuration / 2 && enemy.shakeTicks % 2 == 0)
		{
			enemy.shakeX -= LayoutConstants.shakeStep;
			if (enemy.shakeTicks % 2 == 0)
			{
				enemy.shakeY -= LayoutConstants.shakeStep;
			}
		}
		else if (enemy.shakeTicks < LayoutConstants.shakeDuration / 2 && enemy.shakeTicks % 2 == 0)
		{
			enemy.shakeX += LayoutConstants.shakeStep;
			if (enemy.shakeTicks % 2 == 0)
			{
				enemy.shakeY += LayoutConstants.shakeStep;
			}
		}
	}

	/**
	 * For each obstacle in view while racing: marks it visible, tests the car against its middle
	 * line, keeps shaking set while a shake countdown is under way, and costs 1 speed per frame
	 * once that countdown has started. The first contact frame, when shakeTicks is still full,
	 * costs nothing.
	 */
	public void paintObstacles(EntityState entity, Graphics paramCanvasContext)
	{
		for (int i = 0; i < LayoutConstants.obstacleCount; i++)
		{
			if (this.running)
			{
				if (obstacles[i].worldY >= -scrollY - entity.health && obstacles[i].worldY < -scrollY + GameCore.screenHeight)
				{
					obstacles[i].visible = true;
					entity.shaking = hitsObstacle(entity, obstacles[i].x, obstacles[i].worldY, this.obstacleImage.getWidth(), obstacles[i].height);
					if (!entity.shaking && entity.shakeTicks != LayoutConstants.shakeDuration)
					{
						entity.shaking = true;
					}
					if (entity.shaking && entity.shakeTicks != LayoutConstants.shakeDuration)
					{
						entity.health--;
						if (entity.health <= 0)
						{
							entity.health = 0;
							entity.shakeX = 0;
							entity.shakeY = 0;
						}
					}
					GameCore.drawer.drawRegion(paramCanvasContext, this.obstacleImage, LayoutConstants.boardOffsetX + obstacles[i].x, scrollY + obstacles[i].worldY, 0, 0, this.obstacleImage.getWidth(), obstacles[i].height, 0, 1);
				}
				else
				{
					obstacles[i].visible = false;
				}
			}
		}
	}

	/**
	 * Enemy version; an enemy slowed to 0 restarts at enemyBaseSpeed.
	 */
	public void paintEnemyObstacles(EnemyCar enemy, Graphics paramCanvasContext)
	{
		for (int i = 0; i < LayoutConstants.obstacleCount; i++)
		{
			if (this.running)
			{
				if (obstacles[i].worldY >= -scrollY - enemy.health && obstacles[i].worldY < -scrollY + GameCore.screenHeight)
				{
					obstacles[i].visible = true;
					enemy.shaking = enemyHitsObstacle(enemy, obstacles[i].x, obstacles[i].worldY, this.obstacleImage.getWidth(), obstacles[i].height);
					if (!enemy.shaking && enemy.shakeTicks != LayoutConstants.shakeDuration)
					{
						enemy.shaking = true;
					}
					if (enemy.shaking && enemy.shakeTicks != LayoutConstants.shakeDuration)
					{
						enemy.health--;
						if (enemy.health <= 0)
						{
							enemy.health = LayoutConstants.enemyBaseSpeed;
							enemy.shakeX = 0;
							enemy.shakeY = 0;
						}
					}
					GameCore.drawer.drawRegion(paramCanvasContext, this.obstacleImage, LayoutConstants.boardOffsetX + obstacles[i].x, scrollY + obstacles[i].worldY, 0, 0, this.obstacleImage.getWidth(), obstacles[i].height, 0, 1);
				}
				else
				{
					obstacles[i].visible = false;
				}
			}
		}
	}

	/**
	 * Traps stop the player and any enemy they catch, using a test width 10 pixels narrower than
	 * the image. hitFlash is set only if the player was moving.
	 */
	public void paintTraps(Graphics paramCanvasContext)
	{
		for (int i = 0; i < LayoutConstants.trapCount; i++)
		{
			if (this.running)
			{
				if (traps[i].worldY >= -scrollY - player.health && traps[i].worldY < -scrollY + GameCore.screenHeight)
				{
					traps[i].visible = true;
					if (hitsPlayer(traps[i].x, traps[i].worldY, this.trapImage.getWidth() - 10, traps[i].height))
					{
						if (player.health != 0)
						{
							this.hitFlash = true;
						}
						player.health = 0;
					}
					hitEnemies(traps[i].x, traps[i].worldY, this.trapImage.getWidth() - 10, traps[i].height);
					GameCore.drawer.drawRegion(paramCanvasContext, this.trapImage, LayoutConstants.boardOffsetX + traps[i].x, scrollY + traps[i].worldY, 0, 0, this.trapImage.getWidth(), traps[i].height, 0, 1);
				}
				else
				{
					traps[i].visible = false;
				}
			}
		}
	}

	/**
	 * Draws uncollected nitro pickups in view. Touching one collects it and adds a charge; the
	 * count is capped at maxNitro after the loop.
	 */
	public void paintNitro(Graphics paramCanvasContext)
	{
		for (int i = 0; i < this.powerupCount; i++)
		{
			if (powerups[i].flipped && powerups[i].worldY >= -scrollY - player.health && powerups[i].worldY < -scrollY + GameCore.screenHeight)
			{
				if (touchesPlayer(powerups[i].x, powerups[i].worldY, powerups[i].width, powerups[i].height))
				{
					powerups[i].flipped = false;
					nitroCount++;
					System.out.println("iNitro_invent :- " + nitroCount);
				}
				GameCore.drawer.drawRegion(paramCanvasContext, this.spriteSheet, LayoutConstants.boardOffsetX + powerups[i].x, scrollY + powerups[i].worldY, LayoutConstants.nitroSrcX, LayoutConstants.nitroSrcY, powerups[i].width, powerups[i].height, 0, 1);
			}
		}
		if (nitroCount > LayoutConstants.maxNitro)
		{
			nitroCount = LayoutConstants.maxNitro;
		}
	}

	/**
	 * Same for fuel pickups: each adds 2 * fuelDrain, capped at maxFuel.
	 */
	public void paintFuel(Graphics paramCanvasContext)
	{
		for (int i = 0; i < this.coinCount; i++)
		{
			if (coins[i].flipped && coins[i].worldY >= -scrollY - player.health && coins[i].worldY < -scrollY + GameCore.screenHeight)
			{
				if (touchesPlayer(coins[i].x, coins[i].worldY, coins[i].width, coins[i].height))
				{
					coins[i].flipped = false;
					this.fuel += LayoutConstants.fuelDrain << 1;
				}
				GameCore.drawer.drawRegion(paramCanvasContext, this.spriteSheet, LayoutConstants.boardOffsetX + coins[i].x, scrollY + coins[i].worldY, LayoutConstants.fuelSrcX, LayoutConstants.fuelSrcY, coins[i].width, coins[i].height, 0, 1);
			}
		}
		if (this.fuel > LayoutConstants.maxFuel)
		{
			this.fuel = LayoutConstants.maxFuel;
		}
	}

	/**
	 * Hazard set A uses the same stopping rules as traps, at full image width.
	 */
	public void paintHazardsA(Graphics paramCanvasContext)
	{
		for (int i = 0; i < LayoutConstants.hazardACount; i++)
		{
			if (this.running)
			{
				if (hazardsA[i].worldY >= -scrollY - player.health && hazardsA[i].worldY < -scrollY + GameCore.screenHeight)
				{
					hazardsA[i].visible = true;
					if (hitsPlayer(hazardsA[i].x, hazardsA[i].worldY, hazardsA[i].width, hazardsA[i].height))
					{
						if (player.health != 0)
						{
							this.hitFlash = true;
						}
						player.health = 0;
					}
					hitEnemies(hazardsA[i].x, hazardsA[i].worldY, hazardsA[i].width, hazardsA[i].height);
					GameCore.drawer.drawRegion(paramCanvasContext, this.hazardImageA, LayoutConstants.boardOffsetX + hazardsA[i].x, scrollY + hazardsA[i].worldY, 0, 0, this.hazardImageA.getWidth(), this.hazardImageA.getHeight(), 0, 1);
				}
				else
				{
					hazardsA[i].visible = false;
				}
			}
		}
	}

	/**
	 * Hazard set B stops the player without the hit flash.
	 */
	public void paintHazardsB(Graphics paramCanvasContext)
	{
		for (int i = 0; i < LayoutConstants.hazardBCount; i++)
		{
			if (this.running)
			{
				if (hazardsB[i].worldY >= -scrollY - player.health && hazardsB[i].worldY < -scrollY + GameCore.screenHeight)
				{
					hazardsB[i].visible = true;
					if (hitsPlayer(hazardsB[i].x, hazardsB[i].worldY, hazardsB[i].width, hazardsB[i].height))
					{
						player.health = 0;
					}
					hitEnemies(hazardsB[i].x, hazardsB[i].worldY, hazardsB[i].width, hazardsB[i].height);
					GameCore.drawer.drawRegion(paramCanvasContext, this.hazardImageB, LayoutConstants.boardOffsetX + hazardsB[i].x, scrollY + hazardsB[i].worldY, 0, 0, this.hazardImageB.getWidth(), this.hazardImageB.getHeight(), 0, 1);
				}
				else
				{
					hazardsB[i].visible = false;
				}
			}
		}
	}

	/**
	 * Returns true when the rectangles overlap horizontally and the hazard's bottom edge lies
	 * strictly inside the player's world-space height.
	 */
	public boolean hitsPlayer(int x, int y, int width, int height)
	{
		if (player.x < x + width && player.x + player.width > x)
		{
			if (player.worldY < y + height && player.worldY + player.height - 1 > y + height)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Stops every enemy whose span contains the hazard's bottom edge; the returned flag reflects
	 * only the last enemy tested.
	 */
	public boolean hitEnemies(int x, int y, int width, int height)
	{
		boolean hit = false;
		for (int i = 0; i < LayoutConstants.enemyCount; i++)
		{
			if (enemies[i].x < x + width && enemies[i].x + enemies[i].width > x)
			{
				if (enemies[i].worldY < y + height && enemies[i].worldY + enemies[i].height - 1 > y + height)
				{
					enemies[i].health = 0;
					hit = true;
				}
				else
				{
					hit = false;
				}
			}
			else
			{
				hit = false;
			}
		}
		return hit;
	}

	/**
	 * Obstacle contact uses the obstacle's middle line rather than its bottom edge.
	 */
	public boolean enemyHitsObstacle(EnemyCar enemy, int x, int y, int width, int height)
	{
		if (enemy.x < x + width && enemy.x + enemy.width > x)
		{
			if (enemy.worldY < y + (height >> 1) && enemy.worldY + enemy.height - 1 > y + (height >> 1))
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Same middle-line test, for any EntityState.
	 */
	public boolean hitsObstacle(EntityState entity, int x, int y, int width, int height)
	{
		if (entity.x < x + width && entity.x + entity.width > x)
		{
			if (entity.worldY < y + (height >> 1) && entity.worldY + entity.height - 1 > y + (height >> 1))
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Pickup contact needs any overlap on both axes.
	 */
	public boolean touchesPlayer(int x, int y, int width, int height)
	{
		if (player.x < x + width && player.x + player.width > x)
		{
			if (player.worldY < y + height && player.worldY + player.height - 1 > y)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * The start line scrolls down by the player's speed each frame it is drawn.
	 */
	public void paintStartLine(Graphics paramCanvasContext)
	{
		startLine.visible = true;
		startLine.y += player.health;
		paramCanvasContext.drawImage(this.lineImage, startLine.x, startLine.y, 20);
	}

	/**
	 * The finish line moves with the map until the player finishes, then stays fixed; this method
	 * always returns false.
	 */
	public boolean paintFinishLine(Graphics paramCanvasContext)
	{
		finishLine.visible = true;
		if (distance < LayoutConstants.baseOffsetY)
		{
			finishLine.y += player.health;
		}
		paramCanvasContext.drawImage(this.lineImage, startLine.x, finishLine.y, 20);
		return false;
	}

	/**
	 * Loads the level's tile set and map. Level 0 is treated as 1, and levels 6 to 10 reuse the
	 * maps of 1 to 5.
	 */
	public void loadLevelData()
	{
		tileRenderer = new ImageHolder();
		if (GameCore.levelNumber == 0)
		{
			GameCore.levelNumber = 1;
		}
		tileRenderer.load(game.tileSetIds[GameCore.levelNumber - 1], null);
		switch (GameCore.levelNumber)
		{
		case 1:
		case 6:
			System.out.println("Level 01 Load");
			loadMap(14336);
			break;
		case 2:
		case 7:
			System.out.println("Level 02 Load");
			loadMap(15360);
			break;
		case 3:
		case 8:
			System.out.println("Level 03 Load");
			loadMap(16384);
			break;
		case 4:
		case 9:
			System.out.println("Level 04 Load");
			loadMap(17408);
			break;
		case 5:
		case 10:
			System.out.println("Level 05 Load");
			loadMap(18432);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads a map from game.input: a header, then rows * columns two-byte cells whose second byte
	 * is the tile id, then the same layout again for tileFlags.
	 */
	public void loadMap(int resourceId)
	{
		ResourceManager.getDataSize(resourceId);
		byte marker = 0;
		// Skips bytes up to the first 4, then one more. The loop exits only on 4, so columns is
		// always 4.
		while (marker != 4)
		{
			marker = game.input.readByte();
			if (marker == 4)
			{
				game.input.readByte();
			}
		}
		this.columns = marker;
		// The header continues with a short row count and an int stored as levelTime.
		this.rows = game.input.readShort();
		this.levelTime = game.input.readInt();
		this.scrollLimit = this.columns;
		this.mapHeightPx = this.rows * LayoutConstants.tileHeight;
		// tiles gets one more column than tileFlags. Cells fill row by row, wrapping at columns.
		this.tiles = new short[this.rows][this.columns + 1];
		this.tileFlags = new short[this.rows][this.columns];
		short maxTile = 0;
		int count = this.rows * this.columns;
		int row = 0;
		int col = 0;
		for (int n = 0; n < count; n++)
		{
			game.input.readByte();
			this.tiles[row][col] = game.input.readByte();
			if (this.tiles[row][col] > maxTile)
			{
				maxTile = this.tiles[row][col];
			}
			col++;
			if (col >= this.columns)
			{
				row++;
				col = 0;
			}
		}
		int flagCol = 0;
		int flagRow = 0;
		for (int n = 0; n < count; n++)
		{
			game.input.readByte();
			this.tileFlags[flagRow][flagCol] = game.input.readByte();
			flagCol++;
			if (flagCol >= this.columns)
			{
				flagRow++;
				flagCol = 0;
			}
		}
	}

	/**
	 * Lays out the level: pixel sizes, nitro flame frames, road strip, lanes and the finish
	 * distance, then resets the race.
	 */
	public void initLevelLayout()
	{
		this.scrollLimit = this.columns * LayoutConstants.tileWidth;
		this.mapHeightPx = this.rows * LayoutConstants.tileHeight;
		spriteFrames[0] = new SpriteFrame();
		spriteFrames[0].srcX = 0;
		spriteFrames[0].srcY = 0;
		spriteFrames[0].srcWidth = 3;
		spriteFrames[0].srcHeight = 3;
		spriteFrames[0].offsetX = 3;
		spriteFrames[0].offsetY = -1;
		spriteFrames[1] = new SpriteFrame();
		spriteFrames[1].srcX = 3;
		spriteFrames[1].srcY = 0;
		spriteFrames[1].srcWidth = 5;
		spriteFrames[1].srcHeight = 7;
		spriteFrames[1].offsetX = 1;
		spriteFrames[1].offsetY = -1;
		spriteFrames[2] = new SpriteFrame();
		spriteFrames[2].srcX = 8;
		spriteFrames[2].srcY = 0;
		spriteFrames[2].srcWidth = 5;
		spriteFrames[2].srcHeight = 10;
		spriteFrames[2].offsetX = 1;
		spriteFrames[2].offsetY = -1;
		spriteFrames[3] = new SpriteFrame();
		spriteFrames[3].srcX = 13;
		spriteFrames[3].srcY = 0;
		spriteFrames[3].srcWidth = 5;
		spriteFrames[3].srcHeight = 10;
		spriteFrames[3].offsetX = 1;
		spriteFrames[3].offsetY = -1;
		// The road is two tiles wide minus 4 pixels and starts 2 pixels inside the first tile
		// column.
		this.groundLength = (LayoutConstants.tileWidth << 1) - 4;
		if (viewport == null)
		{
			viewport = new RoadBounds();
		}
		if (player == null)
		{
			player = new EntityState();
		}
		viewport.left = LayoutConstants.tileWidth + 2;
		viewport.top = 0;
		viewport.width = this.groundLength;
		for (int i = 0; i < LayoutConstants.laneCount; i++)
		{
			laneX[i] = viewport.left + (i * this.groundLength >> 2) + 1;
		}
		// baseOffsetY leaves one and a half screens plus cruiseSpeed of map beyond the finish.
		// With 320 map rows of 16 pixels, a 320-pixel screen and cruiseSpeed 8, it is 5120 - 488 =
		// 4632.
		int margin = GameCore.screenHeight + LayoutConstants.cruiseSpeed + (GameCore.screenHeight >> 1);
		LayoutConstants.baseOffsetY = LayoutConstants.mapRows * LayoutConstants.tileHeight - margin;
		this.lastCheckpoint = 0;
		this.checkpointTicks = 0;
		resetRace();
	}

	/**
	 * Puts everything at the start line: map bottom on screen, player stopped in lane 0, enemies
	 * in lanes 1 upward, full fuel, no nitro, countdown rearmed, and fresh obstacles and pickups.
	 * The line, obstacle and hazard images must already be loaded, because their sizes are read
	 * here.
	 */
	public void resetRace()
	{
		this.timeTicks = 0;
		this.scrollX = 0;
		this.scrollY = -(this.mapHeightPx - GameCore.screenHeight);
		this.canInput = true;
		this.hitFlash = false;
		this.hitFlashTicks = 0;
		GameCore.bonusScore = 0L;
		player.width = LayoutConstants.carWidth;
		player.height = LayoutConstants.carHeight;
		player.x = laneX[0];
		player.y = GameCore.screenHeight - LayoutConstants.tileHeight - 1;
		player.health = 0;
		distance = 0;
		player.worldY = this.mapHeightPx - LayoutConstants.tileHeight - 1;
		for (int i = 0; i < LayoutConstants.enemyCount; i++)
		{
			enemies[i] = new EnemyCar();
			enemies[i].width = LayoutConstants.enemyWidth;
			enemies[i].height = LayoutConstants.enemyHeight;
			enemies[i].targetLane = i;
			// Slot i changes lane every 800 + 100 * i pixels of its own distance, so enemies do
			// not all change lanes together.
			enemies[i].laneInterval = 800 + i * 100;
			enemies[i].health = 0;
			if (i >= 0)
			{
				// Enemy i starts in lane i + 1, which requires laneCount to exceed enemyCount.
				enemies[i].x = laneX[i + 1];
				enemies[i].targetLane = i + 1;
			}
			enemies[i].y = player.y;
			enemyDistances[i] = 0;
			enemies[i].visible = true;
			enemies[i].flipped = true;
			enemies[i].laneSteps = 0;
			enemies[i].laneChanging = false;
			enemies[i].worldY = player.worldY;
		}
		this.accelTick = 0;
		if (finishLine == null)
		{
			finishLine = new EntityState();
		}
		finishLine.x = GameCore.screenHeight - this.lineImage.getWidth() >> 1;
		finishLine.y = -this.lineImage.getHeight();
		finishLine.width = this.groundLength + 8;
		finishLine.height = 5;
		if (startLine == null)
		{
			startLine = new EntityState();
		}
		startLine.x = GameCore.screenWidth - this.lineImage.getWidth() >> 1;
		startLine.y = GameCore.screenHeight - LayoutConstants.tileHeight - 5;
		startLine.width = this.groundLength + 8;
		startLine.height = 5;
		player.flipped = true;
		this.running = false;
		this.accelBits = 0;
		this.steerBits = 0;
		this.countdownTicks = 0;
		this.countdownMax = 30;
		this.fuel = LayoutConstants.maxFuel;
		this.stepCounter = 0;
		LayoutConstants.nitroBoost = 0;
		this.boostTicks = 0;
		nitroCount = 0;
		this.roundTicks = 0;
		// The starting order has the player first, then enemy slots 0, 1 and 2.
		rankOrder[0] = LayoutConstants.playerSlot;
		rankOrder[1] = 0;
		rankOrder[2] = 1;
		rankOrder[3] = 2;
		// Obstacles start 97 tiles above the map bottom, one screen height apart, each at a random
		// x between lanes 1 and 2.
		for (int i = 0; i < LayoutConstants.obstacleCount; i++)
		{
			obstacles[i] = new Obstacle();
			obstacles[i].x = GameCore.randomBetween(laneX[1], laneX[2]);
			obstacles[i].y = GameCore.screenHeight >> 1;
			obstacles[i].width = this.obstacleImage.getWidth();
			obstacles[i].height = this.obstacleImage.getHeight();
			obstacles[i].worldY = this.mapHeightPx - 97 * LayoutConstants.tileHeight - GameCore.screenHeight * i - 12;
			obstacles[i].visible = false;
		}
		// The level's hazard set starts 227 tiles up and is spaced the same way.
		switch (GameCore.levelNumber)
		{
		case 1:
		case 6:
			for (int i = 0; i < LayoutConstants.hazardACount; i++)
			{
				hazardsA[i] = new Obstacle();
				hazardsA[i].x = GameCore.randomBetween(laneX[1], laneX[2]);
				hazardsA[i].y = GameCore.screenHeight >> 1;
				hazardsA[i].width = this.hazardImageA.getWidth();
				hazardsA[i].height = this.hazardImageA.getHeight();
				hazardsA[i].worldY = this.mapHeightPx - 227 * LayoutConstants.tileHeight - GameCore.screenHeight * i - 12;
				hazardsA[i].visible = false;
			}
			break;
		case 2:
		case 7:
			for (int i = 0; i < LayoutConstants.hazardBCount; i++)
			{
				hazardsB[i] = new Obstacle();
				hazardsB[i].x = GameCore.randomBetween(laneX[1], laneX[2]);
				hazardsB[i].y = GameCore.screenHeight >> 1;
				hazardsB[i].width = this.hazardImageB.getWidth();
				hazardsB[i].height = this.hazardImageB.getHeight();
				hazardsB[i].worldY = this.mapHeightPx - 227 * LayoutConstants.tileHeight - GameCore.screenHeight * i - 12;
				hazardsB[i].visible = false;
			}
			break;
		case 3:
		case 8:
			for (int i = 0; i < LayoutConstants.trapCount; i++)
			{
				traps[i] = new Obstacle();
				traps[i].x = GameCore.randomBetween(laneX[1], laneX[2]);
				traps[i].y = GameCore.screenHeight >> 1;
				traps[i].width = this.trapImage.getWidth();
				traps[i].height = this.trapImage.getHeight();
				traps[i].worldY = this.mapHeightPx - 227 * LayoutConstants.tileHeight - GameCore.screenHeight * i - 12;
				traps[i].visible = false;
			}
			break;
		case 4:
		case 9:
			for (int i = 0; i < LayoutConstants.hazardACount; i++)
			{
				hazardsB[i] = new Obstacle();
				hazardsB[i].x = GameCore.randomBetween(laneX[1], laneX[2]);
				hazardsB[i].y = GameCore.screenHeight >> 1;
				hazardsB[i].width = this.hazardImageB.getWidth();
				hazardsB[i].height = this.hazardImageB.getHeight();
				hazardsB[i].worldY = this.mapHeightPx - 227 * LayoutConstants.tileHeight - GameCore.screenHeight * i - 12;
				hazardsB[i].visible = false;
			}
			break;
		case 5:
		case 10:
			for (int i = 0; i < LayoutConstants.hazardACount; i++)
			{
				hazardsA[i] = new Obstacle();
				hazardsA[i].x = GameCore.randomBetween(laneX[1], laneX[2]);
				hazardsA[i].y = GameCore.screenHeight >> 1;
				hazardsA[i].width = this.hazardImageA.getWidth();
				hazardsA[i].height = this.hazardImageA.getHeight();
				hazardsA[i].worldY = this.mapHeightPx - 227 * LayoutConstants.tileHeight - GameCore.screenHeight * i - 12;
				hazardsA[i].visible = false;
			}
			break;
		default:
			break;
		}
		// Pickups are placed at fixed tile counts before the finish, per level pair; each pickup
		// is live while flipped is true.
		switch (GameCore.levelNumber)
		{
		case 1:
		case 6:
			this.coinCount = 7;
			for (int i = 0; i < this.coinCount; i++)
			{
				coins[i] = new EntityState();
				coins[i].y = 0;
				coins[i].health = 0;
				coins[i].width = LayoutConstants.fuelWidth;
				coins[i].height = LayoutConstants.fuelHeight;
				coins[i].flipped = true;
			}
			coins[0].x = laneX[1];
			coins[0].worldY = LayoutConstants.baseOffsetY - 9 * LayoutConstants.tileHeight;
			coins[1].x = laneX[0] + 10;
			coins[1].worldY = LayoutConstants.baseOffsetY - 78 * LayoutConstants.tileHeight;
			coins[2].x = laneX[0] + 10;
			coins[2].worldY = LayoutConstants.baseOffsetY - 145 * LayoutConstants.tileHeight;
			coins[3].x = laneX[3];
			coins[3].worldY = LayoutConstants.baseOffsetY - 171 * LayoutConstants.tileHeight;
			coins[4].x = laneX[3] + 1;
			coins[4].worldY = LayoutConstants.baseOffsetY - 212 * LayoutConstants.tileHeight;
			coins[5].x = laneX[3] + 1;
			coins[5].worldY = LayoutConstants.baseOffsetY - 243 * LayoutConstants.tileHeight;
			coins[6].x = laneX[3] + 1;
			coins[6].worldY = LayoutConstants.baseOffsetY - 281 * LayoutConstants.tileHeight;
			this.powerupCount = 5;
			for (int i = 0; i < this.powerupCount; i++)
			{
				powerups[i] = new EntityState();
				powerups[i].y = 0;
				powerups[i].health = 0;
				powerups[i].width = LayoutConstants.nitroWidth;
				powerups[i].height = LayoutConstants.nitroHeight;
				powerups[i].flipped = true;
			}
			powerups[0].x = laneX[3];
			powerups[0].worldY = LayoutConstants.baseOffsetY - 45 * LayoutConstants.tileHeight;
			powerups[1].x = laneX[0];
			powerups[1].worldY = LayoutConstants.baseOffsetY - 103 * LayoutConstants.tileHeight;
			powerups[2].x = laneX[2];
			powerups[2].worldY = LayoutConstants.baseOffsetY - 183 * LayoutConstants.tileHeight;
			powerups[3].x = laneX[2];
			powerups[3].worldY = LayoutConstants.baseOffsetY - 225 * LayoutConstants.tileHeight;
			powerups[4].x = laneX[0];
			powerups[4].worldY = LayoutConstants.baseOffsetY - 264 * LayoutConstants.tileHeight;
			break;
		case 2:
		case 7:
			this.coinCount = 7;
			for (int i = 0; i < this.coinCount; i++)
			{
				coins[i] = new EntityState();
				coins[i].y = 0;
				coins[i].health = 0;
				coins[i].width = LayoutConstants.fuelWidth;
				coins[i].height = LayoutConstants.fuelHeight;
				coins[i].flipped = true;
			}
			coins[0].x = laneX[0] + 1;
			coins[0].worldY = LayoutConstants.baseOffsetY - 27 * LayoutConstants.tileHeight;
			coins[1].x = laneX[0] + 1;
			coins[1].worldY = LayoutConstants.baseOffsetY - 82 * LayoutConstants.tileHeight;
			coins[2].x = laneX[2] + 1;
			coins[2].worldY = LayoutConstants.baseOffsetY - 138 * LayoutConstants.tileHeight;
			coins[3].x = laneX[0] + 1;
			coins[3].worldY = LayoutConstants.baseOffsetY - 158 * LayoutConstants.tileHeight;
			coins[4].x = laneX[1] + 1;
			coins[4].worldY = LayoutConstants.baseOffsetY - 175 * LayoutConstants.tileHeight;
			coins[5].x = laneX[1] + 1;
			coins[5].worldY = LayoutConstants.baseOffsetY - 215 * LayoutConstants.tileHeight;
			coins[6].x = laneX[0] + 1;
			coins[6].worldY = LayoutConstants.baseOffsetY - 255 * LayoutConstants.tileHeight;
			this.powerupCount = 5;
			for (int i = 0; i < this.powerupCount; i++)
			{
				powerups[i] = new EntityState();
				powerups[i].y = 0;
				powerups[i].health = 0;
				powerups[i].width = LayoutConstants.nitroWidth;
				powerups[i].height = LayoutConstants.nitroHeight;
				powerups[i].flipped = true;
			}
			powerups[0].x = laneX[3];
			powerups[0].worldY = LayoutConstants.baseOffsetY - 27 * LayoutConstants.tileHeight;
			powerups[1].x = laneX[1];
			powerups[1].worldY = LayoutConstants.baseOffsetY - 126 * LayoutConstants.tileHeight;
			powerups[2].x = laneX[2];
			powerups[2].worldY = LayoutConstants.baseOffsetY - 176 * LayoutConstants.tileHeight;
			powerups[3].x = laneX[3];
			powerups[3].worldY = LayoutConstants.baseOffsetY - 239 * LayoutConstants.tileHeight;
			powerups[4].x = laneX[3];
			powerups[4].worldY = LayoutConstants.baseOffsetY - 282 * LayoutConstants.tileHeight;
			break;
		case 3:
		case 8:
			this.coinCount = 7;
			for (int i = 0; i < this.coinCount; i++)
			{
				coins[i] = new EntityState();
				coins[i].y = 0;
				coins[i].health = 0;
				coins[i].width = LayoutConstants.fuelWidth;
				coins[i].height = LayoutConstants.fuelHeight;
				coins[i].flipped = true;
			}
			coins[0].x = laneX[2] + 1;
			coins[0].worldY = LayoutConstants.baseOffsetY - 35 * LayoutConstants.tileHeight;
			coins[1].x = laneX[3] + 1;
			coins[1].worldY = LayoutConstants.baseOffsetY - 107 * LayoutConstants.tileHeight;
			coins[2].x = laneX[3] + 1;
			coins[2].worldY = LayoutConstants.baseOffsetY - 170 * LayoutConstants.tileHeight;
			coins[3].x = laneX[0] + 1;
			coins[3].worldY = LayoutConstants.baseOffsetY - 195 * LayoutConstants.tileHeight;
			coins[4].x = laneX[1] + 1;
			coins[4].worldY = LayoutConstants.baseOffsetY - 248 * LayoutConstants.tileHeight;
			coins[5].x = laneX[0] + 1;
			coins[5].worldY = LayoutConstants.baseOffsetY - 281 * LayoutConstants.tileHeight;
			this.powerupCount = 5;
			for (int i = 0; i < this.powerupCount; i++)
			{
				powerups[i] = new EntityState();
				powerups[i].y = 0;
				powerups[i].health = 0;
				powerups[i].width = LayoutConstants.nitroWidth;
				powerups[i].height = LayoutConstants.nitroHeight;
				powerups[i].flipped = true;
			}
			powerups[0].x = laneX[0];
			powerups[0].worldY = LayoutConstants.baseOffsetY - 60 * LayoutConstants.tileHeight;
			powerups[1].x = laneX[0];
			powerups[1].worldY = LayoutConstants.baseOffsetY - 122 * LayoutConstants.tileHeight;
			powerups[2].x = laneX[0];
			powerups[2].worldY = LayoutConstants.baseOffsetY - 161 * LayoutConstants.tileHeight;
			powerups[3].x = laneX[3];
			powerups[3].worldY = LayoutConstants.baseOffsetY - 214 * LayoutConstants.tileHeight;
			powerups[4].x = laneX[3];
			powerups[4].worldY = LayoutConstants.baseOffsetY - 253 * LayoutConstants.tileHeight;
			break;
		case 4:
		case 9:
			this.coinCount = 7;
			for (int i = 0; i < this.coinCount; i++)
			{
				coins[i] = new EntityState();
				coins[i].y = 0;
				coins[i].health = 0;
				coins[i].width = LayoutConstants.fuelWidth;
				coins[i].height = LayoutConstants.fuelHeight;
				coins[i].flipped = true;
			}
			coins[0].x = laneX[2] + 1;
			coins[0].worldY = LayoutConstants.baseOffsetY - 35 * LayoutConstants.tileHeight;
			coins[1].x = laneX[3] + 1;
			coins[1].worldY = LayoutConstants.baseOffsetY - 107 * LayoutConstants.tileHeight;
			coins[2].x = laneX[3] + 1;
			coins[2].worldY = LayoutConstants.baseOffsetY - 170 * LayoutConstants.tileHeight;
			coins[3].x = laneX[0] + 1;
			coins[3].worldY = LayoutConstants.baseOffsetY - 195 * LayoutConstants.tileHeight;
			coins[4].x = laneX[1] + 1;
			coins[4].worldY = LayoutConstants.baseOffsetY - 248 * LayoutConstants.tileHeight;
			coins[5].x = laneX[0] + 1;
			coins[5].worldY = LayoutConstants.baseOffsetY - 281 * LayoutConstants.tileHeight;
			this.powerupCount = 5;
			for (int i = 0; i < this.powerupCount; i++)
			{
				powerups[i] = new EntityState();
				powerups[i].y = 0;
				powerups[i].health = 0;
				powerups[i].width = LayoutConstants.nitroWidth;
				powerups[i].height = LayoutConstants.nitroHeight;
				powerups[i].flipped = true;
			}
			powerups[0].x = laneX[0];
			powerups[0].worldY = LayoutConstants.baseOffsetY - 60 * LayoutConstants.tileHeight;
			powerups[1].x = laneX[0];
			powerups[1].worldY = LayoutConstants.baseOffsetY - 122 * LayoutConstants.tileHeight;
			powerups[2].x = laneX[0];
			powerups[2].worldY = LayoutConstants.baseOffsetY - 161 * LayoutConstants.tileHeight;
			powerups[3].x = laneX[3];
			powerups[3].worldY = LayoutConstants.baseOffsetY - 214 * LayoutConstants.tileHeight;
			powerups[4].x = laneX[3];
			powerups[4].worldY = LayoutConstants.baseOffsetY - 253 * LayoutConstants.tileHeight;
			break;
		case 5:
		case 10:
			this.coinCount = 7;
			for (int i = 0; i < this.coinCount; i++)
			{
				coins[i] = new EntityState();
				coins[i].y = 0;
				coins[i].health = 0;
				coins[i].width = LayoutConstants.fuelWidth;
				coins[i].height = LayoutConstants.fuelHeight;
				coins[i].flipped = true;
			}
			coins[0].x = laneX[2] + 1;
			coins[0].worldY = LayoutConstants.baseOffsetY - 35 * LayoutConstants.tileHeight;
			coins[1].x = laneX[3] + 1;
			coins[1].worldY = LayoutConstants.baseOffsetY - 107 * LayoutConstants.tileHeight;
			coins[2].x = laneX[3] + 1;
			coins[2].worldY = LayoutConstants.baseOffsetY - 170 * LayoutConstants.tileHeight;
			coins[3].x = laneX[0] + 1;
			coins[3].worldY = LayoutConstants.baseOffsetY - 195 * LayoutConstants.tileHeight;
			coins[4].x = laneX[1] + 1;
			coins[4].worldY = LayoutConstants.baseOffsetY - 248 * LayoutConstants.tileHeight;
			coins[5].x = laneX[0] + 1;
			coins[5].worldY = LayoutConstants.baseOffsetY - 281 * LayoutConstants.tileHeight;
			this.powerupCount = 5;
			for (int i = 0; i < this.powerupCount; i++)
			{
				powerups[i] = new EntityState();
				powerups[i].y = 0;
				powerups[i].health = 0;
				powerups[i].width = LayoutConstants.nitroWidth;
				powerups[i].height = LayoutConstants.nitroHeight;
				powerups[i].flipped = true;
			}
			powerups[0].x = laneX[0];
			powerups[0].worldY = LayoutConstants.baseOffsetY - 60 * LayoutConstants.tileHeight;
			powerups[1].x = laneX[0];
			powerups[1].worldY = LayoutConstants.baseOffsetY - 122 * LayoutConstants.tileHeight;
			powerups[2].x = laneX[0];
			powerups[2].worldY = LayoutConstants.baseOffsetY - 161 * LayoutConstants.tileHeight;
			powerups[3].x = laneX[3];
			powerups[3].worldY = LayoutConstants.baseOffsetY - 214 * LayoutConstants.tileHeight;
			powerups[4].x = laneX[3];
			powerups[4].worldY = LayoutConstants.baseOffsetY - 255 * LayoutConstants.tileHeight;
			break;
		default:
			break;
		}
		this.lastCheckpoint = 0;
	}

	/**
	 * Draws the visible tiles. firstRow is -offsetY / tileHeight, and rows firstRow - 1 through
	 * firstRow + 7 are drawn. With offsetY -4000 and 16-pixel tiles that is rows 249 to 257,
	 * starting at y -16. Tile id v is taken from source x (v - 1) * tileWidth.
	 */
	public void paintTiles(Graphics paramCanvasContext, int offsetX, int offsetY)
	{
		int startX;
		if (offsetX > -LayoutConstants.tileWidth)
		{
			startX = -LayoutConstants.tileWidth;
		}
		else
		{
			startX = offsetX;
		}
		int firstColumn = offsetX < 0 ? -(offsetX / LayoutConstants.tileWidth) : 0;
		int firstRow = offsetY < 0 ? -(offsetY / LayoutConstants.tileHeight) : 1;
		if (firstColumn > 1)
		{
			firstColumn--;
		}
		for (int col = firstColumn; col <= firstColumn + LayoutConstants.visibleColumns && col < this.scrollLimit; col++)
		{
			for (int row = firstRow - 1; row <= firstRow + 7 && row < this.mapHeightPx
					&& (GameCore.screenHeight > 220 && (GameCore.levelNumber == 1 || GameCore.levelNumber == 6) ? row != 313 : row != 312); row++)
			{
				int srcX = (this.tiles[row][col] - 1) * LayoutConstants.tileWidth;
				int srcY = 0;
				// With startX at -tileWidth, column c lands at c * tileWidth + boardOffsetX.
				int x = (col + 1) * LayoutConstants.tileWidth + startX + LayoutConstants.boardOffsetX;
				int y = row * LayoutConstants.tileHeight + offsetY;
				switch (GameCore.levelNumber)
				{
				case 1:
				case 6:
					GameCore.drawer.drawTile(paramCanvasContext, tileRenderer, x, y, srcX, srcY, LayoutConstants.tileWidth, LayoutConstants.tileHeight, 0, 1);
					break;
				case 2:
				case 7:
					GameCore.drawer.drawTile(paramCanvasContext, tileRenderer, x, y, srcX, srcY, LayoutConstants.tileWidth, LayoutConstants.tileHeight, 0, 1);
					break;
				case 3:
				case 8:
					GameCore.drawer.drawTile(paramCanvasContext, tileRenderer, x, y, srcX, srcY, LayoutConstants.tileWidth, LayoutConstants.tileHeight, 0, 1);
					break;
				case 4:
				case 9:
					GameCore.drawer.drawTile(paramCanvasContext, tileRenderer, x, y, srcX, srcY, LayoutConstants.tileWidth, LayoutConstants.tileHeight, 0, 1);
					break;
				case 5:
				case 10:
					GameCore.drawer.drawTile(paramCanvasContext, tileRenderer, x, y, srcX, srcY, LayoutConstants.tileWidth, LayoutConstants.tileHeight, 0, 1);
					break;
				default:
					break;
				}
			}
		}
	}
}

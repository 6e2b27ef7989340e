package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class GameCore {

	public static byte difficulty;

	
	/**
	 * Height of the default font.
	 */
	public static byte fontHeight;
	
	public static byte selectedIndex;
    public static byte nextAction;
	/**
	 * Sub-screen of the race scene.
	 */
	public static int screen;
	public static short screenWidth;
    public static short screenHeight;
	public static short pendingAction = 0;
	/**
	 * String id of the sound menu item: 19 sound on, 20 sound off.
	 */
	public static int soundItemId;
	public static int connectProgress;
	public static boolean connecting;
	
    public static long startTime;
    public static long endTime;	
    
	public static boolean paused;
	public static boolean dirty;
	public static byte menuSelection;
	
    public static byte screenId = 0;
	public static String title = "";
	public static Image panelImage;
	public static Image backgroundImage;

	/**
	 * Pseudo-random number generator.
	 */
	public static XorShiftRandom random = new XorShiftRandom();
	public static Stopwatch timer;
	public GameCanvas engine;
	public static HighScoreScreen highScore;
	public LeaderboardClient leaderboard;
	public static String[] languageNames;
	public static boolean loaded = false;
	public static ClipRenderer drawer;
    
	/**
	 * Ten entries, the same five ids listed twice.
	 */
	public int[] tileSetIds = 
			{14337, 15361, 16385, 
			17409, 18433, 14337, 
			15361, 16385, 17409, 
			18433}; 
    
	public static int offsetX;
	public static int offsetY;

	/** Start-up step of the loader. */
	public static int state;
	public static boolean hasFocus;
	/** Heights of fonts A; the menu row unit. */
	public static byte fontHeightA;
	public static int unitSize = LayoutConstants.menuItemHeight;
	public static int minGap;

	public static int levelNumber = 1;
	/** Highest level reached. */
	public static int lastLevel;
	public static long totalScore;
	public static long bonusScore;
	/** Scene slot being shown: 1 menu, 2 race. */
	public static int nextMode;
	public static int boardIndex = 0;
	public static int elapsedTime;
	public static boolean restartFlag;
	public static boolean continuing;
	public static int continueCount;
	public static int stateTimer;
	public static boolean stateChanged;
	/** Loading-bar phase before a race. */
	public static boolean transitioning;
	public static int transitionTicks;
	public static int topMargin;

	/** Names that may not be entered, and whether the last one matched. */
	public static String[] dictionary;
	public static boolean wordFound;

	public static Image topImage;
	public static Image bottomImage;
	public static Image imageBanner;
	public static Image imageScrollHint;
    public DataReader input;
    
    public GameCore() {
		this.engine=GameCanvas.instance;
    }

	public void init() {
		GameCore.paused = false;
		GameCore.menuSelection = 0;
		GameCore.timer = new Stopwatch();

        // The string section is opened before the screens below are built.
        GameCanvas.strings =ResourceManager.openSection(44034);
		
        engine.loadSection(44034);

        // highScore is static and kept across init calls, while leaderboard is rebuilt on every
        // call.
        if(highScore == null)
        {
        	highScore = new HighScoreScreen(engine, this);
        }
        this.leaderboard = new LeaderboardClient(this);
		

        if(panelImage == null)
        	panelImage = ResourceManager.getImage(34816);
        if(backgroundImage == null)
        {
        	backgroundImage = ResourceManager.getImage(7168);
        }
        // All four images are loaded together, guarded only by topImage.
        if(topImage == null)
        {
        	topImage = ResourceManager.getImage(11264);
        	bottomImage = ResourceManager.getImage(11265);
        	imageBanner = ResourceManager.getImage(11266);
        	imageScrollHint = ResourceManager.getImage(11267);
        }
		this.input = new DataReader();
		
		// Built once with the screen size at that time; later calls keep the first renderer.
		if(drawer==null) {
			drawer= new ClipRenderer(screenWidth,screenHeight);
		}
		
        ResourceManager.reset();
    }

    /**
     * Draws a panel with the given dimensions.
     */
    public void drawPanel(Graphics g, int x, int y, int width, int height,
    		int type) {
        g.setColor(0);
        GameScreen.fillPanel(g, x, y, width, height);
        g.setColor(0);
        GameScreen.strokePanel(g, x, y, width, height);
    }
    
    /**
     * Draws labels above the softkeys.
     * 
     * Labels can be passed as -1 to signify no label should be painted.
     *  
     * @param action Label for the left softkey.
     * @param back Label for the right softkey.
     * @param g Graphics handle.
     * @param drawBack Whether to draw a panel behind the labels.
     */
	public void drawLabels(int action, int back, Graphics g, boolean drawBack) {
		// The clip is reset to the full screen so a clip left by the caller cannot cut off the
		// labels.
		g.setClip(0, 0, screenWidth,
				screenHeight);

		// Swap action and cancel keys if necessary.
		int temp;
		// The swap comes before the -1 checks, so a missing label moves to the other side with it.
		if (GameMIDlet.swapSoftKeys) {
			temp = action;
			action = back;
			back = temp;
		}
		
		int lw = 0;
		GameCanvas.fontSheet.useSprites(GameCanvas.spriteSheetB);		
		// One line of "A" plus 2 px above the bottom; a 320 px screen and a 12 px font give 306.
		int labelY = screenHeight
        - (GameCanvas.fontSheet.stringHeight( "A" )) - 2;
		
		// Left softkey label.
		if (action != -1) {
			if (GameCanvas.strings.getString(action) != null) {
				String label = GameCanvas.strings.getString(action);
				lw = GameCanvas.fontSheet.stringWidth( label );
				if(drawBack) {
					// The panel reaches 2 px above the text and past the bottom edge. It is 6 px
					// wider than the text, which starts at x 5.
					drawPanel(g, 0, labelY - 2,
						lw + 6, GameCore.screenHeight - labelY + 4, 0);
				}
				
                GameCanvas.fontSheet.drawString(g, label, 	5, labelY, (Graphics.TOP | Graphics.LEFT));
			}
		}

		// Right softkey label.
		if (back != -1) {
			if (GameCanvas.strings.getString(back) != null) {
				String label = GameCanvas.strings.getString(back);
				lw = GameCanvas.fontSheet.stringWidth( label );
				if(drawBack) {
					drawPanel(g, screenWidth - lw - 6,
						labelY - 2, GameCanvas.fontSheet.stringWidth( label )
						+ 6, GameCore.screenHeight - labelY + 4, 0);
				}
				 GameCanvas.fontSheet.drawString(g, label,	GameCore.screenWidth - 5,
		                    labelY, (Graphics.TOP | Graphics.RIGHT));
			}
		}
	}

	public void drawSoftKeys(int action, int back, Graphics g, boolean drawBack) {
		drawLabels(action, back, g, drawBack);
	}

	public void drawOverlay(int action, int back, Graphics g, boolean drawBack) {
		drawLabels(action, back, g, drawBack);
	}

	/**
	 * Return a random numeral between min and max (inclusive). Method is GC-
	 * free.
	 * 
	 * @param min
	 *            Minimum value, inclusive.
	 * @param max
	 *            Maximum value, inclusive.
	 * @return Random number between min and max (inclusive).
	 */
	public static int randomRange(int min, int max) {
		// The remainder lies in -(span-1)..span-1 and abs folds it to 0..span-1. With min 3 and
		// max 7 the span is 5, giving 3..7. If max + 1 equals min the span is 0 and the division
		// throws.
		return (Math.abs(random.nextInt() % (max + 1 - min))) + min;
	}

	public static int randomInRange(int min, int max) {
		return randomRange(min, max);
	}

	/**
	 * Return a random numeral that is either min or max. Method is GC-free.
	 * 
	 * @param min
	 *            Minimum value.
	 * @param max
	 *            Maximum value.
	 * @return a random numeral that is either min or max.
	 * 
	 */
	public static int randomChoice(int min, int max) {
		// The split is at the integer midpoint. For 2 and 4 the midpoint is 3, so only 2 returns
		// min and both 3 and 4 return max.
		if (randomRange(min, max) < (min + max) / 2)
			return min;
		else
			return max;
	}
	
	public static int randomBetween(int min, int max) {
		return randomChoice(min, max);
	}

	public static void drawBackground(Graphics g) {
		// The whole screen is filled first so areas the image does not cover show no stale
		// content.
		g.setColor(0x1E1E1E);
		g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);		
		
		g.setColor(0xEFC872);
		g.drawImage(backgroundImage, 0, 0, (Graphics.TOP | Graphics.LEFT));
		
	}
}

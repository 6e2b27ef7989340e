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
	public static byte loadingPhase;
	public static short screenWidth;
    public static short screenHeight;
	public static short pendingAction = 0;
	public static int resultCode;
	public static int connectProgress;
	public static boolean connecting;
	
    public static long startTime;
    public static long endTime;	
    
	public static boolean paused;
	public static boolean dirty;
	public static byte menuIndex;
	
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
	public static HighScoreScreen serverInfo;
	public LeaderboardClient connection;
	public static String[] languageNames;
	public static boolean loaded = false;
	public static ClipRenderer imageCache;
    
	public int[] colorPalette = 
			{14337, 15361, 16385, 
			17409, 18433, 14337, 
			15361, 16385, 17409, 
			18433}; 
    
	public static int offsetX;
	public static int offsetY;
    public DataReader dataReader;
    
    public GameCore() {
		this.engine=GameCanvas.instance;
    }

	public void init() {
		GameCore.paused = false;
		GameCore.menuIndex = 0;
		GameCore.timer = new Stopwatch();

        GameCanvas.strings =ResourceManager.openSection(44034);
		
        ((GameScreen)engine).loadSection(44034);

        if(serverInfo == null)
        {
        	serverInfo = new HighScoreScreen(engine, this);
        }
        this.connection = new LeaderboardClient(this);
		

        if(panelImage == null)
        	panelImage = ResourceManager.getImage(34816);
        if(backgroundImage == null)
        {
        	backgroundImage = ResourceManager.getImage(7168);
        }
		this.dataReader = new DataReader();
		
		if(imageCache==null) {
			imageCache= new ClipRenderer(screenWidth,screenHeight);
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
		g.setClip(0, 0, screenWidth,
				screenHeight);

		// Swap action and cancel keys if necessary.
		int temp;
		if (GameMIDlet.swapSoftkeys) {
			temp = action;
			action = back;
			back = temp;
		}
		
		int lw = 0;
		GameCanvas.fontSheet.useSprites(GameCanvas.spriteSheetB);		
		int labelY = screenHeight
        - (GameCanvas.fontSheet.stringHeight( "A" )) - 2;
		
		// Left softkey label.
		if (action != -1) {
			if (GameCanvas.strings.getString(action) != null) {
				String label = GameCanvas.strings.getString(action);
				lw = GameCanvas.fontSheet.stringWidth( label );
				if(drawBack) {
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
		long value = (Math.abs(random.nextInt() % (max + 1 - min))) + min;
		return (int) value;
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
		if (randomRange(min, max) < (min + max) / 2)
			return min;
		else
			return max;
	}
	
	public static void drawBackground(Graphics g) {
		g.setColor(0x1E1E1E);
		g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);		
		
		g.setColor(0xEFC872);
		g.drawImage(backgroundImage, 0, 0, (Graphics.TOP | Graphics.LEFT));
		
	}
}

/*
 * Loads the game in stages and then drives it frame by frame. While loading is set, each render
 * call runs the initialize step for the current GameCore.state, advances that state and draws a
 * progress bar. After that, render paints the scene manager and sleeps to hold frames near 80 ms,
 * or draws a white splash or a rotate prompt. checkSize pauses and resumes around width changes
 * and forwards keys to the scene manager, swapping soft keys 27 and 29 when
 * GameMIDlet.swapSoftKeys is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.GameMIDlet;

public class GameCanvas extends GameScreen {

  public GameCore gameData;
  private SoundPlayer soundPlayer;
  public SceneManager sceneManager;
  private boolean running;
  private boolean paused;
  private boolean wasPlaying;
  /**
   * Set by onStateChange(1) when wasPlaying is set, loading is done and GameCore.hasFocus holds,
   * unless scene 2 is current; while set, render draws a white screen with string 63, and the next
   * key press clears it and resumes the scene manager.
   */
  public static boolean splashActive;
  /**
   * Records that state 1 arrived while still loading.
   */
  public static boolean wasPaused;

  public static Glyph[] spriteSheetA;
  public static Glyph[] spriteSheetB;
  public static Glyph[] spriteSheetC;

  public static Glyph[] spriteSheetD;
  public static Glyph[] spriteSheetE;

  public static StringTable strings;
  public static TextRenderer fontSheet;
  public static TextLayout messageText;
  StateFlags flags;

  /**
   * Percent of the load sequence done, GameCore.state * 100 / 20 capped at 100; it is also the
   * pixel offset of the right bar image.
   */
  int loadProgress;
  /**
   * True until the load sequence finishes; render, onStateChange and key polling branch on it.
   */
  boolean loading;
  public static byte phase;
  public static GameCanvas instance;
  /** Sound is on. */
  public static boolean keysEnabled;
  public ScrollingText scrollingText;
  /**
   * True while the width is not 176; render then shows only the rotate prompt.
   */
  public static boolean wrongSize;
  public Image loadingBarLeft;
  public Image loadingBarRight;
  public static boolean pendingResume;

  public static Image logo;
  public StartScene startScene;
  int elapsedMs;

  public static int sleepTime = 0;

  public GameplayScreen unusedGameplay = new GameplayScreen();
  int frameCount;
  long startTime;
  long lastTime;
  int sleepTimeout;
  int lastSound;

  /**
   * Starts with loading set and GameCore.state 0, so the first render calls begin the staged load
   * in initialize.
   */
  public GameCanvas(MIDlet midlet) {
    super(midlet);
    frameCount = 0;
    startTime = 0L;
    lastTime = 0L;
    sleepTimeout = 5;
    lastSound = 0;
    instance = this;
    loading = true;
    wasPaused = false;
    GameCore.state = 0;
    phase = 1;
  }

  /**
   * Handles state codes before passing every code on to the superclass: 1 silences sound and may
   * pause scenes or arm the splash, 2 resumes, 5 re-enables sound.
   */
  public void onStateChange(int state) {
    switch (state) {
      case 1: {
        if (soundPlayer != null) {
          soundPlayer.stop(-1);
          soundPlayer.setEnabled(false);
        }
        // Scenes are paused only after loading, since sceneManager is only created at load step 4.
        if ((!loading) && (!GameCore.hasFocus)) {
          sceneManager.pause();
        }
        if (wasPlaying && !loading && GameCore.hasFocus) {
          splashActive = true;
          // Index 2 holds the GameplayScreen set in step 9, which gets no splash.
          if (sceneManager.getCurrentIndex() == 2) {
            splashActive = false;
          }
        }
        if (loading) {
          wasPaused = true;
        }
        break;
      }
      case 2: {
        resumeScreen();
        // Scenes stay paused while the splash waits for a key, during loading, and on screen 10.
        if (!splashActive && !loading && GameCore.screen != 10) {
          sceneManager.resume();
        }
        break;
      }
      case 5: {
        if (soundPlayer != null) {
          soundPlayer.setEnabled(true);
        }
        break;
      }
      case 0:
        break;
    }
    super.onStateChange(state);
  }

  /**
   * Compares the width with 176, the only width render draws the game at, and moves between paused
   * and resumed states when it changes.
   */
  public void checkSize() {
    int w = getWidth();
    if (176 != w) {
      // changeState(1) fires only on the first check with a wrong width, not on every check;
      // pendingResume stays set until the width is back.
      if (!wrongSize) {

        pendingResume = true;
        changeState(1);
      }
      wrongSize = true;
      pendingResume = true;
    } else {
      // Returning to 176 resumes once and clears key states.
      if (wrongSize) {
        changeState(2);
        clearKeyStates();
      }
      wrongSize = false;
      pendingResume = false;
    }
    // Keys reach the scene manager only once the game is running and the width is right; on screen
    // 10 they are cleared instead of delivered.
    if (running && 176 == w) {
      if (GameCore.screen != 10) {
        updateKeyStates();
        pollKeysPressed();
        pollKeysReleased();
      } else {
        clearKeyStates();
      }
    }
  }

  /**
   * Runs only the step matching GameCore.state, which render advances by one after each call.
   * Steps 4 to 10 build on each other: step 6 needs the sprite sheets from 5, steps 7 and 9 need
   * the GameCore and SceneManager from 4, and step 9 needs the flags from 8. Other state values do
   * nothing.
   */
  public void initialize() {
    GameCore.screenWidth = ((short) getWidth());
    GameCore.screenHeight = ((short) getHeight());
    if (GameCore.state == 4) {
      wasPlaying = false;
      splashActive = false;
      gameData = new GameCore();
      (sceneManager = new SceneManager()).init(5, gameData);
    }
    if (GameCore.state == 5) {
      spriteSheetB = ResourceManager.loadSprites(36864);
      spriteSheetC = ResourceManager.loadSprites(21504);
      spriteSheetA = ResourceManager.loadSprites(6144);
      spriteSheetD = ResourceManager.loadSprites(46080);
      spriteSheetE = ResourceManager.loadSprites(45056);
    }
    // One renderer measures both glyph sets; it is left on set A, and render switches it to B
    // before the splash text.
    if (GameCore.state == 6) {
      (fontSheet = new TextRenderer())
          .setGlyphs(spriteSheetB);
      GameCore.fontHeight = ((byte) fontSheet.getHeight());
      fontSheet.setGlyphs(spriteSheetA);
      GameCore.fontHeightA = ((byte) fontSheet.getHeight());
    }
    if (GameCore.state == 7) {
      messageText = new TextLayout(this);
      gameData.init();
      scrollingText = new ScrollingText(this);
      GameCore.highScore.prepare();
    }
    if (GameCore.state == 8) {
      loadSounds();
      (flags = new StateFlags()).repeatPaint = true;
      flags.destroyOnLeave = true;
      flags.interval = 70L;
    }
    if (GameCore.state == 9) {
      startScene = new StartScene();
      sceneManager.setItem(0, startScene, flags);
      sceneManager.setItem(1, new MainMenuScene(), null);
      sceneManager.setItem(2, new GameplayScreen(), null);
    }
    // Last step: selects scene 0, marks the game running and clears loading, so the following
    // render paints scenes.
    if (GameCore.state == 10) {
      sceneManager.setPendingIndex(0, true);
      GameCore.selectedIndex = 0;
      paused = false;
      running = true;
      loading = false;
    }
  }

  public void render(Graphics g) {
    int barW = 0;
    int barH = 0;
    int x = 0;
    int w = getWidth();
    // Any width other than 176 replaces the whole frame with a centred two-line prompt; anchor 17
    // is HCENTER | TOP.
    if (wrongSize || 176 != w) {
      w = getWidth();
      int h = getHeight();
      g.setClip(0, 0, w, h);
      g.setColor(0);
      g.fillRect(0, 0, w, h);
      g.setColor(16777215);
      g.setColor(255, 255, 255);
      g.drawString("Please rotate the screen", w >> 1, (h >> 1) - 10, 17);
      g.drawString("to view this application", w >> 1, (h >> 1) + 15, 17);
    } else if (!loading) {
      if (splashActive) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameCore.screenWidth,
            GameCore.screenHeight);

        fontSheet.setGlyphs(spriteSheetB);
        // The y argument parses as (screenHeight - fontHeightA) >> 1, since subtraction binds
        // tighter than shift.
        fontSheet.drawString(g, strings.get(63),
            GameCore.screenWidth >> 1,
            GameCore.screenHeight
                - GameCore.fontHeightA >> 1,
            17);
      } else if (running && !paused) {
        sceneManager.paint(g);

        // Frame pacing: when the timer reports 1 to 79 ms, sleep for the rest of 80 ms, e.g. 30 ms
        // elapsed sleeps 50; 0, or 80 and above, adds no sleep.
        elapsedMs = GameCore.timer.getElapsed();

        if ((elapsedMs > 0) && (elapsedMs < 80)) {
          sleepTime = 80 - elapsedMs;
          try {
            Thread.sleep(sleepTime);
          } catch (Exception e) {
          }
        }
      }
    } else {
      g.setColor(1515804);
      g.fillRect(0, 0, getWidth(), getHeight());
      // Runs the step for the current state before advancing it, e.g. step 10 runs, the state
      // becomes 11 and progress is 11 * 100 / 20 = 55.
      initialize();
      g.setColor(1515804);
      g.fillRect(0, 0, GameCore.screenWidth,
          GameCore.screenHeight);
      if (GameCore.state < 100) {
        GameCore.state++;
      }
      if ((loadProgress = GameCore.state * 100 / 20) >= 100) {
        loadProgress = 100;
      }
      if (loadingBarLeft == null) {
        loadingBarLeft = ResourceManager.getImage(1025);
      }
      if (loadingBarRight == null) {
        loadingBarRight = ResourceManager.getImage(1024);
      }
      g.setColor(16777215);
      barW = loadingBarLeft.getWidth();
      barH = loadingBarLeft.getHeight();
      int y = GameCore.screenHeight - (2 * barH);
      // Parses as (screenWidth - barW) >> 1, centring the bar; anchor 20 is TOP | LEFT.
      x = GameCore.screenWidth - barW >> 1;
      g.drawImage(loadingBarLeft, x, y, 20);
      // The right image slides right by loadProgress pixels over the left one.
      g.drawImage(loadingBarRight, x + loadProgress, y, 20);
      // Loading also ends once the right image reaches the end of the left one, and GameCore.state
      // is reset to 0.
      if (loadProgress >= (loadingBarLeft.getWidth() - loadingBarRight
          .getWidth())) {
        loading = false;
        GameCore.state = 0;
      }
    }
  }

  /**
   * Forwards each pressed key code to the scene manager, skipped while loading or while the splash
   * shows.
   */
  public void pollKeysPressed() {
    int ui = 27;
    if (!loading && !splashActive) {
      // Soft keys 27 and 29 trade codes when GameMIDlet.swapSoftKeys is set, so scenes get the
      // same code for the same role.
      if (isKeyPressed((byte) 27)) {
        ui = 27;
        if (GameMIDlet.swapSoftKeys)
          ui = 29;
        sceneManager.keyPressed(ui);
      }
      if (isKeyPressed((byte) 29)) {
        ui = 29;
        if (GameMIDlet.swapSoftKeys)
          ui = 27;
        sceneManager.keyPressed(ui);
      }
      if (isKeyPressed((byte) 1)) {
        sceneManager.keyPressed(1);
      }
      if (isKeyPressed((byte) 6)) {
        sceneManager.keyPressed(6);
      }
      if (isKeyPressed((byte) 2)) {
        sceneManager.keyPressed(2);
      }
      if (isKeyPressed((byte) 5)) {
        sceneManager.keyPressed(5);
      }
      if (isKeyPressed((byte) 16)) {
        sceneManager.keyPressed(16);
      }
      if (isKeyPressed((byte) 17)) {
        sceneManager.keyPressed(17);
      }
      if (isKeyPressed((byte) 18)) {
        sceneManager.keyPressed(18);
      }
      if (isKeyPressed((byte) 19)) {
        sceneManager.keyPressed(19);
      }
      if (isKeyPressed((byte) 20)) {
        sceneManager.keyPressed(20);
      }
      // Code 8 reaches scenes as 21.
      if (isKeyPressed((byte) 21) || isKeyPressed((byte) 8)) {
        sceneManager.keyPressed(21);
      }
      if (isKeyPressed((byte) 22)) {
        sceneManager.keyPressed(22);
      }
      if (isKeyPressed((byte) 23)) {
        sceneManager.keyPressed(23);
      }
      if (isKeyPressed((byte) 24)) {
        sceneManager.keyPressed(24);
      }
      if (isKeyPressed((byte) 25)) {
        sceneManager.keyPressed(25);
      }
      if (isKeyPressed((byte) 3)) {
        sceneManager.keyPressed(3);
      }
      if (isKeyPressed((byte) 10)) {
        sceneManager.keyPressed(10);
      }
      if (isKeyPressed((byte) 4)) {
        sceneManager.keyPressed(4);
      }
      // Key 26 also switches the canvas to state 3 after the scene has seen it.
      if (isKeyPressed((byte) 26)) {
        sceneManager.keyPressed(26);
        changeState(3);
      }
    }
    // Checked even while other keys are skipped, so any key dismisses the splash and resumes
    // scenes.
    if (splashActive && anyKeyPressed()) {
      splashActive = false;
      sceneManager.resume();
    }
  }

  /**
   * Mirrors pollKeysPressed for releases, with the same soft-key swap and 8-to-21 alias, but with
   * no loading or splash check and no handling of 26.
   */
  public void pollKeysReleased() {
    int ui = 27;
    if (isKeyReleased((byte) 27)) {
      ui = 27;
      if (GameMIDlet.swapSoftKeys)
        ui = 29;
      sceneManager.keyReleased(ui);
    }
    if (isKeyReleased((byte) 29)) {
      ui = 29;
      if (GameMIDlet.swapSoftKeys)
        ui = 27;
      sceneManager.keyReleased(ui);
    }
    if (isKeyReleased((byte) 1)) {
      sceneManager.keyReleased(1);
    }
    if (isKeyReleased((byte) 6)) {
      sceneManager.keyReleased(6);
    }
    if (isKeyReleased((byte) 2)) {
      sceneManager.keyReleased(2);
    }
    if (isKeyReleased((byte) 5)) {
      sceneManager.keyReleased(5);
    }
    if (isKeyReleased((byte) 16)) {
      sceneManager.keyReleased(16);
    }
    if (isKeyReleased((byte) 17)) {
      sceneManager.keyReleased(17);
    }
    if (isKeyReleased((byte) 18)) {
      sceneManager.keyReleased(18);
    }
    if (isKeyReleased((byte) 19)) {
      sceneManager.keyReleased(19);
    }
    if (isKeyReleased((byte) 20)) {
      sceneManager.keyReleased(20);
    }
    if (isKeyReleased((byte) 21) || isKeyReleased((byte) 8)) {
      sceneManager.keyReleased(21);
    }
    if (isKeyReleased((byte) 22)) {
      sceneManager.keyReleased(22);
    }
    if (isKeyReleased((byte) 23)) {
      sceneManager.keyReleased(23);
    }
    if (isKeyReleased((byte) 24)) {
      sceneManager.keyReleased(24);
    }
    if (isKeyReleased((byte) 25)) {
      sceneManager.keyReleased(25);
    }
  }

  public static void destroy() {
    GameMIDlet.getInstance().destroyApp(false);
  }

  /**
   * Creates the player once and loads slots 0 to 4 only when not yet loaded, so calls from
   * pressKey do not load twice; ResourceManager.reset follows every call.
   */
  public void loadSounds() {
    if (soundPlayer == null) {
      soundPlayer = new SoundPlayer(this, 7);
    }
    if (!soundPlayer.isLoaded(0)) {
      soundPlayer.load(0, 10240, 1, 1);
    }
    if (!soundPlayer.isLoaded(1)) {
      soundPlayer.load(1, 48128, 1, 1);
    }
    if (!soundPlayer.isLoaded(2)) {
      soundPlayer.load(2, 49152, 1, 1);
    }
    if (!soundPlayer.isLoaded(3)) {
      soundPlayer.load(3, 9216, 1, 1);
    }
    if (!soundPlayer.isLoaded(4)) {
      soundPlayer.load(4, 47104, 1, 1);
    }

    ResourceManager.reset();
  }

  /**
   * Plays id through player index 0 only when keysEnabled is set and index 0 is idle, so a request
   * made while it plays is dropped; lastSound keeps the id last started.
   */
  public void pressKey(byte id) {
    if (keysEnabled) {
      if (soundPlayer == null) {
        loadSounds();
      }
      if (!soundPlayer.isPlaying(0)) {
        soundPlayer.setEnabled(true);
        soundPlayer.play(0, id);
        lastSound = id;
      }
    }
  }

  /** Stops all sounds. */
  public void releaseKeys() {
    if (soundPlayer != null) {
      soundPlayer.stop(-1);
      soundPlayer.setEnabled(false);
    }
  }
}

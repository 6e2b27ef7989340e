/*
 * Runs the start-up sequence as a state machine held in the static state field. The order is the
 * extra splash (3), the main splash (2), the language list (1) when more than one language exists,
 * the sound prompt (5), and then the title screen (4), whose key hands control to scene 1. Timed
 * splashes advance in paint, and the rest advance in keyPressed. Each switch sets the new state
 * first and then calls onFocus(false) and onVisibility(false), which free the old images and load
 * the new ones, both branching on the new state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class StartScene extends GameScene {

    int frameDelay = 30;
	GameCore context;
	GameCanvas engine ;
    // time spent on the current splash
    int elapsed;
    // how long each splash stays on screen
	int duration = 1200 * 3;
	/**
	 * This field is static, so when extraSplash is null the constructor leaves whatever value it
	 * already holds.
	 */
	public static byte state;
	Image background;
	Image bottomBar;
	Image logo;
	ListScreen languageMenu;
    int[] languages;
	public static int blinkCounter = 0;
    public static int blinkLimit = 20;

	public StartScene() {
		engine=GameCanvas.instance;
        flags.repeatPaint=true;
        flags.interval = 7*10 ;
        elapsed=0;
		context = (GameCore) getCache();
            if (GameMIDlet.extraSplash != null) {
                if (GameMIDlet.extraSplash.equals("true"))
                {
                    state = 3;
                } else {

                    state = 2; 
                }
            }
        }


    protected void keyPressed(int code) {
        switch (state) {
            case 1:
                switch (code) {
                    case 1:
                    case 18:
                        this.languageMenu.moveUp(state);
                        break;
                    case 6:
                    case 24:
                        this.languageMenu.moveDown(state);
                        break;
                    case 21:
                    case 27:
                        // The highlighted row picks the language section, which replaces the
                        // string table and is loaded into the engine before the sound prompt is
                        // shown.
                        int sectionId = GameMIDlet.getLanguageSection(GameCore.selectedIndex);
                        GameCanvas.strings = ResourceManager.openSection(sectionId);
                        this.engine.loadSection(sectionId);
                        state = 5;
                        this.onFocus(false); //free cache
                        this.onVisibility(false); //load cache for new screen

                        break;
                }
                break;
            case 4: 
                switch (code) {
                    case 21:
                        // Key 21 notifies scene 1, sets nextAction to 1 and releases held keys;
                        // other keys are ignored in this state.
                        this.notifyScene(1, true);
                        GameCore.nextAction = 1;
                        engine.releaseKeys();
                        break;
                }
                break;
            case 5: 
                switch (code) {
                    // Both answers reset elapsed and go to the title screen. They differ in the
                    // sound item id (20 off, 19 on), in keysEnabled and, for key 27 only, in
                    // setting the engine sound state to 0.
                    case 29:
                        GameCanvas.keysEnabled = false;
                        GameCore.soundItemId = 20;
                        elapsed = 0;
                        state = 4;
                        onFocus(false);
                        onVisibility(false);
                        break;
                    case 27:
                        GameCore.soundItemId = 19;
                        GameCanvas.keysEnabled = true;
                        elapsed = 0;
                        state = 4;
                        onFocus(false); //free cache
                        onVisibility(false); //load cache for new screen                        
                        engine.setSoundState((byte) 0);

                        break;
                }
                break;
        }
    }

    public void onFocus(boolean retain) {
        if (!retain) {
            //free objects
            if (this.background != null) {
                this.background = null;
            }
            if (this.bottomBar != null) {
                this.bottomBar = null;
            }
            // This clears GameCanvas.logo, not this scene's logo field, so onVisibility loads that
            // field only while it is still null.
            if (GameCanvas.logo != null) {
                GameCanvas.logo = null;
            }
            //remove list
            if (state == 1) {
                if (this.languageMenu == null) {
                    this.languageMenu = new ListScreen(this.context);
                }
            } else {
                if (this.languageMenu != null) {
                    this.languageMenu.destroy();
                    this.languageMenu = null;
                }
                GameCore.selectedIndex = 0;
            }
        }
    }

	public void onVisibility(boolean retain) {
        context.timer.reset();
        if (!retain) {
              //load objects  
            if (state == 1) {
                if (this.languageMenu == null) {
                    this.languageMenu = new ListScreen(this.context);
                }
            System.out.println("GameMIDlet.selectLang :- "+GameMIDlet.selectLang.length);
                // Every list call gets the same count, the length of selectLang, so the rows and
                // entries stay in step.
                this.languages=GameMIDlet.selectLang;
                int lang_count=languages.length;
                languageMenu.init(10, 12);
                languageMenu.layoutGroup(lang_count);
                languageMenu.setGroup(state,languages, null, -1, -1, lang_count, -1, -1, -1, -1);
                languageMenu.setGroupEntries(state,languages,lang_count);
            }
            // Each state loads only its own images and reuses any that are still held; state 5
            // draws text only.
            if (state == 2) {
                if (background == null) {
                    background = ResourceManager.getImage(3072);
                }
                ResourceManager.reset();
            } else if (state == 3) {
                if (background == null) {
                    background = ResourceManager.getImage(2048);
                }
                ResourceManager.reset();
            } else if (state == 5) {
                ResourceManager.reset();
            } else if (state == 4) {
                if (background == null) {
                    background = ResourceManager.getImage(4097);
                }
                if (bottomBar == null) {
                    bottomBar = ResourceManager.getImage(4096);
                }
                if (logo == null) {
                    logo = ResourceManager.getImage(5126);
                }
                ResourceManager.reset();
            }
        }
    }

	public void destroy(){
		
		
	}

    public void paint(Graphics g) {
        if (GameCanvas.wasPaused) {
            GameCanvas.wasPaused = false;
            GameCanvas.splashActive = true;
        }
        switch (state) {
            case 1:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, GameCore.screenWidth,GameCore.screenHeight);
                languageMenu.loadImages();
                languageMenu.paint(g, state);
                // The left softkey shows the selected row's label from languageLabels, and the
                // right one shows none.
                context.drawLabels(GameMIDlet.languageLabels[GameCore.selectedIndex], -1, g, true);
                break;
            case 2:
                // A frame whose delta exceeds 1000 ms adds nothing, so a long stall does not cut
                // the splash short. At 70 ms deltas, the 3600 ms duration lasts about 52 frames.
                context.timer.tick();
                if(context.timer.getDelta() > 1000)
                	elapsed += 0;
                else
                	elapsed += context.timer.getDelta();
                // On timeout the state changes and this frame ends without drawing.
                if (elapsed >= duration) {
                    elapsed = 0;

                    // With a single language, the list is skipped and the sound prompt follows
                    // directly.
                    if ((GameMIDlet.languageList.size()) > 1) {
                        state = 1;
                    } else {
                        state = 5;
                    }
                    this.onFocus(false); //free cache
                    this.onVisibility(false); //load cache for new screen
                    break;
                }
                g.setColor(0xFF, 0xFF, 0xFF);
                g.fillRect(0, 0, GameCore.screenWidth,GameCore.screenHeight);
                g.drawImage(background,GameCore.screenWidth>>1, GameCore.screenHeight>>1, (Graphics.VCENTER | Graphics.HCENTER));
                break;
            case 3:
                context.timer.tick();
                if(context.timer.getDelta() > 1000)
                	elapsed += 0;
                else
                	elapsed += context.timer.getDelta();
                if (elapsed >= duration) {
                    elapsed = 0;
                    state = 2;
                    this.onFocus(false); //free cache
                    this.onVisibility(false); //load cache for new screen
                    break;
                }
                g.setColor(0xFF, 0xFF, 0xFF);
                g.fillRect(0, 0, GameCore.screenWidth,GameCore.screenHeight);
                g.drawImage(background,	GameCore.screenWidth>>1, GameCore.screenHeight>>1, (Graphics.VCENTER | Graphics.HCENTER));
                break;
            case 4:
                g.setColor(0);
                g.fillRect(0, 0, GameCore.screenWidth,GameCore.screenHeight);
                g.drawImage(background,	GameCore.screenWidth>>1, GameCore.screenHeight>>1,	(Graphics.VCENTER | Graphics.HCENTER));
				
                // The y value is half the logo height plus 10, so with centre anchoring the logo's
                // top sits 10 px below the screen top.
                g.drawImage(logo, 	GameCore.screenWidth>>1, (logo.getHeight()>>1) +10, (Graphics.VCENTER | Graphics.HCENTER));
				
                // The counter runs from 0 to 20 and wraps, giving 21 frames a cycle. The prompt
                // shows while the counter is 10 or more, which is 11 of each 21 frames.
                if (blinkCounter < blinkLimit) {
                    blinkCounter += 1;
                } else {
                    blinkCounter = 0;
                }
                // This full-width fill covers the bar's row even where the bar image is narrower
                // than the screen.
                g.setColor(0x17211C);
                g.fillRect(0, GameCore.screenHeight - bottomBar.getHeight(),GameCore.screenWidth, bottomBar.getHeight());
                g.drawImage(bottomBar, GameCore.screenWidth>>1, GameCore.screenHeight, (Graphics.BOTTOM | Graphics.HCENTER));
                if (blinkCounter >= (blinkLimit >> 1)) {
                    // The left x is half the spare width, which centres string 17; the BOTTOM
                    // anchor places it just above the bar.
                    GameCanvas.fontSheet.drawString(g, GameCanvas.strings.getString(17), ((GameCore.screenWidth- GameCanvas.fontSheet.stringWidth( GameCanvas.strings.getString(17))) >> 1),
							            (GameCore.screenHeight - bottomBar.getHeight()), (Graphics.BOTTOM | Graphics.LEFT));
                }
                break;
            case 5:
                g.setColor(0);
                g.fillRect(0, 0, GameCore.screenWidth,GameCore.screenHeight);				
				GameCanvas.fontSheet.useSprites(GameCanvas.spriteSheetB);
                // The top of the text is at (height - font height) / 2, so a single line sits
                // mid-screen.
                GameCanvas.fontSheet.drawString(g, GameCanvas.strings.getString(18), GameCore.screenWidth>>1,	(GameCore.screenHeight-GameCore.fontHeight)>>1, (Graphics.TOP | Graphics.HCENTER));
                context.drawLabels(11, 12, g, true);
                break;
        }
    }
}

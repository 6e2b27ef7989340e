/*
 * Drives the main menu as a small state machine in which currentState picks the ListScreen group.
 * setState configures that group, paint draws it, and keyPressed routes keys either to list
 * movement and scrolling or to handleAction and handleBack. handleAction and handleBack pick the
 * next state from the group's secondary or aux ids. onVisibility(false) builds the list and
 * connecting screens, loads sprite sheets and re-applies the current state; onFocus(false) drops
 * them again, so onVisibility must run before paint or key handling. States 6 and 7 show the
 * ConnectingScreen until it reports done, then the high-score list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

public class MainMenuScene extends GameScene
{
	GameCore game;
	/**
	 * Static, so every instance of the scene shares the state and a new instance resumes where the
	 * last one was; onVisibility re-applies it.
	 */
	public static int currentState;
	int previousState;

	GameCanvas engine;
	/** The menu list. */
	ListScreen sceneRenderer;
	ConnectingScreen connectingScreen;

	/**
	 * Sets a repaint interval of 70 with repeated painting on the inherited flags, and starts the
	 * menu selection at index 0.
	 */
	public MainMenuScene()
	{
		this.game = (GameCore)this.getCache();
		flags.interval = 70L;
		flags.repeatPaint = true;
		this.engine = GameCanvas.instance;
		GameCore.selectedIndex = 0;
	}

	/**
	 * Configures the list group for the new state and first resets that group when reset is true;
	 * callers pass true when moving to a different state. sceneRenderer must exist, so this
	 * depends on onVisibility having run.
	 */
	void setState(int state, boolean reset)
	{
		// -1 restarts from state 0 with a reset
		if (state == -1)
		{
			this.previousState = 0;
			state = 0;
			currentState = 0;
			reset = true;
		}

		this.previousState = this.currentState;
		this.currentState = state;

		this.sceneRenderer.setVisibleCount(4);
		this.sceneRenderer.setMode(0);
		if (reset)
		{
			this.sceneRenderer.groups[state].reset();
		}

		ConnectingScreen.pendingTask = state;

		switch (state)
		{
			case 0:
				// Items and targets are paired by index; targets holds a state number per entry,
				// and -1 marks the first entry, item 22, which handleAction starts directly. The
				// extended menu adds item 28, which leads to state 10.
				if (GameMIDlet.extendedMenu)
				{
					int[] items = new int[]{22, 28, 27, GameCore.soundItemId, 25, 26, 29};
					int[] targets = new int[]{-1, 10, 6, 0, 2, 3, 4};
					int count = items.length;
					this.sceneRenderer.layoutGroup(count);
					this.sceneRenderer.setGroup(state, items, targets, -1, -1, count, -1, -1, 9, -1);
					this.sceneRenderer.setGroupEntries(state, items, count);
					this.engine.pressKey((byte)0);
				}
				else
				{
					int[] items = new int[]{22, 27, GameCore.soundItemId, 25, 26, 29};
					int[] targets = new int[]{-1, 8, 0, 2, 3, 4};
					// The second entry leads to the two-choice state 8 only when online
					// leaderboards are "true" and a non-empty game id is set; otherwise it goes
					// straight to state 6.
					if (GameMIDlet.onlineLeaderboard.equals("true") && GameMIDlet.gameId != null && !GameMIDlet.gameId.equals(""))
					{
						targets[1] = 8;
					}
					else
					{
						targets[1] = 6;
					}
					int count = items.length;
					this.sceneRenderer.layoutGroup(count);
					this.sceneRenderer.setGroup(state, items, targets, -1, -1, count, -1, -1, 9, -1);
					this.sceneRenderer.setGroupEntries(state, items, count);
					this.engine.pressKey((byte)0);
				}
				break;
			default:
				break;
			case 2:
			{
				this.engine.releaseKeys();
				// Each text line takes fontHeight plus a quarter of it. With screenHeight 320 and
				// fontHeight 16 that is 20 pixels, so (320 - 20) / 20 - 1 = 14 lines, one fewer
				// than state 3 allows.
				int maxLines = (GameCore.screenHeight - 20) / (GameCore.fontHeight + (GameCore.fontHeight >> 2)) - 1;
				System.out.println(new StringBuffer("maxLines :- ").append(maxLines).toString());
				this.engine.scrollingText.setText(GameCanvas.strings.getString(35), maxLines, false);
				this.sceneRenderer.setGroup(state, null, null, 25, -1, 0, -1, 0, -1, 10);
				break;
			}
			case 3:
			{
				this.engine.releaseKeys();
				// The about text is three strings plus the MIDlet version, separated by newlines.
				String text = new StringBuffer(String.valueOf(GameCanvas.strings.getString(38))).append("\n").append(GameCanvas.strings.getString(39)).append(GameMIDlet.version).append("\n").append(GameCanvas.strings.getString(40)).toString();
				int maxLines = (GameCore.screenHeight - 20) / (GameCore.fontHeight + (GameCore.fontHeight >> 2));
				this.engine.scrollingText.setText(text, maxLines, false);
				this.sceneRenderer.setGroup(state, null, null, 26, -1, 0, -1, 0, -1, 10);
				break;
			}
			case 4:
				this.engine.releaseKeys();
				// The message is laid out at screen width minus four margins. offsetY is twice the
				// line count times the width of "A", plus two margins, and offsetX is half the
				// remaining height. Example: 5 lines, "A" 8 wide, margin 4 gives 8*5*2 + 8 = 88,
				// and with screenHeight 320 gives (320 - 88) / 2 = 116.
				GameCanvas.messageText.layout(GameCanvas.fontSheet, GameCanvas.strings.getString(33), GameCore.screenWidth - (ListScreen.marginX << 2));
				ListScreen.offsetY = (GameCanvas.fontSheet.stringWidth("A") * GameCanvas.messageText.getLineCount() << 1) + (ListScreen.marginX << 1);
				ListScreen.offsetX = GameCore.screenHeight - ListScreen.offsetY >> 1;
				this.sceneRenderer.setGroup(state, null, null, -1, -1, 0, -1, 0, 11, 12);
				break;
			case 6:
				this.engine.releaseKeys();
				// Marking the connection done makes paint show the high-score list at once. A null
				// onlineLeaderboard gets the same title as any value other than "true".
				this.connectingScreen.done = true;
				if (GameMIDlet.onlineLeaderboard != null)
				{
					if (GameMIDlet.onlineLeaderboard.equals("true"))
					{
						this.sceneRenderer.setGroup(state, null, null, 56, -1, 0, -1, 8, -1, 10);
					}
					else
					{
						this.sceneRenderer.setGroup(state, null, null, 27, -1, 0, -1, 0, -1, 10);
					}
				}
				else
				{
					this.sceneRenderer.setGroup(state, null, null, 27, -1, 0, -1, 0, -1, 10);
				}
				break;
			case 7:
				this.engine.releaseKeys();
				// Starts the connection; paint keeps showing the connecting screen until it
				// reports done.
				this.sceneRenderer.setGroup(state, null, null, 59, -1, 0, -1, 8, -1, 10);
				this.connectingScreen.start();
				break;
			case 8:
			{
				this.engine.releaseKeys();
				int[] items = new int[]{56, 59};
				int[] targets = new int[]{6, 7};
				int count = items.length;
				this.sceneRenderer.layoutGroup(count);
				this.sceneRenderer.setGroup(state, items, targets, 27, -1, count, -1, 0, 9, 10);
				this.sceneRenderer.setGroupEntries(state, items, count);
				break;
			}
			case 10:
			{
				String text = GameCanvas.strings.getString(51);
				this.engine.releaseKeys();
				// The font takes sprite sheet B before layout, so the line breaks are measured
				// with the glyphs that will be drawn.
				GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetB);
				GameCanvas.messageText.layout(GameCanvas.fontSheet, text, GameCore.screenWidth - (ListScreen.marginX << 2));
				ListScreen.offsetY = (GameCanvas.fontSheet.stringWidth("A") * GameCanvas.messageText.getLineCount() << 1) + (ListScreen.marginX << 1);
				ListScreen.offsetX = GameCore.screenHeight - ListScreen.offsetY >> 1;
				this.sceneRenderer.setGroup(state, null, null, 28, -1, 0, -1, 0, 11, 12);
			}
		}
	}

	/**
	 * With retain false, releases the list and connecting screens; onVisibility recreates them.
	 */
	public void onFocus(boolean retain)
	{
		System.out.println("In suspend");
		if (!retain)
		{
			this.sceneRenderer = null;
			this.connectingScreen = null;
		}
	}

	/**
	 * Rebuilds whatever onFocus released and drops the start scene. It then loads the list images
	 * and both sprite sheets, and initialises the list before setState touches its groups.
	 */
	public void onVisibility(boolean retain)
	{
		if (!retain)
		{
			if (this.engine.startScene != null)
			{
				this.engine.startScene = null;
				System.out.println("Logo null");
			}

			if (this.sceneRenderer == null)
			{
				this.sceneRenderer = new ListScreen(this.game);
			}

			if (this.connectingScreen == null)
			{
				this.connectingScreen = new ConnectingScreen(this.game);
			}

			// sprite sheet loading
			this.sceneRenderer.loadImages();
			// Sprite ids carry a pack number above bit 10 and an entry index below it, so 36864
			// reads entry 0 of pack 36 and 45056 entry 0 of pack 44.
			GameCanvas.spriteSheetB = ResourceManager.loadSprites(36864);
			GameCanvas.spriteSheetE = ResourceManager.loadSprites(45056);
			this.sceneRenderer.init(10, 12);

			this.setState(this.currentState, false);

			// Restores the selection kept in GameCore after setState has configured the group
			// without a reset.
			this.sceneRenderer.groups[this.currentState].selected = GameCore.selectedIndex;
		}
	}

	/**
	 * Clears the whole screen to one colour, then picks the painter by state; states 0 and 5 and
	 * every state other than 6 and 7 go to the list.
	 */
	public void paint(Graphics g)
	{
		g.setColor(1515804);
		g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		switch (this.currentState)
		{
			case 0:
			case 5:
				this.sceneRenderer.paint(g, this.currentState);
				break;
			case 6:
			case 7:
				if (!this.connectingScreen.done)
				{
					this.connectingScreen.paintConnecting(g);
				}
				else
				{
					GameCore.highScore.drawList(g, this.currentState);
				}
				break;
			default:
				this.sceneRenderer.paint(g, this.currentState);
		}
	}

	/**
	 * Keys 1/18 and 6/24 move the selection, except in the scrolling-text states 2 and 3, where
	 * they scroll. Key 21 runs handleAction except in states 9, 4 and 10; key 27 always runs it,
	 * and key 29 runs handleBack.
	 */
	protected void keyPressed(int key)
	{
		switch (key)
		{
			case 1:
			case 18:
				if (this.currentState != 2 && this.currentState != 3)
				{
					this.sceneRenderer.moveUp(this.currentState);
				}
				else
				{
					this.engine.scrollingText.scroll(true);
				}
				break;
			case 2:
			case 20:
				switch (this.currentState)
				{
					default:
						return;
				}
			case 5:
			case 22:
				switch (this.currentState)
				{
					default:
						return;
				}
			case 6:
			case 24:
				if (this.currentState != 2 && this.currentState != 3)
				{
					this.sceneRenderer.moveDown(this.currentState);
				}
				else
				{
					this.engine.scrollingText.scroll(false);
				}
				break;
			case 21:
				if (this.currentState == 9 || this.currentState == 4 || this.currentState == 10)
				{
					return;
				}

				this.handleAction();
				break;
			case 27:
				this.handleAction();
				break;
			case 29:
				this.handleBack();
				return;
		}
	}

	/**
	 * From state 0 with a right label, goes to state 4, whose action calls GameCanvas.destroy.
	 * Otherwise, when the group has an aux target, it resets the timer and connection, flags a
	 * state change, moves there and sets GameCore.nextMode to 1. With neither, nothing happens.
	 */
	void handleBack()
	{
		if (this.sceneRenderer.groups[this.currentState].rightLabelId != -1 && this.currentState == 0)
		{
			this.setState(4, false);
		}
		else if (this.sceneRenderer.hasAux(this.currentState))
		{
			GameCore.stateTimer = 0;
			// Clearing done makes state 7 show the connecting screen again on its next visit.
			this.connectingScreen.done = false;
			this.connectingScreen.thread = null;
			GameCore.stateChanged = true;
			this.setState(this.sceneRenderer.getAuxId(this.currentState), false);
			GameCore.nextMode = 1;
		}
	}

	/**
	 * Acts on the selected entry in state 0, calls GameCanvas.destroy in state 4 and launches the
	 * URL task in state 10. Then, when the group has a secondary target, it moves there, resetting
	 * the selection only if that target is a different state.
	 */
	void handleAction()
	{
		int handled = 0;
		switch (this.currentState)
		{
			case 0:
				// Entries with id -1 or -2 have no action of their own here.
				if (this.sceneRenderer.entries[this.sceneRenderer.groups[this.currentState].selected].id != -1 && this.sceneRenderer.entries[this.sceneRenderer.groups[this.currentState].selected].id != -2)
				{
					switch (this.sceneRenderer.entries[this.sceneRenderer.groups[this.currentState].selected].id)
					{
						// Entries 19 and 20 replace each other in GameCore.soundItemId, which
						// setState puts into the menu, and they toggle GameCanvas.keysEnabled.
						case 19:
							GameCore.soundItemId = 20;
							GameCanvas.keysEnabled = false;
							this.engine.releaseKeys();
							break;
						case 20:
							GameCore.soundItemId = 19;
							GameCanvas.keysEnabled = true;
							this.engine.releaseKeys();
							this.engine.pressKey((byte)3);
							break;
						// Starts play: a level other than 1 continues on screen 15 without
						// restart, while level 1 clears the last level and the scores. Either way
						// the list images are released before scene 2 is notified.
						case 22:
							GameCore.nextMode = 2;
							GameCore.highScore.prepare();
							System.out.println(new StringBuffer("StateCommonData.Current_Level :- ").append(GameCore.levelNumber).toString());
							if (GameCore.levelNumber != 1)
							{
								GameCore.screen = 15;
								GameCore.restartFlag = false;
							}
							else
							{
								GameCore.levelNumber = 1;
								GameCore.lastLevel = 0;
								GameplayScreen.resetScores();
							}

							this.sceneRenderer.releaseImages();
							this.engine.releaseKeys();
							notifyScene(2, true);
							break;
						case 32:
							GameCore.highScore.prepare();
							GameCore.restartFlag = true;
							GameCore.screen = 10;
							this.sceneRenderer.releaseImages();
							this.engine.releaseKeys();
							notifyScene(2, true);
					}
				}
				break;
			case 4:
				GameCanvas.destroy();
				break;
			case 10:
				// The task runs on its own thread, so the menu goes back to the aux state without
				// waiting for it.
				new Thread(new UrlLaunchTask(this)).start();
				this.setState(this.sceneRenderer.getAuxId(this.currentState), true);
		}

		if (handled == 0 && this.sceneRenderer.hasSecondary(this.currentState))
		{
			int target = this.sceneRenderer.getSecondaryId(this.currentState);
			boolean reset = false;

			if (target != this.currentState)
			{
				reset = true;
			}
			else
			{
				reset = false;
			}

			this.setState(target, reset);
		}
	}

	/**
	 * Any key release clears both list key flag bytes.
	 */
	public void keyReleased(int key)
	{
		this.sceneRenderer.flagByte1 = 0;
		this.sceneRenderer.flagByte2 = 0;
	}
}

/*
 * Runs the local high-score flow: a name-entry text input for a finished game's score, a stored
 * table of best scores, and drawing of either that table or the online list held by
 * game.leaderboard. start arms the cursor blink and editing, and update2 is polled to read the
 * typed text; once editing ends with a non-blank name it calls addScore, which fills a slot, picks
 * the next scene or screen, sorts and saves. loadScores and saveScores share one layout in record
 * 1, read and written through GameScreen's static cursor and buffer. drawList picks the local
 * table, the online list or a status message from the nextScreen code and the scene manager's
 * mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

public class HighScoreScreen extends TextInput {

	GameCore game;
	/**
	 * Static and shared: the constructor here and the LeaderboardClient constructor both set it,
	 * and it sizes the local table, the online entries and the height of the drawn list.
	 */
	public static int maxEntries = 1;
	int padding = 2;
	
	/**
	 * One board (first index 0 only) of maxEntries slots; a null slot is empty, and filled slots
	 * are kept in descending score order by sortEntries after each add.
	 */
	private HighScoreEntry[][] entries;
	public long entryScore = 0;
	private GameCanvas screen;
	public String nameInput = "";
	
	private long lastTick;
	/**
	 * Tracks the text length once it passes maxNameLength; see update2 for how it restarts
	 * editing.
	 */
	int lastLength = 0;
	public static int maxNameLength = 5;
	
	GameScene transition;
	/**
	 * Static; set to true whenever addScore routes back to menu state 6, and drawList uses it to
	 * choose soft-key id 16 instead of 10.
	 */
	public static boolean qualified;
	int spare = 0;

	public HighScoreScreen(GameCanvas screen, GameCore game)
	{
		super(screen);
		this.screen = screen;
		// A screen taller than 290 pixels gets a 10-row table, otherwise 5; the size must be set
		// before the array below is allocated.
		if (GameCore.screenHeight > 290)
			maxEntries = 10;
		else
			maxEntries = 5;
		this.entries = new HighScoreEntry[1][maxEntries];
		this.game = game;
		// Runs last because it needs both the allocated table and screen, whose openRecord it
		// calls.
		loadScores();
	}

	/**
	 * Restarts the blink cycle with the cursor shown, stores the score and begins an empty edit;
	 * the new GameScene is what addScore notifies, so start must run before any addScore call.
	 */
	public void start(long score)
	{
		lastTick = System.currentTimeMillis();
		changed = true;
		this.entryScore = score;
		beginEdit("");
		transition = new GameScene();
	}

	public void submitScore(long score)
	{
		start(score);
	}

	public void update2()
	{
		if (update())
		{
			nameInput = getText();
			// Example with maxNameLength 5: typing a sixth character sets lastLength to 6; when
			// the text drops back to 5, 6 > 5, so lastLength returns to 0 and editing restarts
			// holding the shorter text.
			if (nameInput.length() > maxNameLength)
				lastLength = nameInput.length();
			else if (lastLength > nameInput.length()) {
				lastLength = 0;
				beginEdit(nameInput);
			}

			// When editing has ended, the saved text is used; an empty name or one starting with a
			// space reopens an empty edit (charAt is reached only for non-empty text), otherwise
			// the trimmed name is added with GameCore.totalScore on board GameCore.boardIndex, not
			// with entryScore.
			if (!isActive())
			{
				nameInput = getSavedText();
				if (nameInput.equals("") || " ".equals(nameInput.charAt(0) + ""))
				 	beginEdit("");
				else
					addScore(nameInput.trim(), GameCore.totalScore, GameCore.boardIndex);
			}

			// cursor blink
			if (System.currentTimeMillis() - lastTick > 500 && changed)
				changed = false;
			else
			if (System.currentTimeMillis() - lastTick > 1000)
			{
				// Past 1000 ms the cycle restarts with the cursor shown from this tick, so the
				// cursor is visible for about the first 500 ms of each second and hidden for the
				// rest.
				lastTick = System.currentTimeMillis();
				changed = true;
			}

		}
	}

	public void paint(Graphics g)
	{
			drawNameEntry(g);
	}

	/**
	 * Scans slots in order: the first null slot receives the entry and ends the scan; if every
	 * slot is filled, only the last slot is compared and replaced when its score is lower. Either
	 * way the scene change and the save happen. Example with 900, 700, 500, 300, 100 and a new
	 * 400: the last slot becomes 400, and the sort gives 900, 700, 500, 400, 300.
	 */
	public void addScore(String name, long score, int level)
	{
		int i = 0;
		boolean modified = false;
		for (i = 0; i < entries[level].length; i++)
		{
			if (entries[level][i] != null)
			{
				if (i == entries[level].length - 1)
				{
					if (entries[level][i].score < score)
					{
						entries[level][i].name = name;
						entries[level][i].score = score;
					}
					if (level == 0)
						{
							// On board 0 with the online leaderboard on (the property is "true"
							// and gameId is non-empty), control goes to screen 11; otherwise it
							// returns to menu state 6 with the first item selected.
							if (!(GameMIDlet.onlineLeaderboard.equals("true") && GameMIDlet.gameId != null && !GameMIDlet.gameId.equals("")))
							{
								MainMenuScene.currentState = 6;
								GameCore.selectedIndex = 0;
								transition.notifyScene(1, true);
								qualified = true;
							}
							else
							GameCore.screen = 11;
						}
					else
					{
						MainMenuScene.currentState = 6;
						GameCore.selectedIndex = 0;
						transition.notifyScene(1, true);
						qualified = true;
					}

					modified = true;
				}
			}
			else
			{
				entries[level][i] = new HighScoreEntry();
				entries[level][i].name = name;
				entries[level][i].score = score;
				if (level == 0)
				{
					if (!(GameMIDlet.onlineLeaderboard.equals("true") && GameMIDlet.gameId != null && !GameMIDlet.gameId.equals("")))
					{
						MainMenuScene.currentState = 6;
						GameCore.selectedIndex = 0;
						transition.notifyScene(1, true);
						qualified = true;
					}
					else
						GameCore.screen = 11;
				}
				else
				{
					MainMenuScene.currentState = 6;
					GameCore.selectedIndex = 0;
					System.out.println("CDefines.STATES.STATE_MENU :- 1");
					transition.notifyScene(1, true);
					qualified = true;
				}
				modified = true;
				break;
			}
		}
		// Sorting runs even when nothing changed, but the record is rewritten only when a slot was
		// filled or the last slot was reached.
		sortEntries(false, level);
		if (modified)
			saveScores();
	}

	void drawList(Graphics g, int nextScreen)
	{
		int x = (GameCore.screenWidth >> 1);
		int y = (GameCore.screenHeight >> 1);

		int charMargin = 0;
		int rowHeight = 0;

		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		charMargin = GameCanvas.fontSheet.getHeight();
		charMargin = (charMargin >> 2);
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		rowHeight = GameCanvas.fontSheet.getHeight();
		int name1Width = 0, name2Width = 0, score1Width = 0, entryWidth = 0;
		name1Width = GameCanvas.fontSheet.stringWidth("               ");
		name2Width = GameCanvas.fontSheet.stringWidth("names");
		score1Width = GameCanvas.fontSheet.stringWidth("99999");
		entryWidth = name1Width + name2Width + score1Width;
		// Centres a block made of the margin, a title row, a header row and maxEntries rows, after
		// taking off one fontHeight. Example: height 320, fontHeight 16, rowHeight 16, margin 4,
		// 10 rows: (320 - 16 - 196) >> 1 = 54, so listY = 54 + 4 + 32 = 90.
		int top = (GameCore.screenHeight - GameCore.fontHeight - (((charMargin) + (rowHeight << 1) + rowHeight * (maxEntries)))) >> 1;
		int listY = top + charMargin + (rowHeight << 1);
		// A row is the "names" column, then a gap as wide as the run of spaces, then a "99999"
		// column; left centres that row on the screen.
		int left = (GameCore.screenWidth - entryWidth) >> 1;
		int titleId = 27;
		String title = null;
		// Local boards (6 in mode 1, 8 in mode 2) use string 27 and online boards (7 in mode 1, 9
		// in mode 2) use string 59; for any other pair the title stays null.
		if (nextScreen == 6 && screen.sceneManager.getMode() == 1 || 
				nextScreen == 8 && screen.sceneManager.getMode() == 2)
		{
		if (nextScreen == 6 && screen.sceneManager.getMode() == 1)
			title = screen.getString(titleId);
		else
			title = screen.getString(titleId);
			
		}
		else if (nextScreen == 7 && screen.sceneManager.getMode() == 1 || 
				nextScreen == 9 && screen.sceneManager.getMode() == 2)
		{
			title = screen.getString(59);
		}
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		GameCanvas.fontSheet.drawString(g, title, GameCore.screenWidth >> 1, top, Graphics.HCENTER | Graphics.TOP);
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		String entry1 = screen.getString(45);
		int entry1Width = GameCanvas.fontSheet.stringWidth(entry1);
		String entry2 = screen.getString(53);
		int entry2Width = GameCanvas.fontSheet.stringWidth(entry2);

		// Header texts 45 and 53 are centred over the name column and over the score column that
		// follows the gap.
		int entry1TempX = left + (name2Width - entry1Width >> 1);
		int entry2TempX = left + name2Width + name1Width + (score1Width - entry2Width >> 1);
		GameCanvas.fontSheet.drawString(g, entry1, entry1TempX, top + charMargin + rowHeight, Graphics.LEFT | Graphics.TOP);
		GameCanvas.fontSheet.drawString(g, entry2, entry2TempX, top + charMargin + rowHeight, Graphics.LEFT | Graphics.TOP);
		// The empty case: a local board whose first slot is null, or an online board with no
		// parsed entries.
		if ((nextScreen == 6 || nextScreen == 8) && entries[GameCore.boardIndex][0] == null
				|| (nextScreen == 7 || nextScreen == 9)
				&& game.leaderboard.entryCount == 0)
		{
		// String 50 is shown for local boards, and for online boards only when the last fetch
		// parsed ("YES"); any other online status is laid out as wrapped text over a black screen.
		if (LeaderboardClient.statusMessage.equals("YES")
				&& (nextScreen == 7 || nextScreen == 9)
				|| nextScreen == 6 ||  nextScreen == 8)
		{
			GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
			int height = GameCanvas.fontSheet.getHeight();
			GameCanvas.fontSheet.drawString(g, GameCanvas.strings.getString(50), x, y - height, Graphics.HCENTER | Graphics.TOP);
			
			if (nextScreen != 6 && nextScreen != 7) 
				game.drawSoftKeys(16, -1, g, true);
			else if (qualified)
				game.drawSoftKeys(-1, 16, g, true);
			else
				game.drawSoftKeys(-1, 10, g, true);
		} 
		else
		{
			g.setColor(0x000000);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
			GameCanvas.messageText.layout(GameCanvas.fontSheet, LeaderboardClient.statusMessage, GameCore.screenWidth);
			GameCanvas.messageText.draw(g, GameCore.screenWidth - GameCanvas.messageText.getMaxWidth() >> 1, 
			(GameCore.screenHeight - GameCanvas.messageText.getLineHeight() * GameCanvas.messageText.getLineCount()) >> 1, 
			Graphics.HCENTER | Graphics.TOP);
			if (nextScreen != 6 && nextScreen != 7) 
				game.drawSoftKeys(-1, 16, g, true);
			else
				game.drawSoftKeys(-1, 10, g, true);
		}
		} 
		else if (nextScreen == 6 && screen.sceneManager.getMode() == 1 || 
				nextScreen == 8 && screen.sceneManager.getMode() == 2)
		{
			// Row i is drawn at listY + rowHeight * i, so a null slot leaves a blank row rather
			// than closing the gap.
			for (int i = 0; i < entries[GameCore.boardIndex].length; i++)
			{
				if (entries[GameCore.boardIndex][i] != null)
				{
					GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
					GameCanvas.fontSheet.drawString(g, entries[GameCore.boardIndex][i].name, entry1TempX + (entry1Width >> 1), listY + (rowHeight * i), Graphics.HCENTER | Graphics.TOP);
					
					int scoreX=0;
					// scores are right-aligned to the end of the row
					scoreX = left + (name1Width + name2Width + score1Width) - GameCanvas.fontSheet.stringWidth(entries[GameCore.boardIndex][i].score + "");
					GameCanvas.fontSheet.drawString(g, entries[GameCore.boardIndex][i].score + "", scoreX, listY + (rowHeight * i), Graphics.LEFT | Graphics.TOP);
				}
			}
			if (nextScreen == 8)
				game.drawSoftKeys(-1, 16, g, true);
			else if (nextScreen == 6)
				{
					if (qualified)
						game.drawSoftKeys(-1, 16, g, true);
						else
							game.drawSoftKeys(-1, 10, g, true);
				}
		}
		else if (nextScreen == 7 && screen.sceneManager.getMode() == 1 || 
				nextScreen == 9 && screen.sceneManager.getMode() == 2)
		{
			// statusMessage is "YES" only after fetchScores parsed a response; rows stop at
			// entryCount even though entries holds maxEntries preallocated objects.
			if (LeaderboardClient.statusMessage.equals("YES"))
			{
				for ( int i = 0; i < game.leaderboard.entries.length; i++)
				{
					if (game.leaderboard.entries[i] != null && i < game.leaderboard.entryCount)
					{
						GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
						GameCanvas.fontSheet.drawString(g, game.leaderboard.entries[i].name, left, listY + (rowHeight * i), Graphics.LEFT | Graphics.TOP);
						int scoreX=0;
						scoreX = left + (name1Width + name2Width + score1Width) - GameCanvas.fontSheet.stringWidth(game.leaderboard.entries[i].score + "");
						GameCanvas.fontSheet.drawString(g, game.leaderboard.entries[i].score + "", scoreX, listY + (rowHeight * i), Graphics.LEFT | Graphics.TOP);
					}
				}
				if (nextScreen == 9)
					game.drawSoftKeys(-1, 16, g, true);
				else if (nextScreen == 7)
					game.drawSoftKeys(-1, 10, g, true);
			}
			else
			{
				// Any other status is an error or result text, drawn as one line centred over a
				// black screen.
				g.setColor(0x000000);
				g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
				GameCanvas.fontSheet.drawString(g, LeaderboardClient.statusMessage, (GameCore.screenWidth >> 1), (GameCore.screenHeight >> 1),Graphics.HCENTER | Graphics.TOP);
				if (nextScreen == 9)
					game.drawSoftKeys(-1, 16, g, true);
				else if (nextScreen == 7)
					game.drawSoftKeys(-1, 10, g, true);
			}
		}
	}

	public void drawNameEntry(Graphics g)
	{
		int spacing = GameCore.fontHeight;

		// Height of the stack: 6 font heights plus 6 margins. Example: fontHeight 16, margin 4: h
		// = 96 + 24 = 120, and on a 320-pixel screen topMost = 100, giving rows at 104, 120, 144,
		// 168 and 204.
		int h = (spacing << 1) + GameCore.fontHeight + GameCore.fontHeight + (GameCore.fontHeight << 1) + (ListScreen.marginX * 6);
		int topMost=0;
		topMost=(GameCore.screenHeight-h)>>1;
		String s = GameCanvas.strings.getString(46);
		String s2 = GameCore.totalScore + "";
		String s3 = GameCanvas.strings.getString(47);
		String s4 = nameInput;
		String s5 = GameCanvas.strings.getString(41);

		int usernameTextY = topMost + ListScreen.marginX;
		int scoreTextY = usernameTextY + spacing;
		int enterUserTextY = scoreTextY + GameCore.fontHeight + (ListScreen.marginX << 1);
		int userBoxCursorY = enterUserTextY + spacing + (ListScreen.marginX << 1);
		int keysTextY = userBoxCursorY + (GameCore.fontHeight << 1) + ListScreen.marginX;
		
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		// Centres the typed name; the cursor below is drawn at textPos plus the text width, so it
		// stays just after the last character as the text grows.
		int textPos = (GameCore.screenWidth - GameCanvas.fontSheet.stringWidth(s4)) >> 1;

		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		GameCanvas.fontSheet.drawString(g, s, (GameCore.screenWidth >> 1), usernameTextY, Graphics.HCENTER | Graphics.TOP);
			
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		GameCanvas.fontSheet.drawString(g, s2, (GameCore.screenWidth >> 1), scoreTextY, Graphics.HCENTER | Graphics.TOP);
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		GameCanvas.fontSheet.drawString(g, s3, (GameCore.screenWidth >> 1), enterUserTextY, Graphics.HCENTER | Graphics.TOP);
		
		GameCanvas.fontSheet.setSheet(GameCanvas.spriteSheetB);
		GameCanvas.fontSheet.drawString(g, s4, textPos, userBoxCursorY, Graphics.LEFT | Graphics.TOP);
		GameCanvas.fontSheet.drawString(g, s5, (GameCore.screenWidth >> 1), keysTextY, Graphics.TOP | Graphics.HCENTER);
		if (changed)
		{
			g.setColor(0xFFFFFF);
			GameScreen.drawCursor(g, textPos + GameCanvas.fontSheet.stringWidth(nameInput), userBoxCursorY, 2, GameCore.fontHeight);
		}
		
		// Soft-key id 14 appears only once at least one character has been typed.
		if (nameInput.length() > 0)
		{
			game.drawSoftKeys(14, 16, g, true);
		}
		else
		{
			game.drawSoftKeys(-1, 16, g, true);
		}
	}

	/**
	 * Exchange sort, quadratic in the slot count: each slot is compared with every later one and
	 * swapped when out of order. Pairs with a null on either side are skipped, so empty slots
	 * never move. Example, descending on 300, 900, 500: 300 swaps with 900, then 300 swaps with
	 * 500, giving 900, 500, 300.
	 */
	public void sortEntries(boolean ascending, int level)
	{
		if (!ascending)
		{
			for ( int i = 0; i < entries[level].length; i++)
			{
				for ( int j = i + 1; j < entries[level].length; j++)
				{
					if (entries[level][i] != null && entries[level][j] != null)
						if (entries[level][i].score < entries[level][j].score)
						{
							HighScoreEntry temp = entries[level][i];
							entries[level][i] = entries[level][j];
							entries[level][j] = temp;
						}
				}
			}
		}
		else
		{
			for (int i = 0; i < entries[level].length; i++)
			{
				for ( int j = i + 1; j < entries[level].length; j++)
				{
					if (entries[level][i] != null && entries[level][j] != null)
						if (entries[level][i].score > entries[level][j].score)
						{
							HighScoreEntry temp = entries[level][i];
							entries[level][i] = entries[level][j];
							entries[level][j] = temp;
						}
				}
			}
		}
	}

	public void loadScores()
	{
		GameScreen.readPosition = 0;
		GameScreen.record = screen.openRecord(1);
		if (GameScreen.record != null)
		{
			// Field order must match saveScores exactly: level number, total score, last level,
			// then a name, score and level triple per slot.
			GameCore.levelNumber = GameScreen.readInt();
			GameCore.totalScore = GameScreen.readLong();
			GameCore.lastLevel = GameScreen.readInt();
			System.out.println("StateCommonData.byCurrentLevelStateCommonData.byCurrentLevel  "+GameCore.levelNumber);

			// Only board 0 is stored. Every triple is read even when its slot is skipped, keeping
			// the read cursor aligned; an empty name marks an empty slot, and a slot already
			// filled in memory is not replaced.
			for (int i = 0; i < 1; i++)
			{
				for (int j = 0; j < entries[i].length; j++)
				{
					String name = GameScreen.readString();
					long score = GameScreen.readLong();
					int level = GameScreen.readInt();
					System.out.println("Name :- " + name);
					System.out.println("Score :- " + score);
					if (!name.equals("") && entries[i][j] == null)
					{
						entries[i][j] = new HighScoreEntry();
						entries[i][j].name = name;
						entries[i][j].score = score;
						entries[i][j].level = level;
					}
				}
			}
		} 
		else
		{
			System.out.println("Unable to load");
			for ( int i = 0; i < 1; i++)
				for ( int j = 0; j < entries[GameCore.boardIndex].length; j++)
					if (entries[i][j] != null)
						entries[i][j].reset();

		}

	}

	/**
	 * Reloading after the constructor's load changes only slots that are still null, since
	 * loadScores keeps filled ones.
	 */
	public void prepare()
	{
		loadScores();
	}
	public void resetTimer()
	{
		GameCore.elapsedTime = 0;
	}
	public void saveScores()
	{
		System.out.println("Inside save dataaaaaaaaaaaaaaaaa!!!!!!!!!!!!!");
		GameScreen.writePosition = 0;
		// A fresh 512-byte buffer each save; GameScreen.writeInt, writeLong and writeString
		// advance writePosition from 0.
		GameScreen.writeBuffer = new byte[512];
		
		GameScreen.writeInt(GameCore.levelNumber);
		GameScreen.writeLong(GameCore.totalScore);
		GameScreen.writeInt(GameCore.lastLevel);
		
		System.out.println("iTotalScoreiTotalScoreiTotalScore  "+GameCore.totalScore);
		for (int i = 0; i < 1; i++)
		{
			for (int j = 0; j < entries[i].length; j++)
			{
				if (entries[i][j] != null)
				{
					GameScreen.writeString(entries[i][j].name);
					System.out.println("Name :- " + entries[i][j].name);
					GameScreen.writeLong(entries[i][j].score);
					GameScreen.writeInt(entries[i][j].level);
					System.out.println("loadgame.level..." + i + " " + j + " " + entries[i][j].name + " " +
							entries[i][j].score);
				} 
				else
				{
					// A null slot still takes a full triple (empty name, 0, 0) so the fixed slot
					// order lines up with loadScores.
					GameScreen.writeString("");
					GameScreen.writeLong(0);
					GameScreen.writeInt(0);
				}
			}
		}
		screen.saveRecord(1, GameScreen.writeBuffer);

	}

}

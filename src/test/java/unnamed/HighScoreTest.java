package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/** Local high scores with the online leaderboard off: name entry after a lost race, banned names, the table. */
public class HighScoreTest {
  private static boolean started;

  /** Each test starts in the main menu with an empty local table, also in the record store. */
  @Before
  public void mainMenuAndEmptyTable() throws Exception {
    if (!started) {
      started = true;
      Game.toMainMenu(Collections.singletonMap("Online-Leaderboard", "false"));
    }
    for (int i = 0; i < 5 && !(Game.shown() == 1 && MainMenuScene.currentState == 0); i++) {
      Emulator.tap(Emulator.SOFT_RIGHT);
    }
    Game.awaitMenu(0);
    entries().set(GameCore.highScore, new HighScoreEntry[1][HighScoreScreen.maxEntries]);
    GameCore.highScore.saveScores(); // Play reloads the table from the record store
  }

  private static Field entries() throws Exception {
    Field f = HighScoreScreen.class.getDeclaredField("entries");
    f.setAccessible(true);
    return f;
  }

  /** The local table as "NAME:score" items, empty rows left out. */
  private static String table(HighScoreScreen hs) throws Exception {
    HighScoreEntry[] rows = ((HighScoreEntry[][]) entries().get(hs))[GameCore.boardIndex];
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < rows.length; i++) {
      if (rows[i] != null) {
        sb.append(sb.length() > 0 ? " " : "").append(rows[i].name).append(':').append(rows[i].score);
      }
    }
    return sb.toString();
  }

  /** What name entry does for a score: submitScore at the end of the game, addScore when the name is confirmed. */
  private static void add(String name, long score) {
    GameCore.highScore.submitScore(score);
    GameCore.highScore.addScore(name, score, GameCore.boardIndex);
  }

  /** Plays a race and loses it, out of fuel past the first tenth of the track, and asks to submit the score. */
  private static void toNameEntry() {
    final GameplayScreen race = Game.startRace();
    GameplayScreen.distance = LayoutConstants.baseOffsetY / 2;
    Emulator.press(Emulator.UP);
    Game.await("race score", new Game.Check() {
      boolean ok() {
        return GameCore.bonusScore > 0;
      }
    });
    race.fuel = 0;
    Game.awaitScreen(19);
    Emulator.release(Emulator.UP);
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.awaitScreen(22);
    Emulator.tap(Emulator.SOFT_RIGHT);
    Game.await("name entry", new Game.Check() {
      boolean ok() {
        return GameCore.screen == 7 && GameCore.highScore.isActive();
      }
    });
  }

  private static void awaitText(final String text) {
    Game.await("name '" + text + "'", new Game.Check() {
      boolean ok() {
        return text.equals(GameCore.highScore.getText());
      }
    });
  }

  @Test
  public void keypadLettersAndDeleteMakeTheNameThatOkPutsInTheTable() throws Exception {
    toNameEntry();
    Emulator.taps(Emulator.KEY_2, Emulator.KEY_2);
    awaitText("B");
    Emulator.sleep(1000); // the pause accepts B: 2 starts a new letter
    Emulator.taps(Emulator.KEY_2, Emulator.KEY_8); // another key accepts A at once
    awaitText("BAT");
    Emulator.tap(Emulator.STAR);
    awaitText("BA");
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.awaitMenu(6);
    assertTrue(GameCore.totalScore > 0);
    assertEquals("BA:" + GameCore.totalScore, table(GameCore.highScore));
  }

  @Test
  public void aBannedNameShowsTheNoticeAndEmptiesTheEntry() throws Exception {
    toNameEntry();
    Emulator.taps('2', '2', '2', '7', '7', '7', '2', '7');
    awaitText("CRAP");
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.awaitScreen(16);
    assertTrue(GameCore.wordFound);
    assertEquals("", GameCore.highScore.getText());
    assertEquals("", table(GameCore.highScore));
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.await("name entry again", new Game.Check() {
      boolean ok() {
        return GameCore.screen == 7 && GameCore.highScore.isActive();
      }
    });
    assertEquals("", GameCore.highScore.getText());
  }

  @Test
  public void scoresStayInDescendingOrderAndTheLowestDropsWhenFull() throws Exception {
    add("C", 300);
    add("A", 100);
    add("E", 500);
    add("B", 200);
    add("D", 400);
    assertEquals("E:500 D:400 C:300 B:200 A:100", table(GameCore.highScore));
    add("F", 250);
    assertEquals("E:500 D:400 C:300 F:250 B:200", table(GameCore.highScore));
    add("G", 150);
    assertEquals("E:500 D:400 C:300 F:250 B:200", table(GameCore.highScore));
    Game.awaitMenu(6);
  }

  @Test
  public void theTableSurvivesASaveAndALoad() throws Exception {
    add("ZED", 70);
    add("MAXIM", 9000);
    GameCore.highScore.saveScores();
    // a restarted game builds a new HighScoreScreen, which loads the record
    HighScoreScreen loaded = new HighScoreScreen(GameCanvas.instance, GameCore.highScore.game);
    assertEquals("MAXIM:9000 ZED:70", table(loaded));
  }
}

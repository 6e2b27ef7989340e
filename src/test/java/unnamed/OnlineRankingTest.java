/*
 * Puts two scores on a local leaderboard server, opens the online ranking from the main menu, and
 * checks the fetched list before Back returns to menu 8.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Main menu, High Scores, Online Ranking: the list comes from the stand-in server. */
public class OnlineRankingTest {

  @Test
  public void onlineRankingListsTheServersScoresAndBackReturns() throws Exception {
    leaderboard.LeaderboardServer.start(Online.PORT);
    Online.ask("ac=SubmitScore&name=bob&score=20");
    // ann's 300 beats bob's 20, so the best-first board lists ann first, although bob was
    // submitted first.
    Online.ask("ac=SubmitScore&name=ann&score=300");
    Game.toMainMenu(Online.jad());
    Game.select(Game.menu().sceneRenderer, 0, 27);
    Game.awaitMenu(8);
    Game.select(Game.menu().sceneRenderer, 8, 59);
    Game.awaitMenu(7);
    // The entries are only read once connectingScreen.done is true.
    Game.await("list fetched", new Game.Check() {
      boolean ok() {
        return Game.menu().connectingScreen.done;
      }
    });
    LeaderboardClient lb = Game.menu().game.leaderboard;
    assertEquals("YES", LeaderboardClient.statusMessage);
    assertEquals(2, lb.entryCount);
    assertEquals("ann 300, bob 20",
        lb.entries[0].name + " " + lb.entries[0].score + ", " + lb.entries[1].name + " " + lb.entries[1].score);
    Emulator.tap(Emulator.SOFT_RIGHT);
    Game.awaitMenu(8);
  }
}

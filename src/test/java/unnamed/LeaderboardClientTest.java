package unnamed;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The game's LeaderboardClient against the stand-in server, with the JAD's URLs pointing at it. */
public class LeaderboardClientTest {
  private HttpServer server;
  private LeaderboardClient client;

  @Before
  public void startServer() throws Exception {
    server = leaderboard.LeaderboardServer.start(Online.PORT);
    Game.toMainMenu(Online.jad());
    client = GameCanvas.instance.gameData.leaderboard;
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void parseScoresSplitsAReplyIntoNameScorePairs() {
    assertEquals("YES", client.parseScores("SCORES#ann,300#bob,20#"));
    assertEquals(2, client.entryCount);
    assertEquals("ann,300", client.scores[0]);
    assertEquals("bob,20", client.scores[1]);
  }

  @Test
  public void submittedScoresComeBackAsEntriesBestFirst() {
    client.submitScore("bob", "20");
    client.submitScore("ann", "300");
    assertEquals("You are among the top 10 Scoreres.", LeaderboardClient.statusMessage);
    client.fetchScores();
    assertEquals("YES", LeaderboardClient.statusMessage);
    assertEquals(2, client.entryCount);
    assertEquals("ann", client.entries[0].name);
    assertEquals(300, client.entries[0].score);
    assertEquals("bob", client.entries[1].name);
    assertEquals(20, client.entries[1].score);
  }

  @Test
  public void aRefusedConnectionSetsTheErrorStatus() {
    server.stop(0);
    LeaderboardClient.statusMessage = "";
    client.fetchScores();
    assertEquals("Connection Error.", LeaderboardClient.statusMessage);
  }
}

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
  public void aRefusedConnectionSetsTheErrorStatus() {
    server.stop(0);
    LeaderboardClient.statusMessage = "";
    client.fetchScores();
    assertEquals("Connection Error.", LeaderboardClient.statusMessage);
  }
}

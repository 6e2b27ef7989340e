/*
 * Runs the game's LeaderboardClient against a local leaderboard server on Online.PORT, with the
 * game's URLs set from Online.jad(). Each test gets a new server and stops it afterwards.
 */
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
    // Stopping the server before the fetch makes the client's connection fail.
    server.stop(0);
    LeaderboardClient.statusMessage = "";
    client.fetchScores();
    assertEquals("Connection Error.", LeaderboardClient.statusMessage);
  }

  @Test
  public void aBoardLongerThan256BytesIsReadWhole() throws Exception {
    for (int i = 1; i <= 10; i++) {
      // Each entry in the reply is 26 bytes ("racer_from_the_city_1,100#") except the 28-byte one
      // for racer 10. With "SCORES#" the board comes to 7 + 9 × 26 + 28 = 269 bytes.
      Online.ask("ac=SubmitScore&name=racer_from_the_city_" + i + "&score=" + i * 100);
    }
    client.fetchScores();
    assertEquals("YES", LeaderboardClient.statusMessage);
    assertEquals(10, client.entryCount);
    assertEquals("racer_from_the_city_10 1000", client.entries[0].name + " " + client.entries[0].score);
  }
}

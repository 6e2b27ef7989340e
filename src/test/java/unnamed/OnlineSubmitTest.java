package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;

/** After a race: name entry, "submit score online?", connecting, the online list. */
public class OnlineSubmitTest {

  @Test
  public void yesSendsTheEnteredNameAndScoreOnceAndListsThemWhenTheServerHasAnswered() throws Exception {
    leaderboard.LeaderboardServer.start(Online.PORT);
    Game.toMainMenu(Online.jad());
    GameplayScreen race = Game.startRace();
    GameCore.totalScore = 1234;
    race.fuel = 0; // out of fuel: the race is lost at once
    Game.awaitScreen(19);
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.awaitScreen(22);
    Emulator.tap(Emulator.SOFT_RIGHT);
    Game.awaitScreen(7);
    Emulator.taps(Emulator.KEY_2, Emulator.KEY_3);
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.awaitScreen(11);
    LeaderboardClient.statusMessage = "YES"; // what an earlier fetch of this session leaves behind
    // a slow network: the stand-in's one dispatcher thread waits for the rest of this request
    Socket slow = new Socket("127.0.0.1", Online.PORT);
    OutputStream out = slow.getOutputStream();
    out.write("GET /midn HTTP/1.0\r\n".getBytes());
    out.flush();
    Emulator.tap(Emulator.SOFT_LEFT);
    Emulator.waitFrames(10, 3000);
    assertEquals("connecting until the server answers", 12, GameCore.screen);
    out.write("\r\n".getBytes());
    slow.close();
    Game.awaitScreen(9);
    LeaderboardClient lb = race.game.leaderboard;
    assertEquals("YES", LeaderboardClient.statusMessage);
    assertEquals(1, lb.entryCount);
    assertEquals("AD 1234", lb.entries[0].name + " " + lb.entries[0].score);
    assertEquals("SCORES#AD,1234#", Online.ask("ac=ScoreBoard"));
  }
}

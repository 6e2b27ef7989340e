package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** The stand-in leaderboard server of a test JVM: a free port, the JAD overrides that point at it. */
final class Online {
  static final int PORT = freePort();
  static final String BASE = "http://127.0.0.1:" + PORT;

  private Online() {
  }

  private static int freePort() {
    try {
      ServerSocket s = new ServerSocket(0);
      s.close();
      return s.getLocalPort();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  static Map<String, String> jad() {
    Map<String, String> m = new HashMap<String, String>();
    m.put("MIDN_URL", BASE + "/midn");
    m.put("LEADERBOARD_URL", BASE + "/leaderboard");
    return m;
  }

  /** Sends a leaderboard query for the JAD's game id, as another player's phone would, and returns the reply. */
  static String ask(String query) throws IOException {
    InputStream in = new URL(BASE + "/leaderboard?gameid=racer&" + query).openStream();
    try {
      StringBuilder sb = new StringBuilder();
      for (int c = in.read(); c >= 0; c = in.read()) {
        sb.append((char) c);
      }
      return sb.toString();
    } finally {
      in.close();
    }
  }
}

/*
 * STAND-IN for the game's online leaderboard server, for local runs and tests.
 * It is NOT the real service: scores live in memory only and are lost when it stops.
 *
 * It speaks the protocol that unnamed.LeaderboardClient expects:
 *   GET /midn                                                  -> "MIDN <id>"
 *   GET /leaderboard?ac=SubmitScore&midn=&gameid=&name=&score= -> "YES" (in that game's top 10) or "NO"
 *   GET /leaderboard?ac=ScoreBoard&midn=&gameid=               -> "SCORES#name,score#...#" (best first, top 10)
 *
 * Run: java stubs/leaderboard/LeaderboardServer.java [port]   (default -Dleaderboard.port or 8087)
 * JAD: MIDN_URL=http://127.0.0.1:<port>/midn  LEADERBOARD_URL=http://127.0.0.1:<port>/leaderboard
 */
package leaderboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LeaderboardServer {

  static final int TOP = 10;

  private final AtomicInteger nextMidn = new AtomicInteger(1000);
  /** gameid -> best entries (at most TOP), best first, ties in submission order. */
  private final Map<String, List<Entry>> boards = new HashMap<String, List<Entry>>();

  static final class Entry {
    final String name;
    final int score;
    Entry(String name, int score) { this.name = name; this.score = score; }
  }

  public static HttpServer start(int port) throws IOException {
    final LeaderboardServer lb = new LeaderboardServer();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws IOException {
        lb.handle(ex);
      }
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("leaderboard.port", 8087);
    HttpServer server = start(port);
    System.out.println("Leaderboard stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
  }

  void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      if (!"GET".equals(ex.getRequestMethod())) {
        reply(ex, 405, "method not allowed");
      } else if ("/midn".equals(path)) {
        reply(ex, 200, "MIDN " + nextMidn.getAndIncrement());
      } else if ("/leaderboard".equals(path)) {
        leaderboard(ex, parseQuery(ex.getRequestURI().getRawQuery()));
      } else {
        reply(ex, 404, "not found");
      }
    } catch (IllegalArgumentException e) {  // malformed %-escape in the query
      reply(ex, 400, "bad request");
    } finally {
      ex.close();
    }
  }

  private void leaderboard(HttpExchange ex, Map<String, String> q) throws IOException {
    String ac = q.get("ac");
    String gameId = q.get("gameid");
    if (gameId == null || !("SubmitScore".equals(ac) || "ScoreBoard".equals(ac))) {
      reply(ex, 400, "bad request");
    } else if ("ScoreBoard".equals(ac)) {
      reply(ex, 200, scoreBoard(gameId));
    } else {
      String name = q.get("name") == null ? "" : q.get("name").trim();
      Integer score = parseScore(q.get("score"));
      // ',' and '#' are the client's field separators, so such a name could not be read back
      if (score == null || name.length() == 0 || name.indexOf(',') >= 0 || name.indexOf('#') >= 0) {
        reply(ex, 400, "bad name or score");
      } else {
        reply(ex, 200, submit(gameId, name, score.intValue()) ? "YES" : "NO");
      }
    }
  }

  /** Inserts the score; true if it is among the game's best TOP afterwards. */
  synchronized boolean submit(String gameId, String name, int score) {
    List<Entry> board = boards.get(gameId);
    if (board == null) {
      board = new ArrayList<Entry>();
      boards.put(gameId, board);
    }
    int pos = 0;
    while (pos < board.size() && board.get(pos).score >= score) {
      pos++;  // equal scores keep the earlier submission first
    }
    if (pos >= TOP) {
      return false;
    }
    board.add(pos, new Entry(name, score));
    if (board.size() > TOP) {
      board.remove(TOP);
    }
    return true;
  }

  synchronized String scoreBoard(String gameId) {
    StringBuilder sb = new StringBuilder("SCORES#");
    List<Entry> board = boards.get(gameId);
    if (board != null) {
      for (Entry e : board) {
        sb.append(e.name).append(',').append(e.score).append('#');
      }
    }
    return sb.toString();
  }

  static Integer parseScore(String s) {
    try {
      int v = Integer.parseInt(s == null ? "" : s.trim());
      return v < 0 ? null : Integer.valueOf(v);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
    Map<String, String> q = new HashMap<String, String>();
    if (raw == null) {
      return q;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      if (key.length() > 0 && !q.containsKey(key)) {
        q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return q;
  }

  static void reply(HttpExchange ex, int code, String body) throws IOException {
    byte[] bytes = body.getBytes("UTF-8");
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    ex.sendResponseHeaders(code, bytes.length);
    OutputStream out = ex.getResponseBody();
    out.write(bytes);
    out.close();
  }
}

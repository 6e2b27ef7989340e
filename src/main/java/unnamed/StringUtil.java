package unnamed;

public class StringUtil {

  /** Replaces every occurrence of from with to, in place. */
  public static void replace(StringBuffer sb, String from, String to) {
    int start = sb.toString().indexOf(from);
    while (start >= 0) {
      sb.delete(start, start + from.length());
      sb.insert(start, to);
      // The search goes on after the inserted text, so a to that contains from is not replaced
      // again. "a" to "aa" in "aa" gives "aaaa".
      start = sb.toString().indexOf(from, start + to.length());
    }
  }
}

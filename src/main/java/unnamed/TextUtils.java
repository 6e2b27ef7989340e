package unnamed;

public class TextUtils {

  /** Highest index in [from, to) where s holds c, or -1. */
  public static int lastIndexOf(String s, char c, int from, int to) {
    // charAt throws unless from >= 0 and to <= s.length(). A range where to <= from gives -1.
    for (int i = to - 1; i >= from; i--) {
      if (s.charAt(i) == c) {
        return i;
      }
    }
    return -1;
  }
}

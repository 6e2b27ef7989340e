package unnamed;

/**
 * Screen size of the target phones, known before the canvas is shown.
 */
public class ScreenMetrics {
  /**
   * These defaults match the 176-pixel width that ScrollingText assumes for its text box.
   */
  public static int screenWidth = 176;
  public static int screenHeight = 220;
}

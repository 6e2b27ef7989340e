package unnamed;

/**
 * Position of a visible list row.
 */
public class Cell {
  public int x;
  public int y;

  /**
   * Both coordinates are replaced at once, so one Cell can be reused for each row.
   */
  public void set(int x, int y) {
    this.x = x;
    this.y = y;
  }
}

/*
 * A screen rectangle as position and size; reset zeroes all four fields through init.
 */
package unnamed;

/**
 * A rectangle on the screen.
 */
public class Layout {
  public int x;
  public int y;
  public int width;
  public int height;

  public void reset() {
    init(0, 0, 0, 0);
  }

  public void init(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}

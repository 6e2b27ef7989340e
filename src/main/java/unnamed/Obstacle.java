package unnamed;

/**
 * Something on the road: x in road pixels, worldY in map pixels.
 */
public class Obstacle {
  public int x;
  public int y;
  public int width;
  public int height;
  public int worldY;
  public boolean visible;
}

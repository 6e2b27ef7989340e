package unnamed;

/**
 * A frame of the nitro flame: its rectangle in the image and where it is drawn beside the car.
 */
public class SpriteFrame {
  public int srcX;
  public int srcY;
  public int srcWidth;
  public int srcHeight;
  public int offsetX;
  public int offsetY;
}

package unnamed;

/**
* Entity record fields, extended from ItemLists.
*/
public class RoadBounds extends ItemLists {
  public int tileX;
  public int tileY;
  public int tileIndex;
  /** The road: x from left to left + width, in map pixels. */
  public int left;
  public int top;
  public int width;
}

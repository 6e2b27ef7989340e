package unnamed;

/**
* Entity record fields, extended from ItemLists.
*/
public class EntityRecord extends ItemLists {
  public int tileX;
  public int tileY;
  public int tileIndex;
}

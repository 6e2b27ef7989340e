package unnamed;

/**
 * One list entry: the string id it shows and the list state it leads to.
 */
public class Slot {
  /** String id; -1 empty, -2 none. */
  public int id;
  /** State to show when chosen; -1 none. */
  public int secondaryId;
  public int cellX;
  public int cellY;
  public String text;
  ListScreen owner;

  public Slot(ListScreen owner) {
    this.owner = owner;
    reset();
  }

  /**
   * Marks the slot empty; cellX and cellY keep their values.
   */
  public void reset() {
    id = -1;
    secondaryId = -1;
    text = null;
  }
}

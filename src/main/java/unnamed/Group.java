package unnamed;

/**
 * The settings of one list state: selection, title, soft-key labels and targets.
 */
public class Group {
  public byte selected;
  public int scrollStart;
  public byte itemCount;
  public int titleId;
  public int extraId;
  /** String ids of the left and right soft-key labels. */
  public int leftLabelId;
  public int rightLabelId;
  public byte defaultSecondaryId;
  /** State that the right soft key goes back to. */
  public int auxId;
  ListScreen owner;

  public Group(ListScreen owner) {
    this.owner = owner;
    reset();
  }

  /**
   * Ids go back to -1 and selection, scroll start and item count to 0. The constructor calls this
   * too, so a new group and a reset one match.
   */
  public void reset() {
    selected = 0;
    scrollStart = 0;
    itemCount = 0;
    titleId = -1;
    extraId = -1;
    leftLabelId = -1;
    rightLabelId = -1;
    defaultSecondaryId = -1;
    auxId = -1;
  }
}

/*
 * A plain data holder that adds public mutable fields for layout padding, grid size, text and icon
 * display, animation timing, focus and selection, and lane movement to EntityState. It has no
 * behaviour of its own, so every value is read and written directly by other code.
 */
package unnamed;

public class EnemyCar
  extends EntityState
{
  public int leftPad;
  public int topPad;
  public int rightPad;
  public int bottomPad;
  public int rowCount;
  public int columnCount;
  public int cellWidth;
  public boolean showBorder;
  public boolean showTitle;
  public boolean wrapText;
  public int maxLines;
  public int lineGap;
  public int iconGap;
  public int textOffsetX;
  public boolean animated;
  public int frameDelay;
  public int focusIndex;
  public int selectedIndex;
  /** Lane changes of an opponent car. */
  public int healthGap;
  public int targetLane;
  public int laneInterval;
  public int laneSteps;
  public boolean laneChanging;
}

package unnamed;

/**
 * Entity state fields, extended from ItemLists.
 */
public class EntityState extends ItemLists {
  /**
   * All fields start at zero or false until a caller sets them; there are no accessors.
   */
  public int originX;
  public int originY;
  public int velocityX;
  public int velocityY;
  public int frame;
  public boolean grounded;
  /** In play: false after a crash or the finish, and once a pickup is taken. */
  public boolean flipped;
  /** Speed in pixels per frame, between minSpeed and maxSpeed. */
  public int health;
  public int attackPower;
  public boolean dead;
  public int targetX;
  public int targetY;
  public int cooldown;
  /** Road x of the left edge and screen y of the top, in pixels. */
  public int x;
  public int y;
  public int width;
  public int height;
  /** Top in map pixels; goes down as the car moves on. */
  public int worldY;
  public boolean visible;
  public boolean shaking;
  public int shakeTicks;
  public int shakeX;
  public int shakeY;
  /** Frames since a crash; the car comes back at 10. */
  public int blinkTicks;
}

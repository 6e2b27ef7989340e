package unnamed;

/**
 * Entity state fields, extended from ItemLists.
 */
public class EntityState extends ItemLists {
  public int originX;
  public int originY;
  public int velocityX;
  public int velocityY;
  public int frame;
  public boolean grounded;
  public boolean flipped;
  public int health;
  public int attackPower;
  public boolean dead;
  public int targetX;
  public int targetY;
  public int cooldown;
}

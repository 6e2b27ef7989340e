/*
 * Base scene whose focus, visibility, key, tick and paint hooks are empty for subclasses to
 * override; notifyScene hands a scene switch to the static sceneManager shared by all scenes and
 * does nothing while it is null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScene {
  int sceneIndex;
  protected StateFlags flags;
  int previousIndex;
  boolean active;
  int heldKeys;
  static SceneManager sceneManager;
  public static Object cache;

  public GameScene() {
    sceneIndex = 0;
    previousIndex = -1;
    active = true;
    heldKeys = 0;
    flags = new StateFlags();
  }

  public void destroy() {
  }

  protected void onFocus(boolean retain) {
  }

  protected void onVisibility(boolean retain) {
  }

  protected void keyPressed(int key) {
  }

  protected void keyReleased(int key) {
  }

  protected void tick() {
  }

  protected void paint(Graphics g) {
  }

  protected void paintOverlay(Graphics g) {
  }

  public void notifyScene(int index, boolean force) {
    System.out.println("MARINPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP");
    if (sceneManager != null) {
      sceneManager.setPendingState(index, force);
    }
  }

  /**
   * Returns the static cache shared by every scene instance.
   */
  protected Object getCache() {
    return cache;
  }
}

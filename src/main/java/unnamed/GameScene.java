package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScene {
  int frameCounter;
  protected StateFlags flags;
  int lastFrame;
  boolean active;
  int pausedFrames;
  static SceneManager sceneManager;
  public static Object cache;

  public GameScene() {
    frameCounter = 0;
    lastFrame = -1;
    active = true;
    pausedFrames = 0;
    flags = new StateFlags();
  }

  public void destroy() {
  }

  protected void onFocus(boolean incoming) {
  }

  protected void onVisibility(boolean incoming) {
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

  public void notifyScene(int index, boolean flag) {
    System.out.println("MARINPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP");
    if (sceneManager != null) {
      sceneManager.setPendingState(index, flag);
    }
  }

  protected Object getCache() {
    return cache;
  }
}

package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Boots the game in the in-process emulator and reaches its screens with key presses, as a player would.
 */
final class Game {
  static final String JAD = "target/racer.jad";

  private Game() {
  }

  /** A condition to wait for. */
  abstract static class Check implements Callable<Boolean> {
    abstract boolean ok();

    public Boolean call() {
      return Boolean.valueOf(ok());
    }
  }

  static void await(String what, Check check) {
    assertTrue("timed out waiting for: " + what, Emulator.waitFor(check, 20000));
  }

  /** Waits for a state of the start-up scene (StartScene.state). */
  static void awaitStart(final int state) {
    await("start-up state " + state, new Check() {
      boolean ok() {
        return StartScene.state == state;
      }
    });
  }

  /** Waits for a sub-screen of the race scene (GameCore.screen). */
  static void awaitScreen(final int screen) {
    await("race screen " + screen, new Check() {
      boolean ok() {
        return GameCore.screen == screen;
      }
    });
  }

  /** The scene the MIDlet registered in a slot: 0 start-up, 1 menu, 2 race. */
  static GameScene scene(int slot) {
    try {
      Field items = SceneManager.class.getDeclaredField("items");
      items.setAccessible(true);
      return ((GameScene[]) items.get(GameCanvas.instance.sceneManager))[slot];
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static MainMenuScene menu() {
    return (MainMenuScene) scene(1);
  }

  static GameplayScreen race() {
    return (GameplayScreen) scene(2);
  }

  static int shown() {
    return GameCanvas.instance.sceneManager.getCurrentIndex();
  }

  /** Starts the MIDlet and answers the start-up questions: first language, sound off, "press 5". */
  static void toMainMenu(Map<String, String> overrides) {
    Emulator.start(JAD, overrides);
    if (GameCanvas.instance.sceneManager != null && shown() >= 1) {
      return; // started by an earlier test of this class
    }
    if (main.GameMIDlet.languageList.size() > 1) {
      awaitStart(1);
      Emulator.tap(Emulator.SOFT_LEFT);
    }
    awaitStart(5);
    Emulator.tap(Emulator.SOFT_RIGHT);
    awaitStart(4);
    Emulator.tap(Emulator.KEY_5);
    awaitMenu(0);
  }

  static void awaitMenu(final int state) {
    await("menu state " + state, new Check() {
      boolean ok() {
        return shown() == 1 && MainMenuScene.currentState == state && menu().sceneRenderer != null;
      }
    });
  }

  /** In a list, moves to the entry showing string id and selects it with the left soft key. */
  static void select(ListScreen list, int group, int id) {
    int index = 0;
    while (list.entries[index].id != id) {
      index++;
    }
    while (list.groups[group].selected != index) {
      Emulator.tap(Emulator.DOWN);
    }
    Emulator.tap(Emulator.SOFT_LEFT);
  }

  /** From the main menu: Play, first car, until the race is running. */
  static GameplayScreen startRace() {
    select(menu().sceneRenderer, 0, 22);
    await("car select", new Check() {
      boolean ok() {
        return shown() == 2 && GameCore.screen == 21;
      }
    });
    Emulator.tap(Emulator.SOFT_LEFT);
    await("race running", new Check() {
      boolean ok() {
        return GameCore.screen == 4 && race().running;
      }
    });
    return race();
  }
}

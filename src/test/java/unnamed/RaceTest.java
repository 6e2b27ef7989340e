package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The race, driven by keys from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {

  /** Drives with Up held; the race is shortened to its last stretch so that the test is quick. */
  private static void driveToTheFinish(final GameplayScreen race) {
    GameplayScreen.distance = LayoutConstants.baseOffsetY - 400;
    Emulator.press(Emulator.UP);
    Game.await("finish", new Game.Check() {
      boolean ok() {
        return !race.running && GameplayScreen.distance >= LayoutConstants.baseOffsetY;
      }
    });
    Emulator.release(Emulator.UP);
  }

  @Test
  public void aWonRaceIsSavedAndPlayOffersToContinueAtTheSavedLevel() {
    Game.toMainMenu(null);
    final GameplayScreen race = Game.startRace();
    driveToTheFinish(race);
    Game.await("race won", new Game.Check() {
      boolean ok() {
        return GameCore.screen == 18;
      }
    });
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.await("stats", new Game.Check() {
      boolean ok() {
        return GameCore.screen == 22;
      }
    });
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.await("level 2 running", new Game.Check() {
      boolean ok() {
        return GameCore.screen == 4 && race.running;
      }
    });
    assertEquals(2, GameCore.levelNumber);

    // Up let go in the frame that pauses: the pause menu does not see the release
    Emulator.press(Emulator.UP);
    Emulator.waitFrames(5, 2000);
    Emulator.release(Emulator.UP);
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.await("pause menu", new Game.Check() {
      boolean ok() {
        return GameCore.screen == 2;
      }
    });
    Game.select(GameplayScreen.menu, 0, 31);
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.awaitMenu(0);
    GameCore.levelNumber = 1; // Play reads the level back from the record store

    Game.select(Game.menu().sceneRenderer, 0, 22);
    Game.await("continue prompt", new Game.Check() {
      boolean ok() {
        return Game.shown() == 2 && GameCore.screen == 15;
      }
    });
    Emulator.tap(Emulator.SOFT_RIGHT);
    Game.await("countdown", new Game.Check() {
      boolean ok() {
        return GameCore.screen == 4 && !GameCore.transitioning && race.countdownTicks > 0;
      }
    });
    assertEquals(2, GameCore.levelNumber);
    assertEquals(0, GameplayScreen.distance);
    assertEquals(0, race.player.health);
    Game.await("race running", new Game.Check() {
      boolean ok() {
        return race.running;
      }
    });
  }
}

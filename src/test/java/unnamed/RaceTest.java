/*
 * Drives a race by key taps and by setting fields directly. Methods run in name order
 * (aCollectedNitro, aGapTile, aWonRace, anInterruption, rank). running() reuses a race an earlier
 * test left running, so each test starts from the state the previous one left. Tests that move the
 * car, powerups or ranks do so while paused, then resume() waits for screen 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The race, driven by keys from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {

  /** Drives with Up held; the race is shortened to its last stretch so that the test is quick. */
  private static void driveToTheFinish(final GameplayScreen race) {
    // Starting 400 before LayoutConstants.baseOffsetY leaves only the last stretch. The wait ends
    // once the race has stopped and distance has reached baseOffsetY.
    GameplayScreen.distance = LayoutConstants.baseOffsetY - 400;
    Emulator.press(Emulator.UP);
    Game.await("finish", new Game.Check() {
      boolean ok() {
        return !race.running && GameplayScreen.distance >= LayoutConstants.baseOffsetY;
      }
    });
    Emulator.release(Emulator.UP);
  }

  /** The race of an earlier test, or a new one. */
  private static GameplayScreen running() {
    Game.toMainMenu(null);
    // A new race is started when shown() reports 1; otherwise the race on screen is reused.
    return Game.shown() == 1 ? Game.startRace() : Game.race();
  }

  private static void pause() {
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.awaitScreen(2);
  }

  private static void resume() {
    Game.select(GameplayScreen.menu, 0, 30);
    Game.awaitScreen(4);
  }

  @Test
  public void aWonRaceIsSavedAndPlayOffersToContinueAtTheSavedLevel() {
    final GameplayScreen race = running();
    int level = GameCore.levelNumber;
    driveToTheFinish(race);
    Game.awaitScreen(18);
    // From screen 18, then screen 22, two left soft key taps continue into the next level.
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.awaitScreen(22);
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.await("next level running", new Game.Check() {
      boolean ok() {
        return GameCore.screen == 4 && race.running;
      }
    });
    assertEquals(level + 1, GameCore.levelNumber);

    // Up let go in the frame that pauses: the pause menu does not see the release
    Emulator.press(Emulator.UP);
    Emulator.waitFrames(5, 2000);
    Emulator.release(Emulator.UP);
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.awaitScreen(2);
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
    // The level was set to 1 above, so level + 1 here shows it was read back from the saved
    // record. The countdown starts from distance 0 and health 0.
    assertEquals(level + 1, GameCore.levelNumber);
    assertEquals(0, GameplayScreen.distance);
    assertEquals(0, race.player.health);
    Game.await("race running", new Game.Check() {
      boolean ok() {
        return race.running;
      }
    });
  }

  @Test
  public void aGapTileCrashesTheCarWhichCostsFuelAndComesBack() {
    GameplayScreen race = running();
    pause(); // the race stands still while the test moves the car
    int row = race.rows - 2;
    // Searches upward from row rows - 2 for a row whose column-1 tile is leftGapTile while the row
    // below it is not.
    while (race.tiles[row][1] != LayoutConstants.leftGapTile || race.tiles[row + 1][1] == LayoutConstants.leftGapTile) {
      row--;
    }
    EntityState car = race.player;
    car.x = race.laneX[0];
    car.health = 10;
    // checkPlayerTiles is called directly here, not by the paused game loop.
    car.worldY = (row + 1) * LayoutConstants.tileHeight + 5;
    int fuel = race.fuel;
    race.checkPlayerTiles(car, LayoutConstants.playerSlot);
    assertFalse("crashed", car.flipped);
    assertEquals(0, car.health);
    assertEquals(fuel - LayoutConstants.fuelDrain, race.fuel);
    // Ten updatePlayer calls bring the crashed car back: flipped is set again and x becomes
    // laneX[1].
    for (int i = 0; i < 10; i++) {
      race.updatePlayer();
    }
    assertTrue("back on the road", car.flipped);
    assertEquals(race.laneX[1], car.x);
    resume();
  }

  @Test
  public void aCollectedNitroFiredWithFiveRaisesTheSpeed() {
    final GameplayScreen race = running();
    pause();
    EntityState car = race.player;
    car.health = 6;
    // Powerup 0 is put on the car's own position, so the game loop collects it once resume() runs.
    race.powerups[0].x = car.x;
    race.powerups[0].worldY = car.worldY;
    race.powerups[0].flipped = true;
    GameplayScreen.nitroCount = 0;
    resume();
    Game.await("nitro collected", new Game.Check() {
      boolean ok() {
        return GameplayScreen.nitroCount == 1;
      }
    });
    Emulator.tap(Emulator.KEY_5);
    Game.await("nitro fired", new Game.Check() {
      boolean ok() {
        return race.nitroActive;
      }
    });
    assertEquals(0, GameplayScreen.nitroCount);
    assertEquals(10, car.health);
  }

  @Test
  public void rankFollowsTheDistanceDriven() {
    GameplayScreen race = running();
    pause();
    int distance = GameplayScreen.distance;
    // Enemies are set at 900, 100 and 700. At distance 500, two enemies are ahead, giving rank 3;
    // at 1000, none is ahead, giving rank 1. sortRanks runs after each change, before computeRank.
    race.enemyDistances[0] = 900;
    race.enemyDistances[1] = 100;
    race.enemyDistances[2] = 700;
    GameplayScreen.distance = 500;
    race.sortRanks();
    assertEquals(3, race.computeRank());
    GameplayScreen.distance = 1000;
    race.sortRanks();
    assertEquals(1, race.computeRank());
    GameplayScreen.distance = distance;
    resume();
  }

  @Test
  public void anInterruptionPausesTheRaceAndLetsGoOfTheKeys() {
    final GameplayScreen race = running();
    Emulator.press(Emulator.UP);
    Game.await("accelerating", new Game.Check() {
      boolean ok() {
        return race.player.health > 2;
      }
    });
    Display display = Display.getDisplay(Emulator.midlet());
    // Making another Displayable current hides the game canvas; Up is then released while the
    // canvas is hidden.
    display.setCurrent(new Form("Incoming call"));
    Game.await("hidden", new Game.Check() {
      boolean ok() {
        return !GameCanvas.instance.isShown();
      }
    });
    int distance = GameplayScreen.distance;
    Emulator.release(Emulator.UP);
    Emulator.sleep(300);
    assertEquals("stands still", distance, GameplayScreen.distance);
    display.setCurrent(GameCanvas.instance);
    Game.awaitScreen(2);
    // On return the race shows screen 2 with accelBits 0, although Up was held when the canvas was
    // hidden.
    assertEquals(0, race.accelBits);
    resume();
  }
}

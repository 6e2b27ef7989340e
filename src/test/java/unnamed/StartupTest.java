/*
 * Walks start-up by keys from the splash through start states 1, 5 and 4 to main menu 0. It then
 * checks the menu's item ids and two strings in the chosen language.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up: splash, language menu, sound question, title, main menu. */
public class StartupTest {

  @Test
  public void keysLeadFromTheSplashToTheMainMenuInTheChosenLanguage() {
    Emulator.start(Game.JAD, null);
    Game.await("splash", new Game.Check() {
      boolean ok() {
        return Game.shown() == 0 && StartScene.state == 2;
      }
    });
    Game.awaitStart(1);
    // Down before the left soft key picks the language menu's second entry; the strings checked at
    // the end are German.
    Emulator.tap(Emulator.DOWN);
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.awaitStart(5);
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.awaitStart(4);
    assertTrue("sound is on", GameCanvas.keysEnabled);
    Emulator.tap(Emulator.KEY_5);
    Game.awaitMenu(0);

    ListScreen list = Game.menu().sceneRenderer;
    int[] items = new int[list.groups[0].itemCount];
    for (int i = 0; i < items.length; i++) {
      items[i] = list.entries[i].id;
    }
    assertArrayEquals(new int[] { 22, 27, 19, 25, 26, 29 }, items);
    assertEquals("Spielen", GameCanvas.strings.getString(22));
    assertEquals("Ton: An", ((GameScreen) GameCanvas.instance).getString(19));
  }
}

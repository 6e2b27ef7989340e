/*
 * Selects main-menu items by id and then waits for the menu, screen or state that should follow.
 * The "More-Games" JAD entry is set to "true" for these tests. Tests that leave menu 0 return to
 * it before they end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/** Main menu jobs, with "More games" switched on in the JAD. */
public class MenuTest {

  @Before
  public void mainMenu() {
    Game.toMainMenu(Collections.singletonMap("More-Games", "true"));
    Game.awaitMenu(0);
  }

  private static ListScreen list() {
    return Game.menu().sceneRenderer;
  }

  /**
   * getDeclaredField finds only fields declared by the object's own class; setAccessible lets
   * private fields be read.
   */
  private static Object field(Object owner, String name) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  @Test
  public void helpScrollsItsTextAndBackReturns() {
    Game.select(list(), 0, 25);
    Game.awaitMenu(2);
    final ScrollingText help = GameCanvas.instance.scrollingText;
    assertTrue("more text below", help.canScrollDown);
    Emulator.tap(Emulator.DOWN);
    // Scrolling down moves scrollOffset below zero. Up brings it back to exactly 0, with
    // canScrollUp false again.
    Game.await("scrolled down", new Game.Check() {
      boolean ok() {
        return help.scrollOffset < 0 && help.canScrollUp;
      }
    });
    Emulator.tap(Emulator.UP);
    Game.await("back at the top", new Game.Check() {
      boolean ok() {
        return help.scrollOffset == 0 && !help.canScrollUp;
      }
    });
    Emulator.tap(Emulator.SOFT_RIGHT);
    Game.awaitMenu(0);
  }

  @Test
  public void aboutShowsTheVersionFromTheJad() throws Exception {
    Game.select(list(), 0, 26);
    Game.awaitMenu(3);
    // The shown text is read two levels down: from ScrollingText's layouter field to that object's
    // text field.
    String text = (String) field(field(GameCanvas.instance.scrollingText, "layouter"), "text");
    assertTrue(text, text.indexOf("Version 1.0.0") >= 0);
    Emulator.tap(Emulator.SOFT_RIGHT);
    Game.awaitMenu(0);
  }

  @Test
  public void soundItemSwitchesTheSoundOnAndOff() {
    // Sound starts off. Selecting id 20 turns it on and changes the fourth entry's id to 19, so
    // the second select uses 19 to turn it off.
    assertFalse(GameCanvas.keysEnabled);
    Game.select(list(), 0, 20);
    Game.await("sound on", new Game.Check() {
      boolean ok() {
        return GameCanvas.keysEnabled && list().entries[3].id == 19;
      }
    });
    Game.select(list(), 0, 19);
    Game.await("sound off", new Game.Check() {
      boolean ok() {
        return !GameCanvas.keysEnabled && list().entries[3].id == 20;
      }
    });
  }

  @Test
  public void moreGamesHandsTheJadUrlToTheHost() {
    Game.select(list(), 0, 28);
    Game.awaitMenu(10);
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.await("URL handed on", new Game.Check() {
      boolean ok() {
        return Emulator.platformRequests().size() == 1;
      }
    });
    // The only platform request must be exactly the More-Games-URL value from the JAD.
    assertEquals(main.GameMIDlet.midlet.getAppProperty("More-Games-URL"), Emulator.platformRequests().get(0));
    Game.awaitMenu(0);
  }
}

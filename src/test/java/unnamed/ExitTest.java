/*
 * Selects the main-menu entry showing string id 29, waits for menu state 4, presses the left soft
 * key, then waits for notifyDestroyed.
 */
package unnamed;

import org.junit.Test;

/** Exit from the main menu ends the MIDlet. */
public class ExitTest {

  @Test
  public void yesOnTheExitQuestionEndsTheMidlet() {
    Game.toMainMenu(null);
    Game.select(Game.menu().sceneRenderer, 0, 29);
    Game.awaitMenu(4);
    Emulator.tap(Emulator.SOFT_LEFT);
    Game.await("MIDlet destroyed", new Game.Check() {
      boolean ok() {
        return Emulator.destroyed();
      }
    });
  }
}

/*
 * Starts the game on a 240 × 320 screen and checks the wrong-size message: white pixels in rows
 * 140–199, black at (5, 5), and start-up state still 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** The game needs a screen 176 pixels wide. */
public class RotateTest {

  @Test
  public void aWiderScreenShowsTheRotateMessageAndWaits() {
    Emulator.startResizable(Game.JAD, null, 240, 320);
    Game.await("rotate message", new Game.Check() {
      boolean ok() {
        return GameCanvas.wrongSize && Emulator.frames() > 5;
      }
    });
    BufferedImage screen = Emulator.screen();
    int white = 0;
    for (int y = 140; y < 200; y++) {
      for (int x = 0; x < 240; x++) {
        // The mask drops the alpha byte, so only the colour is compared.
        if ((screen.getRGB(x, y) & 0xffffff) == 0xffffff) {
          white++;
        }
      }
    }
    assertTrue("text drawn", white > 50);
    assertEquals("black elsewhere", 0, screen.getRGB(5, 5) & 0xffffff);
    assertEquals("start-up waits", 0, GameCore.state);
  }
}

/*
 * Asks the platform, through the owning menu scene's engine, to open the MIDlet's launch URL, and
 * prints any exception.
 */
package unnamed;

import main.GameMIDlet;

class UrlLaunchTask implements Runnable {
    final MainMenuScene ownerScreen;

    UrlLaunchTask(MainMenuScene owner) {
        this.ownerScreen = owner;
    }

    @Override
    public void run() {
        try {
            ownerScreen.engine.platformRequest(GameMIDlet.launchUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

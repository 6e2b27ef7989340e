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
            ((GameScreen) ownerScreen.uiManager).platformRequest(GameMIDlet.launchUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

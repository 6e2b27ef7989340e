/*
 * Shows a "Connecting" screen with animated dots while a background thread talks to the
 * leaderboard. start() clears the shared status message and runs run() on a new thread, which does
 * the job chosen by the static pendingTask: 7 fetches scores, and 12 submits the entered high
 * score when an id is loaded and then fetches. paintConnecting is called each frame and polls the
 * shared progress and status text to decide when waiting is done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ConnectingScreen extends GameScene implements Runnable {

	/**
	 * Task to execute in background.
	 */
	public static int pendingTask;
	
    /**
     * Frames since the dots were reset; once this passes 4, the next paint starts again at one
     * dot, so the trail cycles through one to five dots.
     */
    int dotTicks;
    String dots = ".";
	public boolean done;
	GameCore context;
	public Thread thread;
	GameCanvas engine = GameCanvas.instance;
	
	public ConnectingScreen(GameCore context) {
		this.context = context;
	}
	
	public void paintConnecting(Graphics g) {
		try {
			int margin = 10;
			if(dotTicks > 4) {
				dotTicks = 0;
				dots = ".";
			}
			GameCanvas.fontSheet.useSprites(GameCanvas.spriteSheetB);
			GameCanvas.fontSheet.drawString( g, "Connecting", (GameCore.screenWidth >> 1),((GameCore.screenHeight >> 1) - margin * 1), (Graphics.TOP | Graphics.HCENTER));
		
			// The dots start at the right edge of the centred word: half the screen width plus
			// half the word's width.
			GameCanvas.fontSheet.drawString( g, "" + dots, ((GameCore.screenWidth >> 1) + ( GameCanvas.fontSheet.stringWidth("Connecting") >>1)),
					 ((GameCore.screenHeight >> 1) - margin * 1), (Graphics.TOP | Graphics.LEFT));
			
			dotTicks++;
			this.dots = this.dots+".";
			// Progress 200 or any of these three status texts ends the wait, and sub-screen 12 is
			// then replaced by 9.
			if(GameCore.connectProgress == 200 || LeaderboardClient.statusMessage.equals("YES") || LeaderboardClient.statusMessage.equals("NO") || LeaderboardClient.statusMessage.equals("Connection Error.")) {
				dotTicks = 0;
				this.done = true;
				if(GameCore.screen == 12) {
					GameCore.screen = 9;
				}
			}
			this.context.drawLabels(-1, 10, g, true);
		} catch (Exception e) {
		}
	}
	
	public void run() {
		try {
			switch(ConnectingScreen.pendingTask) {
				case 7:
					GameCore.connectProgress = 0;
					GameCore.connecting = false;
					LeaderboardClient.statusMessage = "";
					context.leaderboard.loadMidn();	
					context.leaderboard.fetchScores();
					break;
					
				case 12:
					GameCore.connectProgress = 0;
					GameCore.connecting = false;
					context.leaderboard.loadMidn();
					LeaderboardClient.statusMessage = "";
					if((LeaderboardClient.midn != null) && (LeaderboardClient.midn.length() > 0))
					{
						context.leaderboard.submitScore(GameCore.highScore.nameInput, GameCore.highScore.entryScore + "");
					}
					context.leaderboard.fetchScores();
					break;
			}
		} catch (Exception exception) {
			
		}

	}
	
	public void start() {
		try {
			thread = new Thread(this);
			LeaderboardClient.statusMessage = "";
			thread.start();
			done = false;
		} catch (Exception exception) {
			
		}

	}
}

package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's MIDI sounds: each slot holds a sound's bytes, each
 * channel plays one sound at a time. A phone or machine without sound
 * just stays silent.
 */
public class SoundPlayer {
  private byte[][] sounds;
  private int[] loopCounts;
  private Player[] players;
  private boolean enabled = true;

  /**
   * players is sized by slots, so channel numbers share the slot range.
   */
  public SoundPlayer(GameCanvas host, int slots) {
    sounds = new byte[slots][];
    loopCounts = new int[slots];
    players = new Player[slots];
  }

  public boolean isLoaded(int slot) {
    return sounds[slot] != null;
  }

  /** Copies sound resource id into slot, to be played loopCount times; type 1 is MIDI. */
  public void load(int slot, int id, int type, int loopCount) {
    // A channel already playing the old bytes goes on playing.
    sounds[slot] = ResourceManager.getData(id);
    loopCounts[slot] = loopCount;
  }

  public boolean isPlaying(int channel) {
    try {
      // Any error while asking counts as not playing.
      return players[channel] != null && players[channel].getState() == Player.STARTED;
    } catch (Throwable t) {
      return false;
    }
  }

  public void play(int channel, int slot) {
    // For a disabled player or an empty slot, returns without stopping what the channel plays.
    if (!enabled || sounds[slot] == null) {
      return;
    }
    // Closes the channel's current player first, so a channel holds at most one.
    stop(channel);
    try {
      // Any failure here is swallowed, and the sound just does not play.
      Player player = Manager.createPlayer(new ByteArrayInputStream(sounds[slot]), "audio/midi");
      if (player != null) {
        players[channel] = player;
        player.setLoopCount(loopCounts[slot]);
        player.start();
      }
    } catch (Throwable t) {
    }
  }

  /** Stops a channel, or all of them for -1. */
  public void stop(int channel) {
    for (int i = 0; i < players.length; i++) {
      if ((channel == -1 || channel == i) && players[i] != null) {
        try {
          players[i].close();
        } catch (Throwable t) {
        }
        players[i] = null;
      }
    }
  }

  /**
   * Only blocks later play() calls; sounds already running continue.
   */
  public void setEnabled(boolean on) {
    enabled = on;
  }
}

/*
 * One high-score row; the constructor clears name, score and level through reset.
 */
package unnamed;

public class HighScoreEntry {
  public String name;
  public long score;
  public int level;

  public HighScoreEntry() {
    reset();
  }

  public void reset() {
    name = "";
    score = 0L;
    level = 0;
  }
}

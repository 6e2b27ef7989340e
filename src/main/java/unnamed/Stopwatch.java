package unnamed;

/**
 * Measures the time between ticks.
 */
public class Stopwatch {
  private long last;
  private int delta;

  public Stopwatch() {
    reset();
  }

  public void reset() {
    last = System.currentTimeMillis();
    delta = 0;
  }

  /** Takes the time since the previous tick as the delta. */
  public void tick() {
    long now = System.currentTimeMillis();
    // The int cast holds about 24 days. The first tick measures from construction or the last
    // reset.
    delta = (int) (now - last);
    last = now;
  }

  public int getDelta() {
    return delta;
  }

  /** Time since the last tick, without ticking. */
  public int getElapsed() {
    // Leaves last alone, so repeated calls keep growing until tick or reset.
    return (int) (System.currentTimeMillis() - last);
  }
}

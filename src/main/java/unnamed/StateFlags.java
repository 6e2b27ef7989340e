package unnamed;

public class StateFlags {
  public long interval;
  public boolean paused;
  public boolean visible;
  public boolean enabled;
  public boolean locked;
  public boolean dirty;

  public StateFlags() {
    interval = 10L;
    paused = false;
    visible = true;
    enabled = true;
    locked = false;
    dirty = true;
  }

  void copyFrom(StateFlags src) {
    this.interval = src.interval;
    this.paused = src.paused;
    this.visible = src.visible;
    this.enabled = src.enabled;
    this.locked = src.locked;
    this.dirty = src.dirty;
  }
}

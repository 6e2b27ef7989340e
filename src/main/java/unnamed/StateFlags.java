package unnamed;

public class StateFlags {
  public long interval;
  public boolean repeatPaint;
  public boolean visible;
  public boolean enabled;
  public boolean destroyOnLeave;
  public boolean dirty;

  public StateFlags() {
    interval = 10L;
    repeatPaint = false;
    visible = true;
    enabled = true;
    destroyOnLeave = false;
    dirty = true;
  }

  void copyFrom(StateFlags src) {
    this.interval = src.interval;
    this.repeatPaint = src.repeatPaint;
    this.visible = src.visible;
    this.enabled = src.enabled;
    this.destroyOnLeave = src.destroyOnLeave;
    this.dirty = src.dirty;
  }
}

/*
 * Holds per-scene options passed to SceneManager.setItem; the constructor sets defaults such as
 * interval 10.
 */
package unnamed;

public class StateFlags {
  public long interval;
  public boolean repeatPaint;
  public boolean notifySwitch;
  public boolean enabled;
  public boolean destroyOnLeave;
  public boolean resetOnShow;

  public StateFlags() {
    interval = 10L;
    repeatPaint = false;
    notifySwitch = true;
    enabled = true;
    destroyOnLeave = false;
    resetOnShow = true;
  }

  /**
   * Copies all six fields, so one set of flags can seed another.
   */
  void copyFrom(StateFlags src) {
    this.interval = src.interval;
    this.repeatPaint = src.repeatPaint;
    this.notifySwitch = src.notifySwitch;
    this.enabled = src.enabled;
    this.destroyOnLeave = src.destroyOnLeave;
    this.resetOnShow = src.resetOnShow;
  }
}

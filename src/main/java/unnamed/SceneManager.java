/*
 * Runs a fixed set of scenes one at a time: slots are filled through setItem after init, and a
 * switch is requested by setting a pending index and carried out on the next paint. Key, pause and
 * resume events reach the current scene only while no switch is pending. Paint also drives a
 * timer: once the current scene's interval has passed, it paints the overlay, optionally repaints
 * and rearms the timer, and ticks the scene while it is active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SceneManager {
   private GameScene[] items;
   private int currentIndex;
   private int pendingIndex;
   private boolean pendingForce;
   private boolean needsRedraw;
   /**
    * Absolute time in milliseconds when the current scene is next due; -1 means no timer.
    */
   private long timerDeadline;
   int lastKey;

   public SceneManager() {
      this.lastKey = -1;
      this.items = null;
      this.currentIndex = -1;
      this.pendingIndex = -1;
      this.pendingForce = false;
      this.needsRedraw = false;
      this.timerDeadline = -1L;
   }

   /**
    * Only the first call takes effect; it publishes this manager and the cache through GameScene's
    * static fields.
    */
   public void init(int size, Object cache) {
      if (this.items == null) {
         GameScene.sceneManager = this;
         GameScene.cache = cache;
         this.items = new GameScene[size];
      }

   }

   /**
    * Ignored for a bad slot, a null scene, or a scene equal to the one already there. An existing
    * occupant is destroyed before being replaced, and the given flags, when present, are applied
    * to the scene's own flags with copyFrom.
    */
   public void setItem(int slot, GameScene scene, StateFlags flags) {
      if (this.items != null && scene != null && slot >= 0 && slot < this.items.length) {
         if (!scene.equals(this.items[slot])) {
            scene.sceneIndex = slot;
            if (this.items[slot] != null) {
               this.items[slot].destroy();
               this.items[slot] = null;
            }

            this.items[slot] = scene;
            if (flags != null) {
               scene.flags.copyFrom(flags);
            }

         }
      }
   }

   public void setPendingIndex(int index, boolean force) {
      this.pendingIndex = index;
      this.pendingForce = force;
   }

   public int getCurrentIndex() {
      return this.items != null && this.currentIndex >= 0 ? this.currentIndex : -1;
   }

   /** 1 while the menu is shown, 2 during a race. */
   public int getMode() {
      return this.getCurrentIndex();
   }

   void setPendingState(int index, boolean force) {
      this.pendingIndex = index;
      this.pendingForce = force;
   }

   /**
    * Each pressed key sets its bit in the scene's heldKeys before the scene handles it, so code 18
    * sets bit 2 (value 4); release clears the same bit.
    */
   public void keyPressed(int buttonInt) {
      if (this.items != null && this.pendingIndex < 0 && this.currentIndex >= 0 && this.items[this.currentIndex] != null) {
         this.lastKey = buttonInt;
         // one bit per held key, key codes start at 16
         this.items[this.currentIndex].heldKeys |= 1 << buttonInt - 16;
         this.items[this.currentIndex].keyPressed(buttonInt);
      }
   }

   public void keyReleased(int buttonInt) {
      if (this.items != null && this.pendingIndex < 0 && this.currentIndex >= 0 && this.items[this.currentIndex] != null) {
         this.items[this.currentIndex].heldKeys &= ~(1 << buttonInt - 16);
         this.items[this.currentIndex].keyReleased(buttonInt);
      }
   }

   /**
    * Stops the timer so no timed overlay, repaint or tick happens while paused.
    */
   public void pause() {
      if (this.items != null && this.pendingIndex < 0 && this.currentIndex >= 0 && this.items[this.currentIndex] != null) {
         this.cancelTimer();
         this.items[this.currentIndex].onFocus(true);
      }
   }

   /**
    * Restarts the timer only for scenes whose flags are enabled.
    */
   public void resume() {
      if (this.items != null && this.pendingIndex < 0 && this.currentIndex >= 0 && this.items[this.currentIndex] != null) {
         this.items[this.currentIndex].onVisibility(true);
         if (this.items[this.currentIndex].flags.resetOnShow) {
            this.items[this.currentIndex].heldKeys = 0;
            this.items[this.currentIndex].active = true;
         }

         if (this.items[this.currentIndex].flags.enabled) {
            this.resetTimer();
         }

      }
   }

   /**
    * Handles one case per call, checked in this order: a requested redraw, a pending switch, or an
    * elapsed timer.
    */
   public void paint(Graphics g) {
      if (this.items != null) {
         if (this.needsRedraw) {
            if (this.pendingIndex < 0 && this.currentIndex >= 0 && this.items[this.currentIndex] != null) {
               this.items[this.currentIndex].onVisibility(true);
               if (this.items[this.currentIndex].flags.resetOnShow) {
                  this.items[this.currentIndex].heldKeys = 0;
                  this.items[this.currentIndex].active = true;
               }

               if (this.items[this.currentIndex].flags.enabled) {
                  this.items[this.currentIndex].paint(g);
                  this.resetTimer();
               }
            }

            this.needsRedraw = false;
         } else if (this.pendingIndex >= 0) {
            // switch from the current scene to the pending one
            this.cancelTimer();
            if (this.currentIndex >= 0 && this.items[this.currentIndex] != null) {
               if (this.items[this.currentIndex].flags.notifySwitch) {
                  this.items[this.currentIndex].onFocus(false);
               }

               if (this.items[this.currentIndex].flags.destroyOnLeave) {
                  this.items[this.currentIndex].destroy();
                  this.items[this.currentIndex] = null;
               }
            }

            // pendingIndex is cleared even if the slot is out of range or empty; in that case the
            // old scene has already been left and currentIndex keeps its value.
            if (this.pendingIndex < this.items.length && this.items[this.pendingIndex] != null) {
               // The new scene records the index it came from before currentIndex moves.
               this.items[this.pendingIndex].previousIndex = this.currentIndex;
               this.currentIndex = this.pendingIndex;
               if (this.items[this.pendingIndex].flags.resetOnShow) {
                  this.items[this.pendingIndex].heldKeys = 0;
                  this.items[this.pendingIndex].active = true;
               }

               if (this.items[this.pendingIndex].flags.notifySwitch) {
                  this.items[this.pendingIndex].onVisibility(false);
               }

               // Without force, the new scene is not painted and no timer is armed until a redraw
               // or resume.
               if (this.pendingForce) {
                  this.items[this.pendingIndex].paint(g);
                  this.resetTimer();
               }
            }

            this.pendingIndex = -1;
         } else if (this.currentIndex >= 0 && this.timerDeadline >= 0L) {
            long now = System.currentTimeMillis();
            // Due once the current time is past the deadline.
            if (this.timerDeadline - now < 0L) {
               this.items[this.currentIndex].paintOverlay(g);
               // Scenes with repeatPaint repaint and rearm every interval; others fire once and
               // the timer stops.
               if (this.items[this.currentIndex].flags.repeatPaint) {
                  this.items[this.currentIndex].paint(g);
                  this.resetTimer();
               } else {
                  this.cancelTimer();
               }

               if (this.items[this.currentIndex].active) {
                  this.items[this.currentIndex].tick();
               }
            }
         }

      }
   }

   /**
    * An interval of 50 makes the next timed paint happen on the first paint call more than 50 ms
    * later.
    */
   private void resetTimer() {
      this.timerDeadline = System.currentTimeMillis() + this.items[this.currentIndex].flags.interval;
   }

   private void cancelTimer() {
      this.timerDeadline = -1L;
   }
}

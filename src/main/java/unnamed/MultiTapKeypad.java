package unnamed;

/**
 * Used to process key events using a multi-tap keypad layout. These keypad characters are
 * cycled through by pressing the same key repeatedly. Tapping a different key, or
 * waiting for some time without pressing a key accepts the current character in the
 * string
 */
public class MultiTapKeypad {
  // Strings of characters for each button
  private static final String[] KEYPAD_LETTERS = { "0", "111", "abc2", "def3", "ghi4", "jkl5",
      "mno6", "pqrs7", "tuv8", "wxyz9" };
  /**
   * Volatile, so a change made from another thread is seen by tick and handleKey.
   */
  private volatile boolean on = false;
  private boolean pending;
  private int lastKey;
  private int letterIndex;

  /* The previously pressed key */
  private int prevKey;
  /* Time left before the current letter is accepted, decreased in tick() */
  public int timeout;
  private int capsMode; // 1 = uppercase
  private char pendingChar;
  private boolean cycled;
  private int committedMode;
  private char outChar;
  private boolean outCycled;
  public boolean keyChanged = false;

  /**
   * Set the state of the keypad
   */
  public void setEnabled(boolean on_) {
    on = on_;
    reset();
  }

  /**
   * Can be used to reset the state of the keypad
   */
  public void reset() {
    pending = false;
    keyChanged = false;
    lastKey = 0;
    letterIndex = 0;
    prevKey = 0;
    capsMode = 1;
    pendingChar = 0;
    cycled = false;
    committedMode = 1;
    outChar = 0;
    outCycled = false;
  }

  /**
   * Get the current char
   */
  public char getChar() {
    return outChar;
  }

  /**
   * wasCycled is true when the same key was pressed again and the previous letter should be
   * replaced
   */
  public boolean wasCycled() {
    return outCycled;
  }

  /**
   * Update the state of the keypad object (this is called each frame)
   */
  public void tick(int frameTime) {
    if (on) {
      if (timeout > 0) {
        timeout -= frameTime;
      }

      if (pending && timeout <= 0) {
        pending = false;
      }
      // Hands the letter from the last handleKey to getChar for one tick and then clears it, so
      // each letter is reported once.
      committedMode = capsMode;
      outChar = pendingChar;

      pendingChar = 0;
      outCycled = cycled;
      cycled = false;
      keyChanged = false;
      // prevKey holds the key as of the last tick; mapKey compares against it to set cycled.
      prevKey = lastKey;
    }
  }

  /**
   * Handles incoming key states (checks for case change and looks through character set)
   */
  public int handleKey(int key) {
    if (key != 0 && on) {
      // Process the key in some cases
      key = mapKey(key);
      // Printable ASCII, backspace and newline are kept and consumed, so 0 is returned; any other
      // key goes back to the caller.
      if ((key >= 32 && key <= 127) || (key == '\b') || ((key == '\n'))) {
        pendingChar = (char) key;

        // Change the case if needed
        if (pendingChar >= 'a' && pendingChar <= 'z' && capsMode == 1) {
          pendingChar -= 'a' - 'A';
        }

        if (timeout <= 0) {
          pending = false;
        }

        key = 0;
      }
    }

    return key;
  }

  /**
   * Process characters in keypad
   */
  private int mapKey(int key) {
    // '*' produces no character and '#' produces a space. Both end any cycle.
    if (key == '*') {
      // Change case of the keys
      toggleCase();
      key = 0;
      letterIndex = 0;
      timeout = 0;
    } else if (key == '#') {
      key = ' ';
      letterIndex = 0;
      timeout = 0;
    } else if (key >= '0' && key <= '9') {
      // Get string of dial pad characters
      String letters = KEYPAD_LETTERS[key - '0'];

      // The same key within the timeout moves to the next letter, wrapping. Example: five presses
      // of 2 give a, b, c, 2, then a again.
      if (key == lastKey && timeout > 0) {
        letterIndex++;
        if (letterIndex >= letters.length()) {
          letterIndex = 0;
        }
        // Cycled only if the key was also current at the last tick, so TextInput replaces its last
        // letter.
        if (prevKey == key)
          cycled = true;
      } else {
        lastKey = key;
        letterIndex = 0;
        keyChanged = true;
      }

      key = letters.charAt(letterIndex);
      // Counts down by the frame time passed to tick.
      timeout = 750;
    } else {
      // Any other key ends the cycle.
      letterIndex = 0;
      timeout = 0;
    }
    return key;
  }

  private void toggleCase() {
    capsMode++;

    if (capsMode >= 1) {
      capsMode = 1;
    }

    pending = false;
  }
}

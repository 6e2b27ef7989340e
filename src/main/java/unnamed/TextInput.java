/*
 * Edits a text field through a multi-tap keypad. handleKey turns raw keys into characters, ends or
 * restarts editing, and on confirm checks the text against a dictionary loaded on demand by
 * loadStrings. update, called once per frame, applies the committed character, a delete or a
 * confirm to text. savedText holds the text as of the last begin, confirm or delete on empty text.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import main.GameMIDlet;

/**
 * Used to enter text for various input fields
 */
public class TextInput {
  public static final String[] MODES = { "abc", "Abc", "ABC" };

  public MultiTapKeypad keypad;

  /* String of all characters entered so far */
  private String text;
  private String savedText;
  private boolean active;
  /* Set when editing is ended */
  public boolean changed;

  public boolean pendingDelete = false;
  public boolean pendingConfirm = false;

  /* Main game object reference */
  public GameScreen host;

  /**
   * Constructor
   * 
   * @param host_
   *          Incoming main game instance object
   */
  public TextInput(GameScreen host_) {
    host = host_;
    keypad = new MultiTapKeypad();
  }

  public void beginEdit(String text_) {
    active = true;
    savedText = text_;
    text = text_;
    keypad.setEnabled(true);
  }

  public void endEdit(boolean keypadEnabled) {
    active = false;
    keypad.setEnabled(keypadEnabled);
    changed = true;
  }

  public boolean isActive() {
    return active;
  }

  public String getSavedText() {
    return savedText;
  }

  public String getText() {
    return text;
  }

  /**
   * Processes key input and returns the key pressed
   */
  public int handleKey(int key) {
    if (active) {
      key = keypad.handleKey(key);
      // At maxNameLength, editing ends when the keypad's 750 ms window runs out or a different
      // digit starts a new letter, so the last letter can still be cycled first.
      if (text.length() >= (HighScoreScreen.maxNameLength)) {
        if (keypad.timeout <= 0) {
          endEdit(false);
        } else if (keypad.keyChanged) {
          keypad.keyChanged = false;
          endEdit(false);
        }
      }
    } else {
      // Key 4 or pendingDelete reopens editing on the current text.
      if (host.isKeyPressed((byte) 4) || pendingDelete) {
        beginEdit(text);
      }
    }

    // Confirm is 8 or 27 normally, 29 when soft keys are swapped, or pendingConfirm.
    if (!GameMIDlet.swapSoftKeys
        && (host.isKeyPressed((byte) 8) || host
            .isKeyPressed((byte) 27))
        || GameMIDlet.swapSoftKeys
        && host.isKeyPressed((byte) 29)
        || pendingConfirm) {
      // The dictionary is loaded once, on the first confirm, into an array sized by
      // LayoutConstants.dictionarySize.
      if (GameCore.dictionary == null) {
        GameCore.dictionary = new String[LayoutConstants.dictionarySize];
        loadStrings(44032, GameCore.dictionary);
      }
      GameCore.wordFound = false;
      for (int i = 0; i < GameCore.dictionary.length; i++) {
        // Each entry is uppercased before equals, so a match needs the text in upper case.
        if (text.equals(GameCore.dictionary[i].toUpperCase())) {
          GameCore.wordFound = true;
          break;
        }
      }

      // A match empties the text and sets GameCore.screen to 16; in either case editing restarts.
      if (GameCore.wordFound) {
        text = "";
        beginEdit(text);
        GameCore.screen = 16;
      } else {
        beginEdit(text);
      }
    }

    return key;
  }

  /**
   * Fills lines from index 0, one entry per line; a line ends at CR or LF, and one more CR or LF
   * right after it is skipped, so a CRLF pair makes one break, not an empty line. The sentinel is
   * checked only at the start of a line, and the array must hold every line before it.
   */
  public void loadStrings(int id, String[] lines) {
    int index = 0;

    byte[] rawData = ResourceManager.getData(id);
    ByteArrayInputStream is = new ByteArrayInputStream(rawData);
    char c = (char) is.read();

    while (c != '$') { // Until the string sentinel is encountered, where 『$』 is considered to be the
                       // end of the file
      lines[index] = "";

      while ((c != '\n') && (c != '\r')) {
        if (c == '~') { // New line character specified in the data
          lines[index] += '\n';
        } else {
          lines[index] += c;
        }
        c = (char) is.read();
      }

      c = (char) is.read();
      if ((c == '\n') || (c == '\r')) {
        c = (char) is.read();
      }

      index++;
    }
    is = null;
  }

  /**
   * Runs once per frame while active: tick commits the letter chosen since the last frame, then a
   * confirm, delete or append is applied; returns true whenever editing was active.
   */
  public boolean update() {
    boolean updated = false;

    if (active) {
      keypad.tick(host.getFrameTime());

      char key = keypad.getChar();

      if (!GameMIDlet.swapSoftKeys
          && (host.isKeyPressed((byte) 8) || host
              .isKeyPressed((byte) 27))
          || GameMIDlet.swapSoftKeys
          && host.isKeyPressed((byte) 29)
          || pendingConfirm) {
        pendingConfirm = false;

        savedText = text;
        active = false;
        keypad.setEnabled(false);
      } else {
        // Delete removes the last character; on empty text it ends editing and saves the empty
        // text instead.
        if ((key == '\b') || (key == 127) || host.isKeyPressed((byte) 4) || pendingDelete) {
          pendingDelete = false;
          if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
          } else {
            savedText = text;
            active = false;
            keypad.setEnabled(false);
          }
        } else if (key != ' ' && key > ' ') {
          // A cycled letter replaces the previous one: pressing 2 twice within 750 ms first
          // appends 'A', then on the next tick 'B' replaces it.
          if (keypad.wasCycled() && text.length() > 0) {
            text = text.substring(0, text.length() - 1);
          }
          text += key;
        }
      }

      updated = true;
    }

    return updated;
  }
}

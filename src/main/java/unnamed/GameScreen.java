/*
 * Abstract full-screen canvas that runs the frame loop on its own thread: each pass calls
 * checkSize, requests a repaint and blocks in serviceRepaints until render has run, then sleeps so
 * a pass lasts at least MIN_FRAME_TIME ms. Key events arrive on the system event thread and set
 * pending bits under the object lock; updateKeyStates turns them into the pressed and released
 * masks that the query methods read for one frame. Static cursors read bytes from resourceData and
 * record and write them into writeBuffer; callers set the array and position before use. Records
 * live in a single record store that each call opens and closes again.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that runs the frame loop, latches key presses once per
 * frame, and offers the string section, the record store and the byte
 * cursors used by the game.
 */
public abstract class GameScreen extends Canvas implements Runnable {

  /** Entry read by nextByte(), set by ResourcePack.selectEntry(). */
  public static byte[] resourceData;
  /**
   * Index of the next byte nextByte returns; it moves forward by one per call, and reading past
   * the end throws ArrayIndexOutOfBoundsException.
   */
  public static int resourceOffset;

  /** Last record read by openRecord(), read with readInt/Long/String. */
  public static byte[] record;
  /**
   * Shared cursor for readInt, readLong and readString; each read advances it past the bytes it
   * consumed.
   */
  public static int readPosition;
  /**
   * Must be allocated large enough by the caller before any write call, because the write methods
   * store at writePosition without growing the array.
   */
  public static byte[] writeBuffer;
  public static int writePosition;

  private static final String STORE_NAME = "GameData";
  private static final int MIN_FRAME_TIME = 80;

  protected MIDlet midlet;
  private Thread loop;
  private int frameTime;
  private StringTable section;

  // key bits by game key number: pending (from events) and latched for this frame
  private int pendingPressed;
  private int pendingReleased;
  private int deferredReleased;
  private int pressed;
  private int released;

  public GameScreen(MIDlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
  }

  /** Called first in every frame. */
  public abstract void checkSize();

  /** Paints one frame. */
  public abstract void render(Graphics g);

  /** Plays sound number id when sound is on. */
  public abstract void pressKey(byte id);

  public void run() {
    // The loop runs for as long as the field still refers to the thread that is executing it.
    while (loop == Thread.currentThread()) {
      long start = System.currentTimeMillis();
      checkSize();
      repaint();
      serviceRepaints();
      long spent = System.currentTimeMillis() - start;
      // Example: a pass that takes 30 ms sleeps for 50 ms, so frameTime is about 80; a 120 ms pass
      // does not sleep and frameTime is 120.
      if (spent < MIN_FRAME_TIME) {
        try {
          Thread.sleep(MIN_FRAME_TIME - spent);
        } catch (InterruptedException e) {
        }
      }
      // Measured after the sleep, so the value covers the whole frame, waiting included.
      frameTime = (int) (System.currentTimeMillis() - start);
    }
  }

  protected void paint(Graphics g) {
    render(g);
  }

  protected void showNotify() {
    // Only the first showNotify starts the thread; later calls just report the state changes.
    if (loop == null) {
      loop = new Thread(this);
      loop.start();
    }
    changeState(2);
    changeState(5);
  }

  protected void hideNotify() {
    changeState(1);
  }

  public void changeState(int s) {
    onStateChange(s);
  }

  public void onStateChange(int s) {
  }

  public void resumeScreen() {
    setFullScreenMode(true);
    // Drops key bits collected before the screen was hidden, so they cannot fire after it resumes.
    clearKeyStates();
    repaint();
  }

  public int getFrameTime() {
    return frameTime;
  }

  public void platformRequest(String url) throws ConnectionNotFoundException {
    midlet.platformRequest(url);
  }

  public void setSoundState(byte id) {
    pressKey(id);
  }

  protected void keyPressed(int keyCode) {
    int bit = keyBit(keyCode);
    // Locked because this runs on the event thread while updateKeyStates runs on the loop thread.
    synchronized (this) {
      pendingPressed |= bit;
    }
  }

  protected void keyReleased(int keyCode) {
    int bit = keyBit(keyCode);
    synchronized (this) {
      // a key pressed and released within one frame is released in the next
      if ((pendingPressed & bit) != 0) {
        // Example: fire goes down and up between two frames. The next updateKeyStates reports it
        // as pressed, and the one after that reports it as released.
        deferredReleased |= bit;
      } else {
        pendingReleased |= bit;
      }
    }
  }

  /** Game key numbers: 1 up, 2 left, 5 right, 6 down, 8 fire, 16-25 digits, 3 '#', 4 delete, 27/29 soft keys. */
  private int keyBit(int keyCode) {
    int key = 0;
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
      key = keyCode - Canvas.KEY_NUM0 + 16;
    } else if (keyCode == Canvas.KEY_POUND) {
      key = 3;
    } else if (keyCode == Canvas.KEY_STAR || keyCode == -8) {
      key = 4;
    } else if (keyCode == -6) {
      key = 27;
    } else if (keyCode == -7) {
      key = 29;
    } else {
      try {
        // getGameAction throws IllegalArgumentException for a code it does not know; the catch
        // leaves key at 0.
        switch (getGameAction(keyCode)) {
          case Canvas.UP:
            key = 1;
            break;
          case Canvas.LEFT:
            key = 2;
            break;
          case Canvas.RIGHT:
            key = 5;
            break;
          case Canvas.DOWN:
            key = 6;
            break;
          case Canvas.FIRE:
            key = 8;
            break;
        }
      } catch (IllegalArgumentException e) {
      }
    }
    // Unmapped keys give 0 and so set no bit. Example: KEY_NUM3 maps to 3 + 16 = 19 and returns 1
    // << 19.
    return key == 0 ? 0 : 1 << key;
  }

  public synchronized void updateKeyStates() {
    // Latches the bits gathered since the last frame. Releases that were deferred become pending
    // for the next frame.
    pressed = pendingPressed;
    released = pendingReleased;
    pendingPressed = 0;
    pendingReleased = deferredReleased;
    deferredReleased = 0;
  }

  public synchronized void clearKeyStates() {
    pendingPressed = 0;
    pendingReleased = 0;
    deferredReleased = 0;
    pressed = 0;
    released = 0;
  }

  public boolean isKeyPressed(byte key) {
    return (pressed & (1 << key)) != 0;
  }

  public boolean anyKeyPressed() {
    return pressed != 0;
  }

  public boolean isKeyReleased(byte key) {
    return (released & (1 << key)) != 0;
  }

  public void loadSection(int id) {
    section = ResourceManager.openSection(id);
  }

  public String getString(int id) {
    return section.getString(id);
  }

  public byte[] openRecord(int id) {
    RecordStore store = null;
    byte[] data = null;
    try {
      store = RecordStore.openRecordStore(STORE_NAME, true);
      // Record ids below getNextRecordID may still be missing. getRecord then throws, and the
      // catch turns that into a null result.
      if (id < store.getNextRecordID()) {
        data = store.getRecord(id);
      }
    } catch (Exception e) {
      data = null;
    }
    close(store);
    return data;
  }

  public void saveRecord(int id, byte[] data) {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(STORE_NAME, true);
      if (id < store.getNextRecordID()) {
        store.setRecord(id, data, 0, data.length);
      } else {
        // Pads the store with empty records so the new one receives the requested id. Example: if
        // the next id is 1 and id is 3, empty records 1 and 2 are added and the data is stored as
        // record 3.
        while (store.getNextRecordID() < id) {
          store.addRecord(null, 0, 0);
        }
        store.addRecord(data, 0, data.length);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    close(store);
  }

  private static void close(RecordStore store) {
    if (store != null) {
      try {
        store.closeRecordStore();
      } catch (Exception e) {
      }
    }
  }

  // values are stored least significant byte first, strings as a 2-byte length and their bytes

  public static int readInt() {
    int value = 0;
    for (int i = 0; i < 4; i++) {
      // Least significant byte first. Example: bytes 01 02 00 00 give 0x0201 = 513.
      value |= (record[readPosition++] & 0xFF) << (i << 3);
    }
    return value;
  }

  public static long readLong() {
    // The mask stops sign extension of the low word from filling the high 32 bits.
    long low = readInt() & 0xFFFFFFFFL;
    return ((long) readInt() << 32) | low;
  }

  public static String readString() {
    // The length is two bytes, low byte first. The text is decoded with the platform default
    // encoding, the same one writeString uses through getBytes.
    int length = (record[readPosition] & 0xFF) | (record[readPosition + 1] & 0xFF) << 8;
    readPosition += 2;
    String value = new String(record, readPosition, length);
    readPosition += length;
    return value;
  }

  public static void writeInt(int value) {
    for (int i = 0; i < 4; i++) {
      writeBuffer[writePosition++] = (byte) (value >> (i << 3));
    }
  }

  public static void writeLong(long value) {
    writeInt((int) value);
    writeInt((int) (value >> 32));
  }

  public static void writeString(String value) {
    byte[] bytes = value.getBytes();
    // Writes the byte count, not the character count, so readString can skip exactly the encoded
    // bytes.
    writeBuffer[writePosition++] = (byte) bytes.length;
    writeBuffer[writePosition++] = (byte) (bytes.length >> 8);
    System.arraycopy(bytes, 0, writeBuffer, writePosition, bytes.length);
    writePosition += bytes.length;
  }

  public static byte nextByte() {
    return resourceData[resourceOffset++];
  }

  public static void appendInt(StringBuffer sb, int value) {
    sb.append(value);
  }

  /** Palette hook for tile sets; the packs are used with their own colours. */
  public static void processPalette(byte[] palette) {
  }

  public static void fillPanel(Graphics g, int x, int y, int w, int h) {
    g.fillRoundRect(x, y, w, h, 6, 6);
  }

  public static void strokePanel(Graphics g, int x, int y, int w, int h) {
    g.drawRoundRect(x, y, w, h, 6, 6);
  }

  public static void drawCursor(Graphics g, int x, int y, int w, int h) {
    g.fillRect(x, y, w, h);
  }

  public static void getRGB(Image image, int[] rgb, int offset, int scan, int x, int y, int w, int h) {
    image.getRGB(rgb, offset, scan, x, y, w, h);
  }

  public static void drawRGB(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
    g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
  }
}

package unnamed;

import java.io.DataInputStream;

/**
 * One language's strings: a 2-byte count, then each string as written by
 * DataOutputStream.writeUTF.
 */
public class StringTable {
  private String[] strings;

  public StringTable(DataInputStream in, int length) {
    try {
      // If reading fails, the strings read so far stay and the rest are null. If even the count
      // fails, strings stays null and every lookup gives null.
      strings = new String[in.readUnsignedShort()];
      for (int i = 0; i < strings.length; i++) {
        strings[i] = in.readUTF();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** The string with this index, or null if there is none. */
  public String getString(int id) {
    if (strings == null || id < 0 || id >= strings.length) {
      return null;
    }
    return strings[id];
  }

  public String get(int id) {
    return getString(id);
  }
}

package main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: creates the game canvas once and holds the settings read
 * from the JAD (see README for the property names).
 */
public class GameMIDlet extends MIDlet {

  /**
   * Set by the constructor, so it stays null until the host creates the MIDlet.
   */
  public static GameMIDlet midlet;

  /** The device reports its soft keys the other way round. */
  public static boolean swapSoftKeys;
  /** Address handed to the host by "More games". */
  public static String launchUrl = "";
  /** Main menu offers "More games". */
  public static boolean extendedMenu;
  /** "true" when the online leaderboard is on, and the game id it submits under. */
  public static String onlineLeaderboard = "false";
  public static String gameId = "";
  public static String version = "";
  /** "true" shows the extra splash before the normal one. */
  public static String extraSplash = "false";

  /** Codes of the languages offered; more than one shows the language menu. */
  public static Vector languageList = new Vector();
  /** String ids of the offered languages' names and soft-key labels. */
  public static int[] selectLang;
  public static int[] languageLabels;
  /** Known languages: code, name string, label string and string section. */
  private static final String[] languageCodes = { "en", "de" };
  /**
   * These arrays run parallel to languageCodes, and index 0 is also the fallback for unknown
   * codes.
   */
  private static final int[] languageNames = { 36, 37 };
  private static final int[] languageSelect = { 23, 24 };
  private static final int[] languageSections = { 44034, 44033 };

  private GameCanvas canvas;

  public GameMIDlet() {
    midlet = this;
  }

  public static GameMIDlet getInstance() {
    return midlet;
  }

  public static int getLanguageSection(int index) {
    return languageSections[known((String) languageList.elementAt(index))];
  }

  private static int known(String code) {
    // The loop stops before index 0, so "en" and any unknown code both give 0.
    for (int i = languageCodes.length - 1; i > 0; i--) {
      if (languageCodes[i].equals(code)) {
        return i;
      }
    }
    return 0;
  }

  protected void startApp() {
    // Settings are read only with the first canvas, because reading them again would append the
    // languages a second time.
    if (canvas == null) {
      readSettings();
      canvas = new GameCanvas(this);
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  private void readSettings() {
    swapSoftKeys = "true".equals(property("Swap-Soft-Keys", "false"));
    launchUrl = property("More-Games-URL", "");
    extendedMenu = "true".equals(property("More-Games", "false"));
    onlineLeaderboard = property("Online-Leaderboard", "false");
    gameId = property("gameid", "");
    version = property("MIDlet-Version", "");
    extraSplash = property("Extra-Splash", "false");
    String codes = property("Languages", "en");
    int start = 0;
    // Using <= lets the segment after the last comma be read, and empty codes are skipped, so
    // "en,,de," yields en and de.
    while (start <= codes.length()) {
      int end = codes.indexOf(',', start);
      if (end < 0) {
        end = codes.length();
      }
      String code = codes.substring(start, end).trim();
      if (code.length() > 0) {
        languageList.addElement(code);
      }
      start = end + 1;
    }
    // An empty or comma-only property falls back to the first known code.
    if (languageList.size() == 0) {
      languageList.addElement(languageCodes[0]);
    }
    selectLang = new int[languageList.size()];
    languageLabels = new int[languageList.size()];
    for (int i = 0; i < selectLang.length; i++) {
      selectLang[i] = languageNames[known((String) languageList.elementAt(i))];
      languageLabels[i] = languageSelect[known((String) languageList.elementAt(i))];
    }
  }

  private String property(String name, String fallback) {
    String value = getAppProperty(name);
    // A present value is trimmed, while a missing one gives the fallback.
    return value != null ? value.trim() : fallback;
  }

  protected void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    notifyDestroyed();
  }
}

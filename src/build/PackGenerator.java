import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the resource packs RP&lt;n&gt;.rp that the game reads from the classpath root.
 *
 * Usage: java -Djava.awt.headless=true src/build/PackGenerator.java &lt;packs source dir&gt; &lt;output dir&gt;
 *
 * Pictures are flat-coloured placeholders, fonts are drawn from DejaVu Sans, and the texts, word list,
 * sounds and tracks come from the readable files in the source dir (src/main/packs).
 * Byte formats: see ResourcePack.readHeader, ResourceManager.parseSprites, TextInput.loadStrings and
 * GameplayScreen.loadMap.
 */
public class PackGenerator
{
  /**
   * writeTrack rejects a track whose row counts do not add up to MAP_ROWS, and every map row has
   * exactly MAP_COLUMNS tiles.
   */
  static final int MAP_ROWS = 312;
  static final int MAP_COLUMNS = 4;
  static final int LEVEL_TIME = 120;
  static final int TILE = 44;
  /**
   * A cell's tile number is the letter's position here plus one, so tiles run 1..9 and 0 is never
   * written.
   */
  static final String TILE_LETTERS = "GLRWwEeXx";
  /**
   * strings() always writes exactly this many entries, and wordList() exactly WORD_LINES lines
   * plus the closing "$".
   */
  static final int STRING_COUNT = 79;
  static final int WORD_LINES = 458;
  /**
   * Fonts cover 0x20..0x7E inclusive, which is 95 glyphs.
   */
  static final int FIRST_CHAR = 0x20;
  static final int LAST_CHAR = 0x7E;
  static final int SHEET_WIDTH = 128;

  static final int CLEAR = 0x00000000;
  static final int WHITE = 0xFFFFFFFF;
  static final int BLACK = 0xFF000000;
  static final int DARK_GREY = 0xFF404040;
  static final int ROAD = 0xFF707070;
  static final int ORANGE = 0xFFFF8C00;
  static final int CYAN = 0xFF00E0FF;
  static final int YELLOW = 0xFFFFE000;
  /** Car colours in car index order: red, blue, green, yellow. */
  static final int[] CAR = { 0xFFE02020, 0xFF2050F0, 0xFF20B040, 0xFFF0D020 };

  static File sourceDir;
  static File outputDir;

  public static void main(String[] args) throws IOException
  {
    // Exit code 2 marks a usage error, before anything is written.
    if (args.length != 2)
    {
      System.err.println("usage: java PackGenerator.java <packs source dir> <output dir>");
      System.exit(2);
    }
    sourceDir = new File(args[0]);
    outputDir = new File(args[1]);
    // mkdirs also creates missing parents, and a failure stops before any pack is written.
    if (!outputDir.isDirectory() && !outputDir.mkdirs())
    {
      throw new IOException("cannot create " + outputDir);
    }

    // loading bar: moving piece, frame
    writePack(1, png(box(20, 6, WHITE)), png(box(100, 6, DARK_GREY)));
    // splash screens
    writePack(2, png(box(150, 100, 0xFF7030A0)));
    writePack(3, png(box(150, 100, 0xFF2080C0)));
    // title: bottom bar, background
    writePack(4, png(box(176, 24, 0xFF303060)), png(box(176, 220, 0xFF803020)));
    // lists: background, tick, arrow down, cursor, selection bar, bar cap, title/logo, header
    writePack(5, png(box(176, 220, 0xFF102050)), png(box(8, 8, 0xFF30C030)), png(box(8, 8, 0xFFC0C0C0)),
        png(box(8, 8, 0xFFFF40FF)), png(box(22, 16, 0xFFFFC080)), png(box(8, 16, 0xFFE09040)),
        png(box(120, 30, 0xFFE04020)), png(box(176, 40, 0xFF304080)));
    // fonts (style, size in px, extra spacing, colour): A titles and list items, C HUD, B body text,
    // E highlight, D selected item
    writePack(6, font(Font.BOLD, 11, 0, 0xFFFFF4C8));
    writePack(21, font(Font.BOLD, 7, 1, WHITE));
    writePack(36, font(Font.PLAIN, 11, 0, WHITE));
    writePack(44, font(Font.BOLD, 11, 0, 0xFFFFA000));
    // Font D's two entries are taken apart so that a third picture can join the same pack.
    byte[][] fontD = font(Font.BOLD, 11, 0, 0xFF102060);
    writePack(45, fontD[0], fontD[1], png(box(24, 10, 0xFFFF2080)));
    // menu background
    writePack(7, png(box(176, 220, 0xFF181828)));
    // car selection: stats panel, ground strip, car pictures and icons
    writePack(8, png(statsPanel()), png(box(176, 116, 0xFF507030)), png(carPreviews()));
    // banners and hints used by GameCore (ids chosen by the project)
    BufferedImage pause = box(32, 16, CLEAR);
    fill(pause, 1, 1, 14, 14, 0xFFA0A0A0);
    fill(pause, 17, 1, 14, 14, 0xFFA0A0A0);
    writePack(11, png(box(176, 20, 0xFF2060A0)), png(pause), png(box(176, 16, 0xFF206040)),
        png(arrows(0xFFE0E0E0)));
    // race progress bar frame and the four position markers
    BufferedImage frame = box(8, 140, 0xFF909090);
    fill(frame, 1, 1, 6, 138, BLACK);
    BufferedImage markers = box(24, 6, CLEAR);
    // Marker k sits at x = k*6, in CAR order.
    for (int k = 0; k < 4; k++)
    {
      fill(markers, k * 6, 0, 6, 6, CAR[k]);
    }
    writePack(19, png(frame), png(markers));
    // HUD panel
    writePack(20, png(box(176, 26, 0xFF303030)));
    // hazard B, obstacle, hazard A
    writePack(22, png(box(20, 12, 0xFFC040C0)));
    writePack(23, png(box(20, 10, 0xFF8B5A2B)));
    writePack(24, png(box(20, 12, 0xFF00C0A0)));
    // nitro flame frames
    BufferedImage flame = box(18, 10, CLEAR);
    fill(flame, 0, 0, 3, 3, YELLOW);
    fill(flame, 3, 0, 5, 7, ORANGE);
    fill(flame, 8, 0, 5, 10, ORANGE);
    fill(flame, 13, 0, 5, 10, YELLOW);
    writePack(25, png(flame));
    // start/finish line, a chequer of 4x3 squares
    BufferedImage line = box(92, 6, WHITE);
    // There are 23 squares of 4 px, and x/4 % 2 puts the black ones alternately in the top and
    // bottom 3 rows.
    for (int x = 0; x < 92; x += 4)
    {
      fill(line, x, (x / 4 % 2) * 3, 4, 3, BLACK);
    }
    writePack(26, png(line));
    // countdown popup: frame, red lamp, green lamp
    BufferedImage popup = box(60, 38, CLEAR);
    fill(popup, 0, 0, 60, 26, 0xFF202020);
    lamp(popup, 0, 26, 0xFFFF2020);
    lamp(popup, 12, 26, 0xFF20FF40);
    writePack(27, png(popup));
    // game over picture and result decorations
    writePack(29, png(box(100, 60, 0xFF600000)));
    writePack(30, png(box(60, 40, 0xFFD0A020)));
    writePack(31, png(box(60, 40, 0xFFB0B0C0)));
    writePack(32, png(box(60, 40, 0xFF40C0FF)));
    // in-game sprite sheet
    writePack(33, png(spriteSheet()));
    // scroll arrows
    writePack(34, png(arrows(0xFFFFFFFF)));
    // word list, German strings, English strings
    writePack(43, wordList(new File(sourceDir, "words.txt")), strings(new File(sourceDir, "strings-de.txt")),
        strings(new File(sourceDir, "strings-en.txt")));
    // sounds
    writeSounds(new File(sourceDir, "sounds.txt"));
    // tracks: map and tileset
    for (int level = 1; level <= 5; level++)
    {
      // Levels 1..5 go to packs 14..18, read from track1.txt..track5.txt.
      writeTrack(13 + level, new File(sourceDir, "track" + level + ".txt"));
    }
  }

  /** u8 flag, u16 count, count sizes (2 or 4 bytes), count type bytes, s32 data length, data. All big-endian. */
  static void writePack(int pack, byte[]... entries) throws IOException
  {
    int total = 0;
    int flag = 0;
    // Sizes take 2 bytes unless some entry reaches 65536 bytes, which does not fit in 16 bits;
    // then every size in the pack takes 4.
    for (int i = 0; i < entries.length; i++)
    {
      total += entries[i].length;
      if (entries[i].length >= 65536)
      {
        flag = 1;
      }
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(flag);
    out.writeShort(entries.length);
    for (int i = 0; i < entries.length; i++)
    {
      if (flag == 1)
      {
        out.writeInt(entries[i].length);
      }
      else
      {
        out.writeShort(entries[i].length);
      }
    }
    // There is one type byte per entry, and all of them are 0.
    out.write(new byte[entries.length]);
    // The data length is the sum of all entries, which follow back to back in argument order.
    out.writeInt(total);
    for (int i = 0; i < entries.length; i++)
    {
      out.write(entries[i]);
    }
    Files.write(new File(outputDir, "RP" + pack + ".rp").toPath(), bytes.toByteArray());
  }

  /** A w x h picture of one colour; opaque colours give an RGB picture, others an ARGB one. */
  static BufferedImage box(int w, int h, int argb)
  {
    // Only alpha 255 counts as opaque, so WHITE gives TYPE_INT_RGB and CLEAR gives TYPE_INT_ARGB.
    boolean opaque = (argb >>> 24) == 255;
    BufferedImage image = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
    fill(image, 0, 0, w, h, argb);
    return image;
  }

  /**
   * The rectangle must lie inside the image, since setRGB throws for a pixel outside it. A zero
   * width or height draws nothing.
   */
  static void fill(BufferedImage image, int x, int y, int w, int h, int argb)
  {
    for (int j = y; j < y + h; j++)
    {
      for (int i = x; i < x + w; i++)
      {
        image.setRGB(i, j, argb);
      }
    }
  }

  static byte[] png(BufferedImage image) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // ImageIO.write returns false instead of throwing when no writer handles the format.
    if (!ImageIO.write(image, "png", bytes))
    {
      throw new IOException("no PNG writer");
    }
    return bytes.toByteArray();
  }

  /** 16x8: an up arrow in the left half, a down arrow in the right half. */
  static BufferedImage arrows(int argb)
  {
    BufferedImage image = box(16, 8, CLEAR);
    for (int j = 0; j < 7; j++)
    {
      // Row widths for j = 0..6 are 0, 2, 2, 4, 4, 6, 6 px, centred on x = 4 and x = 12. The down
      // arrow takes them in reverse row order.
      int half = (j + 1) / 2;
      fill(image, 4 - half, 1 + j, 2 * half, 1, argb);
      fill(image, 12 - half, 7 - j, 2 * half, 1, argb);
    }
    return image;
  }

  /** A 12x12 round lamp at (x, y). */
  static void lamp(BufferedImage image, int x, int y, int argb)
  {
    Graphics2D g = image.createGraphics();
    // The second argument keeps the alpha byte of argb.
    g.setColor(new Color(argb, true));
    g.fillOval(x, y, 12, 12);
    g.dispose();
  }

  /** 62x42: labels in the left 40 px of three 14-px rows; filled pip (48,0) 14x7, empty cell (48,8) 14x14. */
  static BufferedImage statsPanel()
  {
    BufferedImage image = box(62, 42, CLEAR);
    String[] labels = { "SPEED", "ACCEL", "GRIP" };
    Graphics2D g = image.createGraphics();
    g.setFont(new Font("DejaVu Sans", Font.BOLD, 8));
    // With antialiasing off, the labels get no blended edge pixels.
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    for (int row = 0; row < 3; row++)
    {
      // Each label bar is 13 px tall in a 14-px row, leaving a 1-px gap, and the text baseline is
      // 10 px into the row.
      fill(image, 0, row * 14, 40, 13, 0xFF383838);
      g.setColor(Color.WHITE);
      g.drawString(labels[row], 2, row * 14 + 10);
    }
    g.dispose();
    fill(image, 48, 0, 13, 7, 0xFF40E040);
    fill(image, 48, 8, 13, 13, 0xFF505050);
    return image;
  }

  /** 116x289: car k at (0, k*65, 116, 60), icon k at (k*29, 260, 29, 29). */
  static BufferedImage carPreviews()
  {
    BufferedImage image = box(116, 289, CLEAR);
    for (int k = 0; k < 4; k++)
    {
      fill(image, 0, k * 65, 116, 60, CAR[k]);
      fill(image, k * 29, 260, 29, 29, CAR[k]);
    }
    return image;
  }

  /** 100x64: HUD cells fuel (90,0) and nitro (80,0) 10x5, cars 17x32 at (k*17, 12), pickups at (0,46), (14,46). */
  static BufferedImage spriteSheet()
  {
    BufferedImage image = box(100, 64, CLEAR);
    fill(image, 90, 0, 10, 5, ORANGE);
    fill(image, 80, 0, 10, 5, CYAN);
    for (int k = 0; k < 4; k++)
    {
      fill(image, k * 17, 12, 17, 32, CAR[k]);
    }
    fill(image, 0, 46, 12, 12, ORANGE);
    fill(image, 14, 46, 12, 12, CYAN);
    return image;
  }

  /**
   * A sprite-sheet font for ASCII 0x20..0x7E: entry 0 is the glyph table read by ResourceManager.parseSprites,
   * entry 1 the transparent PNG. All ten planes are present with 2-byte values (lowFlags 0):
   * originX, originY, srcX, srcY, width, height, code, unused, advance, extent.
   * Advance = the font's own advance + spacing. Extents: glyph 0 = line height, glyph 1 = baseline,
   * glyph 2 = default advance (that of the space).
   */
  static byte[][] font(int style, int size, int spacing, int argb) throws IOException
  {
    Font awtFont = new Font("DejaVu Sans", style, size);
    int count = LAST_CHAR - FIRST_CHAR + 1;
    // The scratch cell is three times the size, with the pen at (size, 2*size), so ink left of,
    // above or below the pen still lands inside. For size 11 that is a 33x33 cell with the pen at
    // (11, 22).
    int cell = size * 3;
    int penX = size;
    int baseY = size * 2;
    BufferedImage[] pictures = new BufferedImage[count];
    int[] left = new int[count];
    int[] top = new int[count];
    int[] advance = new int[count];
    int lineTop = 0;
    int lineBottom = 0;
    for (int i = 0; i < count; i++)
    {
      // Each glyph gets a fresh transparent cell so that its ink bounds see no other glyph.
      BufferedImage scratch = new BufferedImage(cell, cell, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = scratch.createGraphics();
      g.setFont(awtFont);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      g.setColor(new Color(argb, true));
      g.drawString(String.valueOf((char)(FIRST_CHAR + i)), penX, baseY);
      FontMetrics metrics = g.getFontMetrics();
      // The space has no ink but still gets its advance, which later becomes extent 2.
      advance[i] = metrics.charWidth((char)(FIRST_CHAR + i)) + spacing;
      g.dispose();
      // ink bounds
      int x0 = cell;
      int y0 = cell;
      int x1 = -1;
      int y1 = -1;
      for (int y = 0; y < cell; y++)
      {
        for (int x = 0; x < cell; x++)
        {
          // Any pixel with non-zero alpha counts as ink.
          if ((scratch.getRGB(x, y) >>> 24) != 0)
          {
            x0 = Math.min(x0, x);
            y0 = Math.min(y0, y);
            x1 = Math.max(x1, x);
            y1 = Math.max(y1, y);
          }
        }
      }
      if (x1 < 0)
      {
        continue; // no ink (space): no picture, empty rectangle
      }
      pictures[i] = scratch.getSubimage(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
      // left and top are the ink's offset from the pen, and they are negative when the ink starts
      // left of or above it.
      left[i] = x0 - penX;
      top[i] = y0 - baseY;
      // lineTop and lineBottom both start at 0, so the line always spans the baseline row.
      lineTop = Math.min(lineTop, top[i]);
      lineBottom = Math.max(lineBottom, y1 + 1 - baseY);
    }
    // height counts rows lineTop..lineBottom inclusive. For example, lineTop -8 and lineBottom 3
    // give height 12 and baseline 8.
    int height = lineBottom - lineTop + 1;
    int baseline = -lineTop;

    // place the glyphs in rows of SHEET_WIDTH px, each row as tall as the line
    int[] srcX = new int[count];
    int[] srcY = new int[count];
    int x = 0;
    int y = 0;
    for (int i = 0; i < count; i++)
    {
      if (pictures[i] == null)
      {
        continue;
      }
      // A glyph that would cross SHEET_WIDTH starts a new row, height px lower. Glyphs are kept 1
      // px apart.
      if (x + pictures[i].getWidth() > SHEET_WIDTH)
      {
        x = 0;
        y += height;
      }
      srcX[i] = x;
      srcY[i] = y;
      x += pictures[i].getWidth() + 1;
    }
    // The sheet is only as tall as its filled rows.
    BufferedImage sheet = new BufferedImage(SHEET_WIDTH, y + height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = sheet.createGraphics();
    for (int i = 0; i < count; i++)
    {
      if (pictures[i] != null)
      {
        g.drawImage(pictures[i], srcX[i], srcY[i], null);
      }
    }
    g.dispose();

    int[][] planes = new int[10][count];
    for (int i = 0; i < count; i++)
    {
      planes[0][i] = left[i];
      // The vertical origin is measured from the line top, not the baseline. Inkless glyphs get 0
      // and an empty rectangle.
      planes[1][i] = pictures[i] == null ? 0 : top[i] - lineTop;
      planes[2][i] = srcX[i];
      planes[3][i] = srcY[i];
      planes[4][i] = pictures[i] == null ? 0 : pictures[i].getWidth();
      planes[5][i] = pictures[i] == null ? 0 : pictures[i].getHeight();
      planes[6][i] = FIRST_CHAR + i;
      planes[7][i] = 0;
      planes[8][i] = advance[i];
      planes[9][i] = 0;
      if (advance[i] > 60)
      {
        throw new IllegalStateException("glyph too wide: " + (char)(FIRST_CHAR + i));
      }
    }
    // Every other glyph keeps extent 0.
    planes[9][0] = height;
    planes[9][1] = baseline;
    planes[9][2] = advance[0];

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(1);
    out.writeByte(0);
    // This is the length of the rest of the table: 2 + 2 header bytes plus 10 planes of count
    // shorts. For 95 glyphs that is 4 + 1900 = 1904.
    out.writeShort(4 + 10 * 2 * count);
    out.writeShort(0);
    out.writeShort(count);
    for (int p = 0; p < 10; p++)
    {
      for (int i = 0; i < count; i++)
      {
        // Values go out as 16-bit shorts, so negative origins become their two's complement.
        out.writeShort(planes[p][i]);
      }
    }
    System.out.println("font " + awtFont.getFontName() + " " + size + "px: height " + height + ", baseline " + baseline
        + ", sheet " + sheet.getWidth() + "x" + sheet.getHeight());
    return new byte[][] { bytes.toByteArray(), png(sheet) };
  }

  /** The non-blank lines of a text file that do not start with '#'. */
  static List<String> readLines(File file) throws IOException
  {
    List<String> lines = new ArrayList<String>();
    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
    {
      // Only a '#' in the first column makes a comment, and kept lines are not trimmed.
      if (line.trim().length() > 0 && !line.startsWith("#"))
      {
        lines.add(line);
      }
    }
    return lines;
  }

  static void checkAscii(File file, String text)
  {
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // Newline is allowed because strings() turns the \n escape into it.
      if ((c < 0x20 || c > 0x7E) && c != '\n')
      {
        throw new IllegalArgumentException(file + ": not plain ASCII: " + text);
      }
    }
  }

  /** Lines "index=text" (\n = line break, \s = space, \\ = backslash) as u16 count + writeUTF per entry. */
  static byte[] strings(File file) throws IOException
  {
    String[] table = new String[STRING_COUNT];
    List<String> lines = readLines(file);
    for (int n = 0; n < lines.size(); n++)
    {
      String line = lines.get(n);
      int eq = line.indexOf('=');
      // A line without '=' becomes index -1 and is rejected, while a non-numeric index throws
      // NumberFormatException.
      int index = eq < 0 ? -1 : Integer.parseInt(line.substring(0, eq).trim());
      if (index < 0 || index >= STRING_COUNT || table[index] != null)
      {
        throw new IllegalArgumentException(file + ": bad or repeated index: " + line);
      }
      StringBuilder text = new StringBuilder();
      for (int i = eq + 1; i < line.length(); i++)
      {
        char c = line.charAt(i);
        // Any other escaped character stands for itself, so \\ gives one backslash. A backslash at
        // the end of a line is kept as is.
        if (c == '\\' && i + 1 < line.length())
        {
          c = line.charAt(++i);
          c = c == 'n' ? '\n' : c == 's' ? ' ' : c;
        }
        text.append(c);
      }
      table[index] = text.toString();
      checkAscii(file, table[index]);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(STRING_COUNT);
    for (int i = 0; i < STRING_COUNT; i++)
    {
      // Indexes with no line are written as empty strings, so the table always has STRING_COUNT
      // entries. The ASCII check keeps writeUTF at one byte per character.
      out.writeUTF(table[i] == null ? "" : table[i]);
    }
    return bytes.toByteArray();
  }

  /** The banned names, padded with "*" lines to exactly WORD_LINES lines, then "$". */
  static byte[] wordList(File file) throws IOException
  {
    List<String> words = readLines(file);
    if (words.size() > WORD_LINES)
    {
      throw new IllegalArgumentException(file + ": more than " + WORD_LINES + " words");
    }
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < WORD_LINES; i++)
    {
      // Words are trimmed and upper-cased, and the free lines are filled with "*".
      String word = i < words.size() ? words.get(i).trim().toUpperCase() : "*";
      checkAscii(file, word);
      // "$" starts the closing line, so a word may not begin with it.
      if (word.startsWith("$") || word.indexOf('~') >= 0)
      {
        throw new IllegalArgumentException(file + ": bad word: " + word);
      }
      text.append(word).append('\n');
    }
    text.append("$\n");
    // ISO-8859-1 gives one byte per character, and checkAscii has already limited them to ASCII.
    return text.toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  /** Lines "pack program note:ticks ..." -> a format-0 Standard MIDI File per pack (note 0 = rest). */
  static void writeSounds(File file) throws IOException
  {
    List<String> lines = readLines(file);
    for (int n = 0; n < lines.size(); n++)
    {
      // words[0] is the pack number, words[1] the MIDI program, and the rest are note:ticks pairs.
      String[] words = lines.get(n).trim().split("\\s+");
      ByteArrayOutputStream track = new ByteArrayOutputStream();
      // This is delta time 0 followed by a program change on channel 0.
      track.write(new byte[] { 0, (byte)0xC0, (byte)Integer.parseInt(words[1]) });
      int rest = 0;
      for (int i = 2; i < words.length; i++)
      {
        int colon = words[i].indexOf(':');
        int note = Integer.parseInt(words[i].substring(0, colon));
        int ticks = Integer.parseInt(words[i].substring(colon + 1));
        // Rests add up and become the delta time before the next note-on, or before the
        // end-of-track event.
        if (note == 0)
        {
          rest += ticks;
          continue;
        }
        writeVarLength(track, rest);
        // Note-on uses velocity 100, and the note-off follows after the note's own ticks with
        // release velocity 64.
        track.write(new byte[] { (byte)0x90, (byte)note, 100 });
        writeVarLength(track, ticks);
        track.write(new byte[] { (byte)0x80, (byte)note, 64 });
        rest = 0;
      }
      writeVarLength(track, rest);
      track.write(new byte[] { (byte)0xFF, 0x2F, 0 });

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // The header has length 6, format 0, one track and 96 ticks per quarter note.
      out.writeBytes("MThd");
      out.writeInt(6);
      out.writeShort(0);
      out.writeShort(1);
      out.writeShort(96);
      out.writeBytes("MTrk");
      out.writeInt(track.size());
      track.writeTo(out);
      writePack(Integer.parseInt(words[0]), bytes.toByteArray());
    }
  }

  /**
   * This writes a MIDI variable-length quantity: 7 bits per byte, most significant first, with the
   * top bit set on all but the last. Starting at shift 21 covers 28 bits. For example, 200 gives
   * 0x81 0x48, and 0 gives one 0x00 byte.
   */
  static void writeVarLength(ByteArrayOutputStream out, int value)
  {
    int shift = 21;
    while (shift > 0 && (value >> shift) == 0)
    {
      shift -= 7;
    }
    for (; shift > 0; shift -= 7)
    {
      out.write(0x80 | ((value >> shift) & 0x7F));
    }
    out.write(value & 0x7F);
  }

  /**
   * "grass RRGGBB" and "count LETTERS" lines, finish first. Map bytes (little-endian): 04 00, rows s16,
   * level time s32, rows*4 cells [00, tile], rows*4 flag cells [00, 00]. Tileset: 9 tiles of 44x44.
   */
  static void writeTrack(int pack, File file) throws IOException
  {
    List<String> lines = readLines(file);
    int grass = 0;
    ByteArrayOutputStream cells = new ByteArrayOutputStream();
    int rows = 0;
    for (int n = 0; n < lines.size(); n++)
    {
      String[] words = lines.get(n).trim().split("\\s+");
      if (words[0].equals("grass"))
      {
        // The alpha byte makes every parsed colour non-zero, so grass == 0 later means there was
        // no grass line.
        grass = 0xFF000000 | Integer.parseInt(words[1], 16);
        continue;
      }
      String row = words[1];
      if (row.length() != MAP_COLUMNS || row.charAt(0) != 'G' || row.charAt(MAP_COLUMNS - 1) != 'G')
      {
        throw new IllegalArgumentException(file + ": bad row: " + lines.get(n));
      }
      // The row is written count times, and the repeats add to the row total.
      int repeat = Integer.parseInt(words[0]);
      for (int r = 0; r < repeat; r++)
      {
        for (int c = 0; c < MAP_COLUMNS; c++)
        {
          int tile = TILE_LETTERS.indexOf(row.charAt(c)) + 1;
          if (tile == 0)
          {
            throw new IllegalArgumentException(file + ": unknown tile letter: " + lines.get(n));
          }
          // A cell is byte 0 followed by the tile number.
          cells.write(0);
          cells.write(tile);
        }
      }
      rows += repeat;
    }
    if (rows != MAP_ROWS || grass == 0)
    {
      throw new IllegalArgumentException(file + ": " + rows + " rows (must be " + MAP_ROWS + "), grass "
          + (grass == 0 ? "missing" : "set"));
    }
    ByteArrayOutputStream map = new ByteArrayOutputStream();
    // Rows are little-endian, so 312 rows give 0x38 0x01.
    map.write(new byte[] { 4, 0, (byte)rows, (byte)(rows >> 8) });
    map.write(new byte[] { (byte)LEVEL_TIME, (byte)(LEVEL_TIME >> 8), (byte)(LEVEL_TIME >> 16), (byte)(LEVEL_TIME >> 24) });
    cells.writeTo(map);
    // Flag cells are all zero, 2 bytes for each of the rows*MAP_COLUMNS cells, which is 2496 bytes
    // for 312 rows.
    map.write(new byte[rows * MAP_COLUMNS * 2]);

    // Tile column i holds map tile i+1: column 0 is grass and the rest are road.
    BufferedImage tiles = box(9 * TILE, TILE, ROAD);
    fill(tiles, 0, 0, TILE, TILE, grass);
    int[] strips = { 0xFF801818, 0xFFFF8000, BLACK };
    for (int k = 0; k < 3; k++)
    {
      // Columns 3, 5 and 7 get a 6-px strip on their left edge, and columns 4, 6 and 8 get the
      // same colour on their right edge.
      fill(tiles, (3 + 2 * k) * TILE, 0, 6, TILE, strips[k]);
      fill(tiles, (5 + 2 * k) * TILE - 6, 0, 6, TILE, strips[k]);
    }
    writePack(pack, map.toByteArray(), png(tiles));
  }
}

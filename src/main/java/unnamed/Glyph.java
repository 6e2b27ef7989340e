/*
 * Describes one glyph as a rectangle inside a shared Image, plus placement metrics, and draws it
 * with Graphics.drawRegion after trimming that rectangle to the current clip. Transform values
 * follow the MIDP Sprite constants: bit 0x2 mirrors horizontally, bit 0x1 flips vertically, and 3
 * is a 180-degree turn. The offset helpers, draw and the in-place array flips all read the
 * transform that way. setFromShorts fills a glyph from a packed record, loadImages then gives
 * every glyph in a set one image, and copyAll can swap each entry for a GlyphCopy.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Glyph
  extends GlyphBase
{
  public short originX;
  public short originY;
  public short width;
  public short height;
  public short charCode;
  public short deltaModeOriginY;
  public short advance;
  public short extent;
  public byte flag;
  short srcX;
  short srcY;
  private static int checksum = 55524;
  Image image;
  static final short[] transformFlags = { 0, 16384, 8192, 24576 };
  
  /**
   * Copies only the placement and metric fields; srcX, srcY and image on the target are left
   * unchanged.
   */
  void copyFieldsTo(Glyph other)
  {
    other.originX = originX;
    other.originY = originY;
    other.width = width;
    other.height = height;
    other.charCode = charCode;
    other.deltaModeOriginY = deltaModeOriginY;
    other.advance = advance;
    other.extent = extent;
    other.flag = flag;
  }
  
  /**
   * Under a horizontal mirror the glyph box is reflected about x = 0. For example, originX 2 with
   * width 5 gives -7, so columns 2..6 land on -7..-3.
   */
  public int getOffsetX(int transform)
  {
    return (transform & 0x2) == 0 ? originX : -(originX + width);
  }
  
  public int getOffsetY(int transform)
  {
    return (transform & 0x1) == 0 ? originY : -(originY + height);
  }
  
  /**
   * Mirrors a width-by-height row-major buffer in place. Transform 3 is done as one whole-array
   * reversal, which equals flipping both axes.
   */
  static void flipPixels(int[] pixels, int width, int height, int transform)
  {
    if (transform == 3)
    {
      reverseArray(pixels, width, height);
    }
    else
    {
      if ((transform & 0x2) != 0) {
        reverseRows(pixels, width, height);
      }
      if ((transform & 0x1) != 0) {
        reverseColumns(pixels, width, height);
      }
    }
  }
  
  static void reverseArray(int[] pixels, int width, int height)
  {
    int i = 0;
    int j = pixels.length - 1;
    while (i < j)
    {
      int temp = pixels[i];
      pixels[(i++)] = pixels[j];
      pixels[(j--)] = temp;
    }
  }
  
  static void reverseRows(int[] pixels, int width, int height)
  {
    int rowBase = 0;
    for (int row = 0; row < height; row++)
    {
      int left = rowBase;
      int right = rowBase + width - 1;
      int half = width >>> 1;
      for (int col = 0; col < half; col++)
      {
        int temp = pixels[left];
        pixels[(left++)] = pixels[right];
        pixels[(right--)] = temp;
      }
      rowBase += width;
    }
  }
  
  /**
   * Swaps rows top-to-bottom one column at a time; with an odd height the middle row stays in
   * place.
   */
  static void reverseColumns(int[] pixels, int width, int height)
  {
    for (int col = 0; col < width; col++)
    {
      int top = col;
      int bottom = col + width * (height - 1);
      int half = height >>> 1;
      for (int row = 0; row < half; row++)
      {
        int temp = pixels[top];
        pixels[top] = pixels[bottom];
        pixels[bottom] = temp;
        top += width;
        bottom -= width;
      }
    }
  }
  
  static void flipBytes(byte[] bytes, int width, int height, int transform)
  {
    if (transform == 3)
    {
      reverseBytes(bytes, width, height);
    }
    else
    {
      if ((transform & 0x2) != 0) {
        reverseRowsBytes(bytes, width, height);
      }
      if ((transform & 0x1) != 0) {
        reverseColumnsBytes(bytes, width, height);
      }
    }
  }
  
  static void reverseBytes(byte[] bytes, int width, int height)
  {
    int i = 0;
    int j = bytes.length - 1;
    while (i < j)
    {
      byte temp = bytes[i];
      bytes[(i++)] = bytes[j];
      bytes[(j--)] = temp;
    }
  }
  
  static void reverseRowsBytes(byte[] bytes, int width, int height)
  {
    int rowBase = 0;
    for (int row = 0; row < height; row++)
    {
      int left = rowBase;
      int right = rowBase + width - 1;
      int half = width >>> 1;
      for (int col = 0; col < half; col++)
      {
        byte temp = bytes[left];
        bytes[(left++)] = bytes[right];
        bytes[(right--)] = temp;
      }
      rowBase += width;
    }
  }
  
  static void reverseColumnsBytes(byte[] bytes, int width, int height)
  {
    for (int col = 0; col < width; col++)
    {
      int top = col;
      int bottom = col + width * (height - 1);
      int half = height >>> 1;
      for (int row = 0; row < half; row++)
      {
        byte temp = bytes[top];
        bytes[top] = bytes[bottom];
        bytes[bottom] = temp;
        top += width;
        bottom -= width;
      }
    }
  }
  
  public void draw(Graphics g, int x, int y, int transform)
  {
    x += ((transform & 0x2) == 0 ? originX : -(originX + width));
    y += ((transform & 0x1) == 0 ? originY : -(originY + height));
    
    int clipWidth = width;
    int clipHeight = height;
    int clipSrcX = srcX;
    int clipSrcY = srcY;
    
    // Trims the box to the clip on each side. Unmirrored, a cut on the left advances srcX;
    // mirrored, screen-left maps to source-right, so only a cut on the right advances srcX.
    // Example: x -3, clip x 0, width 10 and srcX 40 give width 7 and srcX 43 unmirrored, or width
    // 7 and srcX 40 mirrored. Vertical trimming below follows the same rule with bit 0x1 and srcY.
    int clipLeft = g.getClipX();
    int overflow = clipLeft - x;
    if (overflow > 0)
    {
      clipWidth -= overflow;
      if ((transform & 0x2) == 0) {
        clipSrcX += overflow;
      }
      x = clipLeft;
    }
    overflow = x + clipWidth - (clipLeft + g.getClipWidth());
    if (overflow > 0)
    {
      clipWidth -= overflow;
      if ((transform & 0x2) != 0) {
        clipSrcX += overflow;
      }
    }
    int clipTop = g.getClipY();
    int overflowY = clipTop - y;
    if (overflowY > 0)
    {
      clipHeight -= overflowY;
      if ((transform & 0x1) == 0) {
        clipSrcY += overflowY;
      }
      y = clipTop;
    }
    overflowY = y + clipHeight - (clipTop + g.getClipHeight());
    if (overflowY > 0)
    {
      clipHeight -= overflowY;
      if ((transform & 0x1) != 0) {
        clipSrcY += overflowY;
      }
    }
    // Nothing is drawn when the glyph lies wholly outside the clip. Anchor 20 is TOP | LEFT,
    // matching the already adjusted x and y.
    if ((clipWidth > 0) && (clipHeight > 0)) {
      g.drawRegion(image, clipSrcX, clipSrcY, clipWidth, clipHeight, transform, x, y, 20);
    }
  }
  
  /**
   * Loads one image for imageId through ResourceManager and assigns that single instance to every
   * glyph in the array.
   */
  static void loadImages(Glyph[] glyphs, int imageId, byte[] data, DataInputStream dis)
  {
    Image image = ResourceManager.loadImage(imageId, data);
    for (int i = 0; i < glyphs.length; i++) {
      glyphs[i].image = image;
    }
  }
  
  /**
   * Expects at least 10 values. values[8] packs the advance in its low 15 bits and the flag in its
   * top bit. Because the short is sign-extended before the shift, a set top bit yields flag -1:
   * (short)0x8005 gives advance 5 and flag -1, while 0x0005 gives flag 0.
   */
  void setFromShorts(short[] values)
  {
    originX = values[0];
    originY = values[1];
    srcX = values[2];
    srcY = values[3];
    width = values[4];
    height = values[5];
    charCode = values[6];
    deltaModeOriginY = values[7];
    advance = ((short)(values[8] & 0x7FFF));
    extent = values[9];
    flag = ((byte)(values[8] >>> 15));
  }
  
  public Glyph copy()
  {
    ResourceManager.flush();
    return new GlyphCopy(this);
  }
  
  public boolean isCopy()
  {
    return false;
  }
  
  public void setAlpha(int alpha) {}
  
  /**
   * Only the first entry is tested with isCopy, so the array is converted in full or not at all;
   * an empty array is left alone.
   */
  public static void copyAll(Glyph[] source)
  {
    if ((source.length <= 0) || (source[0].isCopy())) {
      return;
    }
    for (int i = 0; i < source.length; i++) {
      source[i] = source[i].copy();
    }
  }
  
  Glyph() {}
}

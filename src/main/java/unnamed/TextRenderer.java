/*
 * Measures and draws text from a glyph sheet, or from a device Font when no glyphs are set. Glyphs
 * must be sorted by charCode for findGlyph's binary search, and some entries carry font-wide
 * values in extent: entry 0 is line height, 1 the baseline, 2 the advance for characters without a
 * glyph, 3 the delta-encoding marker, and 6 a kerning value. String methods copy into one static
 * charBuffer shared by all instances, then call the char-array methods.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer
{
  private static char[] charBuffer;
  private Font font = Font.getFont(0, 0, 0);
  private int extraSpacing = 1;
  private boolean useColor;
  private int textColor;
  private boolean pendingMeasure;
  private Glyph[] glyphs;
  private IntHashTable glyphMap;
  
  public boolean hasGlyphs()
  {
    return glyphs != null;
  }
  
  public Glyph[] getGlyphs()
  {
    return glyphs;
  }
  
  public void setGlyphs(Glyph[] glyphs)
  {
    this.glyphs = glyphs;
    // A marker of 255 means the character codes are stored as deltas and must be decoded once
    if ((this.glyphs != null) && (glyphs[3].extent == 255))
    {
      // Clearing the marker stops a later setGlyphs call on the same array from decoding it twice.
      // The glyphs[3] check needs at least four entries.
      glyphs[3].extent = 0;
      short code = 0;
      for (int i = 0; i < glyphs.length; i++)
      {
        Glyph glyph = glyphs[i];
        // Each glyph adds (originX << 8) plus the low byte of originY to a running code, then
        // takes its real origin from charCode and deltaModeOriginY. Example: deltas (0,65) then
        // (0,1) give codes 65 and 66.
        code += (glyph.originX << 8) + (glyph.originY & 0xFF);
        glyph.originX = glyph.charCode;
        glyph.originY = glyph.deltaModeOriginY;
        glyph.charCode = code;
      }
    }
  }
  
  public void useSprites(Glyph[] glyphs)
  {
    setGlyphs(glyphs);
  }
  
  public void setSheet(Glyph[] glyphs)
  {
    setGlyphs(glyphs);
  }
  
  /**
   * Tries glyphMap first when present, then binary-searches glyphs. charCode is compared as a
   * char, so the array must ascend in that unsigned order. Returns null when nothing matches.
   */
  public Glyph findGlyph(char c)
  {
    Glyph glyph = null;
    if (glyphs != null)
    {
      if (glyphMap != null) {
        glyph = (Glyph)glyphMap.get(c);
      }
      if (glyph == null)
      {
        int left = 0;
        int right = glyphs.length - 1;
        while (left <= right)
        {
          int middle = left + right >> 1;
          char middleValue = (char)glyphs[middle].charCode;
          if (middleValue < c) {
            left = middle + 1;
          } else if (middleValue > c) {
            right = middle - 1;
          } else {
            return glyphs[middle];
          }
        }
        return null;
      }
      return glyph;
    }
    return null;
  }
  
  public int getBaselinePosition()
  {
    int result = 0;
    if (glyphs != null) {
      result = glyphs[1].extent;
    } else if (font != null) {
      result = font.getBaselinePosition();
    }
    return result;
  }
  
  public boolean hasKerning()
  {
    return getKerning() != 0;
  }
  
  private int getKerning()
  {
    int kerning = 0;
    if (glyphs != null) {
      kerning = glyphs[6].extent;
    }
    return kerning;
  }
  
  public int getHeight()
  {
    int result = 0;
    if (glyphs != null) {
      result = glyphs[0].extent;
    } else if (font != null) {
      result = font.getHeight();
    }
    return result;
  }
  
  public int charWidth(char c)
  {
    ensureBuffer(1);
    
    charBuffer[0] = c;
    return charsWidth(charBuffer, 0, 1);
  }
  
  public int stringWidth(String s)
  {
    return stringWidth(s, 0, s.length());
  }
  
  public int stringWidth(String s, int offset, int length)
  {
    
    copyToBuffer(s, offset, length);
    return charsWidth(charBuffer, 0, length);
  }
  
  public int charsWidth(char[] buf, int offset, int length)
  {
    int width = 0;
    if (glyphs != null)
    {
      int endIndex = offset + length;
      while (offset < endIndex)
      {
        Glyph glyph = findGlyph(buf[(offset++)]);
        width += (glyph != null ? glyph.advance : glyphs[2].extent);
      }
    }
    else if ((length != 0) && (font != null))
    {
      width = font.charsWidth(buf, offset, length);
    }
    return width;
  }
  
  /**
   * Returns the originX of the glyph at index i, or 0 when there are no glyphs, i is past the
   * buffer, or the character has no glyph.
   */
  private int leftBearing(char[] buf, int i)
  {
    short bearing = 0;
    if ((glyphs != null) && (i < buf.length))
    {
      Glyph glyph = findGlyph(buf[i]);
      if (glyph != null) {
        bearing = glyph.originX;
      }
    }
    return bearing;
  }
  
  /**
   * Measures from the run's origin to the right edge of the last found glyph instead of summing
   * advances, so trailing missing characters add nothing. Example: A (originX 1, width 6, advance
   * 8) then B (originX 0, width 7) gives 8 + 0 + 7 = 15. A first bearing of -2 adds 2 more.
   */
  private int inkWidth(char[] buf, int offset, int length, int firstBearing)
  {
    if (glyphs != null)
    {
      int endIndex = offset + length;
      int width = 0;
      int advance = 0;
      while (offset < endIndex)
      {
        Glyph glyph = findGlyph(buf[(offset++)]);
        if (glyph != null)
        {
          width = advance + (glyph.originX + glyph.width);
          advance += glyph.advance;
        }
        else
        {
          advance += glyphs[2].extent;
        }
      }
      if (firstBearing < 0) {
        width -= firstBearing;
      }
      return width;
    }
    return charsWidth(buf, offset, length);
  }
  
  public int charHeight(char c)
  {
    ensureBuffer(1);
    
    charBuffer[0] = c;
    return textHeight(charBuffer, 0, 1);
  }
  
  public int stringHeight(String str)
  {
    return stringHeight(str, 0, str.length());
  }
  
  /** Height of str: used by the race screens as the line height. */
  public int charWidth(String str)
  {
    return stringHeight(str);
  }
  
  public int stringHeight(String str, int offset, int length)
  {
    copyToBuffer(str, offset, length);
    return textHeight(charBuffer, 0, length);
  }
  
  /**
   * minTop is used only while pendingMeasure is set, and that flag clears after one use. Otherwise
   * the height runs from 0 to the lowest glyph bottom.
   */
  public int textHeight(char[] chars, int offset, int length)
  {
    int result = 0;
    if (pendingMeasure)
    {
      pendingMeasure = false;
      result = minTop(chars, offset, length);
    }
    result = maxBottom(chars, offset, length, result);
    return result;
  }
  
  /**
   * Returns the smallest originY among found glyphs. The MAX_VALUE sentinel is reset to 0 when
   * nothing is found.
   */
  private int minTop(char[] chars, int offset, int length)
  {
    int minTop = 0;
    if (glyphs != null)
    {
      minTop = Integer.MAX_VALUE;
      int i = offset;
      for (int endIndex = length + offset; i < endIndex;)
      {
        Glyph glyph = findGlyph(chars[(i++)]);
        if ((glyph != null) && (minTop > glyph.originY)) {
          minTop = glyph.originY;
        }
      }
      if (minTop == Integer.MAX_VALUE) {
        minTop = 0;
      }
      return minTop;
    }
    return minTop;
  }
  
  /**
   * With glyphs, returns the largest originY + height (never below 0) minus minTop; for example,
   * bottoms 9 and 10 with minTop 2 give 8. Without glyphs it is the Font's full height, whatever
   * the characters.
   */
  private int maxBottom(char[] chars, int offset, int length, int minTop)
  {
    int result = 0;
    if (glyphs != null)
    {
      int maxBottom = 0;
      for (length += offset; offset < length; offset++)
      {
        Glyph glyph = findGlyph(chars[offset]);
        if (glyph != null)
        {
          int bottom = glyph.originY + glyph.height;
          if (maxBottom < bottom) {
            maxBottom = bottom;
          }
        }
      }
      result = maxBottom - minTop;
    }
    else if (font != null)
    {
      result = font.getHeight();
    }
    return result;
  }
  
  public void drawString(Graphics g, String str, int offset, int length, int x, int y, int anchor)
  {
    copyToBuffer(str, offset, length);
    drawChars(g, charBuffer, 0, length, x, y, anchor);
  }
  
  public void drawString(Graphics g, String str, int x, int y, int anchor)
  {
    int length = str.length();
    copyToBuffer(str, 0, length);
    drawChars(g, charBuffer, 0, length, x, y, anchor);
  }
  
  public void drawText(Graphics g, String str, int x, int y, int anchor)
  {
    drawString(g, str, x, y, anchor);
  }
  
  public void drawChars(Graphics g, char[] buf, int offset, int length, int x, int y, int anchor)
  {
    // Anchor bits follow Graphics: BASELINE (0x40) lifts y by the baseline, BOTTOM (0x20) by the
    // full height; otherwise y is the top.
    if ((anchor & 0x40) != 0) {
      y -= getBaselinePosition();
    } else if ((anchor & 0x20) != 0) {
      y -= getHeight();
    }
    // 0x9 covers RIGHT (8) and HCENTER (1). Shifting by anchor & 1 moves x left by the whole width
    // for RIGHT or by half for HCENTER, so width 30 gives -30 or -15. The width is the advance sum
    // when kerning is set, and the ink width otherwise.
    if ((anchor & 0x9) != 0)
    {
      int firstBearing = leftBearing(buf, offset);
      int shift = hasKerning() ? charsWidth(buf, offset, length) : inkWidth(buf, offset, length, firstBearing);
      x -= (shift >> (anchor & 0x1));
    }
    if (glyphs != null)
    {
      int i = offset;
      int endIndex = offset + length;
      while (i < endIndex)
      {
        Glyph glyph = findGlyph(buf[(i++)]);
        if (glyph != null)
        {
          // Transform 0 draws unmirrored; the pen then moves by the advance, independent of the
          // ink width.
          glyph.draw(g, x, y, 0);
          

          x += glyph.advance;
        }
        else
        {
          x += glyphs[2].extent;
        }
      }
    }
    else if ((length != 0) && (font != null))
    {
      // The font and colour change only when they differ, and the caller's colour is restored
      // after drawing.
      if (g.getFont() != font) {
        g.setFont(font);
      }
      int color = 0;
      if (useColor)
      {
        color = g.getColor() & 0xFFFFFF;
        if (color != textColor) {
          g.setColor(textColor);
        }
      }
      g.drawChars(buf, offset, length, x, y, 20);
      
      if ((useColor) && (color != textColor)) {
        g.setColor(color);
      }
    }
  }
  
  /**
   * The buffer only grows, so it keeps its largest size; its contents are overwritten by every
   * string measure or draw.
   */
  private void ensureBuffer(int size)
  {
    if ((charBuffer == null) || (charBuffer.length < size)) {
      charBuffer = new char[size];
    }
  }
  
  /**
   * String.getChars throws if offset or length fall outside the string; the text is copied to
   * index 0 of charBuffer.
   */
  private void copyToBuffer(String text, int offset, int length)
  {
    ensureBuffer(length);
    text.getChars(offset, offset + length, charBuffer, 0);
  }
}

/*
 * Breaks a string into lines that fit a pixel width, using a TextRenderer's character widths, and
 * draws them. layout stores a start and a length per line in lineRanges. paint draws only the
 * lines inside the clip, placed by anchor bits. Lines end at CR, LF or CRLF, or at the width
 * limit, where a space, '@' or '-' is preferred as the break point. reset leaves an empty layout
 * that paint skips.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLayout {
   /**
    * A '-' is skipped as a break when a digit follows it, so a minus sign stays with its number.
    */
   private static final char[] breakChars = new char[]{' ', '@', '-'};
   private GameScreen host;
   private int extraHeight;
   private String text;
   private short[] lineRanges;
   private char[] breakSet;
   private int maxWidth;
   private TextRenderer font;
   private int fontHeight;
   /**
    * 255 skips the glyph alpha step in paint.
    */
   private int alpha = 255;

   public TextLayout(GameScreen host)
   {
      this.host = host;
      this.reset();
   }

   public void paint(Graphics g, int x, int y, int anchor)
   {
      if (this.text != null)
      {
         // Any alpha other than 255 is applied to the font's glyphs on every paint.
         if (this.font.hasGlyphs() && this.alpha != 255)
         {
            applyAlpha(this.font.getGlyphs(), this.alpha);
         }

         int drawY = y;
         int drawX;
         // Bit 1 centres on half of maxWidth and bit 8 aligns right, matching Graphics.HCENTER and
         // Graphics.RIGHT.
         if ((anchor & 1) == 1)
         {
            drawX = x + (this.maxWidth >> 1);
         }
         else if ((anchor & 8) == 8)
         {
            drawX = x + this.maxWidth;
         }
         else
         {
            drawX = x;
         }

         int clipY = g.getClipY();
         int clipHeight = g.getClipHeight();
         int lineHeight = this.getLineHeight();
         int clipBottom = clipY + clipHeight;

         int firstLine;
         if (y < clipY)
         {
            firstLine = (clipY - y) / lineHeight;
            drawY += firstLine * lineHeight;
         }
         else
         {
            firstLine = 0;
         }

         int idx = firstLine << 1;

         for (int length = this.lineRanges.length; idx < length && drawY <= clipBottom; idx += 2)
         {
            short start = this.lineRanges[idx];
            short len = this.lineRanges[idx + 1];
            // Empty lines still advance by a line height.
            if (len > 0)
            {
               this.font.drawString(g, this.text, start, len, drawX, drawY, anchor);
            }

            drawY += lineHeight;
         }
      }
   }

   public void draw(Graphics g, int x, int y, int anchor)
   {
      this.paint(g, x, y, anchor);
   }

   /**
    * Returns the line count. The counting pass exists so the array can be sized exactly before the
    * second pass fills it with the same results.
    */
   public int layout(TextRenderer font, String text, int maxWidth)
   {
      this.text = text;
      this.maxWidth = maxWidth;
      int length = text.length();
      this.font = font;
      this.fontHeight = this.font.getHeight();
      short[] ranges = null;

      // first pass counts the lines, second pass fills the ranges
      for (int pass = 0; pass < 2; ++pass)
      {
         int rangeIdx = 0;

         int start;
         int end;
         int forced;
         int breakLen;
         // After a forced break, the break characters are skipped: one for CR, LF or a breaking
         // space, two for CRLF. Otherwise the next line starts at end.
         for (start = 0; start < length; start = end + (forced != 0 ? breakLen : 0))
         {
            end = start;
            forced = 0;
            breakLen = 1;

            for (int width = 0; width <= maxWidth && end < length; ++end)
            {
               char ch = text.charAt(end);
               // Spaces at the start of a line are dropped by moving start past them.
               if (start == end && ch == ' ')
               {
                  ++start;
                  ++end;
                  if (end >= length)
                  {
                     break;
                  }

                  ch = text.charAt(end);
               }

               if (ch == '\n' || ch == '\r')
               {
                  breakLen = 1;
                  if (ch == '\r' && end + 1 < length && text.charAt(end + 1) == '\n')
                  {
                     breakLen = 2;
                  }

                  forced = 1;
                  break;
               }

               int charWidth = this.font.charWidth(ch);
               // The overflowing character is left for the next line.
               if (width + charWidth > maxWidth)
               {
                  break;
               }

               width += charWidth;
            }

            // When the width ran out mid-text, the line backs up to the last break character after
            // start. A space is consumed as the break, while '@' or '-' stays at the end of this
            // line; for example, a space found at 2 in "aa bb" gives "aa" and the next line starts
            // at 3.
            if (forced == 0 && end < length)
            {
               int bestBreak = -1;

               for (int k = 0; k < this.breakSet.length; ++k)
               {
                  char breakChar = this.breakSet[k];
                  int pos = TextUtils.lastIndexOf(text, breakChar, start + 1, end);
                  if (bestBreak < pos && (breakChar != '-' || pos + 1 >= length || !Character.isDigit(text.charAt(pos + 1))))
                  {
                     bestBreak = pos;
                  }
               }

               // bestBreak > start keeps at least one character on the line.
               if (bestBreak != -1 && bestBreak > start && bestBreak < end)
               {
                  end = bestBreak;
                  if (text.charAt(bestBreak) == ' ')
                  {
                     forced = 1;
                  }
                  else
                  {
                     ++end;
                     forced = 0;
                  }
               }
            }

            // a character wider than the line still takes a line of its own
            if (end == start && forced == 0 && end < length)
            {
               ++end;
            }

            if (ranges != null)
            {
               // Offsets are held as shorts, limiting text to 32767 characters.
               ranges[rangeIdx] = (short)start;
               ranges[rangeIdx + 1] = (short)(end - start);
            }

            rangeIdx += 2;
         }

         if (ranges == null)
         {
            ranges = new short[rangeIdx];
         }
      }

      this.lineRanges = ranges;
      return this.getLineCount();
   }

   public int layoutText(TextRenderer font, String text, int maxWidth)
   {
      return this.layout(font, text, maxWidth);
   }

   public int getLineCount()
   {
      // Two shorts per line.
      return this.lineRanges.length >> 1;
   }

   public int getRows()
   {
      return this.getLineCount();
   }

   public int getLineHeight()
   {
      return this.fontHeight + this.extraHeight;
   }

   public int getMaxWidth()
   {
      return this.maxWidth;
   }

   public void reset()
   {
      this.text = null;
      this.extraHeight = 0;
      this.fontHeight = 0;
      this.maxWidth = 0;
      this.font = null;
      this.lineRanges = new short[0];
      this.breakSet = breakChars;
   }

   /**
    * Runs Glyph.copyAll over the array, then sets the alpha on each glyph.
    */
   private static void applyAlpha(Glyph[] glyphs, int alpha)
   {
      Glyph.copyAll(glyphs);

      for (int i = 0; i < glyphs.length; ++i)
      {
         glyphs[i].setAlpha(alpha);
      }
   }
}

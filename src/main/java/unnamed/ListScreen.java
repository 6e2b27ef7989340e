/*
 * Keeps a menu's state and draws it: a pool of entry slots holding string ids, a set of groups
 * that each own a selection, scroll position, title and soft-key labels, and a small window of
 * visible rows. The window maps each row to an entry through indexMap and gives each row a screen
 * position in cells. Callers run init to size the pools, setGroup to fill the slots from an id
 * array, setGroupEntries to place the rows on screen, moveUp and moveDown to change the selection
 * and scroll the window, and paint to draw by menu id. Images and the shared sprite sheets are
 * loaded lazily and dropped by releaseImages, while reset and destroy clear or free the pools.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListScreen {
   /**
    * Static positions used to place the wrapped message text: offsetX serves as its base y
    * coordinate and offsetY as the height the text is centred into.
    */
   public static int offsetX;
   public static int offsetY;
   /**
    * Left margin for the message text, which is drawn at marginX + 5; the constructor sets it to
    * 4.
    */
   public static int marginX;
   /**
    * Number of row slots in indexMap and cells; init sets it back to 4 and setVisibleCount can
    * raise it up to 10.
    */
   public int visibleCount;
   /**
    * Maps each visible row to an entry index, or -1 when the row is empty.
    */
   public int[] indexMap;
   /**
    * Only mode 0 is laid out and navigated; setMode accepts 0 or 1.
    */
   public int mode;
   public int entryCount;
   public int groupCount;
   /**
    * Rows actually laid out by setGroupEntries, at most visibleCount; navigation and painting stop
    * at this count.
    */
   public int visibleRows;
   /**
    * Shift applied to the row unit to get the gap in layoutGroup: 1 (half a unit) on screens
    * taller than 220 pixels, 2 (a quarter) otherwise.
    */
   public int rowShift;
   public byte flagByte1;
   public byte flagByte2;
   /**
    * Set together by updateScroll when the group holds more than four items; paintList draws a
    * scroll hint for each.
    */
   boolean hasMoreAbove;
   boolean hasMoreBelow;
   /**
    * When true, moving past either end of a group jumps to the other end.
    */
   public boolean wrapAround;
   public Image imageBackground;
   public Image imageExtra1;
   public Image imageExtra2;
   public Image imageExtra3;
   /**
    * Screen position of each visible row, filled by setGroupEntries and read when painting.
    */
   public Cell[] cells;
   public Layout layout;
   public Layout titleLayout;
   GameCore owner;
   GameCanvas context;
   public Slot[] entries;
   public Group[] groups;
   public Image imageSelectBarEnd;
   public Image imageArrowDown;
   public Image imageSelectBar;
   public Image imageTick;
   public Image imageCursor;
   public Image imageTitle;
   public Image imageHeader;
   /**
    * Frame counter shared by every blinking row in paintList.
    */
   int blinkCounter = 0;

   /**
    * The pools are still null here, so reset only zeroes visibleRows; init creates the arrays that
    * the other methods index into.
    */
   public ListScreen(GameCore c) {
      this.context = GameCanvas.instance;
      this.owner = c;
      this.entries = null;
      this.groups = null;
      this.indexMap = null;
      this.cells = null;
      this.mode = 0;
      this.visibleCount = 4;
      this.wrapAround = true;
      if (GameCore.screenHeight > 220) {
         this.rowShift = 1;
      } else {
         this.rowShift = 2;
      }

      this.reset();
      marginX = 4;
      this.titleLayout = new Layout();
      // The font sheet is switched to sprite sheet A before its height is read, and the title row
      // is then centred vertically as (screenHeight - fontHeight) >> 1.
      GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetA);
      this.titleLayout.init(LayoutConstants.titleX, GameCore.screenHeight - GameCanvas.fontSheet.getHeight() >> 1, 0, 0);
   }

   /**
    * Drops every reference held in the pools; unlike reset, it leaves the list without entries or
    * groups until init runs again.
    */
   public void destroy() {
      if (this.indexMap != null) {
         this.indexMap = null;
      }

      if (this.cells != null) {
         for (int i = this.visibleCount - 1; i >= 0; --i) {
            this.cells[i] = null;
         }

         this.cells = null;
      }

      if (this.entries != null) {
         for (int i = this.entryCount - 1; i >= 0; --i) {
            if (this.entries[i] != null) {
               this.entries[i] = null;
            }
         }

         this.entries = null;
      }

      if (this.groups != null) {
         for (int i = this.groupCount - 1; i >= 0; --i) {
            if (this.groups[i] != null) {
               this.groups[i] = null;
            }
         }

         this.groups = null;
      }

   }

   /**
    * Clears the row mapping and puts each entry and group through its own reset without freeing
    * the pools; indexMap is checked first because the constructor calls this before init allocates
    * it.
    */
   public void reset() {
      if (this.indexMap != null) {
         this.clearIndices();
      }

      this.visibleRows = 0;
      if (this.entries != null) {
         for (int i = this.entryCount - 1; i >= 0; --i) {
            this.entries[i].reset();
         }
      }

      if (this.groups != null) {
         for (int i = this.groupCount - 1; i >= 0; --i) {
            this.groups[i].reset();
         }
      }

   }

   /**
    * Marks every row slot empty and moves each cell to (-1, -1); indexMap and cells must hold at
    * least visibleCount slots.
    */
   void clearIndices() {
      for (int i = this.visibleCount - 1; i >= 0; --i) {
         this.indexMap[i] = -1;
         this.cells[i].set(-1, -1);
      }

      this.visibleRows = 0;
   }

   /**
    * Prepares the visible window for a group. A scrollStart of 0 is treated as unset and derived
    * from the selection so the selection sits on the fourth row, then clamped at 0. For example,
    * selected 5 gives scrollStart 2 and rows mapping to entries 2, 3, 4 and 5, while selected 1
    * gives -2, which is clamped to 0.
    */
   void updateScroll(int groupIdx) {
      this.hasMoreAbove = false;
      this.hasMoreBelow = false;
      if (this.groups[groupIdx].scrollStart == 0) {
         this.groups[groupIdx].scrollStart = this.groups[groupIdx].selected - 3;
      }

      if (this.groups[groupIdx].scrollStart < 0) {
         this.groups[groupIdx].scrollStart = 0;
      }

      if (this.groups[groupIdx].itemCount > 4) {
         this.hasMoreAbove = true;
         this.hasMoreBelow = true;
      }

      for (int i = 0; i < this.visibleCount && i < this.entryCount; ++i) {
         this.indexMap[i] = i + this.groups[groupIdx].scrollStart;
      }

   }

   /**
    * Sizes the group's box as one header unit, plus one unit per row, plus a gap between rows,
    * capped to the screen minus two units of padding, forced even and centred vertically. With
    * unitSize 15, rowShift 2 and four rows: unit 16, gap 4, height 16 + 64 + 12 = 92, and on a
    * 208-pixel screen y = (208 - 92) >> 1 = 58.
    */
   public void layoutGroup(int visibleCount) {
      this.layout.reset();
      if (visibleCount > this.visibleCount) {
         visibleCount = this.visibleCount;
      }

      int unit = GameCore.unitSize;
      if (unit % 2 != 0) {
         ++unit;
      }

      int gap = unit >> this.rowShift;
      int padding = GameCore.unitSize;
      if (padding % 2 != 0) {
         --padding;
      }

      int totalPad = padding * 2;
      if (totalPad % 2 != 0) {
         --totalPad;
      }

      this.layout.x = 0;
      this.layout.width = GameCore.screenWidth;
      this.layout.height = unit + visibleCount * unit + (visibleCount - 1) * gap;
      if (this.layout.height > GameCore.screenHeight - totalPad) {
         this.layout.height = GameCore.screenHeight - totalPad;
      }

      if (this.layout.height % 2 != 0) {
         --this.layout.height;
      }

      this.layout.y = GameCore.screenHeight - this.layout.height >> 1;
   }

   /**
    * Places the visible rows of a group on screen. updateScroll runs before the argument checks,
    * so groupIdx must already be a valid index. The checks reject an out-of-range group, a count
    * of zero or less, or more items than entry slots.
    */
   public void setGroupEntries(int groupIdx, int[] items, int itemCount) {
      this.updateScroll(groupIdx);
      if (groupIdx < 0 || groupIdx >= this.groupCount || itemCount <= 0 || itemCount > this.entryCount) {
         return;
      }

      int spacing = GameCore.unitSize;
      if (spacing % 2 != 0) {
         spacing += 1;
      }

      // Entries marked -1 in items are not counted as rows; the count is then capped at
      // visibleCount.
      int totalEmpty = 0;
      if (items != null) {
         for (int i = 0; i < itemCount; ++i) {
            if (items[i] == -1) {
               ++totalEmpty;
            }
         }
      }

      int visible = itemCount - totalEmpty;
      if (visible > this.visibleCount) {
         visible = this.visibleCount;
      }

      switch (this.mode) {
         case 0:
            this.visibleRows = visible;
            int x = 10;

            int rowY;
            // Rows start so the block is centred vertically. When GameCore.nextMode is 2 and
            // HighScoreScreen.qualified is false, the block height also includes three quarters of
            // a spacing per row. With a 208-pixel screen, unitSize 15 and four rows, that gives
            // (208 - (60 + 48)) >> 1 = 50 instead of (208 - 60) >> 1 = 74.
            if (GameCore.nextMode == 2 && !HighScoreScreen.qualified) {
               rowY = GameCore.screenHeight - (visible * GameCore.unitSize + ((spacing >> 1) + (spacing >> 2)) * visible) >> 1;
            } else {
               rowY = GameCore.screenHeight - visible * GameCore.unitSize >> 1;
            }

            // A block taller than the screen would start above it, so it is pushed down to one
            // unit instead.
            if (rowY <= 0) {
               rowY = GameCore.unitSize;
            }

            // Every row is indented 10 pixels; the entry keeps its position and the matching cell
            // mirrors it for painting.
            for (int i = 0; i < visible; ++i) {
               this.entries[i].cellX = x;
               this.entries[i].cellY = rowY;
               this.cells[i].x = this.entries[i].cellX;
               this.cells[i].y = this.entries[i].cellY;
               // smaller screens use a tighter row gap
               int rowGap;
               if (GameCore.screenHeight <= 145) {
                  rowGap = (spacing >> 1) + (spacing >> 4);
                  --rowGap;
               } else {
                  rowGap = (spacing >> 1) + (spacing >> 2);
               }

               // Each row advances by one spacing plus the gap: with spacing 16 that is 16 + 12 =
               // 28 pixels normally, and 16 + (8 + 1 - 1) = 24 on screens of 145 pixels or less.
               rowY += spacing + rowGap;
            }
      }

   }

   /**
    * Loads a group's content: clears the row map and every entry, then stores the title, subtitle
    * and soft-key label ids. It copies the ids from items into the entry slots in order, skipping
    * -1, with the matching secondary id where one is given. A null items array instead marks every
    * slot -2, which the paint methods read as an empty list, and gives the group zero items.
    */
   public void setGroup(int groupIdx, int[] items, int[] secondary, int titleStr, int subtitleStr, int itemCount, int extra, int extraValue, int leftLabelId, int rightLabelId) {
      if (groupIdx >= 0 && groupIdx < this.groupCount) {
         this.clearIndices();

         for (int i = 0; i < this.entryCount; ++i) {
            this.entries[i].reset();
         }

         this.groups[groupIdx].titleId = titleStr;
         this.groups[groupIdx].extraId = subtitleStr;
         this.groups[groupIdx].leftLabelId = leftLabelId;
         this.groups[groupIdx].rightLabelId = rightLabelId;
         // A selection outside the raw item count restarts at the first item; a selection inside
         // the range is kept.
         if (this.groups[groupIdx].selected < 0 || this.groups[groupIdx].selected >= itemCount) {
            this.groups[groupIdx].selected = 0;
         }

         int emptyCount = 0;
         if (items != null) {
            int idx = 0;

            // -1 marks an empty entry that is skipped
            for (int j = 0; j < itemCount; ++j) {
               if (items[j] != -1) {
                  this.entries[idx].id = items[j];
                  if (secondary != null && j < secondary.length) {
                     this.entries[idx].secondaryId = secondary[j];
                  }

                  ++idx;
                  // Once the slots are full, further ids keep overwriting the last slot rather
                  // than indexing past the array.
                  if (idx >= this.entries.length) {
                     idx = this.entries.length - 1;
                  }
               } else {
                  ++emptyCount;
               }
            }
         } else {
            for (int j = this.entryCount - 1; j >= 0; --j) {
               this.entries[j].id = -2;
            }
         }

         if (items != null) {
            // The stored count excludes the -1 markers and is narrowed to a byte.
            this.groups[groupIdx].itemCount = (byte)(itemCount - emptyCount);
         } else {
            this.groups[groupIdx].itemCount = 0;
         }

         // extra becomes the group-wide fallback secondary id and extraValue the aux id; -1 in
         // either means none.
         this.groups[groupIdx].defaultSecondaryId = (byte)extra;
         this.groups[groupIdx].auxId = extraValue;
      }
   }

   /**
    * Advances the selection in mode 0; visibleRows must be at least 1, since indexMap[visibleRows
    * - 1] is read. When the selection passes the last visible row, the window slides so the
    * selection sits on the bottom row and rows past the end map to -1. With four rows and five
    * items, moving from 3 to 4 gives scrollStart 1 and rows 1, 2, 3, 4. At the last item with
    * wrapAround on, the selection and window return to the start.
    */
   public void moveDown(int groupIdx) {
      if (this.mode == 0) {
         if (this.groups[groupIdx].selected < this.groups[groupIdx].itemCount - 1) {
            ++this.groups[groupIdx].selected;
            if (this.groups[groupIdx].selected > this.indexMap[this.visibleRows - 1]) {
               this.groups[groupIdx].scrollStart = this.groups[groupIdx].selected - (this.visibleRows - 1);

               for (int i = 0; i < this.visibleCount; ++i) {
                  if (this.groups[groupIdx].scrollStart + i < this.groups[groupIdx].itemCount) {
                     this.indexMap[i] = this.groups[groupIdx].scrollStart + i;
                  } else {
                     this.indexMap[i] = -1;
                  }
               }
            }
         } else if (this.wrapAround) {
            this.groups[groupIdx].selected = 0;
            this.groups[groupIdx].scrollStart = 0;

            for (int i = 0; i < this.visibleCount && i < this.entryCount; ++i) {
               this.indexMap[i] = i;
            }
         }
      }

   }

   /**
    * Moves the selection up in mode 0; when it goes above the first visible row the window starts
    * at the selection, so moving from 1 to 0 with rows 1 to 4 gives rows 0 to 3.
    */
   public void moveUp(int groupIdx) {
      if (this.mode == 0) {
         if (this.groups[groupIdx].selected > 0) {
            --this.groups[groupIdx].selected;
            if (this.groups[groupIdx].selected < this.indexMap[0]) {
               this.groups[groupIdx].scrollStart = this.groups[groupIdx].selected;

               for (int i = 0; i < this.visibleCount; ++i) {
                  if (this.groups[groupIdx].scrollStart + i < this.groups[groupIdx].itemCount) {
                     this.indexMap[i] = this.groups[groupIdx].scrollStart + i;
                  } else {
                     this.indexMap[i] = -1;
                  }
               }
            }
         } else if (this.groups[groupIdx].itemCount > 1 && this.wrapAround) {
            this.groups[groupIdx].selected = (byte)(this.groups[groupIdx].itemCount - 1);
            if (this.groups[groupIdx].selected > this.visibleRows - 1) {
               int offset = this.groups[groupIdx].selected;
               this.groups[groupIdx].scrollStart = this.groups[groupIdx].selected - 3;
               if (this.groups[groupIdx].scrollStart < 0) {
                  this.groups[groupIdx].scrollStart = 0;
               }

               for (int i = this.visibleCount - 1; i >= 0; --i) {
                  this.indexMap[i] = offset--;
               }
            }
         }
      }

   }

   /**
    * True when the selected entry has its own secondary id or the group has a fallback one.
    */
   public boolean hasSecondary(int groupIdx) {
      return this.entries[this.groups[groupIdx].selected].secondaryId == -1 && this.groups[groupIdx].defaultSecondaryId == -1 ? false : true;
   }

   public boolean hasAux(int groupIdx) {
      return this.groups[groupIdx].auxId == -1 ? false : true;
   }

   /**
    * The entry's own secondary id wins; otherwise the group's fallback is returned, which is -1
    * when neither is set.
    */
   public int getSecondaryId(int groupIdx) {
      if (this.entries[this.groups[groupIdx].selected].secondaryId != -1) {
         return this.entries[this.groups[groupIdx].selected].secondaryId;
      } else {
         return this.groups[groupIdx].defaultSecondaryId != -1 ? this.groups[groupIdx].defaultSecondaryId : -1;
      }
   }

   public int getAuxId(int groupIdx) {
      return this.groups[groupIdx].auxId != -1 ? this.groups[groupIdx].auxId : -1;
   }

   /**
    * Each sprite sheet is loaded only if missing, so repeated calls reuse the sheets already held
    * on GameCanvas.
    */
   public void loadFonts() {
      if (GameCanvas.spriteSheetA == null) {
         GameCanvas.spriteSheetA = ResourceManager.loadSprites(6144);
      }

      if (GameCanvas.spriteSheetD == null) {
         GameCanvas.spriteSheetD = ResourceManager.loadSprites(46080);
      }

   }

   public void loadSounds() {
   }

   /**
    * Loads each image only when its field is null, so the screen can call this again after
    * releaseImages.
    */
   public void loadImages() {
      if (this.imageBackground == null) {
         this.imageBackground = ResourceManager.getImage(5120);
      }

      if (this.imageTitle == null) {
         this.imageTitle = ResourceManager.getImage(5126);
      }

      if (this.imageHeader == null) {
         this.imageHeader = ResourceManager.getImage(5127);
      }

      if (this.imageSelectBarEnd == null) {
         this.imageSelectBarEnd = ResourceManager.getImage(5125);
      }

      if (this.imageArrowDown == null) {
         this.imageArrowDown = ResourceManager.getImage(5122);
      }

      if (this.imageSelectBar == null) {
         this.imageSelectBar = ResourceManager.getImage(5124);
      }

      if (this.imageTick == null) {
         this.imageTick = ResourceManager.getImage(5121);
      }

      if (this.imageCursor == null) {
         this.imageCursor = ResourceManager.getImage(5123);
      }

      if (GameCanvas.spriteSheetD == null) {
         GameCanvas.spriteSheetD = ResourceManager.loadSprites(46080);
      }

      if (GameCanvas.spriteSheetA == null) {
         GameCanvas.spriteSheetA = ResourceManager.loadSprites(6144);
      }

   }

   /**
    * Drops the image references so they can be reclaimed. The sprite sheets are static on
    * GameCanvas, so clearing them affects any other code drawing with them until loadFonts or
    * loadImages runs again.
    */
   public void releaseImages() {
      if (this.imageBackground != null) {
         this.imageBackground = null;
      }

      if (this.imageExtra1 != null) {
         this.imageExtra1 = null;
      }

      if (this.imageExtra2 != null) {
         this.imageExtra2 = null;
      }

      if (this.imageExtra3 != null) {
         this.imageExtra3 = null;
      }

      if (GameCanvas.spriteSheetA != null) {
         GameCanvas.spriteSheetA = null;
      }

      if (GameCanvas.spriteSheetD != null) {
         GameCanvas.spriteSheetD = null;
      }

      if (this.imageSelectBarEnd != null) {
         this.imageSelectBarEnd = null;
      }

      if (this.imageArrowDown != null) {
         this.imageArrowDown = null;
      }

      if (this.imageSelectBar != null) {
         this.imageSelectBar = null;
      }

      if (this.imageTick != null) {
         this.imageTick = null;
      }

      if (this.imageCursor != null) {
         this.imageCursor = null;
      }

      if (GameCanvas.spriteSheetD != null) {
         GameCanvas.spriteSheetD = null;
      }

   }

   /**
    * Draws a group by menu id after filling the screen. Menu 2 shows the title and the scrolling
    * text, and menu 3 shows the wrapped message text. Any other id shows the visible rows centred
    * on the screen, the selected one with sheet E and the rest with sheet B. The soft-key labels
    * are drawn last in each case, and an id of -1 draws nothing.
    */
   public void paintGroup(Graphics g, int menuId) {
      // The layout's y is set to 40 on every paint, replacing any value from layoutGroup.
      this.layout.y = 40;
      int groupIndex = menuId;
      if (menuId != -1) {
         g.setColor(1515804);
         g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
         g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
         if (menuId == 2) {
            GameCore.drawBackground(g);
            if (this.groups[groupIndex].titleId != -1) {
               GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetA);
               String menuTitle = GameCanvas.strings.get(this.groups[groupIndex].titleId);
               GameCanvas.fontSheet.drawString(g, menuTitle, LayoutConstants.titleX, GameCore.imageBanner.getHeight() >> 3, 20);
            }

            this.context.scrollingText.drawText(g, this.layout.y + 10, true);
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
         } else if (menuId == 3) {
            g.setColor(1515804);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            GameCore.drawBackground(g);
            GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetB);
            // The message is moved down by a quarter of the space left after its lines: offsetY
            // 200, line height 12 and four lines give offsetX + ((200 - 48) >> 2) = offsetX + 38.
            GameCanvas.messageText.draw(g, marginX + 5, offsetX + (offsetY - GameCanvas.fontSheet.stringHeight("A") * GameCanvas.messageText.getLineCount() >> 2), 17);
         } else {
            GameCore.drawBackground(g);
            // The selected index is published to GameplayScreen.levelIndex on every paint.
            GameplayScreen.levelIndex = this.groups[groupIndex].selected;
            int rowCount = this.visibleRows;
            // A first slot of -2 with no text is how setGroup marks a null items array, so no rows
            // are drawn.
            if (this.entries[0].id == -2 && this.entries[0].text == null) {
               rowCount = 0;
            }

            int ccount = 0;

            // Rows stop at the first empty mapping or at the first entry marked -1.
            for (int i = 0; i < rowCount && this.indexMap[i] != -1 && this.entries[this.indexMap[i]].id != -1; ++i) {
               int target = this.indexMap[i];
               int cind = 17;
               int kind = 0;
               GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetA);
               if (kind == 0 && this.entries[target].id != -1 && this.entries[target].id != -2) {
                  String text = GameCanvas.strings.get(this.entries[target].id);
                  if (this.groups[groupIndex].selected == target) {
                     GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetE);
                     GameCanvas.fontSheet.drawString(g, text, GameCore.screenWidth >> 1, this.cells[i].y, cind);
                  } else {
                     GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetB);
                     GameCanvas.fontSheet.drawString(g, text, GameCore.screenWidth >> 1, this.cells[i].y, cind);
                  }
               }
            }
         }

         if (menuId == 2) {
            this.owner.drawOverlay(this.groups[groupIndex].leftLabelId, this.groups[groupIndex].rightLabelId, g, true);
         } else {
            this.owner.drawOverlay(this.groups[groupIndex].leftLabelId, this.groups[groupIndex].rightLabelId, g, true);
         }

         g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      }
   }

   /**
    * Draws the list menu: a white fill, the centred background, and the header and title images
    * only on screens taller than 145 pixels. It then draws the visible rows in upper case, with
    * the selected one on a tiled bar, and finally the scroll hints. Anchor 3 centres each image on
    * the given point.
    */
   public void paintList(Graphics g, int menuId) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      g.drawImage(this.imageBackground, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
      if (GameCore.screenHeight > 145) {
         g.drawImage(this.imageHeader, GameCore.screenWidth >> 1, this.imageHeader.getHeight() >> 1, 3);
         g.drawImage(this.imageTitle, GameCore.screenWidth >> 1, 10 + (this.imageTitle.getHeight() >> 1), 3);
      }

      // The selection is published to GameCore.selectedIndex on every paint.
      GameCore.selectedIndex = this.groups[menuId].selected;
      int rowCount = this.visibleRows;
      if (this.entries[0].id == -2 && this.entries[0].text == null) {
         rowCount = 0;
      }

      for (int i = 0; i < rowCount && this.indexMap[i] != -1 && this.entries[this.indexMap[i]].id != -1; ++i) {
         int target = this.indexMap[i];
         GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetD);
         if (this.entries[target].id != -1 && this.entries[target].id != -2) {
            String text = GameCanvas.strings.get(this.entries[target].id);
            if (this.groups[menuId].selected == target) {
               // selection bar tiles, capped by the arrow image
               int ii = 0;
               // The bar sits a quarter of its height above the row, moved down by 2 pixels, and
               // its tiles start at x 0; the end piece goes right after the last tile.
               int yval = this.cells[i].y - this.imageSelectBar.getHeight() / 4;

               for (yval += 2; ii < LayoutConstants.selectBarTiles; ++ii) {
                  g.drawImage(this.imageSelectBar, ii * this.imageSelectBar.getWidth(), yval, 20);
               }

               g.drawImage(this.imageSelectBarEnd, ii * this.imageSelectBar.getWidth(), this.cells[i].y - this.imageSelectBar.getHeight() / 4 + 2, 20);
               // Entry id 28 blinks. The shared counter rises each time it is drawn, the text
               // shows only once the counter passes 3, and it resets after passing 5, so the text
               // is hidden for three calls and shown for the next three.
               if (this.entries[target].id == 28) {
                  ++this.blinkCounter;
                  if (this.blinkCounter > 3) {
                     if (this.blinkCounter > 5) {
                        this.blinkCounter = 0;
                     }

                     GameCanvas.fontSheet.drawString(g, text.toUpperCase(), this.cells[i].x - 3, this.cells[i].y, 20);
                  }
               } else {
                  GameCanvas.fontSheet.drawString(g, text.toUpperCase(), this.cells[i].x - 3, this.cells[i].y, 20);
               }
            } else {
               // Unselected rows use sheet A at a fixed x of 10, while the selected row is drawn 3
               // pixels left of its cell.
               GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetA);
               if (this.entries[target].id == 28) {
                  ++this.blinkCounter;
                  if (this.blinkCounter > 3) {
                     if (this.blinkCounter > 5) {
                        this.blinkCounter = 0;
                     }

                     GameCanvas.fontSheet.drawString(g, text.toUpperCase(), 10, this.cells[i].y, 20);
                  }
               } else {
                  GameCanvas.fontSheet.drawString(g, text.toUpperCase(), 10, this.cells[i].y, 20);
               }
            }
         }
      }

      int xoffset;
      int yoffset;
      // The hasMoreBelow hint goes above the first row and the hasMoreAbove hint goes below the
      // last cell. Each clip keeps half of the hint image, the left half for the first and the
      // right half for the second, both ending at the first cell's x.
      if (this.hasMoreBelow) {
         yoffset = this.cells[0].y - ((GameCore.imageScrollHint.getHeight() << 1) + (GameCore.unitSize >> 1));
         xoffset = this.cells[0].x;
         g.setClip(xoffset - (GameCore.imageScrollHint.getWidth() >> 1), yoffset, GameCore.imageScrollHint.getWidth() >> 1, GameCore.imageScrollHint.getHeight());
         g.drawImage(GameCore.imageScrollHint, xoffset, yoffset, 17);
      }

      if (this.hasMoreAbove) {
         yoffset = this.cells[this.cells.length - 1].y + GameCore.unitSize + (GameCore.imageScrollHint.getHeight() >> 1) + (GameCore.unitSize >> 1);
         xoffset = this.cells[0].x - (GameCore.imageScrollHint.getWidth() >> 1);
         g.setClip(xoffset, yoffset, GameCore.imageScrollHint.getWidth() >> 1, GameCore.imageScrollHint.getHeight());
         g.drawImage(GameCore.imageScrollHint, this.cells[0].x - (GameCore.imageScrollHint.getWidth() >> 1), yoffset, 17);
      }

   }

   /**
    * Top-level draw by menu id. Menus 2 and 3 show the scrolling text with sheet E, menus 4, 9 and
    * 10 show the wrapped message text, and every other id goes through paintList. The soft-key
    * labels follow, and the group title, if set, is drawn last at y 2 so it stays on top. An id of
    * -1 gets only the background fill.
    */
   public void paint(Graphics g, int menuId) {
      g.setColor(2434341);
      g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      this.layout.y = 40;
      if (menuId != -1) {
         if (menuId != 2 && menuId != 3) {
            if (menuId != 4 && menuId != 9 && menuId != 10) {
               GameCore.drawBackground(g);
               this.paintList(g, menuId);
            } else {
               GameCore.drawBackground(g);
               GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetB);
               GameCanvas.messageText.draw(g, marginX + 5, offsetX + (offsetY - GameCanvas.fontSheet.stringHeight("A") * GameCanvas.messageText.getLineCount() >> 2), 17);
            }
         } else {
            GameCore.drawBackground(g);
            GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetE);
            this.context.scrollingText.drawText(g, this.layout.y, true);
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
         }

         this.owner.drawOverlay(this.groups[menuId].leftLabelId, this.groups[menuId].rightLabelId, g, true);
      }

      if (menuId != -1 && this.groups[menuId].titleId != -1) {
         g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
         GameCanvas.fontSheet.setGlyphs(GameCanvas.spriteSheetA);
         String menuTitle = GameCanvas.strings.get(this.groups[menuId].titleId);
         GameCanvas.fontSheet.drawString(g, menuTitle, LayoutConstants.titleX, 2, 20);
      }

   }

   /**
    * Accepts at most 10 rows. The arrays are reallocated only when they exist and are too small,
    * and then start empty. A smaller count reuses the front of the existing arrays, and a count
    * set before init is replaced by init's 4.
    */
   public void setVisibleCount(int visibleCount) {
      if (visibleCount <= 10) {
         this.visibleCount = visibleCount;
         if (this.cells != null && visibleCount > this.cells.length) {
            this.indexMap = new int[visibleCount];
            this.cells = new Cell[visibleCount];

            for (int i = visibleCount - 1; i >= 0; --i) {
               this.cells[i] = new Cell();
            }

            this.clearIndices();
         }
      }

   }

   public void setMode(int mode) {
      if (mode < 2 && mode >= 0) {
         this.mode = mode;
      }

   }

   /**
    * Builds the pools from scratch: frees the old ones, then creates a new layout, four row slots
    * and the given number of entry slots and groups. It finishes with reset, which also empties
    * the row map. A zero for either count leaves everything as it was.
    */
   public void init(int entryCount, int groupCount) {
      if (entryCount != 0 && groupCount != 0) {
         this.destroy();
         this.layout = new Layout();
         this.visibleCount = 4;
         this.indexMap = new int[this.visibleCount];
         this.cells = new Cell[this.visibleCount];

         for (int i = this.visibleCount - 1; i >= 0; --i) {
            this.cells[i] = new Cell();
         }

         this.entryCount = entryCount;
         this.entries = new Slot[entryCount];

         for (int i = entryCount - 1; i >= 0; --i) {
            this.entries[i] = new Slot(this);
         }

         this.groupCount = groupCount;
         this.groups = new Group[groupCount];

         for (int i = groupCount - 1; i >= 0; --i) {
            this.groups[i] = new Group(this);
         }

         this.reset();
      }

   }

}

/*
 * Loads resource packs from class-path files and serves their entries by id: bits above 10 pick
 * the pack and the low 10 bits the entry, so 2053 is entry 5 of pack 2. ensurePart reads a pack's
 * header (entry sizes and types). Since openPart turns on inMemory and hasExtra, ensurePart also
 * reads the pack's whole data block into memData. Entry offsets are sums of earlier sizes. One
 * pack is held at a time, tracked by static loadedPart, and ids in pack 0 keep whatever is loaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourcePack {
   /**
    * -1 means no pack; readHeader sets 0 and ensurePart then records the pack number.
    */
   protected static int loadedPart = -1;
   protected boolean hasExtra;
   protected boolean inMemory;
   protected int[] sizes;
   protected byte[] memData;
   protected byte[] types;
   private static StringBuffer nameBuffer = new StringBuffer(8);

   /**
    * Swapping the palette in, decoding, and swapping again leaves memData and the caller's palette
    * array as they were.
    */
   public Image createImage(int id, byte[] palette)
   {
      this.ensurePart(id);
      int index = id & 1023;
      byte[] data = this.getBuffer(index);
      int offset = this.getOffset(index);
      ResourceManager.swapRegion(data, offset, palette);
      Image image = ResourceManager.createImage(data, offset, this.sizes[index]);
      ResourceManager.swapRegion(data, offset, palette);
      return image;
   }

   /**
    * Returns a fresh copy of the entry; outside memory mode it reads the entry's own file instead.
    */
   public byte[] readData(int id)
   {
      this.ensurePart(id);
      int index = id & 1023;
      ResourceManager.flush();
      byte[] buffer = new byte[this.sizes[index]];
      if (this.inMemory) {
         System.arraycopy(this.memData, this.getOffset(index), buffer, 0, buffer.length);
      } else {
         this.readInto(index, buffer);
      }

      return buffer;
   }

   /**
    * Read failures become a RuntimeException, and the stream is closed in every case.
    */
   protected void readInto(int index, byte[] buffer)
   {
      DataInputStream stream = this.openResource(this.buildPath(loadedPart, index));
      try {
         stream.readFully(buffer, 0, buffer.length);
      } catch (Exception e) {
         throw new RuntimeException(e.toString());
      } finally {
         try {
            stream.close();
         } catch (Exception ignored) {
            ;
         }

      }

   }

   /**
    * Publishes the entry's buffer and offset through GameScreen statics and returns its size, so
    * the caller reads straight from the shared buffer.
    */
   public int selectEntry(int id)
   {
      this.ensurePart(id);
      int index = id & 1023;
      GameScreen.resourceData = this.getBuffer(index);
      GameScreen.resourceOffset = this.getOffset(index);
      return this.sizes[index];
   }

   public DataInputStream openStream(int id)
   {
      this.ensurePart(id);
      int index = id & 1023;
      return ResourceManager.createStream(this.getBuffer(index), this.getOffset(index), this.sizes[index]);
   }

   /**
    * Sums all earlier sizes, so entry 3 with sizes 10, 20 and 30 starts at 60. Outside memory mode
    * each entry has its own buffer starting at 0.
    */
   public int getOffset(int id)
   {
      this.ensurePart(id);
      int index = id & 1023;
      int offset = 0;
      if (this.inMemory) {
         while(--index >= 0) {
            offset += this.sizes[index];
         }
      }

      return offset;
   }

   public byte getType(int id)
   {
      this.ensurePart(id);
      return this.types[id & 1023];
   }

   public int getSize(int id)
   {
      this.ensurePart(id);
      return this.sizes[id & 1023];
   }

   public byte[] getBuffer(int id)
   {
      this.ensurePart(id);
      return this.inMemory ? this.memData : this.readData(id);
   }

   public void ensurePart(int id)
   {
      int part = id >> 10;
      // Even when the file is missing or unreadable, loadedPart becomes part, so later calls for
      // that pack do not try again.
      if (part != 0 && part != loadedPart) {
         this.reset();
         if (part > 0) {
            try {
               ResourceManager.flush();
               DataInputStream stream = this.openPart(part);
               if (stream != null) {
                  this.readHeader(stream);
                  stream.close();
               }

               stream = null;
               ResourceManager.flush();
               ResourceManager.flush();
            } catch (Exception e) {
               ;
            }

            loadedPart = part;
         }

      }
   }

   void clearExtra()
   {
   }

   /**
    * Reads a flag byte whose low bit picks 4-byte sizes over 2-byte ones, then a char count, the
    * sizes, one type byte per entry, and, with hasExtra, an int length and the data block. On any
    * error it resets and returns false.
    */
   public boolean readHeader(DataInputStream stream)
   {
      this.reset();
      loadedPart = 0;

      boolean result;
      try {
         // Addition binds before the shift, so this is (1 + bit) << 1, giving 2 or 4.
         int entrySize = 1 + (stream.read() & 1) << 1;
         char count = stream.readChar();
         byte[] raw = new byte[entrySize * count];
         stream.readFully(raw);
         this.sizes = new int[count];
         int rawIdx = 0;

         int byteIdx;
         for(int entry = 0; entry < count; ++entry) {
            for(byteIdx = entrySize - 1; byteIdx >= 0; --byteIdx) {
               // Sizes are big-endian: with entrySize 2, bytes 0x01 0x2C give 300.
               this.sizes[entry] |= (255 & raw[rawIdx++]) << (byteIdx << 3);
            }
         }

         this.types = new byte[count];
         stream.readFully(this.types);
         if (this.hasExtra) {
            this.memData = new byte[stream.readInt()];
            stream.readFully(this.memData);
         }

         result = true;
      } catch (Exception e) {
         this.reset();
         result = false;
      }

      return result;
   }

   public void reset()
   {
      this.sizes = null;
      this.types = null;
      this.memData = null;
      loadedPart = -1;
      this.clearExtra();
      ResourceManager.flush();
   }

   /**
    * Returns null when the resource is absent.
    */
   public DataInputStream openResource(String resource)
   {
      InputStream stream = this.getClass().getResourceAsStream(resource);
      return stream != null ? new DataInputStream(stream) : null;
   }

   public DataInputStream openPart(int part)
   {
      this.inMemory = true;
      this.hasExtra = true;
      return this.openResource(this.buildPath(part, -1));
   }

   protected String buildPath(int pack, int part)
   {
      return this.buildFileName(pack, part, null);
   }

   /**
    * Builds "/RP" and the pack number, then "part" and the index unless part is -1, then "." and
    * the extension, which defaults to "rp". All calls share one static buffer.
    */
   protected String buildFileName(int pack, int part, String ext)
   {
      nameBuffer.setLength(0);
      nameBuffer.append('/');
      nameBuffer.append("RP");
      GameScreen.appendInt(nameBuffer, pack);
      if (part != -1) {
         nameBuffer.append("part");
         GameScreen.appendInt(nameBuffer, part);
      }

      nameBuffer.append('.');
      if (ext == null) {
         ext = "rp";
      }

      nameBuffer.append(ext);
      return nameBuffer.toString();
   }
}

/*
 * Static front end to one ResourcePack. It opens entries as streams and reads PNG palette chunks.
 * It builds images with a replacement palette swapped in, and decodes sprite tables into Glyph
 * arrays. parseSprites and seekChunk share static scratch state (flags, codes, values, lastChar,
 * dataOffset), so calls must not overlap. flush has an empty body.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceManager
{
	private final static ResourcePack resources = new ResourcePack();
	static boolean[] flags;
	static byte[] codes;
	static short[] values;
	private static char lastChar;
	private static int dataOffset;

	private ResourceManager()
	{
	}

	public static Glyph[] loadSprites(int id)
	{
		return loadSpritesWithData(id, (byte[])null);
	}

	public static Glyph[] loadSpritesWithData(int id, byte[] data)
	{
		return parseSprites(id, data, openStream(id), null);
	}

	/**
	 * Returns null if any read fails, including data shorter than its declared length.
	 */
	private static Glyph[] parseSprites(int id, byte[] data, DataInputStream stream, DataInputStream imageStream)
	{
		Glyph[] glyphs;
		try
		{
			// Keeps the stream's value and ORs in bits 10 to 15 of id (mask 64512), so the result
			// lies in the same pack as id.
			lastChar = (char)(stream.readChar() | (id & 64512));
			stream.readByte();
			// The declared length counts the two flag chars, so a length of 104 leaves 100 data
			// bytes.
			byte[] pixels = new byte[stream.readShort() - 4];
			char lowFlags = stream.readChar();
			char highFlags = stream.readChar();
			stream.readFully(pixels);
			if (flags == null)
			{
				flush();
				flags = new boolean[20];
				codes = new byte[10];
				values = new short[10];
			}
			// Bits 15 down to 12 of highFlags fill flags 16 to 19, and the low 12 bits give the
			// glyph count.
			int mask = 32768;
			for (int j = 0; j < 4; j++)
			{
				flags[16 + j] = (highFlags & mask) != 0;
				mask >>= 1;
			}

			Object spare = null;
			int count = highFlags & 4095;

			int flagIndex;
			for (flagIndex = 0; flagIndex < 16; flagIndex++)
			{
				// Low flags are inverted: a clear bit sets the flag.
				flags[flagIndex] = (lowFlags >> flagIndex & 1) == 0;
			}

			flagIndex = 5;
			int codeIndex = 0;

			// Gives each of the ten planes a width code. Group 0 covers 2 planes and groups 1 and
			// 2 four each. A group whose flag is off yields 0 (plane absent); otherwise successive
			// flags from index 5 pick 2 for two bytes or 1 for one byte.
			for (int group = 0; group < 3; group++)
			{
				for (int slot = 0; slot < (group == 0 ? 2 : 4); slot++)
				{
					codes[codeIndex++] = flags[group] ? (flags[flagIndex++] ? (byte)2 : (byte)1) : 0;
				}
			}

			int seq = 0;
			flush();
			glyphs = new Glyph[count];

			for (int slot = 0; slot < count; slot++)
			{
				glyphs[slot] = new Glyph();
			}

			Glyph.loadImages(glyphs, lastChar, data, imageStream);

			// Data is stored plane by plane, count entries per present plane, so offset jumps past
			// the rest of the plane. With count 3, glyph 1 and a one-byte plane at 0, index is 1
			// and the next plane starts at 1 + 2 = 3.
			for (int g = 0; g < count; g++)
			{
				int offset = 0;
				for (int plane = 0; plane < values.length; plane++)
				{
					int value = 0;
					int shift = codes[plane] - 1;
					if (shift >= 0)
					{
						int index = offset + (g << shift);
						if (shift == 0)
						{
							value = pixels[index];
							// One-byte planes 0, 1, 6 and 7 stay signed; the rest read as 0 to
							// 255.
							if (plane > 1 && plane != 6 && plane != 7)
							{
								value &= 255;
							}
						}
						else
						{
							// Two-byte values are big-endian.
							value = (pixels[index] & 255) << 8 | pixels[index + 1] & 255;
						}
						offset = index + (count - g << shift);
					}
					values[plane] = (short)value;
				}

				glyphs[g].setFromShorts(values);
			}
		}
		catch (Exception e)
		{
			glyphs = (Glyph[])null;
		}

		return glyphs;
	}

	public static Image createImage(byte[] data, int offset, int length)
	{
		flush();
		Image image = Image.createImage(data, offset, length);
		flush();
		return image;
	}

	public static Image getImage(int id)
	{
		return loadImage(id, null);
	}

	public static Image loadImage(int id, byte[] data)
	{
		Object imageData = null;
		return resources.createImage(id, data);
	}

	/**
	 * Exchanges other.length bytes that follow the PLTE chunk header with other's contents. A
	 * second call restores both arrays. Nothing changes when other is null or no PLTE precedes
	 * IDAT.
	 */
	public static void swapRegion(byte[] data, int offset, byte[] other)
	{
		if (other != null)
		{
			DataInputStream stream = createStream(data, offset, data.length - offset);
			try
			{
				if (seekChunk(stream) != -1)
				{
					int n = 0;
					int pos = offset + dataOffset;
					while (n < other.length)
					{
						byte b = data[pos];
						data[pos++] = other[n];
						other[n++] = b;
					}
					return;
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Returns the PLTE data plus its 4 CRC bytes, or null when there is no PLTE before IDAT or a
	 * read fails.
	 */
	public static byte[] loadPalette(int id)
	{
		return readChunk(id, openStream(id));
	}

	private static byte[] readChunk(int id, DataInputStream stream)
	{
		byte[] result = (byte[])null;
		try
		{
			int size = seekChunk(stream);
			if (size >= 0)
			{
				result = new byte[size + 4];
				stream.readFully(result);
			}
		}
		catch (Exception e)
		{
		}

		return result;
	}

	// PNG chunk types: 1347179589 is PLTE, 1229278788 is IDAT
	private static int seekChunk(DataInputStream stream) throws IOException
	{
		// Skips the 8-byte PNG signature; dataOffset then tracks the position from the stream
		// start and ends at the found chunk's data.
		stream.skipBytes(8);
		dataOffset = 8;
		int found = -1;
		while (true)
		{
			int chunkSize = stream.readInt();
			int chunkType = stream.readInt();
			dataOffset += 8;
			if (1347179589 == chunkType)
			{
				found = chunkSize;
				break;
			}
			if (1229278788 == chunkType)
			{
				break;
			}
			// Skips the chunk data and its 4-byte CRC.
			stream.skipBytes(chunkSize + 4);
			dataOffset += chunkSize + 4;
		}

		return found;
	}

	public static byte[] getData(int id)
	{
		return resources.readData(id);
	}

	public static int getDataSize(int id)
	{
		return resources.selectEntry(id);
	}

	public static DataInputStream openStream(int id)
	{
		DataInputStream stream = resources.openStream(id);
		if (stream.markSupported())
		{
			// Marking lets a caller reset the stream to the entry's start.
			stream.mark(0);
		}

		return stream;
	}

	public static byte getFlag(int id)
	{
		return resources.getType(id);
	}

	public static int getLength(int id)
	{
		return resources.getSize(id);
	}

	public static void reset()
	{
		resources.reset();
	}

	public static void flush()
	{
	}

	public static DataInputStream createStream(byte[] data, int offset, int length)
	{
		return new DataInputStream(new ByteArrayInputStream(data, offset, length));
	}

	public static StringTable openSection(int id)
	{
		DataInputStream stream = openStream(id);
		int length = getLength(id);
		return new StringTable(stream, length);
	}
}

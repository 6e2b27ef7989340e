/*
 * Decodes little-endian shorts and ints from the byte stream that GameScreen.nextByte returns one
 * byte per call, so every read advances that shared stream.
 */
package unnamed;

public class DataReader {
	public DataReader() {
	}

	public byte readByte() {
		return GameScreen.nextByte();
	}
	
	// Multi-byte values are stored least significant byte first.
	public short readShort() {
		byte lo = GameScreen.nextByte();
		byte hi = GameScreen.nextByte();
		
		
		return combineShort(hi, lo);
	}
	
	public int readInt() {
		byte lo = GameScreen.nextByte();
		byte b1 = GameScreen.nextByte();
		byte b2 = GameScreen.nextByte();
		byte hi = GameScreen.nextByte();
		
		return combineInt(hi, b2, b1, lo);
	}
	
	public static final int combineInt(byte b1, byte b2, byte b3, byte b4) {
		int value = 0;
		 
		value = value | (b1 & 0xff);
		value = value << 8;
		value = value | (b2 & 0xff);
		value = value << 8;
		value = value | (b3 & 0xff);
		value = value << 8;
		value = value | (b4 & 0xff);
		
		return value;
	}
	
	public static final short combineShort(byte hi, byte lo) {
		short value = 0;
		
        // Masking with 0xff stops sign extension. The bytes 0x34 then 0x12 read as 0x1234, and a
        // low byte of -1 adds 0xFF instead of setting every bit.
        value = (short) (value | (hi & 0xff));
        value = (short) (value << 8);
        value = (short) (value | (lo & 0xff));
		
		return value;
	}
	
	
}

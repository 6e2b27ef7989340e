/*
 * Replaces the java.util.Random generator with a 64-bit xorshift over one long state; nextLong
 * steps it with shifts 21, 35 and 4, and the other methods take their bits from that.
 */
package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random {
  private long seed;

  public XorShiftRandom() {
    this(System.currentTimeMillis());
  }

  public XorShiftRandom(long seed) {
    setSeed(seed);
  }

  protected int next(int numBits) {
    if (numBits <= 0)
      throw new IllegalArgumentException(
          "FastRandom.nextInt() numberOfBits must be positive");
    // Keeps the low numBits bits, e.g. next(24) gives 0 to 2^24 - 1, so nextFloat lies in [0, 1).
    long mask = (1L << numBits) - 1L;
    return (int) (nextLong() & mask);
  }

  public int nextInt() {
    return (int) nextLong();
  }

  public long nextLong() {
    long l = seed;
    l ^= l << 21;
    l ^= l >>> 35;
    l ^= l << 4;
    seed = l;

    return seed;
  }

  public void setSeed(long seed) {
    this.seed = seed;
  }

  /**
   * The absolute value of the remainder lies between 0 and bound - 1 for a positive bound.
   */
  public int nextInt(int bound) {
    return Math.abs(this.nextInt() % bound);
  }

  public double nextDouble() {
    // Joins 26 and 27 bits into a 53-bit value and scales it by 2^53 into [0, 1).
    return (((long) next(26) << 27) + next(27)) / (double) (1L << 53);
  }

  public float nextFloat() {
    return next(24) / ((float) (1 << 24));
  }
}

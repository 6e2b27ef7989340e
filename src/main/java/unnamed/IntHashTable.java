/*
 * Looks up objects by int key in 16 chained buckets; masking the sign bit keeps negative keys in
 * range, e.g. -1 lands in bucket 15.
 */
package unnamed;

public class IntHashTable {
  private HashEntry[] buckets = new HashEntry[16];

  public Object get(int key) {
    HashEntry entry = buckets[(key & 0x7fffffff) % buckets.length];

    while (entry != null) {
      if (entry.key == key) {
        return entry.value;
      }

      entry = entry.next;
    }
    return null;
  }
}

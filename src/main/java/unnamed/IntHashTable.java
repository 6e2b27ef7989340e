package unnamed;

public class IntHashTable {
  private HashEntry[] buckets = new HashEntry[16];

  public Object get(int key) {
    HashEntry bucket = buckets[(key & 0x7fffffff) % buckets.length];

    while (bucket != null) {
      if (bucket.key == key) {
        return bucket.value;
      }

      bucket = bucket.next;
    }
    return null;
  }
}

package unnamed;

/**
 * Used by IntHashTable to chain entries within a bucket
 */
class HashEntry {
  int key;
  Object value;
  /**
   * Next entry in the same bucket; null ends the chain.
   */
  HashEntry next;
}

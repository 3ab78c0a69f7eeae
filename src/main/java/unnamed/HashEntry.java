package unnamed;

/**
 * Hash table entry for {@link IntHashMap2}.
 */
class HashEntry {
  /** The key of this entry. */
  int key;

  /** The value of this entry. */
  Object value;

  /** Next entry in the list. */
  HashEntry next;
}

package unnamed;

// Entry in a bucket chain of IntHashMap
class HashNode
{
	/**
	 * The full key is kept so lookups can tell apart keys that share a bucket.
	 */
	int key;
	Object value;

	// References the next object in the linked list
	HashNode next;
}

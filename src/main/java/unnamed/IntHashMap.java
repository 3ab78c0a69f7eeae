package unnamed;

/**
 * Map from int keys to objects using chained buckets. It has no removal. get returns null both for
 * a missing key and for a stored null.
 */
public class IntHashMap
{
	private int count;
	private HashNode[] buckets;
	private int threshold;

	public IntHashMap(int size)
	{
		// Create HashNode array based on size
		size = Math.max(1, size);
		
		buckets = new HashNode[size];
		
		// Calculate initial rehash threshold
		threshold = (size * 3) >> 2;
	}

	private void rehash()
	{
		int i = buckets.length;
		HashNode[] oldMap = buckets;

		// New size = (2 * old size) + 1
		int newSize = (i * 2) + 1;
		HashNode[] newMap = new HashNode[newSize];

		// Calculate new rehash threshold
		threshold = (newSize * 3) >> 2;
		buckets = newMap;

		while (i-- > 0)
		{
			for (HashNode node = oldMap[i]; node != null; )
			{
				HashNode nextNode = node.next;
				
				// Transfer old hash nodes to new hash
				int index = (node.key & 0x7FFFFFFF) % newSize;
				node.next = newMap[index];
				newMap[index] = node;
				node = nextNode;
			}
		}
	}

	public Object put(int key, Object value)
	{
		HashNode[] map = buckets;

		// Check if the key is already there
		int index = (key & 0x7FFFFFFF) % map.length;
		for (HashNode node = map[index]; node != null; node = node.next)
		{
			if (node.key == key)
			{
				Object oldValue = node.value;
				node.value = value;
				return oldValue;
			}
		}

		// Rehash the table if the threshold is reached
		if (count >= threshold)
		{
			rehash();
			return put(key, value);
		}

		// Creates the new hash node and inserts it into the table
		HashNode node = new HashNode();
		node.key = key;
		node.value = value;
		node.next = map[index];
		map[index] = node;
		count++;

		return null;
	}

	public Object get(int key)
	{
		HashNode[] map = buckets;

		// Find the entry with the given key.
		for (HashNode node = map[(key & 0x7FFFFFFF) % map.length]; node != null; node = node.next)
		{
			if (node.key == key)
			{
				// Found! return the entry value
				return node.value;
			}
		}

		// Hash node was not found, return null
		return null;
	}

}

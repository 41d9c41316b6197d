package search.hash;

import java.lang.reflect.InvocationTargetException;

/**
 * Separate-chaining table. Each bucket is a singly linked list of entries joined by next(), with
 * the newest entry at the head.
 */
public class HashTable
{
	final Class<? extends HashEntry> entryType;
	public final HashEntry[] table;
	public long misses;
	public long requests;
	public long records;
	
	/**
	 * size is log2 of the bucket count, so size 20 gives 1,048,576 buckets. A size of 31 or more
	 * overflows the int shift.
	 */
	public HashTable(Class<? extends HashEntry> entryType, int size)
	{
		// table holds 2^size buckets
		table = new HashEntry[1 << size];
		this.entryType = entryType;
		
	}
	
	private int hashToIndex(long hash)
	{
		// Masking with length-1 works only because length is a power of two. With 256 buckets,
		// hash 0x1234 maps to 0x34, and negative hashes still land in range.
		return (int)(hash &(table.length - 1));
	}
	
	/**
	 * Should always return non-null HashEntry (unless OOM).
	 * 
	 * @param hash
	 * @return a HashEntry for hash, never null.
	 */
	public HashEntry getOrCreate(long hash)
	{
		++requests;
		int index = hashToIndex(hash);
		HashEntry head = table[index];
		if (head==null){
			head = newEntry(hash);
			table[index] = head;
			return head;
		}
		if (head.getHash()==hash)
		{
			return head;
		}
		HashEntry child = head.peekMatching(hash);
		if (child!=null)
		{
			return child;
		}
		// misses counts only new entries created in an occupied bucket, not creates into an empty
		// one.
		++misses;
		HashEntry newEntry = newEntry(hash);
		head.addToHead(newEntry);
		// The new entry becomes the head with the old chain behind it. Without this store the new
		// entry would be unreachable.
		table[index]=newEntry;
		return newEntry;
	}
	
	/**
	 * 
	 * @param hash
	 * @return A HashEntry (if the correct one is in table) of null (if it is not)
	 */
	public HashEntry getNoCreate(long hash)
	{
		++requests;
		int index = hashToIndex(hash);
		HashEntry head = table[index];
		if (head==null)
		{
			return null;
		} else if (head.getHash()==hash)
		{
			return head;
		}
		return head.peekMatching(hash);
	}
	
	/**
	 * Should always return non-null HashEntry (unless OOM).
	 * 
	 * @param hash
	 * @return a HashEntry for hash, never null.
	 */
	public HashEntry getOrCreate(long hash, int depthFromRoot)
	{

		++requests;
		int index = hashToIndex(hash);
		HashEntry head = table[index];
		if (head==null){
			head = newEntry(hash);
			table[index] = head;
			return head;
		}
		// Both hash and depth must match. Entry types that do not support depth throw
		// UnsupportedOperationException here.
		if (head.getHash()==hash && head.depthFromRoot()==depthFromRoot)
		{
			return head;
		}
		HashEntry child = head.peekMatching(hash,depthFromRoot);
		if (child!=null)
		{
			return child;
		}
		++misses;
		HashEntry newEntry = newEntry(hash);
		head.addToHead(newEntry);
		table[index]=newEntry;
		return newEntry;
	}
	
	/**
	 * 
	 * @param hash
	 * @return A HashEntry (if the correct one is in table) of null (if it is not)
	 */
	public HashEntry getNoCreate(long hash, int depthFromRoot)
	{

		++requests;
		int index = hashToIndex(hash);
		HashEntry head = table[index];
		if (head==null)
		{
			return null;
		} else if (head.getHash()==hash && head.depthFromRoot()==depthFromRoot)
		{
			
			return head;
		}
		return head.peekMatching(hash,depthFromRoot);
	}
	
	private HashEntry newEntry(long hash)
	{
		try {
			// entryType needs a public no-arg constructor. If reflection fails, the error is
			// printed and null is returned.
			HashEntry found = entryType.getConstructor().newInstance();
			found.setHash(hash);
			++records;
			return found;
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException 
				| SecurityException e) {
			e.printStackTrace();
			return null;
		} 

	}
	
	public final String report(){
		final StringBuilder sb = new StringBuilder();
	    sb.append("HashTable misses: ").append(misses)
	      .append(", requests: ").append(requests)
	      .append(", records: ").append(records);
	    return sb.toString();
	}
	
	public void setEntry(HashEntry entry)
	{
		++requests;
		int index = hashToIndex(entry.getHash());
		HashEntry head = table[index];
		if (head==null)
		{
			++records;
			table[index]=entry;
			return;
		}
		
		// If an entry with this hash is already chained, the passed entry is dropped and records
		// stays unchanged.
		HashEntry test = head.peekMatching(entry.getHash());
		if (test!=null)
		{
			return; //keep the one we already have
		}
		
		++records;
		head.addToHead(entry);
		table[index]=entry;
	}
}
